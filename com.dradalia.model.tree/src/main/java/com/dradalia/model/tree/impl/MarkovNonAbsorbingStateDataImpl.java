package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.TreePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Markov Non Absorbing State Data</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class MarkovNonAbsorbingStateDataImpl extends MarkovStateDataImpl implements MarkovNonAbsorbingStateData {
	/**
	 * The default value of the '{@link #getTunnelMaxTempStates() <em>Tunnel Max Temp States</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TUNNEL_MAX_TEMP_STATES_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getTunnelMaxTempStates() <em>Tunnel Max Temp States</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int tunnelMaxTempStates = TUNNEL_MAX_TEMP_STATES_EDEFAULT;

	/**
	 * The default value of the '{@link #isTempStatesCalcInitialProbs() <em>Temp States Calc Initial Probs</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean TEMP_STATES_CALC_INITIAL_PROBS_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isTempStatesCalcInitialProbs() <em>Temp States Calc Initial Probs</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean tempStatesCalcInitialProbs = TEMP_STATES_CALC_INITIAL_PROBS_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected MarkovNonAbsorbingStateDataImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.MARKOV_NON_ABSORBING_STATE_DATA;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getTunnelMaxTempStates() {
		return tunnelMaxTempStates;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setTunnelMaxTempStates(int newTunnelMaxTempStates) {
		int oldTunnelMaxTempStates = tunnelMaxTempStates;
		tunnelMaxTempStates = newTunnelMaxTempStates;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.MARKOV_NON_ABSORBING_STATE_DATA__TUNNEL_MAX_TEMP_STATES, oldTunnelMaxTempStates, tunnelMaxTempStates));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isTempStatesCalcInitialProbs() {
		return tempStatesCalcInitialProbs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setTempStatesCalcInitialProbs(boolean newTempStatesCalcInitialProbs) {
		boolean oldTempStatesCalcInitialProbs = tempStatesCalcInitialProbs;
		tempStatesCalcInitialProbs = newTempStatesCalcInitialProbs;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.MARKOV_NON_ABSORBING_STATE_DATA__TEMP_STATES_CALC_INITIAL_PROBS, oldTempStatesCalcInitialProbs, tempStatesCalcInitialProbs));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.MARKOV_NON_ABSORBING_STATE_DATA__TUNNEL_MAX_TEMP_STATES:
				return getTunnelMaxTempStates();
			case TreePackage.MARKOV_NON_ABSORBING_STATE_DATA__TEMP_STATES_CALC_INITIAL_PROBS:
				return isTempStatesCalcInitialProbs();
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
			case TreePackage.MARKOV_NON_ABSORBING_STATE_DATA__TUNNEL_MAX_TEMP_STATES:
				setTunnelMaxTempStates((Integer)newValue);
				return;
			case TreePackage.MARKOV_NON_ABSORBING_STATE_DATA__TEMP_STATES_CALC_INITIAL_PROBS:
				setTempStatesCalcInitialProbs((Boolean)newValue);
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
			case TreePackage.MARKOV_NON_ABSORBING_STATE_DATA__TUNNEL_MAX_TEMP_STATES:
				setTunnelMaxTempStates(TUNNEL_MAX_TEMP_STATES_EDEFAULT);
				return;
			case TreePackage.MARKOV_NON_ABSORBING_STATE_DATA__TEMP_STATES_CALC_INITIAL_PROBS:
				setTempStatesCalcInitialProbs(TEMP_STATES_CALC_INITIAL_PROBS_EDEFAULT);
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
			case TreePackage.MARKOV_NON_ABSORBING_STATE_DATA__TUNNEL_MAX_TEMP_STATES:
				return tunnelMaxTempStates != TUNNEL_MAX_TEMP_STATES_EDEFAULT;
			case TreePackage.MARKOV_NON_ABSORBING_STATE_DATA__TEMP_STATES_CALC_INITIAL_PROBS:
				return tempStatesCalcInitialProbs != TEMP_STATES_CALC_INITIAL_PROBS_EDEFAULT;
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
		result.append(" (tunnelMaxTempStates: ");
		result.append(tunnelMaxTempStates);
		result.append(", tempStatesCalcInitialProbs: ");
		result.append(tempStatesCalcInitialProbs);
		result.append(')');
		return result.toString();
	}

} //MarkovNonAbsorbingStateDataImpl
