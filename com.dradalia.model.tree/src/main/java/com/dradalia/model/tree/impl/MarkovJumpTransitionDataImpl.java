package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.TreePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Markov Jump Transition Data</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class MarkovJumpTransitionDataImpl extends MarkovTransitionDataImpl implements MarkovJumpTransitionData {
	/**
	 * The default value of the '{@link #getMarkovJumpState() <em>Markov Jump State</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String MARKOV_JUMP_STATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMarkovJumpState() <em>Markov Jump State</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String markovJumpState = MARKOV_JUMP_STATE_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected MarkovJumpTransitionDataImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.MARKOV_JUMP_TRANSITION_DATA;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getMarkovJumpState() {
		return markovJumpState;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setMarkovJumpState(String newMarkovJumpState) {
		String oldMarkovJumpState = markovJumpState;
		markovJumpState = newMarkovJumpState;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.MARKOV_JUMP_TRANSITION_DATA__MARKOV_JUMP_STATE, oldMarkovJumpState, markovJumpState));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getMarkovJumpStateTrimmed() {
		return markovJumpState == null ? null : markovJumpState.trim();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.MARKOV_JUMP_TRANSITION_DATA__MARKOV_JUMP_STATE:
				return getMarkovJumpState();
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
			case TreePackage.MARKOV_JUMP_TRANSITION_DATA__MARKOV_JUMP_STATE:
				setMarkovJumpState((String)newValue);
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
			case TreePackage.MARKOV_JUMP_TRANSITION_DATA__MARKOV_JUMP_STATE:
				setMarkovJumpState(MARKOV_JUMP_STATE_EDEFAULT);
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
			case TreePackage.MARKOV_JUMP_TRANSITION_DATA__MARKOV_JUMP_STATE:
				return MARKOV_JUMP_STATE_EDEFAULT == null ? markovJumpState != null : !MARKOV_JUMP_STATE_EDEFAULT.equals(markovJumpState);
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
		result.append(" (markovJumpState: ");
		result.append(markovJumpState);
		result.append(')');
		return result.toString();
	}

} //MarkovJumpTransitionDataImpl
