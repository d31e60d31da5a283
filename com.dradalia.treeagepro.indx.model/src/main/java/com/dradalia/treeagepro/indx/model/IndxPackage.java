package com.dradalia.treeagepro.indx.model;

import com.dradalia.treeagepro.indx.model.impl.IndxPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta
 * objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.dradalia.treeagepro.indx.model.IndxFactory
 * @model kind="package"
 * @generated
 */
public interface IndxPackage extends EPackage {
	/**
	 * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNAME = "indx";

	/**
	 * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_URI = "http://www.dradalia.com/modeldefs/indx";

	/**
	 * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_PREFIX = "com.dradalia.treeagepro.model.indx";

	/**
	 * The singleton instance of the package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	IndxPackage eINSTANCE = IndxPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.indx.model.impl.InfluenceNodeImpl
	 * <em>Influence Node</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.indx.model.impl.InfluenceNodeImpl
	 * @see com.dradalia.treeagepro.indx.model.impl.IndxPackageImpl#getInfluenceNode()
	 * @generated
	 */
	int INFLUENCE_NODE = 1;

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.indx.model.impl.VariableImpl
	 * <em>Variable</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.indx.model.impl.VariableImpl
	 * @see com.dradalia.treeagepro.indx.model.impl.IndxPackageImpl#getVariable()
	 * @generated
	 */
	int VARIABLE = 2;

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.indx.model.impl.ContainerImpl
	 * <em>Container</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.indx.model.impl.ContainerImpl
	 * @see com.dradalia.treeagepro.indx.model.impl.IndxPackageImpl#getContainer()
	 * @generated
	 */
	int CONTAINER = 0;

	/**
	 * The feature id for the '<em><b>Nodes</b></em>' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONTAINER__NODES = 0;

	/**
	 * The feature id for the '<em><b>Connections</b></em>' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONTAINER__CONNECTIONS = 1;

	/**
	 * The feature id for the '<em><b>Variables</b></em>' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONTAINER__VARIABLES = 2;

	/**
	 * The number of structural features of the '<em>Container</em>' class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONTAINER_FEATURE_COUNT = 3;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_NODE__NAME = 0;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' containment reference. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_NODE__COMMENT = 1;

	/**
	 * The feature id for the '<em><b>Source Connections</b></em>' reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_NODE__SOURCE_CONNECTIONS = 2;

	/**
	 * The feature id for the '<em><b>Target Connections</b></em>' reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_NODE__TARGET_CONNECTIONS = 3;

	/**
	 * The feature id for the '<em><b>Type</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_NODE__TYPE = 4;

	/**
	 * The feature id for the '<em><b>Variable</b></em>' containment reference. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_NODE__VARIABLE = 5;

	/**
	 * The feature id for the '<em><b>Branches</b></em>' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_NODE__BRANCHES = 6;

	/**
	 * The number of structural features of the '<em>Influence Node</em>' class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_NODE_FEATURE_COUNT = 7;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE__NAME = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE__VALUE = 1;

	/**
	 * The feature id for the '<em><b>Range</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE__RANGE = 2;

	/**
	 * The number of structural features of the '<em>Variable</em>' class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.indx.model.impl.InfluenceArcImpl
	 * <em>Influence Arc</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.indx.model.impl.InfluenceArcImpl
	 * @see com.dradalia.treeagepro.indx.model.impl.IndxPackageImpl#getInfluenceArc()
	 * @generated
	 */
	int INFLUENCE_ARC = 3;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_ARC__NAME = 0;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' containment reference. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_ARC__COMMENT = 1;

	/**
	 * The feature id for the '<em><b>Source</b></em>' reference. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_ARC__SOURCE = 2;

	/**
	 * The feature id for the '<em><b>Target</b></em>' reference. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_ARC__TARGET = 3;

	/**
	 * The feature id for the '<em><b>Gray</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_ARC__GRAY = 4;

	/**
	 * The feature id for the '<em><b>Influences</b></em>' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_ARC__INFLUENCES = 5;

	/**
	 * The number of structural features of the '<em>Influence Arc</em>' class. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_ARC_FEATURE_COUNT = 6;

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.indx.model.impl.BranchImpl
	 * <em>Branch</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.indx.model.impl.BranchImpl
	 * @see com.dradalia.treeagepro.indx.model.impl.IndxPackageImpl#getBranch()
	 * @generated
	 */
	int BRANCH = 4;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int BRANCH__NAME = 0;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' containment reference. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int BRANCH__COMMENT = 1;

