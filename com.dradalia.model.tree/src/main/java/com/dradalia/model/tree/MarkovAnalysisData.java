package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Markov Analysis Data</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getMarkovAnalysisData()
 * @model
 * @generated
 */
public interface MarkovAnalysisData extends EObject {
	/**
	 * Returns the value of the '<em><b>State Bindings</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>State Bindings</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getMarkovAnalysisData_StateBindings()
	 * @model containment="true"
	 * @generated
	 */
	EList<MarkovBinding> getStateBindings();

	/**
	 * Returns the value of the '<em><b>Modifications</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Modifications</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getMarkovAnalysisData_Modifications()
	 * @model containment="true"
	 * @generated
	 */
	EList<TrackerModification> getModifications();

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	EList<MarkovBinding> getMarkovStateBindingsOrNull();

} // MarkovAnalysisData
