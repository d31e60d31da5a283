package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Markov Analysis Data</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class MarkovAnalysisDataImpl extends EObjectImpl implements MarkovAnalysisData {
	/**
	 * The cached value of the '{@link #getStateBindings() <em>State Bindings</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<MarkovBinding> stateBindings;

	/**
	 * The cached value of the '{@link #getModifications() <em>Modifications</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<TrackerModification> modifications;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected MarkovAnalysisDataImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.MARKOV_ANALYSIS_DATA;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<MarkovBinding> getStateBindings() {
		if (stateBindings == null) {
			stateBindings = new EObjectContainmentEList<MarkovBinding>(MarkovBinding.class, this, TreePackage.MARKOV_ANALYSIS_DATA__STATE_BINDINGS);
		}
		return stateBindings;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<TrackerModification> getModifications() {
		if (modifications == null) {
			modifications = new EObjectContainmentEList<TrackerModification>(TrackerModification.class, this, TreePackage.MARKOV_ANALYSIS_DATA__MODIFICATIONS);
		}
		return modifications;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<MarkovBinding> getMarkovStateBindingsOrNull() {
		return stateBindings == null || stateBindings.isEmpty() ? null : stateBindings;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.MARKOV_ANALYSIS_DATA__STATE_BINDINGS:
				return ((InternalEList<?>)getStateBindings()).basicRemove(otherEnd, msgs);
			case TreePackage.MARKOV_ANALYSIS_DATA__MODIFICATIONS:
				return ((InternalEList<?>)getModifications()).basicRemove(otherEnd, msgs);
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
			case TreePackage.MARKOV_ANALYSIS_DATA__STATE_BINDINGS:
				return getStateBindings();
			case TreePackage.MARKOV_ANALYSIS_DATA__MODIFICATIONS:
				return getModifications();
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
			case TreePackage.MARKOV_ANALYSIS_DATA__STATE_BINDINGS:
				getStateBindings().clear();
				getStateBindings().addAll((Collection<? extends MarkovBinding>)newValue);
				return;
			case TreePackage.MARKOV_ANALYSIS_DATA__MODIFICATIONS:
				getModifications().clear();
				getModifications().addAll((Collection<? extends TrackerModification>)newValue);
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
			case TreePackage.MARKOV_ANALYSIS_DATA__STATE_BINDINGS:
				getStateBindings().clear();
				return;
			case TreePackage.MARKOV_ANALYSIS_DATA__MODIFICATIONS:
				getModifications().clear();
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
			case TreePackage.MARKOV_ANALYSIS_DATA__STATE_BINDINGS:
				return stateBindings != null && !stateBindings.isEmpty();
			case TreePackage.MARKOV_ANALYSIS_DATA__MODIFICATIONS:
				return modifications != null && !modifications.isEmpty();
		}
		return super.eIsSet(featureID);
	}


} //MarkovAnalysisDataImpl