	/**
	 * The number of structural features of the '<em>Branch</em>' class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int BRANCH_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.indx.model.impl.InfluenceImpl
	 * <em>Influence</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.indx.model.impl.InfluenceImpl
	 * @see com.dradalia.treeagepro.indx.model.impl.IndxPackageImpl#getInfluence()
	 * @generated
	 */
	int INFLUENCE = 5;

	/**
	 * The feature id for the '<em><b>Probs</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE__PROBS = 0;

	/**
	 * The feature id for the '<em><b>Values</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE__VALUES = 1;

	/**
	 * The feature id for the '<em><b>Type</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE__TYPE = 2;

	/**
	 * The feature id for the '<em><b>Conditioning Branch</b></em>' reference. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE__CONDITIONING_BRANCH = 3;

	/**
	 * The feature id for the '<em><b>Conditioned Branches</b></em>' reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE__CONDITIONED_BRANCHES = 4;

	/**
	 * The number of structural features of the '<em>Influence</em>' class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INFLUENCE_FEATURE_COUNT = 5;

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.indx.model.InfluenceNodeType
	 * <em>Node Type</em>}' enum. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.indx.model.InfluenceNodeType
	 * @see com.dradalia.treeagepro.indx.model.impl.IndxPackageImpl#getInfluenceNodeType()
	 * @generated
	 */
	int INFLUENCE_NODE_TYPE = 6;

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.indx.model.InfluenceType <em>Influence
	 * Type</em>}' enum. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.indx.model.InfluenceType
	 * @see com.dradalia.treeagepro.indx.model.impl.IndxPackageImpl#getInfluenceType()
	 * @generated
	 */
	int INFLUENCE_TYPE = 7;

	/**
	 * The meta object id for the '<em>Value Range</em>' data type. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.indx.model.ValueRange
	 * @see com.dradalia.treeagepro.indx.model.impl.IndxPackageImpl#getValueRange()
	 * @generated
	 */
	int VALUE_RANGE = 8;

	/**
	 * Returns the meta object for class '{@link com.dradalia.treeagepro.indx.model.InfluenceNode
	 * <em>Influence Node</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Influence Node</em>'.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceNode
	 * @generated
	 */
	EClass getInfluenceNode();

	/**
	 * Returns the meta object for the attribute '{@link com.dradalia.treeagepro.indx.model.InfluenceNode#getType
	 * <em>Type</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Type</em>'.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceNode#getType()
	 * @see #getInfluenceNode()
	 * @generated
	 */
	EAttribute getInfluenceNode_Type();

	/**
	 * Returns the meta object for the containment reference '
	 * {@link com.dradalia.treeagepro.indx.model.InfluenceNode#getVariable <em>Variable</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the containment reference '<em>Variable</em>'.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceNode#getVariable()
	 * @see #getInfluenceNode()
	 * @generated
	 */
	EReference getInfluenceNode_Variable();

	/**
	 * Returns the meta object for the containment reference list '
	 * {@link com.dradalia.treeagepro.indx.model.InfluenceNode#getBranches <em>Branches</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the containment reference list '<em>Branches</em>'.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceNode#getBranches()
	 * @see #getInfluenceNode()
	 * @generated
	 */
	EReference getInfluenceNode_Branches();

	/**
	 * Returns the meta object for class '{@link com.dradalia.treeagepro.indx.model.Variable
	 * <em>Variable</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Variable</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Variable
	 * @generated
	 */
	EClass getVariable();

	/**
	 * Returns the meta object for the attribute '{@link com.dradalia.treeagepro.indx.model.Variable#getName
	 * <em>Name</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Variable#getName()
	 * @see #getVariable()
	 * @generated
	 */
	EAttribute getVariable_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.dradalia.treeagepro.indx.model.Variable#getValue
	 * <em>Value</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Value</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Variable#getValue()
	 * @see #getVariable()
	 * @generated
	 */
	EAttribute getVariable_Value();

	/**
	 * Returns the meta object for the attribute '{@link com.dradalia.treeagepro.indx.model.Variable#getRange
	 * <em>Range</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Range</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Variable#getRange()
	 * @see #getVariable()
	 * @generated
	 */
	EAttribute getVariable_Range();

	/**
	 * Returns the meta object for class '{@link com.dradalia.treeagepro.indx.model.Container
	 * <em>Container</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Container</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Container
	 * @generated
	 */
	EClass getContainer();

	/**
	 * Returns the meta object for the containment reference list '
	 * {@link com.dradalia.treeagepro.indx.model.Container#getVariables <em>Variables</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the containment reference list '<em>Variables</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Container#getVariables()
	 * @see #getContainer()
	 * @generated
	 */
	EReference getContainer_Variables();

	/**
	 * Returns the meta object for class '{@link com.dradalia.treeagepro.indx.model.InfluenceArc <em>Influence
	 * Arc</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Influence Arc</em>'.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceArc
	 * @generated
	 */
	EClass getInfluenceArc();

	/**
	 * Returns the meta object for the attribute '{@link com.dradalia.treeagepro.indx.model.InfluenceArc#isGray
	 * <em>Gray</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Gray</em>'.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceArc#isGray()
	 * @see #getInfluenceArc()
	 * @generated
	 */
	EAttribute getInfluenceArc_Gray();

	/**
	 * Returns the meta object for the containment reference list '
	 * {@link com.dradalia.treeagepro.indx.model.InfluenceArc#getInfluences <em>Influences</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the containment reference list '<em>Influences</em>'.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceArc#getInfluences()
	 * @see #getInfluenceArc()
	 * @generated
	 */
	EReference getInfluenceArc_Influences();

	/**
	 * Returns the meta object for class '{@link com.dradalia.treeagepro.indx.model.Branch <em>Branch</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Branch</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Branch
	 * @generated
	 */
	EClass getBranch();

	/**
	 * Returns the meta object for class '{@link com.dradalia.treeagepro.indx.model.Influence <em>Influence</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Influence</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Influence
	 * @generated
	 */
	EClass getInfluence();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.dradalia.treeagepro.indx.model.Influence#isProbs <em>Probs</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Probs</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Influence#isProbs()
	 * @see #getInfluence()
	 * @generated
	 */
	EAttribute getInfluence_Probs();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.dradalia.treeagepro.indx.model.Influence#isValues <em>Values</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Values</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Influence#isValues()
	 * @see #getInfluence()
	 * @generated
	 */
	EAttribute getInfluence_Values();

	/**
	 * Returns the meta object for the attribute '{@link com.dradalia.treeagepro.indx.model.Influence#getType
	 * <em>Type</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Type</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Influence#getType()
	 * @see #getInfluence()
	 * @generated
	 */
	EAttribute getInfluence_Type();

	/**
	 * Returns the meta object for the reference '
	 * {@link com.dradalia.treeagepro.indx.model.Influence#getConditioningBranch <em>Conditioning Branch</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the reference '<em>Conditioning Branch</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Influence#getConditioningBranch()
	 * @see #getInfluence()
	 * @generated
	 */
	EReference getInfluence_ConditioningBranch();

	/**
	 * Returns the meta object for the reference list '
	 * {@link com.dradalia.treeagepro.indx.model.Influence#getConditionedBranches <em>Conditioned Branches</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the reference list '<em>Conditioned Branches</em>'.
	 * @see com.dradalia.treeagepro.indx.model.Influence#getConditionedBranches()
	 * @see #getInfluence()
	 * @generated
	 */
	EReference getInfluence_ConditionedBranches();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.treeagepro.indx.model.InfluenceNodeType <em>Node Type</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for enum '<em>Node Type</em>'.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceNodeType
	 * @generated
	 */
	EEnum getInfluenceNodeType();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.treeagepro.indx.model.InfluenceType <em>Influence
	 * Type</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for enum '<em>Influence Type</em>'.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceType
	 * @generated
	 */
	EEnum getInfluenceType();

	/**
	 * Returns the meta object for data type '{@link com.dradalia.treeagepro.indx.model.ValueRange <em>Value Range</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @return the meta object for data type '<em>Value Range</em>'.
	 * @see com.dradalia.treeagepro.indx.model.ValueRange
	 * @model instanceClass="com.dradalia.treeagepro.indx.model.ValueRange"
	 * @generated
	 */
	EDataType getValueRange();

	/**
	 * Returns the factory that creates the instances of the model. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	IndxFactory getIndxFactory();

} // IndxPackage
