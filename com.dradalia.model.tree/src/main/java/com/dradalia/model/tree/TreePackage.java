package com.dradalia.model.tree;

import com.dradalia.model.tree.impl.TreePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.dradalia.model.tree.TreeFactory
 * @model kind="package"
 * @generated
 */
public interface TreePackage extends EPackage {
	/**
	 * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "tree";

	/**
	 * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "http://www.dradalia.com/modeldefs/tree";

	/**
	 * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "tree";

	/**
	 * The singleton instance of the package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	TreePackage eINSTANCE = com.dradalia.model.tree.impl.TreePackageImpl.init();

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.Debug <em>Debug</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.Debug
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getDebug()
	 * @generated
	 */
	int DEBUG = 0;

	/**
	 * The number of structural features of the '<em>Debug</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DEBUG_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.TreeElementImpl <em>Tree Element</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.TreeElementImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTreeElement()
	 * @generated
	 */
	int TREE_ELEMENT = 1;

	/**
	 * The feature id for the '<em><b>Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_ELEMENT__LABEL = 0;

	/**
	 * The feature id for the '<em><b>Name ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_ELEMENT__NAME_ID = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_ELEMENT__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Attributes</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_ELEMENT__ATTRIBUTES = 3;

	/**
	 * The feature id for the '<em><b>Document</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_ELEMENT__DOCUMENT = 4;

	/**
	 * The feature id for the '<em><b>Categories</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_ELEMENT__CATEGORIES = 5;

	/**
	 * The number of structural features of the '<em>Tree Element</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_ELEMENT_FEATURE_COUNT = 6;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.Parseable <em>Parseable</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.Parseable
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getParseable()
	 * @generated
	 */
	int PARSEABLE = 2;

	/**
	 * The number of structural features of the '<em>Parseable</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PARSEABLE_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.TreeDocumentImpl <em>Tree Document</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.TreeDocumentImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTreeDocument()
	 * @generated
	 */
	int TREE_DOCUMENT = 3;

	/**
	 * The feature id for the '<em><b>Roots</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__ROOTS = 0;

	/**
	 * The feature id for the '<em><b>Variables</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__VARIABLES = 1;

	/**
	 * The feature id for the '<em><b>Tables</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__TABLES = 2;

	/**
	 * The feature id for the '<em><b>Trackers</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__TRACKERS = 3;

	/**
	 * The feature id for the '<em><b>Globals</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__GLOBALS = 4;

	/**
	 * The feature id for the '<em><b>Distributions</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__DISTRIBUTIONS = 5;

	/**
	 * The feature id for the '<em><b>Functions</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__FUNCTIONS = 6;

	/**
	 * The feature id for the '<em><b>Blendings</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__BLENDINGS = 7;

	/**
	 * The feature id for the '<em><b>Calibration Sets</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__CALIBRATION_SETS = 8;

	/**
	 * The feature id for the '<em><b>Comments</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__COMMENTS = 9;

	/**
	 * The feature id for the '<em><b>Designated Analyses</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__DESIGNATED_ANALYSES = 10;

	/**
	 * The feature id for the '<em><b>Global Records</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__GLOBAL_RECORDS = 11;

	/**
	 * The feature id for the '<em><b>Preference Sets</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__PREFERENCE_SETS = 12;

	/**
	 * The feature id for the '<em><b>Variable Sets</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__VARIABLE_SETS = 13;

	/**
	 * The feature id for the '<em><b>Categories Root</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__CATEGORIES_ROOT = 14;

	/**
	 * The feature id for the '<em><b>Player Settings</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__PLAYER_SETTINGS = 15;

	/**
	 * The feature id for the '<em><b>Price Threshold Preferences</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES = 16;

	/**
	 * The feature id for the '<em><b>Budget Impact Preferences</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES = 17;

	/**
	 * The feature id for the '<em><b>Plotting Data</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__PLOTTING_DATA = 18;

	/**
	 * The feature id for the '<em><b>Markov Plotting Data</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__MARKOV_PLOTTING_DATA = 19;

	/**
	 * The feature id for the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__DESCRIPTION = 20;

	/**
	 * The feature id for the '<em><b>Active Preferences Set</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT__ACTIVE_PREFERENCES_SET = 21;

	/**
	 * The number of structural features of the '<em>Tree Document</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_DOCUMENT_FEATURE_COUNT = 22;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.TreeNodeImpl <em>Tree Node</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.TreeNodeImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTreeNode()
	 * @generated
	 */
	int TREE_NODE = 4;

	/**
	 * The feature id for the '<em><b>Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__LABEL = 0;

	/**
	 * The feature id for the '<em><b>Name ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__NAME_ID = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Attributes</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__ATTRIBUTES = 3;

	/**
	 * The feature id for the '<em><b>Document</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__DOCUMENT = 4;

	/**
	 * The feature id for the '<em><b>Categories</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__CATEGORIES = 5;

	/**
	 * The feature id for the '<em><b>Parent</b></em>' container reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__PARENT = 6;

	/**
	 * The feature id for the '<em><b>Node Subtype</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__NODE_SUBTYPE = 7;

	/**
	 * The feature id for the '<em><b>Prob</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__PROB = 8;

	/**
	 * The feature id for the '<em><b>Prob Coherency</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__PROB_COHERENCY = 9;

	/**
	 * The feature id for the '<em><b>Node Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__NODE_TYPE = 10;

	/**
	 * The feature id for the '<em><b>Clone Master Index</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__CLONE_MASTER_INDEX = 11;

	/**
	 * The feature id for the '<em><b>Attach To Clone Master</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__ATTACH_TO_CLONE_MASTER = 12;

	/**
	 * The feature id for the '<em><b>Definitions</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__DEFINITIONS = 13;

	/**
	 * The feature id for the '<em><b>Terminations</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__TERMINATIONS = 14;

	/**
	 * The feature id for the '<em><b>Resampled Distributions</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__RESAMPLED_DISTRIBUTIONS = 15;

	/**
	 * The feature id for the '<em><b>Markov Data</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__MARKOV_DATA = 16;

	/**
	 * The feature id for the '<em><b>Children</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__CHILDREN = 17;

	/**
	 * The feature id for the '<em><b>Payoffs</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__PAYOFFS = 18;

	/**
	 * The feature id for the '<em><b>Clone Master Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__CLONE_MASTER_NAME = 19;

	/**
	 * The feature id for the '<em><b>Resource Path</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__RESOURCE_PATH = 20;

	/**
	 * The feature id for the '<em><b>Strategy Excluded</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__STRATEGY_EXCLUDED = 21;

	/**
	 * The feature id for the '<em><b>Keep Probability Proportions</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE__KEEP_PROBABILITY_PROPORTIONS = 22;

	/**
	 * The number of structural features of the '<em>Tree Node</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_NODE_FEATURE_COUNT = 23;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.ProbabilityImpl <em>Probability</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.ProbabilityImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getProbability()
	 * @generated
	 */
	int PROBABILITY = 5;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROBABILITY__VALUE = 0;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROBABILITY__COMMENT = 1;

	/**
	 * The feature id for the '<em><b>Debug</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROBABILITY__DEBUG = 2;

	/**
	 * The number of structural features of the '<em>Probability</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROBABILITY_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.PayoffImpl <em>Payoff</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.PayoffImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getPayoff()
	 * @generated
	 */
	int PAYOFF = 6;

	/**
	 * The feature id for the '<em><b>Set</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PAYOFF__SET = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PAYOFF__VALUE = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PAYOFF__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Debug</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PAYOFF__DEBUG = 3;

	/**
	 * The number of structural features of the '<em>Payoff</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PAYOFF_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.TerminationConditionImpl <em>Termination Condition</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.TerminationConditionImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTerminationCondition()
	 * @generated
	 */
	int TERMINATION_CONDITION = 7;

	/**
	 * The feature id for the '<em><b>Set</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TERMINATION_CONDITION__SET = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TERMINATION_CONDITION__VALUE = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TERMINATION_CONDITION__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Debug</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TERMINATION_CONDITION__DEBUG = 3;

	/**
	 * The number of structural features of the '<em>Termination Condition</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TERMINATION_CONDITION_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.VariableDefinitionImpl <em>Variable Definition</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.VariableDefinitionImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getVariableDefinition()
	 * @generated
	 */
	int VARIABLE_DEFINITION = 8;

	/**
	 * The feature id for the '<em><b>Variable</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_DEFINITION__VARIABLE = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_DEFINITION__VALUE = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_DEFINITION__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Debug</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_DEFINITION__DEBUG = 3;

	/**
	 * The number of structural features of the '<em>Variable Definition</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_DEFINITION_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.VariableSetImpl <em>Variable Set</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.VariableSetImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getVariableSet()
	 * @generated
	 */
	int VARIABLE_SET = 9;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_SET__NAME = 0;

	/**
	 * The feature id for the '<em><b>Index</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_SET__INDEX = 1;

	/**
	 * The feature id for the '<em><b>Active</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_SET__ACTIVE = 2;

	/**
	 * The feature id for the '<em><b>Definitions</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_SET__DEFINITIONS = 3;

	/**
	 * The number of structural features of the '<em>Variable Set</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_SET_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.TrackerModificationImpl <em>Tracker Modification</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.TrackerModificationImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTrackerModification()
	 * @generated
	 */
	int TRACKER_MODIFICATION = 10;

	/**
	 * The feature id for the '<em><b>Tracker</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER_MODIFICATION__TRACKER = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER_MODIFICATION__VALUE = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER_MODIFICATION__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Debug</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER_MODIFICATION__DEBUG = 3;

	/**
	 * The number of structural features of the '<em>Tracker Modification</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER_MODIFICATION_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.VariableImpl <em>Variable</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.VariableImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getVariable()
	 * @generated
	 */
	int VARIABLE = 11;

	/**
	 * The feature id for the '<em><b>Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__LABEL = 0;

	/**
	 * The feature id for the '<em><b>Name ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__NAME_ID = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Attributes</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__ATTRIBUTES = 3;

	/**
	 * The feature id for the '<em><b>Document</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__DOCUMENT = 4;

	/**
	 * The feature id for the '<em><b>Categories</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__CATEGORIES = 5;

	/**
	 * The feature id for the '<em><b>Show In Tree</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__SHOW_IN_TREE = 6;

	/**
	 * The feature id for the '<em><b>Correlations</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__CORRELATIONS = 7;

	/**
	 * The feature id for the '<em><b>Sensitivity Ranges</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__SENSITIVITY_RANGES = 8;

	/**
	 * The number of structural features of the '<em>Variable</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_FEATURE_COUNT = 9;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.CorrelationImpl <em>Correlation</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.CorrelationImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getCorrelation()
	 * @generated
	 */
	int CORRELATION = 12;

	/**
	 * The feature id for the '<em><b>Variable</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CORRELATION__VARIABLE = 0;

	/**
	 * The feature id for the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CORRELATION__TYPE = 1;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CORRELATION__VALUE = 2;

	/**
	 * The number of structural features of the '<em>Correlation</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CORRELATION_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.ValueRangeImpl <em>Value Range</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.ValueRangeImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getValueRange()
	 * @generated
	 */
	int VALUE_RANGE = 13;

	/**
	 * The feature id for the '<em><b>Low Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VALUE_RANGE__LOW_VALUE = 0;

	/**
	 * The feature id for the '<em><b>High Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VALUE_RANGE__HIGH_VALUE = 1;

	/**
	 * The feature id for the '<em><b>Intervals</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VALUE_RANGE__INTERVALS = 2;

	/**
	 * The feature id for the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VALUE_RANGE__TYPE = 3;

	/**
	 * The number of structural features of the '<em>Value Range</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VALUE_RANGE_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.TableImpl <em>Table</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.TableImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTable()
	 * @generated
	 */
	int TABLE = 14;

	/**
	 * The feature id for the '<em><b>Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__LABEL = 0;

	/**
	 * The feature id for the '<em><b>Name ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__NAME_ID = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Attributes</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__ATTRIBUTES = 3;

	/**
	 * The feature id for the '<em><b>Document</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__DOCUMENT = 4;

	/**
	 * The feature id for the '<em><b>Categories</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__CATEGORIES = 5;

	/**
	 * The feature id for the '<em><b>Rows</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__ROWS = 6;

	/**
	 * The feature id for the '<em><b>Columns Count</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__COLUMNS_COUNT = 7;

	/**
	 * The feature id for the '<em><b>Column Labels</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__COLUMN_LABELS = 8;

	/**
	 * The feature id for the '<em><b>Column Width</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__COLUMN_WIDTH = 9;

	/**
	 * The feature id for the '<em><b>Default Column</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__DEFAULT_COLUMN = 10;

	/**
	 * The feature id for the '<em><b>Index Column Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__INDEX_COLUMN_LABEL = 11;

	/**
	 * The feature id for the '<em><b>Lookup Method</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__LOOKUP_METHOD = 12;

	/**
	 * The feature id for the '<em><b>Data Provider</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__DATA_PROVIDER = 13;

	/**
	 * The feature id for the '<em><b>Data Provider Options</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__DATA_PROVIDER_OPTIONS = 14;

	/**
	 * The feature id for the '<em><b>Password</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__PASSWORD = 15;

	/**
	 * The feature id for the '<em><b>Check Index Edges</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__CHECK_INDEX_EDGES = 16;

	/**
	 * The feature id for the '<em><b>Use Zero If Out Of Range</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__USE_ZERO_IF_OUT_OF_RANGE = 17;

	/**
	 * The feature id for the '<em><b>Show In Tree</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE__SHOW_IN_TREE = 18;

	/**
	 * The number of structural features of the '<em>Table</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE_FEATURE_COUNT = 19;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.TableRowImpl <em>Table Row</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.TableRowImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTableRow()
	 * @generated
	 */
	int TABLE_ROW = 15;

	/**
	 * The feature id for the '<em><b>Index</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE_ROW__INDEX = 0;

	/**
	 * The feature id for the '<em><b>Values</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE_ROW__VALUES = 1;

	/**
	 * The number of structural features of the '<em>Table Row</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TABLE_ROW_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.TrackerImpl <em>Tracker</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.TrackerImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTracker()
	 * @generated
	 */
	int TRACKER = 16;

	/**
	 * The feature id for the '<em><b>Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER__LABEL = 0;

	/**
	 * The feature id for the '<em><b>Name ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER__NAME_ID = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Attributes</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER__ATTRIBUTES = 3;

	/**
	 * The feature id for the '<em><b>Document</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER__DOCUMENT = 4;

	/**
	 * The feature id for the '<em><b>Categories</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER__CATEGORIES = 5;

	/**
	 * The feature id for the '<em><b>Default Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER__DEFAULT_VALUE = 6;

	/**
	 * The feature id for the '<em><b>Priority</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER__PRIORITY = 7;

	/**
	 * The feature id for the '<em><b>Show In Tree</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER__SHOW_IN_TREE = 8;

	/**
	 * The number of structural features of the '<em>Tracker</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRACKER_FEATURE_COUNT = 9;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.DistributionSamplerImpl <em>Distribution Sampler</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.DistributionSamplerImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getDistributionSampler()
	 * @generated
	 */
	int DISTRIBUTION_SAMPLER = 17;

	/**
	 * The feature id for the '<em><b>Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__LABEL = 0;

	/**
	 * The feature id for the '<em><b>Name ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__NAME_ID = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Attributes</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__ATTRIBUTES = 3;

	/**
	 * The feature id for the '<em><b>Document</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__DOCUMENT = 4;

	/**
	 * The feature id for the '<em><b>Categories</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__CATEGORIES = 5;

	/**
	 * The feature id for the '<em><b>Index</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__INDEX = 6;

	/**
	 * The feature id for the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__TYPE = 7;

	/**
	 * The feature id for the '<em><b>Sampling Rate</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__SAMPLING_RATE = 8;

	/**
	 * The feature id for the '<em><b>Params</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__PARAMS = 9;

	/**
	 * The feature id for the '<em><b>Alternative Params</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS = 10;

	/**
	 * The feature id for the '<em><b>Show In Tree</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__SHOW_IN_TREE = 11;

	/**
	 * The feature id for the '<em><b>Debug</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER__DEBUG = 12;

	/**
	 * The number of structural features of the '<em>Distribution Sampler</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DISTRIBUTION_SAMPLER_FEATURE_COUNT = 13;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.DistSampParameterImpl <em>Dist Samp Parameter</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.DistSampParameterImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getDistSampParameter()
	 * @generated
	 */
	int DIST_SAMP_PARAMETER = 18;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DIST_SAMP_PARAMETER__NAME = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DIST_SAMP_PARAMETER__VALUE = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DIST_SAMP_PARAMETER__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Debug</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DIST_SAMP_PARAMETER__DEBUG = 3;

