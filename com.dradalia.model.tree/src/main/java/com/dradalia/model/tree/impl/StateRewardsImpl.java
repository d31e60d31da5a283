package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.ArrayRow;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>State Rewards</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class StateRewardsImpl extends EObjectImpl implements StateRewards {
	/**
	 * The default value of the '{@link #getSet() <em>Set</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SET_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getSet() <em>Set</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int set = SET_EDEFAULT;

	/**
	 * The cached value of the '{@link #getInit() <em>Init</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected StateReward init;

	/**
	 * The cached value of the '{@link #getIncr() <em>Incr</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected StateReward incr;

	/**
	 * The cached value of the '{@link #getFinal() <em>Final</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected StateReward final_;

	/**
	 * The cached value of the '{@link #getRate() <em>Rate</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected StateReward rate;

	/**
	 * The cached value of the '{@link #getFixed() <em>Fixed</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected StateReward fixed;

	/**
	 * The cached value of the '{@link #getStartup() <em>Startup</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected StateReward startup;

	/**
	 * The cached value of the '{@link #getExit() <em>Exit</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected StateReward exit;

	/**
	 * The cached value of the '{@link #getTimeArray() <em>Time Array</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<ArrayRow> timeArray;

	/**
	 * The cached value of the '{@link #getEventArray() <em>Event Array</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<ArrayRow> eventArray;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected StateRewardsImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.STATE_REWARDS;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getSet() {
		return set;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setSet(int newSet) {
		int oldSet = set;
		set = newSet;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__SET, oldSet, set));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public StateReward getInit() {
		return init;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetInit(StateReward newInit, NotificationChain msgs) {
		StateReward oldInit = init;
		init = newInit;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__INIT, oldInit, newInit);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setInit(StateReward newInit) {
		if (newInit != init) {
			NotificationChain msgs = null;
			if (init != null)
				msgs = ((InternalEObject)init).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__INIT, null, msgs);
			if (newInit != null)
				msgs = ((InternalEObject)newInit).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__INIT, null, msgs);
			msgs = basicSetInit(newInit, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__INIT, newInit, newInit));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public StateReward getIncr() {
		return incr;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetIncr(StateReward newIncr, NotificationChain msgs) {
		StateReward oldIncr = incr;
		incr = newIncr;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__INCR, oldIncr, newIncr);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setIncr(StateReward newIncr) {
		if (newIncr != incr) {
			NotificationChain msgs = null;
			if (incr != null)
				msgs = ((InternalEObject)incr).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__INCR, null, msgs);
			if (newIncr != null)
				msgs = ((InternalEObject)newIncr).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__INCR, null, msgs);
			msgs = basicSetIncr(newIncr, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__INCR, newIncr, newIncr));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public StateReward getFinal() {
		return final_;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetFinal(StateReward newFinal, NotificationChain msgs) {
		StateReward oldFinal = final_;
		final_ = newFinal;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__FINAL, oldFinal, newFinal);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setFinal(StateReward newFinal) {
		if (newFinal != final_) {
			NotificationChain msgs = null;
			if (final_ != null)
				msgs = ((InternalEObject)final_).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__FINAL, null, msgs);
			if (newFinal != null)
				msgs = ((InternalEObject)newFinal).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__FINAL, null, msgs);
			msgs = basicSetFinal(newFinal, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__FINAL, newFinal, newFinal));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public StateReward getRate() {
		return rate;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetRate(StateReward newRate, NotificationChain msgs) {
		StateReward oldRate = rate;
		rate = newRate;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__RATE, oldRate, newRate);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setRate(StateReward newRate) {
		if (newRate != rate) {
			NotificationChain msgs = null;
			if (rate != null)
				msgs = ((InternalEObject)rate).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__RATE, null, msgs);
			if (newRate != null)
				msgs = ((InternalEObject)newRate).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__RATE, null, msgs);
			msgs = basicSetRate(newRate, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__RATE, newRate, newRate));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public StateReward getFixed() {
		return fixed;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetFixed(StateReward newFixed, NotificationChain msgs) {
		StateReward oldFixed = fixed;
		fixed = newFixed;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__FIXED, oldFixed, newFixed);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setFixed(StateReward newFixed) {
		if (newFixed != fixed) {
			NotificationChain msgs = null;
			if (fixed != null)
				msgs = ((InternalEObject)fixed).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__FIXED, null, msgs);
			if (newFixed != null)
				msgs = ((InternalEObject)newFixed).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__FIXED, null, msgs);
			msgs = basicSetFixed(newFixed, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__FIXED, newFixed, newFixed));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public StateReward getStartup() {
		return startup;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetStartup(StateReward newStartup, NotificationChain msgs) {
		StateReward oldStartup = startup;
		startup = newStartup;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__STARTUP, oldStartup, newStartup);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setStartup(StateReward newStartup) {
		if (newStartup != startup) {
			NotificationChain msgs = null;
			if (startup != null)
				msgs = ((InternalEObject)startup).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__STARTUP, null, msgs);
			if (newStartup != null)
				msgs = ((InternalEObject)newStartup).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__STARTUP, null, msgs);
			msgs = basicSetStartup(newStartup, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__STARTUP, newStartup, newStartup));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public StateReward getExit() {
		return exit;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetExit(StateReward newExit, NotificationChain msgs) {
		StateReward oldExit = exit;
		exit = newExit;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__EXIT, oldExit, newExit);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setExit(StateReward newExit) {
		if (newExit != exit) {
			NotificationChain msgs = null;
			if (exit != null)
				msgs = ((InternalEObject)exit).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__EXIT, null, msgs);
			if (newExit != null)
				msgs = ((InternalEObject)newExit).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.STATE_REWARDS__EXIT, null, msgs);
			msgs = basicSetExit(newExit, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.STATE_REWARDS__EXIT, newExit, newExit));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<ArrayRow> getTimeArray() {
		if (timeArray == null) {
			timeArray = new EObjectContainmentEList<ArrayRow>(ArrayRow.class, this, TreePackage.STATE_REWARDS__TIME_ARRAY);
		}
		return timeArray;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<ArrayRow> getEventArray() {
		if (eventArray == null) {
			eventArray = new EObjectContainmentEList<ArrayRow>(ArrayRow.class, this, TreePackage.STATE_REWARDS__EVENT_ARRAY);
		}
		return eventArray;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public StateReward getInitOrAdd() {
		if (getInit() == null) {
			setInit(TreeFactory.eINSTANCE.createStateReward());
		}
		return getInit();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public StateReward getIncrOrAdd() {
		if (getIncr() == null) {
			setIncr(TreeFactory.eINSTANCE.createStateReward());
		}
		return getIncr();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public StateReward getFinalOrAdd() {
		if (getFinal() == null) {
			setFinal(TreeFactory.eINSTANCE.createStateReward());
		}
		return getFinal();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public StateReward getRateOrAdd() {
		if (getRate() == null) {
			setRate(TreeFactory.eINSTANCE.createStateReward());
		}
		return getRate();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public StateReward getFixedOrAdd() {
		if (getFixed() == null) {
			setFixed(TreeFactory.eINSTANCE.createStateReward());
		}
		return getFixed();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public StateReward getStartupOrAdd() {
		if (getStartup() == null) {
			setStartup(TreeFactory.eINSTANCE.createStateReward());
		}
		return getStartup();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public StateReward getExitOrAdd() {
		if (getExit() == null) {
			setExit(TreeFactory.eINSTANCE.createStateReward());
		}
		return getExit();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.STATE_REWARDS__INIT:
				return basicSetInit(null, msgs);
			case TreePackage.STATE_REWARDS__INCR:
				return basicSetIncr(null, msgs);
			case TreePackage.STATE_REWARDS__FINAL:
				return basicSetFinal(null, msgs);
			case TreePackage.STATE_REWARDS__RATE:
				return basicSetRate(null, msgs);
			case TreePackage.STATE_REWARDS__FIXED:
				return basicSetFixed(null, msgs);
			case TreePackage.STATE_REWARDS__STARTUP:
				return basicSetStartup(null, msgs);
			case TreePackage.STATE_REWARDS__EXIT:
				return basicSetExit(null, msgs);
			case TreePackage.STATE_REWARDS__TIME_ARRAY:
				return ((InternalEList<?>)getTimeArray()).basicRemove(otherEnd, msgs);
			case TreePackage.STATE_REWARDS__EVENT_ARRAY:
				return ((InternalEList<?>)getEventArray()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.STATE_REWARDS__SET:
				return getSet();
			case TreePackage.STATE_REWARDS__INIT:
				return getInit();
			case TreePackage.STATE_REWARDS__INCR:
				return getIncr();
			case TreePackage.STATE_REWARDS__FINAL:
				return getFinal();
			case TreePackage.STATE_REWARDS__RATE:
				return getRate();
			case TreePackage.STATE_REWARDS__FIXED:
				return getFixed();
			case TreePackage.STATE_REWARDS__STARTUP:
				return getStartup();
			case TreePackage.STATE_REWARDS__EXIT:
				return getExit();
			case TreePackage.STATE_REWARDS__TIME_ARRAY:
				return getTimeArray();
			case TreePackage.STATE_REWARDS__EVENT_ARRAY:
				return getEventArray();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case TreePackage.STATE_REWARDS__SET:
				setSet((Integer)newValue);
				return;
			case TreePackage.STATE_REWARDS__INIT:
				setInit((StateReward)newValue);
				return;
			case TreePackage.STATE_REWARDS__INCR:
				setIncr((StateReward)newValue);
				return;
			case TreePackage.STATE_REWARDS__FINAL:
				setFinal((StateReward)newValue);
				return;
			case TreePackage.STATE_REWARDS__RATE:
				setRate((StateReward)newValue);
				return;
			case TreePackage.STATE_REWARDS__FIXED:
				setFixed((StateReward)newValue);
				return;
			case TreePackage.STATE_REWARDS__STARTUP:
				setStartup((StateReward)newValue);
				return;
			case TreePackage.STATE_REWARDS__EXIT:
				setExit((StateReward)newValue);
				return;
			case TreePackage.STATE_REWARDS__TIME_ARRAY:
				getTimeArray().clear();
				getTimeArray().addAll((Collection<? extends ArrayRow>)newValue);
				return;
			case TreePackage.STATE_REWARDS__EVENT_ARRAY:
				getEventArray().clear();
				getEventArray().addAll((Collection<? extends ArrayRow>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case TreePackage.STATE_REWARDS__SET:
				setSet(SET_EDEFAULT);
				return;
			case TreePackage.STATE_REWARDS__INIT:
				setInit((StateReward)null);
				return;
			case TreePackage.STATE_REWARDS__INCR:
				setIncr((StateReward)null);
				return;
			case TreePackage.STATE_REWARDS__FINAL:
				setFinal((StateReward)null);
				return;
			case TreePackage.STATE_REWARDS__RATE:
				setRate((StateReward)null);
				return;
			case TreePackage.STATE_REWARDS__FIXED:
				setFixed((StateReward)null);
				return;
			case TreePackage.STATE_REWARDS__STARTUP:
				setStartup((StateReward)null);
				return;
			case TreePackage.STATE_REWARDS__EXIT:
				setExit((StateReward)null);
				return;
			case TreePackage.STATE_REWARDS__TIME_ARRAY:
				getTimeArray().clear();
				return;
			case TreePackage.STATE_REWARDS__EVENT_ARRAY:
				getEventArray().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case TreePackage.STATE_REWARDS__SET:
				return set != SET_EDEFAULT;
			case TreePackage.STATE_REWARDS__INIT:
				return init != null;
			case TreePackage.STATE_REWARDS__INCR:
				return incr != null;
			case TreePackage.STATE_REWARDS__FINAL:
				return final_ != null;
			case TreePackage.STATE_REWARDS__RATE:
				return rate != null;
			case TreePackage.STATE_REWARDS__FIXED:
				return fixed != null;
			case TreePackage.STATE_REWARDS__STARTUP:
				return startup != null;
			case TreePackage.STATE_REWARDS__EXIT:
				return exit != null;
			case TreePackage.STATE_REWARDS__TIME_ARRAY:
				return timeArray != null && !timeArray.isEmpty();
			case TreePackage.STATE_REWARDS__EVENT_ARRAY:
				return eventArray != null && !eventArray.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (set: ");
		result.append(set);
		result.append(')');
		return result.toString();
	}

} //StateRewardsImpl
