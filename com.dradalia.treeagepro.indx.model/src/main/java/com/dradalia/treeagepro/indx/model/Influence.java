package com.dradalia.treeagepro.indx.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Influence</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.indx.model.Influence#isProbs <em>Probs</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.Influence#isValues <em>Values</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.Influence#getType <em>Type</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.Influence#getConditioningBranch <em>
 * Conditioning Branch</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.Influence#getConditionedBranches <em>
 * Conditioned Branches</em>}</li>
 * </ul>
 *
 * 
 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluence()
 * @model
 * @generated
 */
public interface Influence extends EObject {
	/**
	 * Returns the value of the '<em><b>Probs</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc --> <!-- begin-model-doc --> specifies whether the probabilities in the
	 * conditioned node are stochastic <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Probs</em>' attribute.
	 * @see #setProbs(boolean)
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluence_Probs()
	 * @model
	 * @generated
	 */
	boolean isProbs();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.indx.model.Influence#isProbs
	 * <em>Probs</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Probs</em>' attribute.
	 * @see #isProbs()
	 * @generated
	 */
	void setProbs(boolean value);

	/**
	 * Returns the value of the '<em><b>Values</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc --> <!-- begin-model-doc --> specifies whether the values in the conditioned
	 * node are deterministic <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Values</em>' attribute.
	 * @see #setValues(boolean)
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluence_Values()
	 * @model
	 * @generated
	 */
	boolean isValues();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.indx.model.Influence#isValues
	 * <em>Values</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Values</em>' attribute.
	 * @see #isValues()
	 * @generated
	 */
	void setValues(boolean value);

	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc --> <!-- begin-model-doc --> the type of this influence <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceType
	 * @see #setType(InfluenceType)
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluence_Type()
	 * @model
	 * @generated
	 */
	InfluenceType getType();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.indx.model.Influence#getType
	 * <em>Type</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Type</em>' attribute.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceType
	 * @see #getType()
	 * @generated
	 */
	void setType(InfluenceType value);

	/**
	 * Returns the value of the '<em><b>Conditioning Branch</b></em>' reference. <!-- begin-user-doc
	 * --> <!-- end-user-doc --> <!-- begin-model-doc --> the branch which conditions this
	 * influence <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Conditioning Branch</em>' reference.
	 * @see #setConditioningBranch(Branch)
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluence_ConditioningBranch()
	 * @model
	 * @generated
	 */
	Branch getConditioningBranch();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.indx.model.Influence#getConditioningBranch
	 * <em>Conditioning Branch</em>}' reference. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Conditioning Branch</em>' reference.
	 * @see #getConditioningBranch()
	 * @generated
	 */
	void setConditioningBranch(Branch value);

	/**
	 * Returns the value of the '<em><b>Conditioned Branches</b></em>' reference list. The list
	 * contents are of type {@link com.dradalia.treeagepro.indx.model.Branch}. <!-- begin-user-doc -->
	 * <!-- end-user-doc --> <!-- begin-model-doc -->
	 * the branches that are conditioned by this influence <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Conditioned Branches</em>' reference list.
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluence_ConditionedBranches()
	 * @model
	 * @generated
	 */
	EList<Branch> getConditionedBranches();

} // Influence