	/**
	 * The number of structural features of the '<em>Dist Samp Parameter</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DIST_SAMP_PARAMETER_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.DistAlternativeParametersImpl <em>Dist Alternative Parameters</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.DistAlternativeParametersImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getDistAlternativeParameters()
	 * @generated
	 */
	int DIST_ALTERNATIVE_PARAMETERS = 19;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DIST_ALTERNATIVE_PARAMETERS__NAME = 0;

	/**
	 * The feature id for the '<em><b>Params</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DIST_ALTERNATIVE_PARAMETERS__PARAMS = 1;

	/**
	 * The number of structural features of the '<em>Dist Alternative Parameters</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DIST_ALTERNATIVE_PARAMETERS_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.FunctionImpl <em>Function</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.FunctionImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getFunction()
	 * @generated
	 */
	int FUNCTION = 20;

	/**
	 * The feature id for the '<em><b>Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FUNCTION__LABEL = 0;

	/**
	 * The feature id for the '<em><b>Name ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FUNCTION__NAME_ID = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FUNCTION__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Attributes</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FUNCTION__ATTRIBUTES = 3;

	/**
	 * The feature id for the '<em><b>Document</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FUNCTION__DOCUMENT = 4;

	/**
	 * The feature id for the '<em><b>Categories</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FUNCTION__CATEGORIES = 5;

	/**
	 * The feature id for the '<em><b>Arguments</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FUNCTION__ARGUMENTS = 6;

	/**
	 * The feature id for the '<em><b>Body</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FUNCTION__BODY = 7;

	/**
	 * The feature id for the '<em><b>Show In Tree</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FUNCTION__SHOW_IN_TREE = 8;

	/**
	 * The number of structural features of the '<em>Function</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FUNCTION_FEATURE_COUNT = 9;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.BlendingImpl <em>Blending</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.BlendingImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getBlending()
	 * @generated
	 */
	int BLENDING = 21;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BLENDING__NAME = 0;

	/**
	 * The feature id for the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BLENDING__DESCRIPTION = 1;

	/**
	 * The feature id for the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BLENDING__TYPE = 2;

	/**
	 * The feature id for the '<em><b>Curves Number</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BLENDING__CURVES_NUMBER = 3;

	/**
	 * The feature id for the '<em><b>Expressions</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BLENDING__EXPRESSIONS = 4;

	/**
	 * The feature id for the '<em><b>Time Parameter</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BLENDING__TIME_PARAMETER = 5;

	/**
	 * The feature id for the '<em><b>Transition Method</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BLENDING__TRANSITION_METHOD = 6;

	/**
	 * The number of structural features of the '<em>Blending</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BLENDING_FEATURE_COUNT = 7;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.CategoryImpl <em>Category</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.CategoryImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getCategory()
	 * @generated
	 */
	int CATEGORY = 22;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY__NAME = 0;

	/**
	 * The feature id for the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY__DESCRIPTION = 1;

	/**
	 * The feature id for the '<em><b>Subcategories</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY__SUBCATEGORIES = 2;

	/**
	 * The feature id for the '<em><b>Elements</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY__ELEMENTS = 3;

	/**
	 * The number of structural features of the '<em>Category</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.CommentImpl <em>Comment</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.CommentImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getComment()
	 * @generated
	 */
	int COMMENT = 23;

	/**
	 * The feature id for the '<em><b>Author</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int COMMENT__AUTHOR = 0;

	/**
	 * The feature id for the '<em><b>Date</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int COMMENT__DATE = 1;

	/**
	 * The feature id for the '<em><b>Text</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int COMMENT__TEXT = 2;

	/**
	 * The number of structural features of the '<em>Comment</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int COMMENT_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.GlobalRecordImpl <em>Global Record</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.GlobalRecordImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getGlobalRecord()
	 * @generated
	 */
	int GLOBAL_RECORD = 24;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int GLOBAL_RECORD__NAME = 0;

	/**
	 * The feature id for the '<em><b>Properties</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int GLOBAL_RECORD__PROPERTIES = 1;

	/**
	 * The number of structural features of the '<em>Global Record</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int GLOBAL_RECORD_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.TreePreferencesSetImpl <em>Tree Preferences Set</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.TreePreferencesSetImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTreePreferencesSet()
	 * @generated
	 */
	int TREE_PREFERENCES_SET = 25;

	/**
	 * The feature id for the '<em><b>Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_PREFERENCES_SET__LABEL = 0;

	/**
	 * The feature id for the '<em><b>Name ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_PREFERENCES_SET__NAME_ID = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_PREFERENCES_SET__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Attributes</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_PREFERENCES_SET__ATTRIBUTES = 3;

	/**
	 * The feature id for the '<em><b>Document</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_PREFERENCES_SET__DOCUMENT = 4;

	/**
	 * The feature id for the '<em><b>Categories</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_PREFERENCES_SET__CATEGORIES = 5;

	/**
	 * The feature id for the '<em><b>Prefs</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_PREFERENCES_SET__PREFS = 6;

	/**
	 * The number of structural features of the '<em>Tree Preferences Set</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TREE_PREFERENCES_SET_FEATURE_COUNT = 7;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.PreferenceImpl <em>Preference</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.PreferenceImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getPreference()
	 * @generated
	 */
	int PREFERENCE = 26;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PREFERENCE__NAME = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PREFERENCE__VALUE = 1;

	/**
	 * The number of structural features of the '<em>Preference</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PREFERENCE_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.MarkovAnalysisDataImpl <em>Markov Analysis Data</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.MarkovAnalysisDataImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getMarkovAnalysisData()
	 * @generated
	 */
	int MARKOV_ANALYSIS_DATA = 27;

	/**
	 * The feature id for the '<em><b>State Bindings</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_ANALYSIS_DATA__STATE_BINDINGS = 0;

	/**
	 * The feature id for the '<em><b>Modifications</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_ANALYSIS_DATA__MODIFICATIONS = 1;

	/**
	 * The number of structural features of the '<em>Markov Analysis Data</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_ANALYSIS_DATA_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.MarkovBindingImpl <em>Markov Binding</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.MarkovBindingImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getMarkovBinding()
	 * @generated
	 */
	int MARKOV_BINDING = 28;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_BINDING__NAME = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_BINDING__VALUE = 1;

	/**
	 * The number of structural features of the '<em>Markov Binding</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_BINDING_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.MarkovStateDataImpl <em>Markov State Data</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.MarkovStateDataImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getMarkovStateData()
	 * @generated
	 */
	int MARKOV_STATE_DATA = 29;

	/**
	 * The feature id for the '<em><b>State Bindings</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_STATE_DATA__STATE_BINDINGS = 0;

	/**
	 * The feature id for the '<em><b>Modifications</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_STATE_DATA__MODIFICATIONS = 1;

	/**
	 * The feature id for the '<em><b>Rewards</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_STATE_DATA__REWARDS = 2;

	/**
	 * The number of structural features of the '<em>Markov State Data</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_STATE_DATA_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.MarkovNonAbsorbingStateDataImpl <em>Markov Non Absorbing State Data</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.MarkovNonAbsorbingStateDataImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getMarkovNonAbsorbingStateData()
	 * @generated
	 */
	int MARKOV_NON_ABSORBING_STATE_DATA = 30;

	/**
	 * The feature id for the '<em><b>State Bindings</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_NON_ABSORBING_STATE_DATA__STATE_BINDINGS = 0;

	/**
	 * The feature id for the '<em><b>Modifications</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_NON_ABSORBING_STATE_DATA__MODIFICATIONS = 1;

	/**
	 * The feature id for the '<em><b>Rewards</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_NON_ABSORBING_STATE_DATA__REWARDS = 2;

	/**
	 * The feature id for the '<em><b>Tunnel Max Temp States</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_NON_ABSORBING_STATE_DATA__TUNNEL_MAX_TEMP_STATES = 3;

	/**
	 * The feature id for the '<em><b>Temp States Calc Initial Probs</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_NON_ABSORBING_STATE_DATA__TEMP_STATES_CALC_INITIAL_PROBS = 4;

	/**
	 * The number of structural features of the '<em>Markov Non Absorbing State Data</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_NON_ABSORBING_STATE_DATA_FEATURE_COUNT = 5;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.MarkovTransitionDataImpl <em>Markov Transition Data</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.MarkovTransitionDataImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getMarkovTransitionData()
	 * @generated
	 */
	int MARKOV_TRANSITION_DATA = 31;

	/**
	 * The feature id for the '<em><b>State Bindings</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_TRANSITION_DATA__STATE_BINDINGS = 0;

	/**
	 * The feature id for the '<em><b>Modifications</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_TRANSITION_DATA__MODIFICATIONS = 1;

	/**
	 * The feature id for the '<em><b>Rewards</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_TRANSITION_DATA__REWARDS = 2;

	/**
	 * The number of structural features of the '<em>Markov Transition Data</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_TRANSITION_DATA_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.MarkovJumpTransitionDataImpl <em>Markov Jump Transition Data</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.MarkovJumpTransitionDataImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getMarkovJumpTransitionData()
	 * @generated
	 */
	int MARKOV_JUMP_TRANSITION_DATA = 32;

	/**
	 * The feature id for the '<em><b>State Bindings</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_JUMP_TRANSITION_DATA__STATE_BINDINGS = 0;

	/**
	 * The feature id for the '<em><b>Modifications</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_JUMP_TRANSITION_DATA__MODIFICATIONS = 1;

	/**
	 * The feature id for the '<em><b>Rewards</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_JUMP_TRANSITION_DATA__REWARDS = 2;

	/**
	 * The feature id for the '<em><b>Markov Jump State</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_JUMP_TRANSITION_DATA__MARKOV_JUMP_STATE = 3;

	/**
	 * The number of structural features of the '<em>Markov Jump Transition Data</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKOV_JUMP_TRANSITION_DATA_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.DESTransitionDataImpl <em>DESTransition Data</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.DESTransitionDataImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getDESTransitionData()
	 * @generated
	 */
	int DES_TRANSITION_DATA = 33;

	/**
	 * The feature id for the '<em><b>State Bindings</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DES_TRANSITION_DATA__STATE_BINDINGS = 0;

	/**
	 * The feature id for the '<em><b>Modifications</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DES_TRANSITION_DATA__MODIFICATIONS = 1;

	/**
	 * The feature id for the '<em><b>Rewards</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DES_TRANSITION_DATA__REWARDS = 2;

	/**
	 * The number of structural features of the '<em>DESTransition Data</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DES_TRANSITION_DATA_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.DESJumpTransitionDataImpl <em>DESJump Transition Data</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.DESJumpTransitionDataImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getDESJumpTransitionData()
	 * @generated
	 */
	int DES_JUMP_TRANSITION_DATA = 34;

	/**
	 * The feature id for the '<em><b>State Bindings</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DES_JUMP_TRANSITION_DATA__STATE_BINDINGS = 0;

	/**
	 * The feature id for the '<em><b>Modifications</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DES_JUMP_TRANSITION_DATA__MODIFICATIONS = 1;

	/**
	 * The feature id for the '<em><b>Rewards</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DES_JUMP_TRANSITION_DATA__REWARDS = 2;

	/**
	 * The feature id for the '<em><b>DESJump State</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DES_JUMP_TRANSITION_DATA__DES_JUMP_STATE = 3;

	/**
	 * The number of structural features of the '<em>DESJump Transition Data</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DES_JUMP_TRANSITION_DATA_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.StateRewardsImpl <em>State Rewards</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.StateRewardsImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getStateRewards()
	 * @generated
	 */
	int STATE_REWARDS = 35;

	/**
	 * The feature id for the '<em><b>Set</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS__SET = 0;

	/**
	 * The feature id for the '<em><b>Init</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS__INIT = 1;

	/**
	 * The feature id for the '<em><b>Incr</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS__INCR = 2;

	/**
	 * The feature id for the '<em><b>Final</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS__FINAL = 3;

	/**
	 * The feature id for the '<em><b>Rate</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS__RATE = 4;

	/**
	 * The feature id for the '<em><b>Fixed</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS__FIXED = 5;

	/**
	 * The feature id for the '<em><b>Startup</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS__STARTUP = 6;

	/**
	 * The feature id for the '<em><b>Exit</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS__EXIT = 7;

	/**
	 * The feature id for the '<em><b>Time Array</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS__TIME_ARRAY = 8;

	/**
	 * The feature id for the '<em><b>Event Array</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS__EVENT_ARRAY = 9;

	/**
	 * The number of structural features of the '<em>State Rewards</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARDS_FEATURE_COUNT = 10;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.StateRewardImpl <em>State Reward</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.StateRewardImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getStateReward()
	 * @generated
	 */
	int STATE_REWARD = 36;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARD__VALUE = 0;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARD__COMMENT = 1;

	/**
	 * The feature id for the '<em><b>Debug</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARD__DEBUG = 2;

	/**
	 * The number of structural features of the '<em>State Reward</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int STATE_REWARD_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.TransitionRewardImpl <em>Transition Reward</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.TransitionRewardImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTransitionReward()
	 * @generated
	 */
	int TRANSITION_REWARD = 37;

	/**
	 * The feature id for the '<em><b>Set</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRANSITION_REWARD__SET = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRANSITION_REWARD__VALUE = 1;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRANSITION_REWARD__COMMENT = 2;

	/**
	 * The feature id for the '<em><b>Debug</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRANSITION_REWARD__DEBUG = 3;

	/**
	 * The number of structural features of the '<em>Transition Reward</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int TRANSITION_REWARD_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.ArrayRowImpl <em>Array Row</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.ArrayRowImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getArrayRow()
	 * @generated
	 */
	int ARRAY_ROW = 38;

	/**
	 * The feature id for the '<em><b>Index</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ARRAY_ROW__INDEX = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ARRAY_ROW__VALUE = 1;

	/**
	 * The number of structural features of the '<em>Array Row</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ARRAY_ROW_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.PlayerSettingsImpl <em>Player Settings</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.PlayerSettingsImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getPlayerSettings()
	 * @generated
	 */
	int PLAYER_SETTINGS = 39;

	/**
	 * The feature id for the '<em><b>Mode</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLAYER_SETTINGS__MODE = 0;

	/**
	 * The feature id for the '<em><b>Editor Password</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLAYER_SETTINGS__EDITOR_PASSWORD = 1;

	/**
	 * The feature id for the '<em><b>Editor Enabled</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLAYER_SETTINGS__EDITOR_ENABLED = 2;

	/**
	 * The feature id for the '<em><b>Assignable Variables</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLAYER_SETTINGS__ASSIGNABLE_VARIABLES = 3;

	/**
	 * The feature id for the '<em><b>Stored Analysis</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLAYER_SETTINGS__STORED_ANALYSIS = 4;

	/**
	 * The number of structural features of the '<em>Player Settings</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLAYER_SETTINGS_FEATURE_COUNT = 5;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.CalibrationSetImpl <em>Calibration Set</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.CalibrationSetImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getCalibrationSet()
	 * @generated
	 */
	int CALIBRATION_SET = 40;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_SET__NAME = 0;

	/**
	 * The feature id for the '<em><b>Inputs</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_SET__INPUTS = 1;

	/**
	 * The feature id for the '<em><b>Targets</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_SET__TARGETS = 2;

	/**
	 * The feature id for the '<em><b>Calibration Parameter</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_SET__CALIBRATION_PARAMETER = 3;

	/**
	 * The number of structural features of the '<em>Calibration Set</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_SET_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.CalibrationInputImpl <em>Calibration Input</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.CalibrationInputImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getCalibrationInput()
	 * @generated
	 */
	int CALIBRATION_INPUT = 41;

