package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Markov Transition Data</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class MarkovTransitionDataImpl extends MarkovAnalysisDataImpl implements MarkovTransitionData {
	/**
	 * The cached value of the '{@link #getRewards() <em>Rewards</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<TransitionReward> rewards;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected MarkovTransitionDataImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.MARKOV_TRANSITION_DATA;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<TransitionReward> getRewards() {
		if (rewards == null) {
			rewards = new EObjectContainmentEList.Unsettable<TransitionReward>(TransitionReward.class, this, TreePackage.MARKOV_TRANSITION_DATA__REWARDS);
		}
		return rewards;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetRewards() {
		if (rewards != null) ((InternalEList.Unsettable<?>)rewards).unset();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetRewards() {
		return rewards != null && ((InternalEList.Unsettable<?>)rewards).isSet();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<TransitionReward> getRewardsOrNull() {
		return rewards == null || rewards.isEmpty() ? null : rewards;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.MARKOV_TRANSITION_DATA__REWARDS:
				return ((InternalEList<?>)getRewards()).basicRemove(otherEnd, msgs);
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
			case TreePackage.MARKOV_TRANSITION_DATA__REWARDS:
				return getRewards();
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
			case TreePackage.MARKOV_TRANSITION_DATA__REWARDS:
				getRewards().clear();
				getRewards().addAll((Collection<? extends TransitionReward>)newValue);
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
			case TreePackage.MARKOV_TRANSITION_DATA__REWARDS:
				unsetRewards();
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
			case TreePackage.MARKOV_TRANSITION_DATA__REWARDS:
				return isSetRewards();
		}
		return super.eIsSet(featureID);
	}


} //MarkovTransitionDataImpl
