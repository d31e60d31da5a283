package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.BudgetImpactPayoff;
import com.dradalia.model.tree.BudgetImpactPeriod;
import com.dradalia.model.tree.BudgetImpactPreferences;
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
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Budget Impact Preferences</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class BudgetImpactPreferencesImpl extends EObjectImpl implements BudgetImpactPreferences {
	/**
	 * The default value of the '{@link #isMicrosimulation() <em>Microsimulation</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean MICROSIMULATION_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isMicrosimulation() <em>Microsimulation</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean microsimulation = MICROSIMULATION_EDEFAULT;

	/**
	 * The default value of the '{@link #getMicrosimType() <em>Microsim Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int MICROSIM_TYPE_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getMicrosimType() <em>Microsim Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int microsimType = MICROSIM_TYPE_EDEFAULT;

	/**
	 * The default value of the '{@link #getTrials() <em>Trials</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TRIALS_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getTrials() <em>Trials</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int trials = TRIALS_EDEFAULT;

	/**
	 * The default value of the '{@link #getSamples() <em>Samples</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SAMPLES_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getSamples() <em>Samples</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int samples = SAMPLES_EDEFAULT;

	/**
	 * The cached value of the '{@link #getPeriods() <em>Periods</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<BudgetImpactPeriod> periods;

	/**
	 * The cached value of the '{@link #getPayoffs() <em>Payoffs</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<BudgetImpactPayoff> payoffs;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected BudgetImpactPreferencesImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.BUDGET_IMPACT_PREFERENCES;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isMicrosimulation() {
		return microsimulation;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setMicrosimulation(boolean newMicrosimulation) {
		boolean oldMicrosimulation = microsimulation;
		microsimulation = newMicrosimulation;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BUDGET_IMPACT_PREFERENCES__MICROSIMULATION, oldMicrosimulation, microsimulation));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getMicrosimType() {
		return microsimType;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setMicrosimType(int newMicrosimType) {
		int oldMicrosimType = microsimType;
		microsimType = newMicrosimType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BUDGET_IMPACT_PREFERENCES__MICROSIM_TYPE, oldMicrosimType, microsimType));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getTrials() {
		return trials;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setTrials(int newTrials) {
		int oldTrials = trials;
		trials = newTrials;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BUDGET_IMPACT_PREFERENCES__TRIALS, oldTrials, trials));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getSamples() {
		return samples;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setSamples(int newSamples) {
		int oldSamples = samples;
		samples = newSamples;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BUDGET_IMPACT_PREFERENCES__SAMPLES, oldSamples, samples));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<BudgetImpactPeriod> getPeriods() {
		if (periods == null) {
			periods = new EObjectContainmentEList<BudgetImpactPeriod>(BudgetImpactPeriod.class, this, TreePackage.BUDGET_IMPACT_PREFERENCES__PERIODS);
		}
		return periods;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<BudgetImpactPayoff> getPayoffs() {
		if (payoffs == null) {
			payoffs = new EObjectContainmentEList<BudgetImpactPayoff>(BudgetImpactPayoff.class, this, TreePackage.BUDGET_IMPACT_PREFERENCES__PAYOFFS);
		}
		return payoffs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.BUDGET_IMPACT_PREFERENCES__PERIODS:
				return ((InternalEList<?>)getPeriods()).basicRemove(otherEnd, msgs);
			case TreePackage.BUDGET_IMPACT_PREFERENCES__PAYOFFS:
				return ((InternalEList<?>)getPayoffs()).basicRemove(otherEnd, msgs);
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
			case TreePackage.BUDGET_IMPACT_PREFERENCES__MICROSIMULATION:
				return isMicrosimulation();
			case TreePackage.BUDGET_IMPACT_PREFERENCES__MICROSIM_TYPE:
				return getMicrosimType();
			case TreePackage.BUDGET_IMPACT_PREFERENCES__TRIALS:
				return getTrials();
			case TreePackage.BUDGET_IMPACT_PREFERENCES__SAMPLES:
				return getSamples();
			case TreePackage.BUDGET_IMPACT_PREFERENCES__PERIODS:
				return getPeriods();
			case TreePackage.BUDGET_IMPACT_PREFERENCES__PAYOFFS:
				return getPayoffs();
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
			case TreePackage.BUDGET_IMPACT_PREFERENCES__MICROSIMULATION:
				setMicrosimulation((Boolean)newValue);
				return;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__MICROSIM_TYPE:
				setMicrosimType((Integer)newValue);
				return;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__TRIALS:
				setTrials((Integer)newValue);
				return;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__SAMPLES:
				setSamples((Integer)newValue);
				return;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__PERIODS:
				getPeriods().clear();
				getPeriods().addAll((Collection<? extends BudgetImpactPeriod>)newValue);
				return;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__PAYOFFS:
				getPayoffs().clear();
				getPayoffs().addAll((Collection<? extends BudgetImpactPayoff>)newValue);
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
			case TreePackage.BUDGET_IMPACT_PREFERENCES__MICROSIMULATION:
				setMicrosimulation(MICROSIMULATION_EDEFAULT);
				return;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__MICROSIM_TYPE:
				setMicrosimType(MICROSIM_TYPE_EDEFAULT);
				return;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__TRIALS:
				setTrials(TRIALS_EDEFAULT);
				return;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__SAMPLES:
				setSamples(SAMPLES_EDEFAULT);
				return;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__PERIODS:
				getPeriods().clear();
				return;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__PAYOFFS:
				getPayoffs().clear();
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
			case TreePackage.BUDGET_IMPACT_PREFERENCES__MICROSIMULATION:
				return microsimulation != MICROSIMULATION_EDEFAULT;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__MICROSIM_TYPE:
				return microsimType != MICROSIM_TYPE_EDEFAULT;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__TRIALS:
				return trials != TRIALS_EDEFAULT;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__SAMPLES:
				return samples != SAMPLES_EDEFAULT;
			case TreePackage.BUDGET_IMPACT_PREFERENCES__PERIODS:
				return periods != null && !periods.isEmpty();
			case TreePackage.BUDGET_IMPACT_PREFERENCES__PAYOFFS:
				return payoffs != null && !payoffs.isEmpty();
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
		result.append(" (microsimulation: ");
		result.append(microsimulation);
		result.append(", microsimType: ");
		result.append(microsimType);
		result.append(", trials: ");
		result.append(trials);
		result.append(", samples: ");
		result.append(samples);
		result.append(')');
		return result.toString();
	}

} //BudgetImpactPreferencesImpl