	/**
	 * The feature id for the '<em><b>Variable</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_INPUT__VARIABLE = 0;

	/**
	 * The feature id for the '<em><b>Enabled</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_INPUT__ENABLED = 1;

	/**
	 * The feature id for the '<em><b>Initial Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_INPUT__INITIAL_VALUE = 2;

	/**
	 * The feature id for the '<em><b>Initial Step</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_INPUT__INITIAL_STEP = 3;

	/**
	 * The feature id for the '<em><b>Lower Bound</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_INPUT__LOWER_BOUND = 4;

	/**
	 * The feature id for the '<em><b>Upper Bound</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_INPUT__UPPER_BOUND = 5;

	/**
	 * The number of structural features of the '<em>Calibration Input</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_INPUT_FEATURE_COUNT = 6;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.CalibrationTargetImpl <em>Calibration Target</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.CalibrationTargetImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getCalibrationTarget()
	 * @generated
	 */
	int CALIBRATION_TARGET = 42;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_TARGET__NAME = 0;

	/**
	 * The feature id for the '<em><b>Enabled</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_TARGET__ENABLED = 1;

	/**
	 * The feature id for the '<em><b>Strategy Index</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_TARGET__STRATEGY_INDEX = 2;

	/**
	 * The feature id for the '<em><b>Target Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_TARGET__TARGET_VALUE = 3;

	/**
	 * The feature id for the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_TARGET__TYPE = 4;

	/**
	 * The feature id for the '<em><b>Weigth</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_TARGET__WEIGTH = 5;

	/**
	 * The number of structural features of the '<em>Calibration Target</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CALIBRATION_TARGET_FEATURE_COUNT = 6;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.DesignatedAnalysisImpl <em>Designated Analysis</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.DesignatedAnalysisImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getDesignatedAnalysis()
	 * @generated
	 */
	int DESIGNATED_ANALYSIS = 43;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DESIGNATED_ANALYSIS__ID = 0;

	/**
	 * The feature id for the '<em><b>Title</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DESIGNATED_ANALYSIS__TITLE = 1;

	/**
	 * The feature id for the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DESIGNATED_ANALYSIS__DESCRIPTION = 2;

	/**
	 * The feature id for the '<em><b>Prefs</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DESIGNATED_ANALYSIS__PREFS = 3;

	/**
	 * The feature id for the '<em><b>Secondary Reports</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DESIGNATED_ANALYSIS__SECONDARY_REPORTS = 4;

	/**
	 * The number of structural features of the '<em>Designated Analysis</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DESIGNATED_ANALYSIS_FEATURE_COUNT = 5;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.BudgetImpactPreferencesImpl <em>Budget Impact Preferences</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.BudgetImpactPreferencesImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getBudgetImpactPreferences()
	 * @generated
	 */
	int BUDGET_IMPACT_PREFERENCES = 44;

	/**
	 * The feature id for the '<em><b>Microsimulation</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PREFERENCES__MICROSIMULATION = 0;

	/**
	 * The feature id for the '<em><b>Microsim Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PREFERENCES__MICROSIM_TYPE = 1;

	/**
	 * The feature id for the '<em><b>Trials</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PREFERENCES__TRIALS = 2;

	/**
	 * The feature id for the '<em><b>Samples</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PREFERENCES__SAMPLES = 3;

	/**
	 * The feature id for the '<em><b>Periods</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PREFERENCES__PERIODS = 4;

	/**
	 * The feature id for the '<em><b>Payoffs</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PREFERENCES__PAYOFFS = 5;

	/**
	 * The number of structural features of the '<em>Budget Impact Preferences</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PREFERENCES_FEATURE_COUNT = 6;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.BudgetImpactPeriodImpl <em>Budget Impact Period</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.BudgetImpactPeriodImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getBudgetImpactPeriod()
	 * @generated
	 */
	int BUDGET_IMPACT_PERIOD = 45;

	/**
	 * The feature id for the '<em><b>Heading</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PERIOD__HEADING = 0;

	/**
	 * The feature id for the '<em><b>Excel Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PERIOD__EXCEL_NAME = 1;

	/**
	 * The feature id for the '<em><b>First Stage</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PERIOD__FIRST_STAGE = 2;

	/**
	 * The feature id for the '<em><b>Last Stage</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PERIOD__LAST_STAGE = 3;

	/**
	 * The number of structural features of the '<em>Budget Impact Period</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PERIOD_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.BudgetImpactPayoffImpl <em>Budget Impact Payoff</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.BudgetImpactPayoffImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getBudgetImpactPayoff()
	 * @generated
	 */
	int BUDGET_IMPACT_PAYOFF = 46;

	/**
	 * The feature id for the '<em><b>Heading</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PAYOFF__HEADING = 0;

	/**
	 * The feature id for the '<em><b>Excel Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PAYOFF__EXCEL_NAME = 1;

	/**
	 * The feature id for the '<em><b>Payoff Set</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PAYOFF__PAYOFF_SET = 2;

	/**
	 * The number of structural features of the '<em>Budget Impact Payoff</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int BUDGET_IMPACT_PAYOFF_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.PriceThresholdPreferencesImpl <em>Price Threshold Preferences</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.PriceThresholdPreferencesImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getPriceThresholdPreferences()
	 * @generated
	 */
	int PRICE_THRESHOLD_PREFERENCES = 47;

	/**
	 * The feature id for the '<em><b>Analysis Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_PREFERENCES__ANALYSIS_TYPE = 0;

	/**
	 * The feature id for the '<em><b>Strategy1</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_PREFERENCES__STRATEGY1 = 1;

	/**
	 * The feature id for the '<em><b>Strategy2</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_PREFERENCES__STRATEGY2 = 2;

	/**
	 * The feature id for the '<em><b>Active Variable</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_PREFERENCES__ACTIVE_VARIABLE = 3;

	/**
	 * The feature id for the '<em><b>Variables</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_PREFERENCES__VARIABLES = 4;

	/**
	 * The feature id for the '<em><b>Variable Sets</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_PREFERENCES__VARIABLE_SETS = 5;

	/**
	 * The feature id for the '<em><b>WTPList</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_PREFERENCES__WTP_LIST = 6;

	/**
	 * The number of structural features of the '<em>Price Threshold Preferences</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_PREFERENCES_FEATURE_COUNT = 7;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.PriceThresholdVariableImpl <em>Price Threshold Variable</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.PriceThresholdVariableImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getPriceThresholdVariable()
	 * @generated
	 */
	int PRICE_THRESHOLD_VARIABLE = 48;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_VARIABLE__NAME = 0;

	/**
	 * The feature id for the '<em><b>Low Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_VARIABLE__LOW_VALUE = 1;

	/**
	 * The feature id for the '<em><b>High Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_VARIABLE__HIGH_VALUE = 2;

	/**
	 * The feature id for the '<em><b>Start Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_VARIABLE__START_VALUE = 3;

	/**
	 * The number of structural features of the '<em>Price Threshold Variable</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRICE_THRESHOLD_VARIABLE_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.PlottingDataImpl <em>Plotting Data</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.PlottingDataImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getPlottingData()
	 * @generated
	 */
	int PLOTTING_DATA = 49;

	/**
	 * The feature id for the '<em><b>Series</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_DATA__SERIES = 0;

	/**
	 * The feature id for the '<em><b>XScaling</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_DATA__X_SCALING = 1;

	/**
	 * The feature id for the '<em><b>YScaling</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_DATA__Y_SCALING = 2;

	/**
	 * The number of structural features of the '<em>Plotting Data</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_DATA_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.PlottingSeriesImpl <em>Plotting Series</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.PlottingSeriesImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getPlottingSeries()
	 * @generated
	 */
	int PLOTTING_SERIES = 50;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_SERIES__NAME = 0;

	/**
	 * The feature id for the '<em><b>Node ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_SERIES__NODE_ID = 1;

	/**
	 * The feature id for the '<em><b>Data</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_SERIES__DATA = 2;

	/**
	 * The feature id for the '<em><b>Data Source</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_SERIES__DATA_SOURCE = 3;

	/**
	 * The feature id for the '<em><b>State Function</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_SERIES__STATE_FUNCTION = 4;

	/**
	 * The feature id for the '<em><b>Time Horizon</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_SERIES__TIME_HORIZON = 5;

	/**
	 * The feature id for the '<em><b>Show</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_SERIES__SHOW = 6;

	/**
	 * The feature id for the '<em><b>Show Line</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_SERIES__SHOW_LINE = 7;

	/**
	 * The feature id for the '<em><b>Show Markers</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_SERIES__SHOW_MARKERS = 8;

	/**
	 * The number of structural features of the '<em>Plotting Series</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PLOTTING_SERIES_FEATURE_COUNT = 9;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.impl.EStringToStringMapEntryImpl <em>EString To String Map Entry</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.impl.EStringToStringMapEntryImpl
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getEStringToStringMapEntry()
	 * @generated
	 */
	int ESTRING_TO_STRING_MAP_ENTRY = 51;

