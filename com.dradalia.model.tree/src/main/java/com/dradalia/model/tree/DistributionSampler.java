package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Distribution Sampler</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getDistributionSampler()
 * @model
 * @generated
 */
public interface DistributionSampler extends TreeElement, Debug {
	/**
	 * Returns the value of the '<em><b>Index</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Index</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getDistributionSampler_Index()
	 * @model
	 * @generated
	 */
	int getIndex();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.DistributionSampler#getIndex <em>Index</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Index</em>' attribute.
	 * @see #getIndex()
	 * @generated
	 */
	void setIndex(int value);

	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getDistributionSampler_Type()
	 * @model
	 * @generated
	 */
	DistributionType getType();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.DistributionSampler#getType <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see #getType()
	 * @generated
	 */
	void setType(DistributionType value);

	/**
	 * Returns the value of the '<em><b>Sampling Rate</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Sampling Rate</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getDistributionSampler_SamplingRate()
	 * @model
	 * @generated
	 */
	DistributionSamplingRate getSamplingRate();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.DistributionSampler#getSamplingRate <em>Sampling Rate</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Sampling Rate</em>' attribute.
	 * @see #getSamplingRate()
	 * @generated
	 */
	void setSamplingRate(DistributionSamplingRate value);

	/**
	 * Returns the value of the '<em><b>Params</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Params</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getDistributionSampler_Params()
	 * @model containment="true"
	 * @generated
	 */
	EList<DistSampParameter> getParams();

	/**
	 * Returns the value of the '<em><b>Alternative Params</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Alternative Params</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getDistributionSampler_AlternativeParams()
	 * @model containment="true"
	 * @generated
	 */
	DistAlternativeParameters getAlternativeParams();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.DistributionSampler#getAlternativeParams <em>Alternative Params</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Alternative Params</em>' containment reference.
	 * @see #getAlternativeParams()
	 * @generated
	 */
	void setAlternativeParams(DistAlternativeParameters value);

	/**
	 * Returns the value of the '<em><b>Show In Tree</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Show In Tree</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getDistributionSampler_ShowInTree()
	 * @model
	 * @generated
	 */
	boolean isShowInTree();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.DistributionSampler#isShowInTree <em>Show In Tree</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Show In Tree</em>' attribute.
	 * @see #isShowInTree()
	 * @generated
	 */
	void setShowInTree(boolean value);

	/**
	 * Returns the value of the '<em><b>Debug</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Debug</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getDistributionSampler_Debug()
	 * @model
	 * @generated
	 */
	boolean isDebug();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.DistributionSampler#isDebug <em>Debug</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Debug</em>' attribute.
	 * @see #isDebug()
	 * @generated
	 */
	void setDebug(boolean value);

} // DistributionSampler
