package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.TreePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>DESJump Transition Data</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class DESJumpTransitionDataImpl extends DESTransitionDataImpl implements DESJumpTransitionData {
	/**
	 * The default value of the '{@link #getDESJumpState() <em>DESJump State</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String DES_JUMP_STATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDESJumpState() <em>DESJump State</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String dESJumpState = DES_JUMP_STATE_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected DESJumpTransitionDataImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.DES_JUMP_TRANSITION_DATA;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getDESJumpState() {
		return dESJumpState;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setDESJumpState(String newDESJumpState) {
		String oldDESJumpState = dESJumpState;
		dESJumpState = newDESJumpState;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.DES_JUMP_TRANSITION_DATA__DES_JUMP_STATE, oldDESJumpState, dESJumpState));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getDESJumpStateTrimmed() {
		return dESJumpState == null ? null : dESJumpState.trim();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.DES_JUMP_TRANSITION_DATA__DES_JUMP_STATE:
				return getDESJumpState();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case TreePackage.DES_JUMP_TRANSITION_DATA__DES_JUMP_STATE:
				setDESJumpState((String)newValue);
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
			case TreePackage.DES_JUMP_TRANSITION_DATA__DES_JUMP_STATE:
				setDESJumpState(DES_JUMP_STATE_EDEFAULT);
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
			case TreePackage.DES_JUMP_TRANSITION_DATA__DES_JUMP_STATE:
				return DES_JUMP_STATE_EDEFAULT == null ? dESJumpState != null : !DES_JUMP_STATE_EDEFAULT.equals(dESJumpState);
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
		result.append(" (DESJumpState: ");
		result.append(dESJumpState);
		result.append(')');
		return result.toString();
	}

} //DESJumpTransitionDataImpl
