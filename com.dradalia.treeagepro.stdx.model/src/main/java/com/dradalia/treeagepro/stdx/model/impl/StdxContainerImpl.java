package com.dradalia.treeagepro.stdx.model.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramContainerImpl;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.stdx.model.StdxPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Container</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.stdx.model.impl.StdxContainerImpl#getStatesCounter <em>States Counter</em>}</li>
 * </ul>
 * 
 * @generated
 */
public class StdxContainerImpl extends DiagramContainerImpl implements StdxContainer {
	/**
	 * The default value of the '{@link #getStatesCounter() <em>States Counter</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getStatesCounter()
	 * @generated
	 * @ordered
	 */
	protected static final int STATES_COUNTER_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getStatesCounter() <em>States Counter</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getStatesCounter()
	 * @generated
	 * @ordered
	 */
	protected int statesCounter = STATES_COUNTER_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected StdxContainerImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return StdxPackage.Literals.STDX_CONTAINER;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public int getStatesCounter() {
		return statesCounter;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void setStatesCounter(int newStatesCounter) {
		int oldStatesCounter = statesCounter;
		statesCounter = newStatesCounter;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, StdxPackage.STDX_CONTAINER__STATES_COUNTER, oldStatesCounter, statesCounter));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case StdxPackage.STDX_CONTAINER__STATES_COUNTER:
				return getStatesCounter();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case StdxPackage.STDX_CONTAINER__STATES_COUNTER:
				setStatesCounter((Integer)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case StdxPackage.STDX_CONTAINER__STATES_COUNTER:
				setStatesCounter(STATES_COUNTER_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case StdxPackage.STDX_CONTAINER__STATES_COUNTER:
				return statesCounter != STATES_COUNTER_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (statesCounter: ");
		result.append(statesCounter);
		result.append(')');
		return result.toString();
	}

} // StdxContainerImpl