	/**
	 * The feature id for the '<em><b>Key</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ESTRING_TO_STRING_MAP_ENTRY__KEY = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ESTRING_TO_STRING_MAP_ENTRY__VALUE = 1;

	/**
	 * The number of structural features of the '<em>EString To String Map Entry</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ESTRING_TO_STRING_MAP_ENTRY_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.NodeType <em>Node Type</em>}' enum.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.NodeType
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getNodeType()
	 * @generated
	 */
	int NODE_TYPE = 52;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.NodeSubtype <em>Node Subtype</em>}' enum.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.NodeSubtype
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getNodeSubtype()
	 * @generated
	 */
	int NODE_SUBTYPE = 53;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.DistributionType <em>Distribution Type</em>}' enum.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.DistributionType
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getDistributionType()
	 * @generated
	 */
	int DISTRIBUTION_TYPE = 54;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.DistributionSamplingRate <em>Distribution Sampling Rate</em>}' enum.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.DistributionSamplingRate
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getDistributionSamplingRate()
	 * @generated
	 */
	int DISTRIBUTION_SAMPLING_RATE = 55;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.TableMissingRowColLookup <em>Table Missing Row Col Lookup</em>}' enum.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.TableMissingRowColLookup
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getTableMissingRowColLookup()
	 * @generated
	 */
	int TABLE_MISSING_ROW_COL_LOOKUP = 56;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.FlexType <em>Flex Type</em>}' enum.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.FlexType
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getFlexType()
	 * @generated
	 */
	int FLEX_TYPE = 57;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.RangeType <em>Range Type</em>}' enum.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.RangeType
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getRangeType()
	 * @generated
	 */
	int RANGE_TYPE = 58;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.CorrelationType <em>Correlation Type</em>}' enum.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.CorrelationType
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getCorrelationType()
	 * @generated
	 */
	int CORRELATION_TYPE = 59;

	/**
	 * The meta object id for the '{@link com.dradalia.model.tree.PlayerMode <em>Player Mode</em>}' enum.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.dradalia.model.tree.PlayerMode
	 * @see com.dradalia.model.tree.impl.TreePackageImpl#getPlayerMode()
	 * @generated
	 */
	int PLAYER_MODE = 60;

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Debug <em>Debug</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Debug</em>'.
	 * @generated
	 */
	EClass getDebug();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.TreeElement <em>Tree Element</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Tree Element</em>'.
	 * @generated
	 */
	EClass getTreeElement();

	/**
	 * Returns the meta object for the attribute '<em>Label</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeElement()
	 * @generated
	 */
	EAttribute getTreeElement_Label();

	/**
	 * Returns the meta object for the attribute '<em>Name ID</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeElement()
	 * @generated
	 */
	EAttribute getTreeElement_NameID();

	/**
	 * Returns the meta object for the attribute '<em>Comment</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeElement()
	 * @generated
	 */
	EAttribute getTreeElement_Comment();

	/**
	 * Returns the meta object for the map '<em>Attributes</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeElement()
	 * @generated
	 */
	EReference getTreeElement_Attributes();

	/**
	 * Returns the meta object for the reference '<em>Document</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeElement()
	 * @generated
	 */
	EReference getTreeElement_Document();

	/**
	 * Returns the meta object for the reference list '<em>Categories</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeElement()
	 * @generated
	 */
	EReference getTreeElement_Categories();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Parseable <em>Parseable</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Parseable</em>'.
	 * @generated
	 */
	EClass getParseable();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.TreeDocument <em>Tree Document</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Tree Document</em>'.
	 * @generated
	 */
	EClass getTreeDocument();

	/**
	 * Returns the meta object for the containment reference list '<em>Roots</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_Roots();

	/**
	 * Returns the meta object for the containment reference list '<em>Variables</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_Variables();

	/**
	 * Returns the meta object for the containment reference list '<em>Tables</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_Tables();

	/**
	 * Returns the meta object for the containment reference list '<em>Trackers</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_Trackers();

	/**
	 * Returns the meta object for the containment reference list '<em>Globals</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_Globals();

	/**
	 * Returns the meta object for the containment reference list '<em>Distributions</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_Distributions();

	/**
	 * Returns the meta object for the containment reference list '<em>Functions</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_Functions();

	/**
	 * Returns the meta object for the containment reference list '<em>Blendings</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_Blendings();

	/**
	 * Returns the meta object for the containment reference list '<em>Calibration Sets</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_CalibrationSets();

	/**
	 * Returns the meta object for the containment reference list '<em>Comments</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_Comments();

	/**
	 * Returns the meta object for the containment reference list '<em>Designated Analyses</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_DesignatedAnalyses();

	/**
	 * Returns the meta object for the containment reference list '<em>Global Records</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_GlobalRecords();

	/**
	 * Returns the meta object for the containment reference list '<em>Preference Sets</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_PreferenceSets();

	/**
	 * Returns the meta object for the containment reference list '<em>Variable Sets</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_VariableSets();

	/**
	 * Returns the meta object for the containment reference '<em>Categories Root</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_CategoriesRoot();

	/**
	 * Returns the meta object for the containment reference '<em>Player Settings</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_PlayerSettings();

	/**
	 * Returns the meta object for the containment reference '<em>Price Threshold Preferences</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_PriceThresholdPreferences();

	/**
	 * Returns the meta object for the containment reference '<em>Budget Impact Preferences</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_BudgetImpactPreferences();

	/**
	 * Returns the meta object for the containment reference '<em>Plotting Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_PlottingData();

	/**
	 * Returns the meta object for the containment reference '<em>Markov Plotting Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_MarkovPlottingData();

	/**
	 * Returns the meta object for the attribute '<em>Description</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EAttribute getTreeDocument_Description();

	/**
	 * Returns the meta object for the reference '<em>Active Preferences Set</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeDocument()
	 * @generated
	 */
	EReference getTreeDocument_ActivePreferencesSet();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.TreeNode <em>Tree Node</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Tree Node</em>'.
	 * @generated
	 */
	EClass getTreeNode();

	/**
	 * Returns the meta object for the container reference '<em>Parent</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EReference getTreeNode_Parent();

	/**
	 * Returns the meta object for the attribute '<em>Node Subtype</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EAttribute getTreeNode_NodeSubtype();

	/**
	 * Returns the meta object for the containment reference '<em>Prob</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EReference getTreeNode_Prob();

	/**
	 * Returns the meta object for the attribute '<em>Prob Coherency</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EAttribute getTreeNode_ProbCoherency();

	/**
	 * Returns the meta object for the attribute '<em>Node Type</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EAttribute getTreeNode_NodeType();

	/**
	 * Returns the meta object for the attribute '<em>Clone Master Index</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EAttribute getTreeNode_CloneMasterIndex();

	/**
	 * Returns the meta object for the attribute '<em>Attach To Clone Master</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EAttribute getTreeNode_AttachToCloneMaster();

	/**
	 * Returns the meta object for the containment reference list '<em>Definitions</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EReference getTreeNode_Definitions();

	/**
	 * Returns the meta object for the containment reference list '<em>Terminations</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EReference getTreeNode_Terminations();

	/**
	 * Returns the meta object for the reference list '<em>Resampled Distributions</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EReference getTreeNode_ResampledDistributions();

	/**
	 * Returns the meta object for the containment reference '<em>Markov Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EReference getTreeNode_MarkovData();

	/**
	 * Returns the meta object for the containment reference list '<em>Children</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EReference getTreeNode_Children();

	/**
	 * Returns the meta object for the containment reference list '<em>Payoffs</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EReference getTreeNode_Payoffs();

	/**
	 * Returns the meta object for the attribute '<em>Clone Master Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EAttribute getTreeNode_CloneMasterName();

	/**
	 * Returns the meta object for the attribute '<em>Resource Path</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EAttribute getTreeNode_ResourcePath();

	/**
	 * Returns the meta object for the attribute '<em>Strategy Excluded</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EAttribute getTreeNode_StrategyExcluded();

	/**
	 * Returns the meta object for the attribute '<em>Keep Probability Proportions</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreeNode()
	 * @generated
	 */
	EAttribute getTreeNode_KeepProbabilityProportions();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Probability <em>Probability</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Probability</em>'.
	 * @generated
	 */
	EClass getProbability();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getProbability()
	 * @generated
	 */
	EAttribute getProbability_Value();

	/**
	 * Returns the meta object for the attribute '<em>Comment</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getProbability()
	 * @generated
	 */
	EAttribute getProbability_Comment();

	/**
	 * Returns the meta object for the attribute '<em>Debug</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getProbability()
	 * @generated
	 */
	EAttribute getProbability_Debug();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Payoff <em>Payoff</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Payoff</em>'.
	 * @generated
	 */
	EClass getPayoff();

	/**
	 * Returns the meta object for the attribute '<em>Set</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPayoff()
	 * @generated
	 */
	EAttribute getPayoff_Set();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPayoff()
	 * @generated
	 */
	EAttribute getPayoff_Value();

	/**
	 * Returns the meta object for the attribute '<em>Comment</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPayoff()
	 * @generated
	 */
	EAttribute getPayoff_Comment();

	/**
	 * Returns the meta object for the attribute '<em>Debug</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPayoff()
	 * @generated
	 */
	EAttribute getPayoff_Debug();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.TerminationCondition <em>Termination Condition</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Termination Condition</em>'.
	 * @generated
	 */
	EClass getTerminationCondition();

	/**
	 * Returns the meta object for the attribute '<em>Set</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTerminationCondition()
	 * @generated
	 */
	EAttribute getTerminationCondition_Set();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTerminationCondition()
	 * @generated
	 */
	EAttribute getTerminationCondition_Value();

	/**
	 * Returns the meta object for the attribute '<em>Comment</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTerminationCondition()
	 * @generated
	 */
	EAttribute getTerminationCondition_Comment();

	/**
	 * Returns the meta object for the attribute '<em>Debug</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTerminationCondition()
	 * @generated
	 */
	EAttribute getTerminationCondition_Debug();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.VariableDefinition <em>Variable Definition</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Variable Definition</em>'.
	 * @generated
	 */
	EClass getVariableDefinition();

	/**
	 * Returns the meta object for the attribute '<em>Variable</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariableDefinition()
	 * @generated
	 */
	EAttribute getVariableDefinition_Variable();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariableDefinition()
	 * @generated
	 */
	EAttribute getVariableDefinition_Value();

	/**
	 * Returns the meta object for the attribute '<em>Comment</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariableDefinition()
	 * @generated
	 */
	EAttribute getVariableDefinition_Comment();

	/**
	 * Returns the meta object for the attribute '<em>Debug</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariableDefinition()
	 * @generated
	 */
	EAttribute getVariableDefinition_Debug();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.VariableSet <em>Variable Set</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Variable Set</em>'.
	 * @generated
	 */
	EClass getVariableSet();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariableSet()
	 * @generated
	 */
	EAttribute getVariableSet_Name();

	/**
	 * Returns the meta object for the attribute '<em>Index</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariableSet()
	 * @generated
	 */
	EAttribute getVariableSet_Index();

	/**
	 * Returns the meta object for the attribute '<em>Active</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariableSet()
	 * @generated
	 */
	EAttribute getVariableSet_Active();

	/**
	 * Returns the meta object for the containment reference list '<em>Definitions</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariableSet()
	 * @generated
	 */
	EReference getVariableSet_Definitions();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.TrackerModification <em>Tracker Modification</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Tracker Modification</em>'.
	 * @generated
	 */
	EClass getTrackerModification();

	/**
	 * Returns the meta object for the attribute '<em>Tracker</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTrackerModification()
	 * @generated
	 */
	EAttribute getTrackerModification_Tracker();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTrackerModification()
	 * @generated
	 */
	EAttribute getTrackerModification_Value();

	/**
	 * Returns the meta object for the attribute '<em>Comment</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTrackerModification()
	 * @generated
	 */
	EAttribute getTrackerModification_Comment();

	/**
	 * Returns the meta object for the attribute '<em>Debug</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTrackerModification()
	 * @generated
	 */
	EAttribute getTrackerModification_Debug();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Variable <em>Variable</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Variable</em>'.
	 * @generated
	 */
	EClass getVariable();

	/**
	 * Returns the meta object for the attribute '<em>Show In Tree</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariable()
	 * @generated
	 */
	EAttribute getVariable_ShowInTree();

	/**
	 * Returns the meta object for the containment reference list '<em>Correlations</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariable()
	 * @generated
	 */
	EReference getVariable_Correlations();

	/**
	 * Returns the meta object for the containment reference list '<em>Sensitivity Ranges</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getVariable()
	 * @generated
	 */
	EReference getVariable_SensitivityRanges();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Correlation <em>Correlation</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Correlation</em>'.
	 * @generated
	 */
	EClass getCorrelation();

	/**
	 * Returns the meta object for the reference '<em>Variable</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCorrelation()
	 * @generated
	 */
	EReference getCorrelation_Variable();

	/**
	 * Returns the meta object for the attribute '<em>Type</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCorrelation()
	 * @generated
	 */
	EAttribute getCorrelation_Type();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCorrelation()
	 * @generated
	 */
	EAttribute getCorrelation_Value();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.ValueRange <em>Value Range</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Value Range</em>'.
	 * @generated
	 */
	EClass getValueRange();

	/**
	 * Returns the meta object for the attribute '<em>Low Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getValueRange()
	 * @generated
	 */
	EAttribute getValueRange_LowValue();

	/**
	 * Returns the meta object for the attribute '<em>High Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getValueRange()
	 * @generated
	 */
	EAttribute getValueRange_HighValue();

	/**
	 * Returns the meta object for the attribute '<em>Intervals</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getValueRange()
	 * @generated
	 */
	EAttribute getValueRange_Intervals();

	/**
	 * Returns the meta object for the attribute '<em>Type</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getValueRange()
	 * @generated
	 */
	EAttribute getValueRange_Type();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Table <em>Table</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Table</em>'.
	 * @generated
	 */
	EClass getTable();

	/**
	 * Returns the meta object for the containment reference list '<em>Rows</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EReference getTable_Rows();

	/**
	 * Returns the meta object for the attribute '<em>Columns Count</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_ColumnsCount();

	/**
	 * Returns the meta object for the attribute list '<em>Column Labels</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_ColumnLabels();

	/**
	 * Returns the meta object for the attribute list '<em>Column Width</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_ColumnWidth();

	/**
	 * Returns the meta object for the attribute '<em>Default Column</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_DefaultColumn();

	/**
	 * Returns the meta object for the attribute '<em>Index Column Label</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_IndexColumnLabel();

	/**
	 * Returns the meta object for the attribute '<em>Lookup Method</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_LookupMethod();

	/**
	 * Returns the meta object for the attribute '<em>Data Provider</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_DataProvider();

	/**
	 * Returns the meta object for the map '<em>Data Provider Options</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EReference getTable_DataProviderOptions();

	/**
	 * Returns the meta object for the attribute '<em>Password</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_Password();

	/**
	 * Returns the meta object for the attribute '<em>Check Index Edges</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_CheckIndexEdges();

	/**
	 * Returns the meta object for the attribute '<em>Use Zero If Out Of Range</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_UseZeroIfOutOfRange();

	/**
	 * Returns the meta object for the attribute '<em>Show In Tree</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTable()
	 * @generated
	 */
	EAttribute getTable_ShowInTree();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.TableRow <em>Table Row</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Table Row</em>'.
	 * @generated
	 */
	EClass getTableRow();

	/**
	 * Returns the meta object for the attribute '<em>Index</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTableRow()
	 * @generated
	 */
	EAttribute getTableRow_Index();

	/**
	 * Returns the meta object for the attribute list '<em>Values</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTableRow()
	 * @generated
	 */
	EAttribute getTableRow_Values();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Tracker <em>Tracker</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Tracker</em>'.
	 * @generated
	 */
	EClass getTracker();

	/**
	 * Returns the meta object for the attribute '<em>Default Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTracker()
	 * @generated
	 */
	EAttribute getTracker_DefaultValue();

	/**
	 * Returns the meta object for the attribute '<em>Priority</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTracker()
	 * @generated
	 */
	EAttribute getTracker_Priority();

	/**
	 * Returns the meta object for the attribute '<em>Show In Tree</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTracker()
	 * @generated
	 */
	EAttribute getTracker_ShowInTree();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.DistributionSampler <em>Distribution Sampler</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Distribution Sampler</em>'.
	 * @generated
	 */
	EClass getDistributionSampler();

	/**
	 * Returns the meta object for the attribute '<em>Index</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistributionSampler()
	 * @generated
	 */
	EAttribute getDistributionSampler_Index();

	/**
	 * Returns the meta object for the attribute '<em>Type</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistributionSampler()
	 * @generated
	 */
	EAttribute getDistributionSampler_Type();

	/**
	 * Returns the meta object for the attribute '<em>Sampling Rate</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistributionSampler()
	 * @generated
	 */
	EAttribute getDistributionSampler_SamplingRate();

	/**
	 * Returns the meta object for the containment reference list '<em>Params</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistributionSampler()
	 * @generated
	 */
	EReference getDistributionSampler_Params();

	/**
	 * Returns the meta object for the containment reference '<em>Alternative Params</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistributionSampler()
	 * @generated
	 */
	EReference getDistributionSampler_AlternativeParams();

	/**
	 * Returns the meta object for the attribute '<em>Show In Tree</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistributionSampler()
	 * @generated
	 */
	EAttribute getDistributionSampler_ShowInTree();

	/**
	 * Returns the meta object for the attribute '<em>Debug</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistributionSampler()
	 * @generated
	 */
	EAttribute getDistributionSampler_Debug();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.DistSampParameter <em>Dist Samp Parameter</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Dist Samp Parameter</em>'.
	 * @generated
	 */
	EClass getDistSampParameter();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistSampParameter()
	 * @generated
	 */
	EAttribute getDistSampParameter_Name();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistSampParameter()
	 * @generated
	 */
	EAttribute getDistSampParameter_Value();

	/**
	 * Returns the meta object for the attribute '<em>Comment</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistSampParameter()
	 * @generated
	 */
	EAttribute getDistSampParameter_Comment();

	/**
	 * Returns the meta object for the attribute '<em>Debug</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistSampParameter()
	 * @generated
	 */
	EAttribute getDistSampParameter_Debug();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.DistAlternativeParameters <em>Dist Alternative Parameters</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Dist Alternative Parameters</em>'.
	 * @generated
	 */
	EClass getDistAlternativeParameters();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistAlternativeParameters()
	 * @generated
	 */
	EAttribute getDistAlternativeParameters_Name();

	/**
	 * Returns the meta object for the containment reference list '<em>Params</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDistAlternativeParameters()
	 * @generated
	 */
	EReference getDistAlternativeParameters_Params();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Function <em>Function</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Function</em>'.
	 * @generated
	 */
	EClass getFunction();

	/**
	 * Returns the meta object for the attribute list '<em>Arguments</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getFunction()
	 * @generated
	 */
	EAttribute getFunction_Arguments();

	/**
	 * Returns the meta object for the attribute '<em>Body</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getFunction()
	 * @generated
	 */
	EAttribute getFunction_Body();

	/**
	 * Returns the meta object for the attribute '<em>Show In Tree</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getFunction()
	 * @generated
	 */
	EAttribute getFunction_ShowInTree();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Blending <em>Blending</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Blending</em>'.
	 * @generated
	 */
	EClass getBlending();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBlending()
	 * @generated
	 */
	EAttribute getBlending_Name();

	/**
	 * Returns the meta object for the attribute '<em>Description</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBlending()
	 * @generated
	 */
	EAttribute getBlending_Description();

	/**
	 * Returns the meta object for the attribute '<em>Type</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBlending()
	 * @generated
	 */
	EAttribute getBlending_Type();

	/**
	 * Returns the meta object for the attribute '<em>Curves Number</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBlending()
	 * @generated
	 */
	EAttribute getBlending_CurvesNumber();

	/**
	 * Returns the meta object for the attribute list '<em>Expressions</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBlending()
	 * @generated
	 */
	EAttribute getBlending_Expressions();

	/**
	 * Returns the meta object for the attribute '<em>Time Parameter</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBlending()
	 * @generated
	 */
	EAttribute getBlending_TimeParameter();

	/**
	 * Returns the meta object for the attribute '<em>Transition Method</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBlending()
	 * @generated
	 */
	EAttribute getBlending_TransitionMethod();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Category <em>Category</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Category</em>'.
	 * @generated
	 */
	EClass getCategory();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCategory()
	 * @generated
	 */
	EAttribute getCategory_Name();

	/**
	 * Returns the meta object for the attribute '<em>Description</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCategory()
	 * @generated
	 */
	EAttribute getCategory_Description();

	/**
	 * Returns the meta object for the containment reference list '<em>Subcategories</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCategory()
	 * @generated
	 */
	EReference getCategory_Subcategories();

	/**
	 * Returns the meta object for the reference list '<em>Elements</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCategory()
	 * @generated
	 */
	EReference getCategory_Elements();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Comment <em>Comment</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Comment</em>'.
	 * @generated
	 */
	EClass getComment();

	/**
	 * Returns the meta object for the attribute '<em>Author</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getComment()
	 * @generated
	 */
	EAttribute getComment_Author();

	/**
	 * Returns the meta object for the attribute '<em>Date</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getComment()
	 * @generated
	 */
	EAttribute getComment_Date();

	/**
	 * Returns the meta object for the attribute '<em>Text</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getComment()
	 * @generated
	 */
	EAttribute getComment_Text();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.GlobalRecord <em>Global Record</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Global Record</em>'.
	 * @generated
	 */
	EClass getGlobalRecord();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getGlobalRecord()
	 * @generated
	 */
	EAttribute getGlobalRecord_Name();

	/**
	 * Returns the meta object for the attribute list '<em>Properties</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getGlobalRecord()
	 * @generated
	 */
	EAttribute getGlobalRecord_Properties();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.TreePreferencesSet <em>Tree Preferences Set</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Tree Preferences Set</em>'.
	 * @generated
	 */
	EClass getTreePreferencesSet();

	/**
	 * Returns the meta object for the containment reference list '<em>Prefs</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTreePreferencesSet()
	 * @generated
	 */
	EReference getTreePreferencesSet_Prefs();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.Preference <em>Preference</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Preference</em>'.
	 * @generated
	 */
	EClass getPreference();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPreference()
	 * @generated
	 */
	EAttribute getPreference_Name();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPreference()
	 * @generated
	 */
	EAttribute getPreference_Value();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.MarkovAnalysisData <em>Markov Analysis Data</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Markov Analysis Data</em>'.
	 * @generated
	 */
	EClass getMarkovAnalysisData();

	/**
	 * Returns the meta object for the containment reference list '<em>State Bindings</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getMarkovAnalysisData()
	 * @generated
	 */
	EReference getMarkovAnalysisData_StateBindings();

	/**
	 * Returns the meta object for the containment reference list '<em>Modifications</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getMarkovAnalysisData()
	 * @generated
	 */
	EReference getMarkovAnalysisData_Modifications();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.MarkovBinding <em>Markov Binding</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Markov Binding</em>'.
	 * @generated
	 */
	EClass getMarkovBinding();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getMarkovBinding()
	 * @generated
	 */
	EAttribute getMarkovBinding_Name();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getMarkovBinding()
	 * @generated
	 */
	EAttribute getMarkovBinding_Value();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.MarkovStateData <em>Markov State Data</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Markov State Data</em>'.
	 * @generated
	 */
	EClass getMarkovStateData();

	/**
	 * Returns the meta object for the containment reference list '<em>Rewards</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getMarkovStateData()
	 * @generated
	 */
	EReference getMarkovStateData_Rewards();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.MarkovNonAbsorbingStateData <em>Markov Non Absorbing State Data</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Markov Non Absorbing State Data</em>'.
	 * @generated
	 */
	EClass getMarkovNonAbsorbingStateData();

	/**
	 * Returns the meta object for the attribute '<em>Tunnel Max Temp States</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getMarkovNonAbsorbingStateData()
	 * @generated
	 */
	EAttribute getMarkovNonAbsorbingStateData_TunnelMaxTempStates();

	/**
	 * Returns the meta object for the attribute '<em>Temp States Calc Initial Probs</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getMarkovNonAbsorbingStateData()
	 * @generated
	 */
	EAttribute getMarkovNonAbsorbingStateData_TempStatesCalcInitialProbs();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.MarkovTransitionData <em>Markov Transition Data</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Markov Transition Data</em>'.
	 * @generated
	 */
	EClass getMarkovTransitionData();

	/**
	 * Returns the meta object for the containment reference list '<em>Rewards</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getMarkovTransitionData()
	 * @generated
	 */
	EReference getMarkovTransitionData_Rewards();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.MarkovJumpTransitionData <em>Markov Jump Transition Data</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Markov Jump Transition Data</em>'.
	 * @generated
	 */
	EClass getMarkovJumpTransitionData();

	/**
	 * Returns the meta object for the attribute '<em>Markov Jump State</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getMarkovJumpTransitionData()
	 * @generated
	 */
	EAttribute getMarkovJumpTransitionData_MarkovJumpState();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.DESTransitionData <em>DESTransition Data</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>DESTransition Data</em>'.
	 * @generated
	 */
	EClass getDESTransitionData();

	/**
	 * Returns the meta object for the containment reference list '<em>Rewards</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDESTransitionData()
	 * @generated
	 */
	EReference getDESTransitionData_Rewards();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.DESJumpTransitionData <em>DESJump Transition Data</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>DESJump Transition Data</em>'.
	 * @generated
	 */
	EClass getDESJumpTransitionData();

	/**
	 * Returns the meta object for the attribute '<em>DESJump State</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDESJumpTransitionData()
	 * @generated
	 */
	EAttribute getDESJumpTransitionData_DESJumpState();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.StateRewards <em>State Rewards</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>State Rewards</em>'.
	 * @generated
	 */
	EClass getStateRewards();

	/**
	 * Returns the meta object for the attribute '<em>Set</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateRewards()
	 * @generated
	 */
	EAttribute getStateRewards_Set();

	/**
	 * Returns the meta object for the containment reference '<em>Init</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateRewards()
	 * @generated
	 */
	EReference getStateRewards_Init();

	/**
	 * Returns the meta object for the containment reference '<em>Incr</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateRewards()
	 * @generated
	 */
	EReference getStateRewards_Incr();

	/**
	 * Returns the meta object for the containment reference '<em>Final</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateRewards()
	 * @generated
	 */
	EReference getStateRewards_Final();

	/**
	 * Returns the meta object for the containment reference '<em>Rate</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateRewards()
	 * @generated
	 */
	EReference getStateRewards_Rate();

	/**
	 * Returns the meta object for the containment reference '<em>Fixed</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateRewards()
	 * @generated
	 */
	EReference getStateRewards_Fixed();

	/**
	 * Returns the meta object for the containment reference '<em>Startup</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateRewards()
	 * @generated
	 */
	EReference getStateRewards_Startup();

	/**
	 * Returns the meta object for the containment reference '<em>Exit</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateRewards()
	 * @generated
	 */
	EReference getStateRewards_Exit();

	/**
	 * Returns the meta object for the containment reference list '<em>Time Array</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateRewards()
	 * @generated
	 */
	EReference getStateRewards_TimeArray();

	/**
	 * Returns the meta object for the containment reference list '<em>Event Array</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateRewards()
	 * @generated
	 */
	EReference getStateRewards_EventArray();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.StateReward <em>State Reward</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>State Reward</em>'.
	 * @generated
	 */
	EClass getStateReward();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateReward()
	 * @generated
	 */
	EAttribute getStateReward_Value();

	/**
	 * Returns the meta object for the attribute '<em>Comment</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateReward()
	 * @generated
	 */
	EAttribute getStateReward_Comment();

	/**
	 * Returns the meta object for the attribute '<em>Debug</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStateReward()
	 * @generated
	 */
	EAttribute getStateReward_Debug();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.TransitionReward <em>Transition Reward</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Transition Reward</em>'.
	 * @generated
	 */
	EClass getTransitionReward();

	/**
	 * Returns the meta object for the attribute '<em>Set</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTransitionReward()
	 * @generated
	 */
	EAttribute getTransitionReward_Set();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTransitionReward()
	 * @generated
	 */
	EAttribute getTransitionReward_Value();

	/**
	 * Returns the meta object for the attribute '<em>Comment</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTransitionReward()
	 * @generated
	 */
	EAttribute getTransitionReward_Comment();

	/**
	 * Returns the meta object for the attribute '<em>Debug</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTransitionReward()
	 * @generated
	 */
	EAttribute getTransitionReward_Debug();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.ArrayRow <em>Array Row</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Array Row</em>'.
	 * @generated
	 */
	EClass getArrayRow();

	/**
	 * Returns the meta object for the attribute '<em>Index</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getArrayRow()
	 * @generated
	 */
	EAttribute getArrayRow_Index();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getArrayRow()
	 * @generated
	 */
	EAttribute getArrayRow_Value();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.PlayerSettings <em>Player Settings</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Player Settings</em>'.
	 * @generated
	 */
	EClass getPlayerSettings();

	/**
	 * Returns the meta object for the attribute '<em>Mode</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlayerSettings()
	 * @generated
	 */
	EAttribute getPlayerSettings_Mode();

	/**
	 * Returns the meta object for the attribute '<em>Editor Password</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlayerSettings()
	 * @generated
	 */
	EAttribute getPlayerSettings_EditorPassword();

	/**
	 * Returns the meta object for the attribute '<em>Editor Enabled</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlayerSettings()
	 * @generated
	 */
	EAttribute getPlayerSettings_EditorEnabled();

	/**
	 * Returns the meta object for the attribute list '<em>Assignable Variables</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlayerSettings()
	 * @generated
	 */
	EAttribute getPlayerSettings_AssignableVariables();

	/**
	 * Returns the meta object for the attribute list '<em>Stored Analysis</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlayerSettings()
	 * @generated
	 */
	EAttribute getPlayerSettings_StoredAnalysis();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.CalibrationSet <em>Calibration Set</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Calibration Set</em>'.
	 * @generated
	 */
	EClass getCalibrationSet();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationSet()
	 * @generated
	 */
	EAttribute getCalibrationSet_Name();

	/**
	 * Returns the meta object for the containment reference list '<em>Inputs</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationSet()
	 * @generated
	 */
	EReference getCalibrationSet_Inputs();

	/**
	 * Returns the meta object for the containment reference list '<em>Targets</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationSet()
	 * @generated
	 */
	EReference getCalibrationSet_Targets();

	/**
	 * Returns the meta object for the map '<em>Calibration Parameter</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationSet()
	 * @generated
	 */
	EReference getCalibrationSet_CalibrationParameter();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.CalibrationInput <em>Calibration Input</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Calibration Input</em>'.
	 * @generated
	 */
	EClass getCalibrationInput();

	/**
	 * Returns the meta object for the attribute '<em>Variable</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationInput()
	 * @generated
	 */
	EAttribute getCalibrationInput_Variable();

	/**
	 * Returns the meta object for the attribute '<em>Enabled</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationInput()
	 * @generated
	 */
	EAttribute getCalibrationInput_Enabled();

	/**
	 * Returns the meta object for the attribute '<em>Initial Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationInput()
	 * @generated
	 */
	EAttribute getCalibrationInput_InitialValue();

	/**
	 * Returns the meta object for the attribute '<em>Initial Step</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationInput()
	 * @generated
	 */
	EAttribute getCalibrationInput_InitialStep();

	/**
	 * Returns the meta object for the attribute '<em>Lower Bound</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationInput()
	 * @generated
	 */
	EAttribute getCalibrationInput_LowerBound();

	/**
	 * Returns the meta object for the attribute '<em>Upper Bound</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationInput()
	 * @generated
	 */
	EAttribute getCalibrationInput_UpperBound();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.CalibrationTarget <em>Calibration Target</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Calibration Target</em>'.
	 * @generated
	 */
	EClass getCalibrationTarget();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationTarget()
	 * @generated
	 */
	EAttribute getCalibrationTarget_Name();

	/**
	 * Returns the meta object for the attribute '<em>Enabled</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationTarget()
	 * @generated
	 */
	EAttribute getCalibrationTarget_Enabled();

	/**
	 * Returns the meta object for the attribute '<em>Strategy Index</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationTarget()
	 * @generated
	 */
	EAttribute getCalibrationTarget_StrategyIndex();

	/**
	 * Returns the meta object for the attribute '<em>Target Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationTarget()
	 * @generated
	 */
	EAttribute getCalibrationTarget_TargetValue();

	/**
	 * Returns the meta object for the attribute '<em>Type</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationTarget()
	 * @generated
	 */
	EAttribute getCalibrationTarget_Type();

	/**
	 * Returns the meta object for the attribute '<em>Weigth</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCalibrationTarget()
	 * @generated
	 */
	EAttribute getCalibrationTarget_Weigth();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.DesignatedAnalysis <em>Designated Analysis</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Designated Analysis</em>'.
	 * @generated
	 */
	EClass getDesignatedAnalysis();

	/**
	 * Returns the meta object for the attribute '<em>Id</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDesignatedAnalysis()
	 * @generated
	 */
	EAttribute getDesignatedAnalysis_Id();

	/**
	 * Returns the meta object for the attribute '<em>Title</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDesignatedAnalysis()
	 * @generated
	 */
	EAttribute getDesignatedAnalysis_Title();

	/**
	 * Returns the meta object for the attribute '<em>Description</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDesignatedAnalysis()
	 * @generated
	 */
	EAttribute getDesignatedAnalysis_Description();

	/**
	 * Returns the meta object for the map '<em>Prefs</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDesignatedAnalysis()
	 * @generated
	 */
	EReference getDesignatedAnalysis_Prefs();

	/**
	 * Returns the meta object for the containment reference list '<em>Secondary Reports</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDesignatedAnalysis()
	 * @generated
	 */
	EReference getDesignatedAnalysis_SecondaryReports();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.BudgetImpactPreferences <em>Budget Impact Preferences</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Budget Impact Preferences</em>'.
	 * @generated
	 */
	EClass getBudgetImpactPreferences();

	/**
	 * Returns the meta object for the attribute '<em>Microsimulation</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPreferences()
	 * @generated
	 */
	EAttribute getBudgetImpactPreferences_Microsimulation();

	/**
	 * Returns the meta object for the attribute '<em>Microsim Type</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPreferences()
	 * @generated
	 */
	EAttribute getBudgetImpactPreferences_MicrosimType();

	/**
	 * Returns the meta object for the attribute '<em>Trials</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPreferences()
	 * @generated
	 */
	EAttribute getBudgetImpactPreferences_Trials();

	/**
	 * Returns the meta object for the attribute '<em>Samples</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPreferences()
	 * @generated
	 */
	EAttribute getBudgetImpactPreferences_Samples();

	/**
	 * Returns the meta object for the containment reference list '<em>Periods</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPreferences()
	 * @generated
	 */
	EReference getBudgetImpactPreferences_Periods();

	/**
	 * Returns the meta object for the containment reference list '<em>Payoffs</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPreferences()
	 * @generated
	 */
	EReference getBudgetImpactPreferences_Payoffs();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.BudgetImpactPeriod <em>Budget Impact Period</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Budget Impact Period</em>'.
	 * @generated
	 */
	EClass getBudgetImpactPeriod();

	/**
	 * Returns the meta object for the attribute '<em>Heading</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPeriod()
	 * @generated
	 */
	EAttribute getBudgetImpactPeriod_Heading();

	/**
	 * Returns the meta object for the attribute '<em>Excel Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPeriod()
	 * @generated
	 */
	EAttribute getBudgetImpactPeriod_ExcelName();

	/**
	 * Returns the meta object for the attribute '<em>First Stage</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPeriod()
	 * @generated
	 */
	EAttribute getBudgetImpactPeriod_FirstStage();

	/**
	 * Returns the meta object for the attribute '<em>Last Stage</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPeriod()
	 * @generated
	 */
	EAttribute getBudgetImpactPeriod_LastStage();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.BudgetImpactPayoff <em>Budget Impact Payoff</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Budget Impact Payoff</em>'.
	 * @generated
	 */
	EClass getBudgetImpactPayoff();

	/**
	 * Returns the meta object for the attribute '<em>Heading</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPayoff()
	 * @generated
	 */
	EAttribute getBudgetImpactPayoff_Heading();

	/**
	 * Returns the meta object for the attribute '<em>Excel Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPayoff()
	 * @generated
	 */
	EAttribute getBudgetImpactPayoff_ExcelName();

	/**
	 * Returns the meta object for the attribute '<em>Payoff Set</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBudgetImpactPayoff()
	 * @generated
	 */
	EAttribute getBudgetImpactPayoff_PayoffSet();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.PriceThresholdPreferences <em>Price Threshold Preferences</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Price Threshold Preferences</em>'.
	 * @generated
	 */
	EClass getPriceThresholdPreferences();

	/**
	 * Returns the meta object for the attribute '<em>Analysis Type</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdPreferences()
	 * @generated
	 */
	EAttribute getPriceThresholdPreferences_AnalysisType();

	/**
	 * Returns the meta object for the attribute '<em>Strategy1</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdPreferences()
	 * @generated
	 */
	EAttribute getPriceThresholdPreferences_Strategy1();

	/**
	 * Returns the meta object for the attribute '<em>Strategy2</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdPreferences()
	 * @generated
	 */
	EAttribute getPriceThresholdPreferences_Strategy2();

	/**
	 * Returns the meta object for the attribute '<em>Active Variable</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdPreferences()
	 * @generated
	 */
	EAttribute getPriceThresholdPreferences_ActiveVariable();

	/**
	 * Returns the meta object for the containment reference list '<em>Variables</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdPreferences()
	 * @generated
	 */
	EReference getPriceThresholdPreferences_Variables();

	/**
	 * Returns the meta object for the attribute list '<em>Variable Sets</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdPreferences()
	 * @generated
	 */
	EAttribute getPriceThresholdPreferences_VariableSets();

	/**
	 * Returns the meta object for the attribute list '<em>WTPList</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdPreferences()
	 * @generated
	 */
	EAttribute getPriceThresholdPreferences_WTPList();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.PriceThresholdVariable <em>Price Threshold Variable</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Price Threshold Variable</em>'.
	 * @generated
	 */
	EClass getPriceThresholdVariable();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdVariable()
	 * @generated
	 */
	EAttribute getPriceThresholdVariable_Name();

	/**
	 * Returns the meta object for the attribute '<em>Low Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdVariable()
	 * @generated
	 */
	EAttribute getPriceThresholdVariable_LowValue();

	/**
	 * Returns the meta object for the attribute '<em>High Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdVariable()
	 * @generated
	 */
	EAttribute getPriceThresholdVariable_HighValue();

	/**
	 * Returns the meta object for the attribute '<em>Start Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPriceThresholdVariable()
	 * @generated
	 */
	EAttribute getPriceThresholdVariable_StartValue();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.PlottingData <em>Plotting Data</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Plotting Data</em>'.
	 * @generated
	 */
	EClass getPlottingData();

	/**
	 * Returns the meta object for the containment reference list '<em>Series</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingData()
	 * @generated
	 */
	EReference getPlottingData_Series();

	/**
	 * Returns the meta object for the attribute '<em>XScaling</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingData()
	 * @generated
	 */
	EAttribute getPlottingData_XScaling();

	/**
	 * Returns the meta object for the attribute '<em>YScaling</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingData()
	 * @generated
	 */
	EAttribute getPlottingData_YScaling();

	/**
	 * Returns the meta object for class '{@link com.dradalia.model.tree.PlottingSeries <em>Plotting Series</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>Plotting Series</em>'.
	 * @generated
	 */
	EClass getPlottingSeries();

	/**
	 * Returns the meta object for the attribute '<em>Name</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingSeries()
	 * @generated
	 */
	EAttribute getPlottingSeries_Name();

	/**
	 * Returns the meta object for the attribute '<em>Node ID</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingSeries()
	 * @generated
	 */
	EAttribute getPlottingSeries_NodeID();

	/**
	 * Returns the meta object for the attribute '<em>Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingSeries()
	 * @generated
	 */
	EAttribute getPlottingSeries_Data();

	/**
	 * Returns the meta object for the attribute '<em>Data Source</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingSeries()
	 * @generated
	 */
	EAttribute getPlottingSeries_DataSource();

	/**
	 * Returns the meta object for the attribute '<em>State Function</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingSeries()
	 * @generated
	 */
	EAttribute getPlottingSeries_StateFunction();

	/**
	 * Returns the meta object for the attribute '<em>Time Horizon</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingSeries()
	 * @generated
	 */
	EAttribute getPlottingSeries_TimeHorizon();

	/**
	 * Returns the meta object for the attribute '<em>Show</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingSeries()
	 * @generated
	 */
	EAttribute getPlottingSeries_Show();

	/**
	 * Returns the meta object for the attribute '<em>Show Line</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingSeries()
	 * @generated
	 */
	EAttribute getPlottingSeries_ShowLine();

	/**
	 * Returns the meta object for the attribute '<em>Show Markers</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPlottingSeries()
	 * @generated
	 */
	EAttribute getPlottingSeries_ShowMarkers();

	/**
	 * Returns the meta object for class '{@link java.util.Map.Entry <em>EString To String Map Entry</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>EString To String Map Entry</em>'.
	 * @generated
	 */
	EClass getEStringToStringMapEntry();

	/**
	 * Returns the meta object for the attribute '<em>Key</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getEStringToStringMapEntry()
	 * @generated
	 */
	EAttribute getEStringToStringMapEntry_Key();

	/**
	 * Returns the meta object for the attribute '<em>Value</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getEStringToStringMapEntry()
	 * @generated
	 */
	EAttribute getEStringToStringMapEntry_Value();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.model.tree.NodeType <em>Node Type</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	EEnum getNodeType();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.model.tree.NodeSubtype <em>Node Subtype</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	EEnum getNodeSubtype();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.model.tree.DistributionType <em>Distribution Type</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	EEnum getDistributionType();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.model.tree.DistributionSamplingRate <em>Distribution Sampling Rate</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	EEnum getDistributionSamplingRate();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.model.tree.TableMissingRowColLookup <em>Table Missing Row Col Lookup</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	EEnum getTableMissingRowColLookup();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.model.tree.FlexType <em>Flex Type</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	EEnum getFlexType();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.model.tree.RangeType <em>Range Type</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	EEnum getRangeType();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.model.tree.CorrelationType <em>Correlation Type</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	EEnum getCorrelationType();

	/**
	 * Returns the meta object for enum '{@link com.dradalia.model.tree.PlayerMode <em>Player Mode</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	EEnum getPlayerMode();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	TreeFactory getTreeFactory();

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that represent
	 * <ul>
	 * <li>each class,</li>
	 * <li>each feature of each class,</li>
	 * <li>each enum,</li>
	 * <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '<em>Debug</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass DEBUG = eINSTANCE.getDebug();

		/**
		 * The meta object literal for the '<em>Tree Element</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass TREE_ELEMENT = eINSTANCE.getTreeElement();

		/**
		 * The meta object literal for the '<em><b>Label</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_ELEMENT__LABEL = eINSTANCE.getTreeElement_Label();

		/**
		 * The meta object literal for the '<em><b>Name ID</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_ELEMENT__NAME_ID = eINSTANCE.getTreeElement_NameID();

		/**
		 * The meta object literal for the '<em><b>Comment</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_ELEMENT__COMMENT = eINSTANCE.getTreeElement_Comment();

		/**
		 * The meta object literal for the '<em><b>Attributes</b></em>' map feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_ELEMENT__ATTRIBUTES = eINSTANCE.getTreeElement_Attributes();

		/**
		 * The meta object literal for the '<em><b>Document</b></em>' reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_ELEMENT__DOCUMENT = eINSTANCE.getTreeElement_Document();

		/**
		 * The meta object literal for the '<em><b>Categories</b></em>' reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_ELEMENT__CATEGORIES = eINSTANCE.getTreeElement_Categories();

		/**
		 * The meta object literal for the '<em>Parseable</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass PARSEABLE = eINSTANCE.getParseable();

		/**
		 * The meta object literal for the '<em>Tree Document</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass TREE_DOCUMENT = eINSTANCE.getTreeDocument();

		/**
		 * The meta object literal for the '<em><b>Roots</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__ROOTS = eINSTANCE.getTreeDocument_Roots();

		/**
		 * The meta object literal for the '<em><b>Variables</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__VARIABLES = eINSTANCE.getTreeDocument_Variables();

		/**
		 * The meta object literal for the '<em><b>Tables</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__TABLES = eINSTANCE.getTreeDocument_Tables();

		/**
		 * The meta object literal for the '<em><b>Trackers</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__TRACKERS = eINSTANCE.getTreeDocument_Trackers();

		/**
		 * The meta object literal for the '<em><b>Globals</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__GLOBALS = eINSTANCE.getTreeDocument_Globals();

		/**
		 * The meta object literal for the '<em><b>Distributions</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__DISTRIBUTIONS = eINSTANCE.getTreeDocument_Distributions();

		/**
		 * The meta object literal for the '<em><b>Functions</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__FUNCTIONS = eINSTANCE.getTreeDocument_Functions();

		/**
		 * The meta object literal for the '<em><b>Blendings</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__BLENDINGS = eINSTANCE.getTreeDocument_Blendings();

		/**
		 * The meta object literal for the '<em><b>Calibration Sets</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__CALIBRATION_SETS = eINSTANCE.getTreeDocument_CalibrationSets();

		/**
		 * The meta object literal for the '<em><b>Comments</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__COMMENTS = eINSTANCE.getTreeDocument_Comments();

		/**
		 * The meta object literal for the '<em><b>Designated Analyses</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__DESIGNATED_ANALYSES = eINSTANCE.getTreeDocument_DesignatedAnalyses();

		/**
		 * The meta object literal for the '<em><b>Global Records</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__GLOBAL_RECORDS = eINSTANCE.getTreeDocument_GlobalRecords();

		/**
		 * The meta object literal for the '<em><b>Preference Sets</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__PREFERENCE_SETS = eINSTANCE.getTreeDocument_PreferenceSets();

		/**
		 * The meta object literal for the '<em><b>Variable Sets</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__VARIABLE_SETS = eINSTANCE.getTreeDocument_VariableSets();

		/**
		 * The meta object literal for the '<em><b>Categories Root</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__CATEGORIES_ROOT = eINSTANCE.getTreeDocument_CategoriesRoot();

		/**
		 * The meta object literal for the '<em><b>Player Settings</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__PLAYER_SETTINGS = eINSTANCE.getTreeDocument_PlayerSettings();

		/**
		 * The meta object literal for the '<em><b>Price Threshold Preferences</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES = eINSTANCE.getTreeDocument_PriceThresholdPreferences();

		/**
		 * The meta object literal for the '<em><b>Budget Impact Preferences</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES = eINSTANCE.getTreeDocument_BudgetImpactPreferences();

		/**
		 * The meta object literal for the '<em><b>Plotting Data</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__PLOTTING_DATA = eINSTANCE.getTreeDocument_PlottingData();

		/**
		 * The meta object literal for the '<em><b>Markov Plotting Data</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__MARKOV_PLOTTING_DATA = eINSTANCE.getTreeDocument_MarkovPlottingData();

		/**
		 * The meta object literal for the '<em><b>Description</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_DOCUMENT__DESCRIPTION = eINSTANCE.getTreeDocument_Description();

		/**
		 * The meta object literal for the '<em><b>Active Preferences Set</b></em>' reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_DOCUMENT__ACTIVE_PREFERENCES_SET = eINSTANCE.getTreeDocument_ActivePreferencesSet();

		/**
		 * The meta object literal for the '<em>Tree Node</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass TREE_NODE = eINSTANCE.getTreeNode();

		/**
		 * The meta object literal for the '<em><b>Parent</b></em>' container reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_NODE__PARENT = eINSTANCE.getTreeNode_Parent();

		/**
		 * The meta object literal for the '<em><b>Node Subtype</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_NODE__NODE_SUBTYPE = eINSTANCE.getTreeNode_NodeSubtype();

		/**
		 * The meta object literal for the '<em><b>Prob</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_NODE__PROB = eINSTANCE.getTreeNode_Prob();

		/**
		 * The meta object literal for the '<em><b>Prob Coherency</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_NODE__PROB_COHERENCY = eINSTANCE.getTreeNode_ProbCoherency();

		/**
		 * The meta object literal for the '<em><b>Node Type</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_NODE__NODE_TYPE = eINSTANCE.getTreeNode_NodeType();

		/**
		 * The meta object literal for the '<em><b>Clone Master Index</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_NODE__CLONE_MASTER_INDEX = eINSTANCE.getTreeNode_CloneMasterIndex();

		/**
		 * The meta object literal for the '<em><b>Attach To Clone Master</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_NODE__ATTACH_TO_CLONE_MASTER = eINSTANCE.getTreeNode_AttachToCloneMaster();

		/**
		 * The meta object literal for the '<em><b>Definitions</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_NODE__DEFINITIONS = eINSTANCE.getTreeNode_Definitions();

		/**
		 * The meta object literal for the '<em><b>Terminations</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_NODE__TERMINATIONS = eINSTANCE.getTreeNode_Terminations();

		/**
		 * The meta object literal for the '<em><b>Resampled Distributions</b></em>' reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_NODE__RESAMPLED_DISTRIBUTIONS = eINSTANCE.getTreeNode_ResampledDistributions();

		/**
		 * The meta object literal for the '<em><b>Markov Data</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_NODE__MARKOV_DATA = eINSTANCE.getTreeNode_MarkovData();

		/**
		 * The meta object literal for the '<em><b>Children</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_NODE__CHILDREN = eINSTANCE.getTreeNode_Children();

		/**
		 * The meta object literal for the '<em><b>Payoffs</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_NODE__PAYOFFS = eINSTANCE.getTreeNode_Payoffs();

		/**
		 * The meta object literal for the '<em><b>Clone Master Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_NODE__CLONE_MASTER_NAME = eINSTANCE.getTreeNode_CloneMasterName();

		/**
		 * The meta object literal for the '<em><b>Resource Path</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_NODE__RESOURCE_PATH = eINSTANCE.getTreeNode_ResourcePath();

		/**
		 * The meta object literal for the '<em><b>Strategy Excluded</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_NODE__STRATEGY_EXCLUDED = eINSTANCE.getTreeNode_StrategyExcluded();

		/**
		 * The meta object literal for the '<em><b>Keep Probability Proportions</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TREE_NODE__KEEP_PROBABILITY_PROPORTIONS = eINSTANCE.getTreeNode_KeepProbabilityProportions();

		/**
		 * The meta object literal for the '<em>Probability</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass PROBABILITY = eINSTANCE.getProbability();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PROBABILITY__VALUE = eINSTANCE.getProbability_Value();

		/**
		 * The meta object literal for the '<em><b>Comment</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PROBABILITY__COMMENT = eINSTANCE.getProbability_Comment();

		/**
		 * The meta object literal for the '<em><b>Debug</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PROBABILITY__DEBUG = eINSTANCE.getProbability_Debug();

		/**
		 * The meta object literal for the '<em>Payoff</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass PAYOFF = eINSTANCE.getPayoff();

		/**
		 * The meta object literal for the '<em><b>Set</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PAYOFF__SET = eINSTANCE.getPayoff_Set();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PAYOFF__VALUE = eINSTANCE.getPayoff_Value();

		/**
		 * The meta object literal for the '<em><b>Comment</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PAYOFF__COMMENT = eINSTANCE.getPayoff_Comment();

		/**
		 * The meta object literal for the '<em><b>Debug</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PAYOFF__DEBUG = eINSTANCE.getPayoff_Debug();

		/**
		 * The meta object literal for the '<em>Termination Condition</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass TERMINATION_CONDITION = eINSTANCE.getTerminationCondition();

		/**
		 * The meta object literal for the '<em><b>Set</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TERMINATION_CONDITION__SET = eINSTANCE.getTerminationCondition_Set();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TERMINATION_CONDITION__VALUE = eINSTANCE.getTerminationCondition_Value();

		/**
		 * The meta object literal for the '<em><b>Comment</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TERMINATION_CONDITION__COMMENT = eINSTANCE.getTerminationCondition_Comment();

		/**
		 * The meta object literal for the '<em><b>Debug</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TERMINATION_CONDITION__DEBUG = eINSTANCE.getTerminationCondition_Debug();

		/**
		 * The meta object literal for the '<em>Variable Definition</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass VARIABLE_DEFINITION = eINSTANCE.getVariableDefinition();

		/**
		 * The meta object literal for the '<em><b>Variable</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VARIABLE_DEFINITION__VARIABLE = eINSTANCE.getVariableDefinition_Variable();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VARIABLE_DEFINITION__VALUE = eINSTANCE.getVariableDefinition_Value();

		/**
		 * The meta object literal for the '<em><b>Comment</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VARIABLE_DEFINITION__COMMENT = eINSTANCE.getVariableDefinition_Comment();

		/**
		 * The meta object literal for the '<em><b>Debug</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VARIABLE_DEFINITION__DEBUG = eINSTANCE.getVariableDefinition_Debug();

		/**
		 * The meta object literal for the '<em>Variable Set</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass VARIABLE_SET = eINSTANCE.getVariableSet();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VARIABLE_SET__NAME = eINSTANCE.getVariableSet_Name();

		/**
		 * The meta object literal for the '<em><b>Index</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VARIABLE_SET__INDEX = eINSTANCE.getVariableSet_Index();

		/**
		 * The meta object literal for the '<em><b>Active</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VARIABLE_SET__ACTIVE = eINSTANCE.getVariableSet_Active();

		/**
		 * The meta object literal for the '<em><b>Definitions</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference VARIABLE_SET__DEFINITIONS = eINSTANCE.getVariableSet_Definitions();

		/**
		 * The meta object literal for the '<em>Tracker Modification</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass TRACKER_MODIFICATION = eINSTANCE.getTrackerModification();

		/**
		 * The meta object literal for the '<em><b>Tracker</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRACKER_MODIFICATION__TRACKER = eINSTANCE.getTrackerModification_Tracker();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRACKER_MODIFICATION__VALUE = eINSTANCE.getTrackerModification_Value();

		/**
		 * The meta object literal for the '<em><b>Comment</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRACKER_MODIFICATION__COMMENT = eINSTANCE.getTrackerModification_Comment();

		/**
		 * The meta object literal for the '<em><b>Debug</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRACKER_MODIFICATION__DEBUG = eINSTANCE.getTrackerModification_Debug();

		/**
		 * The meta object literal for the '<em>Variable</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass VARIABLE = eINSTANCE.getVariable();

		/**
		 * The meta object literal for the '<em><b>Show In Tree</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VARIABLE__SHOW_IN_TREE = eINSTANCE.getVariable_ShowInTree();

		/**
		 * The meta object literal for the '<em><b>Correlations</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference VARIABLE__CORRELATIONS = eINSTANCE.getVariable_Correlations();

		/**
		 * The meta object literal for the '<em><b>Sensitivity Ranges</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference VARIABLE__SENSITIVITY_RANGES = eINSTANCE.getVariable_SensitivityRanges();

		/**
		 * The meta object literal for the '<em>Correlation</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass CORRELATION = eINSTANCE.getCorrelation();

		/**
		 * The meta object literal for the '<em><b>Variable</b></em>' reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference CORRELATION__VARIABLE = eINSTANCE.getCorrelation_Variable();

		/**
		 * The meta object literal for the '<em><b>Type</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CORRELATION__TYPE = eINSTANCE.getCorrelation_Type();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CORRELATION__VALUE = eINSTANCE.getCorrelation_Value();

		/**
		 * The meta object literal for the '<em>Value Range</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass VALUE_RANGE = eINSTANCE.getValueRange();

		/**
		 * The meta object literal for the '<em><b>Low Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VALUE_RANGE__LOW_VALUE = eINSTANCE.getValueRange_LowValue();

		/**
		 * The meta object literal for the '<em><b>High Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VALUE_RANGE__HIGH_VALUE = eINSTANCE.getValueRange_HighValue();

		/**
		 * The meta object literal for the '<em><b>Intervals</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VALUE_RANGE__INTERVALS = eINSTANCE.getValueRange_Intervals();

		/**
		 * The meta object literal for the '<em><b>Type</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VALUE_RANGE__TYPE = eINSTANCE.getValueRange_Type();

		/**
		 * The meta object literal for the '<em>Table</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass TABLE = eINSTANCE.getTable();

		/**
		 * The meta object literal for the '<em><b>Rows</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TABLE__ROWS = eINSTANCE.getTable_Rows();

		/**
		 * The meta object literal for the '<em><b>Columns Count</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__COLUMNS_COUNT = eINSTANCE.getTable_ColumnsCount();

		/**
		 * The meta object literal for the '<em><b>Column Labels</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__COLUMN_LABELS = eINSTANCE.getTable_ColumnLabels();

		/**
		 * The meta object literal for the '<em><b>Column Width</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__COLUMN_WIDTH = eINSTANCE.getTable_ColumnWidth();

		/**
		 * The meta object literal for the '<em><b>Default Column</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__DEFAULT_COLUMN = eINSTANCE.getTable_DefaultColumn();

		/**
		 * The meta object literal for the '<em><b>Index Column Label</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__INDEX_COLUMN_LABEL = eINSTANCE.getTable_IndexColumnLabel();

		/**
		 * The meta object literal for the '<em><b>Lookup Method</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__LOOKUP_METHOD = eINSTANCE.getTable_LookupMethod();

		/**
		 * The meta object literal for the '<em><b>Data Provider</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__DATA_PROVIDER = eINSTANCE.getTable_DataProvider();

		/**
		 * The meta object literal for the '<em><b>Data Provider Options</b></em>' map feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TABLE__DATA_PROVIDER_OPTIONS = eINSTANCE.getTable_DataProviderOptions();

		/**
		 * The meta object literal for the '<em><b>Password</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__PASSWORD = eINSTANCE.getTable_Password();

		/**
		 * The meta object literal for the '<em><b>Check Index Edges</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__CHECK_INDEX_EDGES = eINSTANCE.getTable_CheckIndexEdges();

		/**
		 * The meta object literal for the '<em><b>Use Zero If Out Of Range</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__USE_ZERO_IF_OUT_OF_RANGE = eINSTANCE.getTable_UseZeroIfOutOfRange();

		/**
		 * The meta object literal for the '<em><b>Show In Tree</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE__SHOW_IN_TREE = eINSTANCE.getTable_ShowInTree();

		/**
		 * The meta object literal for the '<em>Table Row</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass TABLE_ROW = eINSTANCE.getTableRow();

		/**
		 * The meta object literal for the '<em><b>Index</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE_ROW__INDEX = eINSTANCE.getTableRow_Index();

		/**
		 * The meta object literal for the '<em><b>Values</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE_ROW__VALUES = eINSTANCE.getTableRow_Values();

		/**
		 * The meta object literal for the '<em>Tracker</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass TRACKER = eINSTANCE.getTracker();

		/**
		 * The meta object literal for the '<em><b>Default Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRACKER__DEFAULT_VALUE = eINSTANCE.getTracker_DefaultValue();

		/**
		 * The meta object literal for the '<em><b>Priority</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRACKER__PRIORITY = eINSTANCE.getTracker_Priority();

		/**
		 * The meta object literal for the '<em><b>Show In Tree</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRACKER__SHOW_IN_TREE = eINSTANCE.getTracker_ShowInTree();

		/**
		 * The meta object literal for the '<em>Distribution Sampler</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass DISTRIBUTION_SAMPLER = eINSTANCE.getDistributionSampler();

		/**
		 * The meta object literal for the '<em><b>Index</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DISTRIBUTION_SAMPLER__INDEX = eINSTANCE.getDistributionSampler_Index();

		/**
		 * The meta object literal for the '<em><b>Type</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DISTRIBUTION_SAMPLER__TYPE = eINSTANCE.getDistributionSampler_Type();

		/**
		 * The meta object literal for the '<em><b>Sampling Rate</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DISTRIBUTION_SAMPLER__SAMPLING_RATE = eINSTANCE.getDistributionSampler_SamplingRate();

		/**
		 * The meta object literal for the '<em><b>Params</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference DISTRIBUTION_SAMPLER__PARAMS = eINSTANCE.getDistributionSampler_Params();

		/**
		 * The meta object literal for the '<em><b>Alternative Params</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS = eINSTANCE.getDistributionSampler_AlternativeParams();

		/**
		 * The meta object literal for the '<em><b>Show In Tree</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DISTRIBUTION_SAMPLER__SHOW_IN_TREE = eINSTANCE.getDistributionSampler_ShowInTree();

		/**
		 * The meta object literal for the '<em><b>Debug</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DISTRIBUTION_SAMPLER__DEBUG = eINSTANCE.getDistributionSampler_Debug();

		/**
		 * The meta object literal for the '<em>Dist Samp Parameter</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass DIST_SAMP_PARAMETER = eINSTANCE.getDistSampParameter();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DIST_SAMP_PARAMETER__NAME = eINSTANCE.getDistSampParameter_Name();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DIST_SAMP_PARAMETER__VALUE = eINSTANCE.getDistSampParameter_Value();

		/**
		 * The meta object literal for the '<em><b>Comment</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DIST_SAMP_PARAMETER__COMMENT = eINSTANCE.getDistSampParameter_Comment();

		/**
		 * The meta object literal for the '<em><b>Debug</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DIST_SAMP_PARAMETER__DEBUG = eINSTANCE.getDistSampParameter_Debug();

		/**
		 * The meta object literal for the '<em>Dist Alternative Parameters</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass DIST_ALTERNATIVE_PARAMETERS = eINSTANCE.getDistAlternativeParameters();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DIST_ALTERNATIVE_PARAMETERS__NAME = eINSTANCE.getDistAlternativeParameters_Name();

		/**
		 * The meta object literal for the '<em><b>Params</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference DIST_ALTERNATIVE_PARAMETERS__PARAMS = eINSTANCE.getDistAlternativeParameters_Params();

		/**
		 * The meta object literal for the '<em>Function</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass FUNCTION = eINSTANCE.getFunction();

		/**
		 * The meta object literal for the '<em><b>Arguments</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute FUNCTION__ARGUMENTS = eINSTANCE.getFunction_Arguments();

		/**
		 * The meta object literal for the '<em><b>Body</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute FUNCTION__BODY = eINSTANCE.getFunction_Body();

		/**
		 * The meta object literal for the '<em><b>Show In Tree</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute FUNCTION__SHOW_IN_TREE = eINSTANCE.getFunction_ShowInTree();

		/**
		 * The meta object literal for the '<em>Blending</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass BLENDING = eINSTANCE.getBlending();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BLENDING__NAME = eINSTANCE.getBlending_Name();

		/**
		 * The meta object literal for the '<em><b>Description</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BLENDING__DESCRIPTION = eINSTANCE.getBlending_Description();

		/**
		 * The meta object literal for the '<em><b>Type</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BLENDING__TYPE = eINSTANCE.getBlending_Type();

		/**
		 * The meta object literal for the '<em><b>Curves Number</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BLENDING__CURVES_NUMBER = eINSTANCE.getBlending_CurvesNumber();

		/**
		 * The meta object literal for the '<em><b>Expressions</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BLENDING__EXPRESSIONS = eINSTANCE.getBlending_Expressions();

		/**
		 * The meta object literal for the '<em><b>Time Parameter</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BLENDING__TIME_PARAMETER = eINSTANCE.getBlending_TimeParameter();

		/**
		 * The meta object literal for the '<em><b>Transition Method</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BLENDING__TRANSITION_METHOD = eINSTANCE.getBlending_TransitionMethod();

		/**
		 * The meta object literal for the '<em>Category</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass CATEGORY = eINSTANCE.getCategory();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CATEGORY__NAME = eINSTANCE.getCategory_Name();

		/**
		 * The meta object literal for the '<em><b>Description</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CATEGORY__DESCRIPTION = eINSTANCE.getCategory_Description();

		/**
		 * The meta object literal for the '<em><b>Subcategories</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference CATEGORY__SUBCATEGORIES = eINSTANCE.getCategory_Subcategories();

		/**
		 * The meta object literal for the '<em><b>Elements</b></em>' reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference CATEGORY__ELEMENTS = eINSTANCE.getCategory_Elements();

		/**
		 * The meta object literal for the '<em>Comment</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass COMMENT = eINSTANCE.getComment();

		/**
		 * The meta object literal for the '<em><b>Author</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute COMMENT__AUTHOR = eINSTANCE.getComment_Author();

		/**
		 * The meta object literal for the '<em><b>Date</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute COMMENT__DATE = eINSTANCE.getComment_Date();

		/**
		 * The meta object literal for the '<em><b>Text</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute COMMENT__TEXT = eINSTANCE.getComment_Text();

		/**
		 * The meta object literal for the '<em>Global Record</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass GLOBAL_RECORD = eINSTANCE.getGlobalRecord();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute GLOBAL_RECORD__NAME = eINSTANCE.getGlobalRecord_Name();

		/**
		 * The meta object literal for the '<em><b>Properties</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute GLOBAL_RECORD__PROPERTIES = eINSTANCE.getGlobalRecord_Properties();

		/**
		 * The meta object literal for the '<em>Tree Preferences Set</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass TREE_PREFERENCES_SET = eINSTANCE.getTreePreferencesSet();

		/**
		 * The meta object literal for the '<em><b>Prefs</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference TREE_PREFERENCES_SET__PREFS = eINSTANCE.getTreePreferencesSet_Prefs();

		/**
		 * The meta object literal for the '<em>Preference</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass PREFERENCE = eINSTANCE.getPreference();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PREFERENCE__NAME = eINSTANCE.getPreference_Name();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PREFERENCE__VALUE = eINSTANCE.getPreference_Value();

		/**
		 * The meta object literal for the '<em>Markov Analysis Data</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass MARKOV_ANALYSIS_DATA = eINSTANCE.getMarkovAnalysisData();

		/**
		 * The meta object literal for the '<em><b>State Bindings</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference MARKOV_ANALYSIS_DATA__STATE_BINDINGS = eINSTANCE.getMarkovAnalysisData_StateBindings();

		/**
		 * The meta object literal for the '<em><b>Modifications</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference MARKOV_ANALYSIS_DATA__MODIFICATIONS = eINSTANCE.getMarkovAnalysisData_Modifications();

		/**
		 * The meta object literal for the '<em>Markov Binding</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass MARKOV_BINDING = eINSTANCE.getMarkovBinding();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MARKOV_BINDING__NAME = eINSTANCE.getMarkovBinding_Name();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MARKOV_BINDING__VALUE = eINSTANCE.getMarkovBinding_Value();

		/**
		 * The meta object literal for the '<em>Markov State Data</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass MARKOV_STATE_DATA = eINSTANCE.getMarkovStateData();

		/**
		 * The meta object literal for the '<em><b>Rewards</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference MARKOV_STATE_DATA__REWARDS = eINSTANCE.getMarkovStateData_Rewards();

		/**
		 * The meta object literal for the '<em>Markov Non Absorbing State Data</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass MARKOV_NON_ABSORBING_STATE_DATA = eINSTANCE.getMarkovNonAbsorbingStateData();

		/**
		 * The meta object literal for the '<em><b>Tunnel Max Temp States</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MARKOV_NON_ABSORBING_STATE_DATA__TUNNEL_MAX_TEMP_STATES = eINSTANCE.getMarkovNonAbsorbingStateData_TunnelMaxTempStates();

		/**
		 * The meta object literal for the '<em><b>Temp States Calc Initial Probs</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MARKOV_NON_ABSORBING_STATE_DATA__TEMP_STATES_CALC_INITIAL_PROBS = eINSTANCE.getMarkovNonAbsorbingStateData_TempStatesCalcInitialProbs();

		/**
		 * The meta object literal for the '<em>Markov Transition Data</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass MARKOV_TRANSITION_DATA = eINSTANCE.getMarkovTransitionData();

		/**
		 * The meta object literal for the '<em><b>Rewards</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference MARKOV_TRANSITION_DATA__REWARDS = eINSTANCE.getMarkovTransitionData_Rewards();

		/**
		 * The meta object literal for the '<em>Markov Jump Transition Data</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass MARKOV_JUMP_TRANSITION_DATA = eINSTANCE.getMarkovJumpTransitionData();

		/**
		 * The meta object literal for the '<em><b>Markov Jump State</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MARKOV_JUMP_TRANSITION_DATA__MARKOV_JUMP_STATE = eINSTANCE.getMarkovJumpTransitionData_MarkovJumpState();

		/**
		 * The meta object literal for the '<em>DESTransition Data</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass DES_TRANSITION_DATA = eINSTANCE.getDESTransitionData();

		/**
		 * The meta object literal for the '<em><b>Rewards</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference DES_TRANSITION_DATA__REWARDS = eINSTANCE.getDESTransitionData_Rewards();

		/**
		 * The meta object literal for the '<em>DESJump Transition Data</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass DES_JUMP_TRANSITION_DATA = eINSTANCE.getDESJumpTransitionData();

		/**
		 * The meta object literal for the '<em><b>DESJump State</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DES_JUMP_TRANSITION_DATA__DES_JUMP_STATE = eINSTANCE.getDESJumpTransitionData_DESJumpState();

		/**
		 * The meta object literal for the '<em>State Rewards</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass STATE_REWARDS = eINSTANCE.getStateRewards();

		/**
		 * The meta object literal for the '<em><b>Set</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute STATE_REWARDS__SET = eINSTANCE.getStateRewards_Set();

		/**
		 * The meta object literal for the '<em><b>Init</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference STATE_REWARDS__INIT = eINSTANCE.getStateRewards_Init();

		/**
		 * The meta object literal for the '<em><b>Incr</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference STATE_REWARDS__INCR = eINSTANCE.getStateRewards_Incr();

		/**
		 * The meta object literal for the '<em><b>Final</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference STATE_REWARDS__FINAL = eINSTANCE.getStateRewards_Final();

		/**
		 * The meta object literal for the '<em><b>Rate</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference STATE_REWARDS__RATE = eINSTANCE.getStateRewards_Rate();

		/**
		 * The meta object literal for the '<em><b>Fixed</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference STATE_REWARDS__FIXED = eINSTANCE.getStateRewards_Fixed();

		/**
		 * The meta object literal for the '<em><b>Startup</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference STATE_REWARDS__STARTUP = eINSTANCE.getStateRewards_Startup();

		/**
		 * The meta object literal for the '<em><b>Exit</b></em>' containment reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference STATE_REWARDS__EXIT = eINSTANCE.getStateRewards_Exit();

		/**
		 * The meta object literal for the '<em><b>Time Array</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference STATE_REWARDS__TIME_ARRAY = eINSTANCE.getStateRewards_TimeArray();

		/**
		 * The meta object literal for the '<em><b>Event Array</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference STATE_REWARDS__EVENT_ARRAY = eINSTANCE.getStateRewards_EventArray();

		/**
		 * The meta object literal for the '<em>State Reward</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass STATE_REWARD = eINSTANCE.getStateReward();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute STATE_REWARD__VALUE = eINSTANCE.getStateReward_Value();

		/**
		 * The meta object literal for the '<em><b>Comment</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute STATE_REWARD__COMMENT = eINSTANCE.getStateReward_Comment();

		/**
		 * The meta object literal for the '<em><b>Debug</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute STATE_REWARD__DEBUG = eINSTANCE.getStateReward_Debug();

		/**
		 * The meta object literal for the '<em>Transition Reward</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass TRANSITION_REWARD = eINSTANCE.getTransitionReward();

		/**
		 * The meta object literal for the '<em><b>Set</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRANSITION_REWARD__SET = eINSTANCE.getTransitionReward_Set();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRANSITION_REWARD__VALUE = eINSTANCE.getTransitionReward_Value();

		/**
		 * The meta object literal for the '<em><b>Comment</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRANSITION_REWARD__COMMENT = eINSTANCE.getTransitionReward_Comment();

		/**
		 * The meta object literal for the '<em><b>Debug</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TRANSITION_REWARD__DEBUG = eINSTANCE.getTransitionReward_Debug();

		/**
		 * The meta object literal for the '<em>Array Row</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass ARRAY_ROW = eINSTANCE.getArrayRow();

		/**
		 * The meta object literal for the '<em><b>Index</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ARRAY_ROW__INDEX = eINSTANCE.getArrayRow_Index();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ARRAY_ROW__VALUE = eINSTANCE.getArrayRow_Value();

		/**
		 * The meta object literal for the '<em>Player Settings</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass PLAYER_SETTINGS = eINSTANCE.getPlayerSettings();

		/**
		 * The meta object literal for the '<em><b>Mode</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLAYER_SETTINGS__MODE = eINSTANCE.getPlayerSettings_Mode();

		/**
		 * The meta object literal for the '<em><b>Editor Password</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLAYER_SETTINGS__EDITOR_PASSWORD = eINSTANCE.getPlayerSettings_EditorPassword();

		/**
		 * The meta object literal for the '<em><b>Editor Enabled</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLAYER_SETTINGS__EDITOR_ENABLED = eINSTANCE.getPlayerSettings_EditorEnabled();

		/**
		 * The meta object literal for the '<em><b>Assignable Variables</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLAYER_SETTINGS__ASSIGNABLE_VARIABLES = eINSTANCE.getPlayerSettings_AssignableVariables();

		/**
		 * The meta object literal for the '<em><b>Stored Analysis</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLAYER_SETTINGS__STORED_ANALYSIS = eINSTANCE.getPlayerSettings_StoredAnalysis();

		/**
		 * The meta object literal for the '<em>Calibration Set</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass CALIBRATION_SET = eINSTANCE.getCalibrationSet();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_SET__NAME = eINSTANCE.getCalibrationSet_Name();

		/**
		 * The meta object literal for the '<em><b>Inputs</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference CALIBRATION_SET__INPUTS = eINSTANCE.getCalibrationSet_Inputs();

		/**
		 * The meta object literal for the '<em><b>Targets</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference CALIBRATION_SET__TARGETS = eINSTANCE.getCalibrationSet_Targets();

		/**
		 * The meta object literal for the '<em><b>Calibration Parameter</b></em>' map feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference CALIBRATION_SET__CALIBRATION_PARAMETER = eINSTANCE.getCalibrationSet_CalibrationParameter();

		/**
		 * The meta object literal for the '<em>Calibration Input</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass CALIBRATION_INPUT = eINSTANCE.getCalibrationInput();

		/**
		 * The meta object literal for the '<em><b>Variable</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_INPUT__VARIABLE = eINSTANCE.getCalibrationInput_Variable();

		/**
		 * The meta object literal for the '<em><b>Enabled</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_INPUT__ENABLED = eINSTANCE.getCalibrationInput_Enabled();

		/**
		 * The meta object literal for the '<em><b>Initial Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_INPUT__INITIAL_VALUE = eINSTANCE.getCalibrationInput_InitialValue();

		/**
		 * The meta object literal for the '<em><b>Initial Step</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_INPUT__INITIAL_STEP = eINSTANCE.getCalibrationInput_InitialStep();

		/**
		 * The meta object literal for the '<em><b>Lower Bound</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_INPUT__LOWER_BOUND = eINSTANCE.getCalibrationInput_LowerBound();

		/**
		 * The meta object literal for the '<em><b>Upper Bound</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_INPUT__UPPER_BOUND = eINSTANCE.getCalibrationInput_UpperBound();

		/**
		 * The meta object literal for the '<em>Calibration Target</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass CALIBRATION_TARGET = eINSTANCE.getCalibrationTarget();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_TARGET__NAME = eINSTANCE.getCalibrationTarget_Name();

		/**
		 * The meta object literal for the '<em><b>Enabled</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_TARGET__ENABLED = eINSTANCE.getCalibrationTarget_Enabled();

		/**
		 * The meta object literal for the '<em><b>Strategy Index</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_TARGET__STRATEGY_INDEX = eINSTANCE.getCalibrationTarget_StrategyIndex();

		/**
		 * The meta object literal for the '<em><b>Target Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_TARGET__TARGET_VALUE = eINSTANCE.getCalibrationTarget_TargetValue();

		/**
		 * The meta object literal for the '<em><b>Type</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_TARGET__TYPE = eINSTANCE.getCalibrationTarget_Type();

		/**
		 * The meta object literal for the '<em><b>Weigth</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CALIBRATION_TARGET__WEIGTH = eINSTANCE.getCalibrationTarget_Weigth();

		/**
		 * The meta object literal for the '<em>Designated Analysis</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass DESIGNATED_ANALYSIS = eINSTANCE.getDesignatedAnalysis();

		/**
		 * The meta object literal for the '<em><b>Id</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DESIGNATED_ANALYSIS__ID = eINSTANCE.getDesignatedAnalysis_Id();

		/**
		 * The meta object literal for the '<em><b>Title</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DESIGNATED_ANALYSIS__TITLE = eINSTANCE.getDesignatedAnalysis_Title();

		/**
		 * The meta object literal for the '<em><b>Description</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DESIGNATED_ANALYSIS__DESCRIPTION = eINSTANCE.getDesignatedAnalysis_Description();

		/**
		 * The meta object literal for the '<em><b>Prefs</b></em>' map feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference DESIGNATED_ANALYSIS__PREFS = eINSTANCE.getDesignatedAnalysis_Prefs();

		/**
		 * The meta object literal for the '<em><b>Secondary Reports</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference DESIGNATED_ANALYSIS__SECONDARY_REPORTS = eINSTANCE.getDesignatedAnalysis_SecondaryReports();

		/**
		 * The meta object literal for the '<em>Budget Impact Preferences</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass BUDGET_IMPACT_PREFERENCES = eINSTANCE.getBudgetImpactPreferences();

		/**
		 * The meta object literal for the '<em><b>Microsimulation</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PREFERENCES__MICROSIMULATION = eINSTANCE.getBudgetImpactPreferences_Microsimulation();

		/**
		 * The meta object literal for the '<em><b>Microsim Type</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PREFERENCES__MICROSIM_TYPE = eINSTANCE.getBudgetImpactPreferences_MicrosimType();

		/**
		 * The meta object literal for the '<em><b>Trials</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PREFERENCES__TRIALS = eINSTANCE.getBudgetImpactPreferences_Trials();

		/**
		 * The meta object literal for the '<em><b>Samples</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PREFERENCES__SAMPLES = eINSTANCE.getBudgetImpactPreferences_Samples();

		/**
		 * The meta object literal for the '<em><b>Periods</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference BUDGET_IMPACT_PREFERENCES__PERIODS = eINSTANCE.getBudgetImpactPreferences_Periods();

		/**
		 * The meta object literal for the '<em><b>Payoffs</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference BUDGET_IMPACT_PREFERENCES__PAYOFFS = eINSTANCE.getBudgetImpactPreferences_Payoffs();

		/**
		 * The meta object literal for the '<em>Budget Impact Period</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass BUDGET_IMPACT_PERIOD = eINSTANCE.getBudgetImpactPeriod();

		/**
		 * The meta object literal for the '<em><b>Heading</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PERIOD__HEADING = eINSTANCE.getBudgetImpactPeriod_Heading();

		/**
		 * The meta object literal for the '<em><b>Excel Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PERIOD__EXCEL_NAME = eINSTANCE.getBudgetImpactPeriod_ExcelName();

		/**
		 * The meta object literal for the '<em><b>First Stage</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PERIOD__FIRST_STAGE = eINSTANCE.getBudgetImpactPeriod_FirstStage();

		/**
		 * The meta object literal for the '<em><b>Last Stage</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PERIOD__LAST_STAGE = eINSTANCE.getBudgetImpactPeriod_LastStage();

		/**
		 * The meta object literal for the '<em>Budget Impact Payoff</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass BUDGET_IMPACT_PAYOFF = eINSTANCE.getBudgetImpactPayoff();

		/**
		 * The meta object literal for the '<em><b>Heading</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PAYOFF__HEADING = eINSTANCE.getBudgetImpactPayoff_Heading();

		/**
		 * The meta object literal for the '<em><b>Excel Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PAYOFF__EXCEL_NAME = eINSTANCE.getBudgetImpactPayoff_ExcelName();

		/**
		 * The meta object literal for the '<em><b>Payoff Set</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute BUDGET_IMPACT_PAYOFF__PAYOFF_SET = eINSTANCE.getBudgetImpactPayoff_PayoffSet();

		/**
		 * The meta object literal for the '<em>Price Threshold Preferences</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass PRICE_THRESHOLD_PREFERENCES = eINSTANCE.getPriceThresholdPreferences();

		/**
		 * The meta object literal for the '<em><b>Analysis Type</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PRICE_THRESHOLD_PREFERENCES__ANALYSIS_TYPE = eINSTANCE.getPriceThresholdPreferences_AnalysisType();

		/**
		 * The meta object literal for the '<em><b>Strategy1</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PRICE_THRESHOLD_PREFERENCES__STRATEGY1 = eINSTANCE.getPriceThresholdPreferences_Strategy1();

		/**
		 * The meta object literal for the '<em><b>Strategy2</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PRICE_THRESHOLD_PREFERENCES__STRATEGY2 = eINSTANCE.getPriceThresholdPreferences_Strategy2();

		/**
		 * The meta object literal for the '<em><b>Active Variable</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PRICE_THRESHOLD_PREFERENCES__ACTIVE_VARIABLE = eINSTANCE.getPriceThresholdPreferences_ActiveVariable();

		/**
		 * The meta object literal for the '<em><b>Variables</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference PRICE_THRESHOLD_PREFERENCES__VARIABLES = eINSTANCE.getPriceThresholdPreferences_Variables();

		/**
		 * The meta object literal for the '<em><b>Variable Sets</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PRICE_THRESHOLD_PREFERENCES__VARIABLE_SETS = eINSTANCE.getPriceThresholdPreferences_VariableSets();

		/**
		 * The meta object literal for the '<em><b>WTPList</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PRICE_THRESHOLD_PREFERENCES__WTP_LIST = eINSTANCE.getPriceThresholdPreferences_WTPList();

		/**
		 * The meta object literal for the '<em>Price Threshold Variable</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass PRICE_THRESHOLD_VARIABLE = eINSTANCE.getPriceThresholdVariable();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PRICE_THRESHOLD_VARIABLE__NAME = eINSTANCE.getPriceThresholdVariable_Name();

		/**
		 * The meta object literal for the '<em><b>Low Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PRICE_THRESHOLD_VARIABLE__LOW_VALUE = eINSTANCE.getPriceThresholdVariable_LowValue();

		/**
		 * The meta object literal for the '<em><b>High Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PRICE_THRESHOLD_VARIABLE__HIGH_VALUE = eINSTANCE.getPriceThresholdVariable_HighValue();

		/**
		 * The meta object literal for the '<em><b>Start Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PRICE_THRESHOLD_VARIABLE__START_VALUE = eINSTANCE.getPriceThresholdVariable_StartValue();

		/**
		 * The meta object literal for the '<em>Plotting Data</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass PLOTTING_DATA = eINSTANCE.getPlottingData();

		/**
		 * The meta object literal for the '<em><b>Series</b></em>' containment reference list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference PLOTTING_DATA__SERIES = eINSTANCE.getPlottingData_Series();

		/**
		 * The meta object literal for the '<em><b>XScaling</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_DATA__X_SCALING = eINSTANCE.getPlottingData_XScaling();

		/**
		 * The meta object literal for the '<em><b>YScaling</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_DATA__Y_SCALING = eINSTANCE.getPlottingData_YScaling();

		/**
		 * The meta object literal for the '<em>Plotting Series</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass PLOTTING_SERIES = eINSTANCE.getPlottingSeries();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_SERIES__NAME = eINSTANCE.getPlottingSeries_Name();

		/**
		 * The meta object literal for the '<em><b>Node ID</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_SERIES__NODE_ID = eINSTANCE.getPlottingSeries_NodeID();

		/**
		 * The meta object literal for the '<em><b>Data</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_SERIES__DATA = eINSTANCE.getPlottingSeries_Data();

		/**
		 * The meta object literal for the '<em><b>Data Source</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_SERIES__DATA_SOURCE = eINSTANCE.getPlottingSeries_DataSource();

		/**
		 * The meta object literal for the '<em><b>State Function</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_SERIES__STATE_FUNCTION = eINSTANCE.getPlottingSeries_StateFunction();

		/**
		 * The meta object literal for the '<em><b>Time Horizon</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_SERIES__TIME_HORIZON = eINSTANCE.getPlottingSeries_TimeHorizon();

		/**
		 * The meta object literal for the '<em><b>Show</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_SERIES__SHOW = eINSTANCE.getPlottingSeries_Show();

		/**
		 * The meta object literal for the '<em><b>Show Line</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_SERIES__SHOW_LINE = eINSTANCE.getPlottingSeries_ShowLine();

		/**
		 * The meta object literal for the '<em><b>Show Markers</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PLOTTING_SERIES__SHOW_MARKERS = eINSTANCE.getPlottingSeries_ShowMarkers();

		/**
		 * The meta object literal for the '<em>EString To String Map Entry</em>' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EClass ESTRING_TO_STRING_MAP_ENTRY = eINSTANCE.getEStringToStringMapEntry();

		/**
		 * The meta object literal for the '<em><b>Key</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ESTRING_TO_STRING_MAP_ENTRY__KEY = eINSTANCE.getEStringToStringMapEntry_Key();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ESTRING_TO_STRING_MAP_ENTRY__VALUE = eINSTANCE.getEStringToStringMapEntry_Value();

		/**
		 * The meta object literal for the '{@link com.dradalia.model.tree.NodeType <em>Node Type</em>}' enum.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EEnum NODE_TYPE = eINSTANCE.getNodeType();

		/**
		 * The meta object literal for the '{@link com.dradalia.model.tree.NodeSubtype <em>Node Subtype</em>}' enum.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EEnum NODE_SUBTYPE = eINSTANCE.getNodeSubtype();

		/**
		 * The meta object literal for the '{@link com.dradalia.model.tree.DistributionType <em>Distribution Type</em>}' enum.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EEnum DISTRIBUTION_TYPE = eINSTANCE.getDistributionType();

		/**
		 * The meta object literal for the '{@link com.dradalia.model.tree.DistributionSamplingRate <em>Distribution Sampling Rate</em>}' enum.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EEnum DISTRIBUTION_SAMPLING_RATE = eINSTANCE.getDistributionSamplingRate();

		/**
		 * The meta object literal for the '{@link com.dradalia.model.tree.TableMissingRowColLookup <em>Table Missing Row Col Lookup</em>}' enum.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EEnum TABLE_MISSING_ROW_COL_LOOKUP = eINSTANCE.getTableMissingRowColLookup();

		/**
		 * The meta object literal for the '{@link com.dradalia.model.tree.FlexType <em>Flex Type</em>}' enum.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EEnum FLEX_TYPE = eINSTANCE.getFlexType();

		/**
		 * The meta object literal for the '{@link com.dradalia.model.tree.RangeType <em>Range Type</em>}' enum.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EEnum RANGE_TYPE = eINSTANCE.getRangeType();

		/**
		 * The meta object literal for the '{@link com.dradalia.model.tree.CorrelationType <em>Correlation Type</em>}' enum.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EEnum CORRELATION_TYPE = eINSTANCE.getCorrelationType();

		/**
		 * The meta object literal for the '{@link com.dradalia.model.tree.PlayerMode <em>Player Mode</em>}' enum.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EEnum PLAYER_MODE = eINSTANCE.getPlayerMode();

	}

} //TreePackage
