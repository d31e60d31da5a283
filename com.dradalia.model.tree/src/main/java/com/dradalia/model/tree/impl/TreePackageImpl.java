package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.ArrayRow;
import com.dradalia.model.tree.Blending;
import com.dradalia.model.tree.BudgetImpactPayoff;
import com.dradalia.model.tree.BudgetImpactPeriod;
import com.dradalia.model.tree.BudgetImpactPreferences;
import com.dradalia.model.tree.CalibrationInput;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.CalibrationTarget;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.Comment;
import com.dradalia.model.tree.Correlation;
import com.dradalia.model.tree.CorrelationType;
import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.DESTransitionData;
import com.dradalia.model.tree.Debug;
import com.dradalia.model.tree.DesignatedAnalysis;
import com.dradalia.model.tree.DistAlternativeParameters;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.GlobalRecord;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.PlayerMode;
import com.dradalia.model.tree.PlayerSettings;
import com.dradalia.model.tree.PlottingData;
import com.dradalia.model.tree.PlottingSeries;
import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.PriceThresholdPreferences;
import com.dradalia.model.tree.PriceThresholdVariable;
import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.RangeType;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.VariableSet;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Package</b>. <!-- end-user-doc -->
 * @generated
 */
public class TreePackageImpl extends EPackageImpl implements TreePackage {
	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass debugEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass treeElementEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass parseableEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass treeDocumentEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass treeNodeEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass probabilityEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass payoffEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass terminationConditionEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass variableDefinitionEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass variableSetEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass trackerModificationEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass variableEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass correlationEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass valueRangeEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass tableEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass tableRowEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass trackerEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass distributionSamplerEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass distSampParameterEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass distAlternativeParametersEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass functionEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass blendingEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass categoryEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass commentEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass globalRecordEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass treePreferencesSetEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass preferenceEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass markovAnalysisDataEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass markovBindingEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass markovStateDataEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass markovNonAbsorbingStateDataEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass markovTransitionDataEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass markovJumpTransitionDataEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass DESTransitionDataEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass DESJumpTransitionDataEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass stateRewardsEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass stateRewardEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass transitionRewardEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass arrayRowEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass playerSettingsEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass calibrationSetEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass calibrationInputEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass calibrationTargetEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass designatedAnalysisEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass budgetImpactPreferencesEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass budgetImpactPeriodEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass budgetImpactPayoffEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass priceThresholdPreferencesEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass priceThresholdVariableEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass plottingDataEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass plottingSeriesEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass EStringToStringMapEntryEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum nodeTypeEEnum = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum nodeSubtypeEEnum = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum distributionTypeEEnum = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum distributionSamplingRateEEnum = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum tableMissingRowColLookupEEnum = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum flexTypeEEnum = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum rangeTypeEEnum = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum correlationTypeEEnum = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum playerModeEEnum = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with {@link org.eclipse.emf.ecore.EPackage.Registry
	 * EPackage.Registry} by the package package URI value.
	 * <p>
	 * Note: the correct way to create the package is via the static factory method {@link #init init()}, which also
	 * performs initialization of the package, or returns the registered package, if one already exists. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.dradalia.model.tree.TreePackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private TreePackageImpl() {
		super(eNS_URI, TreeFactory.eINSTANCE);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
	 * <p>
	 * This method is used to initialize {@link TreePackage#eINSTANCE} when that field is accessed. Clients should not
	 * invoke it directly. Instead, they should simply access that field to obtain the package. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static TreePackage init() {
		if (isInited) return (TreePackage)EPackage.Registry.INSTANCE.getEPackage(TreePackage.eNS_URI);

		// Obtain or create and register package
		Object registeredTreePackage = EPackage.Registry.INSTANCE.get(eNS_URI);
		TreePackageImpl theTreePackage = registeredTreePackage instanceof TreePackageImpl ? (TreePackageImpl)registeredTreePackage : new TreePackageImpl();

		isInited = true;

		// Create package meta-data objects
		theTreePackage.createPackageContents();

		// Initialize created meta-data
		theTreePackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theTreePackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(TreePackage.eNS_URI, theTreePackage);
		return theTreePackage;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getDebug() {
		return debugEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTreeElement() {
		return treeElementEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeElement_Label() {
		return (EAttribute)treeElementEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeElement_NameID() {
		return (EAttribute)treeElementEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeElement_Comment() {
		return (EAttribute)treeElementEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeElement_Attributes() {
		return (EReference)treeElementEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeElement_Document() {
		return (EReference)treeElementEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeElement_Categories() {
		return (EReference)treeElementEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getParseable() {
		return parseableEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTreeDocument() {
		return treeDocumentEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_Roots() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_Variables() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_Tables() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_Trackers() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_Globals() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_Distributions() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_Functions() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_Blendings() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_CalibrationSets() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_Comments() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_DesignatedAnalyses() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(10);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_GlobalRecords() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_PreferenceSets() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(12);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_VariableSets() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(13);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_CategoriesRoot() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(14);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_PlayerSettings() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(15);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_PriceThresholdPreferences() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(16);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_BudgetImpactPreferences() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(17);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_PlottingData() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(18);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_MarkovPlottingData() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(19);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeDocument_Description() {
		return (EAttribute)treeDocumentEClass.getEStructuralFeatures().get(20);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeDocument_ActivePreferencesSet() {
		return (EReference)treeDocumentEClass.getEStructuralFeatures().get(21);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTreeNode() {
		return treeNodeEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeNode_Parent() {
		return (EReference)treeNodeEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeNode_NodeSubtype() {
		return (EAttribute)treeNodeEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeNode_Prob() {
		return (EReference)treeNodeEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeNode_ProbCoherency() {
		return (EAttribute)treeNodeEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeNode_NodeType() {
		return (EAttribute)treeNodeEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeNode_CloneMasterIndex() {
		return (EAttribute)treeNodeEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeNode_AttachToCloneMaster() {
		return (EAttribute)treeNodeEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeNode_Definitions() {
		return (EReference)treeNodeEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeNode_Terminations() {
		return (EReference)treeNodeEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeNode_ResampledDistributions() {
		return (EReference)treeNodeEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeNode_MarkovData() {
		return (EReference)treeNodeEClass.getEStructuralFeatures().get(10);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeNode_Children() {
		return (EReference)treeNodeEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreeNode_Payoffs() {
		return (EReference)treeNodeEClass.getEStructuralFeatures().get(12);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeNode_CloneMasterName() {
		return (EAttribute)treeNodeEClass.getEStructuralFeatures().get(13);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeNode_ResourcePath() {
		return (EAttribute)treeNodeEClass.getEStructuralFeatures().get(14);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeNode_StrategyExcluded() {
		return (EAttribute)treeNodeEClass.getEStructuralFeatures().get(15);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTreeNode_KeepProbabilityProportions() {
		return (EAttribute)treeNodeEClass.getEStructuralFeatures().get(16);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getProbability() {
		return probabilityEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getProbability_Value() {
		return (EAttribute)probabilityEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getProbability_Comment() {
		return (EAttribute)probabilityEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getProbability_Debug() {
		return (EAttribute)probabilityEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getPayoff() {
		return payoffEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPayoff_Set() {
		return (EAttribute)payoffEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPayoff_Value() {
		return (EAttribute)payoffEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPayoff_Comment() {
		return (EAttribute)payoffEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPayoff_Debug() {
		return (EAttribute)payoffEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTerminationCondition() {
		return terminationConditionEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTerminationCondition_Set() {
		return (EAttribute)terminationConditionEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTerminationCondition_Value() {
		return (EAttribute)terminationConditionEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTerminationCondition_Comment() {
		return (EAttribute)terminationConditionEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTerminationCondition_Debug() {
		return (EAttribute)terminationConditionEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getVariableDefinition() {
		return variableDefinitionEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getVariableDefinition_Variable() {
		return (EAttribute)variableDefinitionEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getVariableDefinition_Value() {
		return (EAttribute)variableDefinitionEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getVariableDefinition_Comment() {
		return (EAttribute)variableDefinitionEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getVariableDefinition_Debug() {
		return (EAttribute)variableDefinitionEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getVariableSet() {
		return variableSetEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getVariableSet_Name() {
		return (EAttribute)variableSetEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getVariableSet_Index() {
		return (EAttribute)variableSetEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getVariableSet_Active() {
		return (EAttribute)variableSetEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getVariableSet_Definitions() {
		return (EReference)variableSetEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTrackerModification() {
		return trackerModificationEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTrackerModification_Tracker() {
		return (EAttribute)trackerModificationEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTrackerModification_Value() {
		return (EAttribute)trackerModificationEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTrackerModification_Comment() {
		return (EAttribute)trackerModificationEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTrackerModification_Debug() {
		return (EAttribute)trackerModificationEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getVariable() {
		return variableEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getVariable_ShowInTree() {
		return (EAttribute)variableEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getVariable_Correlations() {
		return (EReference)variableEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getVariable_SensitivityRanges() {
		return (EReference)variableEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getCorrelation() {
		return correlationEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getCorrelation_Variable() {
		return (EReference)correlationEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCorrelation_Type() {
		return (EAttribute)correlationEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCorrelation_Value() {
		return (EAttribute)correlationEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getValueRange() {
		return valueRangeEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getValueRange_LowValue() {
		return (EAttribute)valueRangeEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getValueRange_HighValue() {
		return (EAttribute)valueRangeEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getValueRange_Intervals() {
		return (EAttribute)valueRangeEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getValueRange_Type() {
		return (EAttribute)valueRangeEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTable() {
		return tableEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTable_Rows() {
		return (EReference)tableEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_ColumnsCount() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_ColumnLabels() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_ColumnWidth() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_DefaultColumn() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_IndexColumnLabel() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_LookupMethod() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_DataProvider() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTable_DataProviderOptions() {
		return (EReference)tableEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_Password() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_CheckIndexEdges() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(10);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_UseZeroIfOutOfRange() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTable_ShowInTree() {
		return (EAttribute)tableEClass.getEStructuralFeatures().get(12);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTableRow() {
		return tableRowEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTableRow_Index() {
		return (EAttribute)tableRowEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTableRow_Values() {
		return (EAttribute)tableRowEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTracker() {
		return trackerEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTracker_DefaultValue() {
		return (EAttribute)trackerEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTracker_Priority() {
		return (EAttribute)trackerEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTracker_ShowInTree() {
		return (EAttribute)trackerEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getDistributionSampler() {
		return distributionSamplerEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDistributionSampler_Index() {
		return (EAttribute)distributionSamplerEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDistributionSampler_Type() {
		return (EAttribute)distributionSamplerEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDistributionSampler_SamplingRate() {
		return (EAttribute)distributionSamplerEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getDistributionSampler_Params() {
		return (EReference)distributionSamplerEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getDistributionSampler_AlternativeParams() {
		return (EReference)distributionSamplerEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDistributionSampler_ShowInTree() {
		return (EAttribute)distributionSamplerEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDistributionSampler_Debug() {
		return (EAttribute)distributionSamplerEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getDistSampParameter() {
		return distSampParameterEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDistSampParameter_Name() {
		return (EAttribute)distSampParameterEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDistSampParameter_Value() {
		return (EAttribute)distSampParameterEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDistSampParameter_Comment() {
		return (EAttribute)distSampParameterEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDistSampParameter_Debug() {
		return (EAttribute)distSampParameterEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getDistAlternativeParameters() {
		return distAlternativeParametersEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDistAlternativeParameters_Name() {
		return (EAttribute)distAlternativeParametersEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getDistAlternativeParameters_Params() {
		return (EReference)distAlternativeParametersEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getFunction() {
		return functionEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getFunction_Arguments() {
		return (EAttribute)functionEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getFunction_Body() {
		return (EAttribute)functionEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getFunction_ShowInTree() {
		return (EAttribute)functionEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getBlending() {
		return blendingEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBlending_Name() {
		return (EAttribute)blendingEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBlending_Description() {
		return (EAttribute)blendingEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBlending_Type() {
		return (EAttribute)blendingEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBlending_CurvesNumber() {
		return (EAttribute)blendingEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBlending_Expressions() {
		return (EAttribute)blendingEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBlending_TimeParameter() {
		return (EAttribute)blendingEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBlending_TransitionMethod() {
		return (EAttribute)blendingEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getCategory() {
		return categoryEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCategory_Name() {
		return (EAttribute)categoryEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCategory_Description() {
		return (EAttribute)categoryEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getCategory_Subcategories() {
		return (EReference)categoryEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getCategory_Elements() {
		return (EReference)categoryEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getComment() {
		return commentEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getComment_Author() {
		return (EAttribute)commentEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getComment_Date() {
		return (EAttribute)commentEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getComment_Text() {
		return (EAttribute)commentEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getGlobalRecord() {
		return globalRecordEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getGlobalRecord_Name() {
		return (EAttribute)globalRecordEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getGlobalRecord_Properties() {
		return (EAttribute)globalRecordEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTreePreferencesSet() {
		return treePreferencesSetEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTreePreferencesSet_Prefs() {
		return (EReference)treePreferencesSetEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getPreference() {
		return preferenceEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPreference_Name() {
		return (EAttribute)preferenceEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPreference_Value() {
		return (EAttribute)preferenceEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMarkovAnalysisData() {
		return markovAnalysisDataEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getMarkovAnalysisData_StateBindings() {
		return (EReference)markovAnalysisDataEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getMarkovAnalysisData_Modifications() {
		return (EReference)markovAnalysisDataEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMarkovBinding() {
		return markovBindingEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getMarkovBinding_Name() {
		return (EAttribute)markovBindingEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getMarkovBinding_Value() {
		return (EAttribute)markovBindingEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMarkovStateData() {
		return markovStateDataEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getMarkovStateData_Rewards() {
		return (EReference)markovStateDataEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMarkovNonAbsorbingStateData() {
		return markovNonAbsorbingStateDataEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getMarkovNonAbsorbingStateData_TunnelMaxTempStates() {
		return (EAttribute)markovNonAbsorbingStateDataEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getMarkovNonAbsorbingStateData_TempStatesCalcInitialProbs() {
		return (EAttribute)markovNonAbsorbingStateDataEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMarkovTransitionData() {
		return markovTransitionDataEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getMarkovTransitionData_Rewards() {
		return (EReference)markovTransitionDataEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMarkovJumpTransitionData() {
		return markovJumpTransitionDataEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getMarkovJumpTransitionData_MarkovJumpState() {
		return (EAttribute)markovJumpTransitionDataEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getDESTransitionData() {
		return DESTransitionDataEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getDESTransitionData_Rewards() {
		return (EReference)DESTransitionDataEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getDESJumpTransitionData() {
		return DESJumpTransitionDataEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDESJumpTransitionData_DESJumpState() {
		return (EAttribute)DESJumpTransitionDataEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getStateRewards() {
		return stateRewardsEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getStateRewards_Set() {
		return (EAttribute)stateRewardsEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getStateRewards_Init() {
		return (EReference)stateRewardsEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getStateRewards_Incr() {
		return (EReference)stateRewardsEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getStateRewards_Final() {
		return (EReference)stateRewardsEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getStateRewards_Rate() {
		return (EReference)stateRewardsEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getStateRewards_Fixed() {
		return (EReference)stateRewardsEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getStateRewards_Startup() {
		return (EReference)stateRewardsEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getStateRewards_Exit() {
		return (EReference)stateRewardsEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getStateRewards_TimeArray() {
		return (EReference)stateRewardsEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getStateRewards_EventArray() {
		return (EReference)stateRewardsEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getStateReward() {
		return stateRewardEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getStateReward_Value() {
		return (EAttribute)stateRewardEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getStateReward_Comment() {
		return (EAttribute)stateRewardEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getStateReward_Debug() {
		return (EAttribute)stateRewardEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTransitionReward() {
		return transitionRewardEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTransitionReward_Set() {
		return (EAttribute)transitionRewardEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTransitionReward_Value() {
		return (EAttribute)transitionRewardEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTransitionReward_Comment() {
		return (EAttribute)transitionRewardEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTransitionReward_Debug() {
		return (EAttribute)transitionRewardEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getArrayRow() {
		return arrayRowEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getArrayRow_Index() {
		return (EAttribute)arrayRowEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getArrayRow_Value() {
		return (EAttribute)arrayRowEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getPlayerSettings() {
		return playerSettingsEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlayerSettings_Mode() {
		return (EAttribute)playerSettingsEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlayerSettings_EditorPassword() {
		return (EAttribute)playerSettingsEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlayerSettings_EditorEnabled() {
		return (EAttribute)playerSettingsEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlayerSettings_AssignableVariables() {
		return (EAttribute)playerSettingsEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlayerSettings_StoredAnalysis() {
		return (EAttribute)playerSettingsEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getCalibrationSet() {
		return calibrationSetEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationSet_Name() {
		return (EAttribute)calibrationSetEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getCalibrationSet_Inputs() {
		return (EReference)calibrationSetEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getCalibrationSet_Targets() {
		return (EReference)calibrationSetEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getCalibrationSet_CalibrationParameter() {
		return (EReference)calibrationSetEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getCalibrationInput() {
		return calibrationInputEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationInput_Variable() {
		return (EAttribute)calibrationInputEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationInput_Enabled() {
		return (EAttribute)calibrationInputEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationInput_InitialValue() {
		return (EAttribute)calibrationInputEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationInput_InitialStep() {
		return (EAttribute)calibrationInputEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationInput_LowerBound() {
		return (EAttribute)calibrationInputEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationInput_UpperBound() {
		return (EAttribute)calibrationInputEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getCalibrationTarget() {
		return calibrationTargetEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationTarget_Name() {
		return (EAttribute)calibrationTargetEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationTarget_Enabled() {
		return (EAttribute)calibrationTargetEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationTarget_StrategyIndex() {
		return (EAttribute)calibrationTargetEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationTarget_TargetValue() {
		return (EAttribute)calibrationTargetEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationTarget_Type() {
		return (EAttribute)calibrationTargetEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getCalibrationTarget_Weigth() {
		return (EAttribute)calibrationTargetEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getDesignatedAnalysis() {
		return designatedAnalysisEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDesignatedAnalysis_Id() {
		return (EAttribute)designatedAnalysisEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDesignatedAnalysis_Title() {
		return (EAttribute)designatedAnalysisEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getDesignatedAnalysis_Description() {
		return (EAttribute)designatedAnalysisEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getDesignatedAnalysis_Prefs() {
		return (EReference)designatedAnalysisEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getDesignatedAnalysis_SecondaryReports() {
		return (EReference)designatedAnalysisEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getBudgetImpactPreferences() {
		return budgetImpactPreferencesEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPreferences_Microsimulation() {
		return (EAttribute)budgetImpactPreferencesEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPreferences_MicrosimType() {
		return (EAttribute)budgetImpactPreferencesEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPreferences_Trials() {
		return (EAttribute)budgetImpactPreferencesEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPreferences_Samples() {
		return (EAttribute)budgetImpactPreferencesEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getBudgetImpactPreferences_Periods() {
		return (EReference)budgetImpactPreferencesEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getBudgetImpactPreferences_Payoffs() {
		return (EReference)budgetImpactPreferencesEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getBudgetImpactPeriod() {
		return budgetImpactPeriodEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPeriod_Heading() {
		return (EAttribute)budgetImpactPeriodEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPeriod_ExcelName() {
		return (EAttribute)budgetImpactPeriodEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPeriod_FirstStage() {
		return (EAttribute)budgetImpactPeriodEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPeriod_LastStage() {
		return (EAttribute)budgetImpactPeriodEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getBudgetImpactPayoff() {
		return budgetImpactPayoffEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPayoff_Heading() {
		return (EAttribute)budgetImpactPayoffEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPayoff_ExcelName() {
		return (EAttribute)budgetImpactPayoffEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getBudgetImpactPayoff_PayoffSet() {
		return (EAttribute)budgetImpactPayoffEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getPriceThresholdPreferences() {
		return priceThresholdPreferencesEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPriceThresholdPreferences_AnalysisType() {
		return (EAttribute)priceThresholdPreferencesEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPriceThresholdPreferences_Strategy1() {
		return (EAttribute)priceThresholdPreferencesEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPriceThresholdPreferences_Strategy2() {
		return (EAttribute)priceThresholdPreferencesEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPriceThresholdPreferences_ActiveVariable() {
		return (EAttribute)priceThresholdPreferencesEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getPriceThresholdPreferences_Variables() {
		return (EReference)priceThresholdPreferencesEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPriceThresholdPreferences_VariableSets() {
		return (EAttribute)priceThresholdPreferencesEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPriceThresholdPreferences_WTPList() {
		return (EAttribute)priceThresholdPreferencesEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getPriceThresholdVariable() {
		return priceThresholdVariableEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPriceThresholdVariable_Name() {
		return (EAttribute)priceThresholdVariableEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPriceThresholdVariable_LowValue() {
		return (EAttribute)priceThresholdVariableEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPriceThresholdVariable_HighValue() {
		return (EAttribute)priceThresholdVariableEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPriceThresholdVariable_StartValue() {
		return (EAttribute)priceThresholdVariableEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getPlottingData() {
		return plottingDataEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getPlottingData_Series() {
		return (EReference)plottingDataEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingData_XScaling() {
		return (EAttribute)plottingDataEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingData_YScaling() {
		return (EAttribute)plottingDataEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getPlottingSeries() {
		return plottingSeriesEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingSeries_Name() {
		return (EAttribute)plottingSeriesEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingSeries_NodeID() {
		return (EAttribute)plottingSeriesEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingSeries_Data() {
		return (EAttribute)plottingSeriesEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingSeries_DataSource() {
		return (EAttribute)plottingSeriesEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingSeries_StateFunction() {
		return (EAttribute)plottingSeriesEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingSeries_TimeHorizon() {
		return (EAttribute)plottingSeriesEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingSeries_Show() {
		return (EAttribute)plottingSeriesEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingSeries_ShowLine() {
		return (EAttribute)plottingSeriesEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getPlottingSeries_ShowMarkers() {
		return (EAttribute)plottingSeriesEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getEStringToStringMapEntry() {
		return EStringToStringMapEntryEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getEStringToStringMapEntry_Key() {
		return (EAttribute)EStringToStringMapEntryEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getEStringToStringMapEntry_Value() {
		return (EAttribute)EStringToStringMapEntryEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getNodeType() {
		return nodeTypeEEnum;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getNodeSubtype() {
		return nodeSubtypeEEnum;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getDistributionType() {
		return distributionTypeEEnum;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getDistributionSamplingRate() {
		return distributionSamplingRateEEnum;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getTableMissingRowColLookup() {
		return tableMissingRowColLookupEEnum;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getFlexType() {
		return flexTypeEEnum;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getRangeType() {
		return rangeTypeEEnum;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getCorrelationType() {
		return correlationTypeEEnum;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getPlayerMode() {
		return playerModeEEnum;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TreeFactory getTreeFactory() {
		return (TreeFactory)getEFactoryInstance();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package. This method is guarded to have no affect on any invocation but
	 * its first. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		debugEClass = createEClass(DEBUG);

		treeElementEClass = createEClass(TREE_ELEMENT);
		createEAttribute(treeElementEClass, TREE_ELEMENT__LABEL);
		createEAttribute(treeElementEClass, TREE_ELEMENT__NAME_ID);
		createEAttribute(treeElementEClass, TREE_ELEMENT__COMMENT);
		createEReference(treeElementEClass, TREE_ELEMENT__ATTRIBUTES);
		createEReference(treeElementEClass, TREE_ELEMENT__DOCUMENT);
		createEReference(treeElementEClass, TREE_ELEMENT__CATEGORIES);

		parseableEClass = createEClass(PARSEABLE);

		treeDocumentEClass = createEClass(TREE_DOCUMENT);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__ROOTS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__VARIABLES);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__TABLES);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__TRACKERS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__GLOBALS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__DISTRIBUTIONS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__FUNCTIONS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__BLENDINGS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__CALIBRATION_SETS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__COMMENTS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__DESIGNATED_ANALYSES);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__GLOBAL_RECORDS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__PREFERENCE_SETS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__VARIABLE_SETS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__CATEGORIES_ROOT);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__PLAYER_SETTINGS);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__PLOTTING_DATA);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__MARKOV_PLOTTING_DATA);
		createEAttribute(treeDocumentEClass, TREE_DOCUMENT__DESCRIPTION);
		createEReference(treeDocumentEClass, TREE_DOCUMENT__ACTIVE_PREFERENCES_SET);

		treeNodeEClass = createEClass(TREE_NODE);
		createEReference(treeNodeEClass, TREE_NODE__PARENT);
		createEAttribute(treeNodeEClass, TREE_NODE__NODE_SUBTYPE);
		createEReference(treeNodeEClass, TREE_NODE__PROB);
		createEAttribute(treeNodeEClass, TREE_NODE__PROB_COHERENCY);
		createEAttribute(treeNodeEClass, TREE_NODE__NODE_TYPE);
		createEAttribute(treeNodeEClass, TREE_NODE__CLONE_MASTER_INDEX);
		createEAttribute(treeNodeEClass, TREE_NODE__ATTACH_TO_CLONE_MASTER);
		createEReference(treeNodeEClass, TREE_NODE__DEFINITIONS);
		createEReference(treeNodeEClass, TREE_NODE__TERMINATIONS);
		createEReference(treeNodeEClass, TREE_NODE__RESAMPLED_DISTRIBUTIONS);
		createEReference(treeNodeEClass, TREE_NODE__MARKOV_DATA);
		createEReference(treeNodeEClass, TREE_NODE__CHILDREN);
		createEReference(treeNodeEClass, TREE_NODE__PAYOFFS);
		createEAttribute(treeNodeEClass, TREE_NODE__CLONE_MASTER_NAME);
		createEAttribute(treeNodeEClass, TREE_NODE__RESOURCE_PATH);
		createEAttribute(treeNodeEClass, TREE_NODE__STRATEGY_EXCLUDED);
		createEAttribute(treeNodeEClass, TREE_NODE__KEEP_PROBABILITY_PROPORTIONS);

		probabilityEClass = createEClass(PROBABILITY);
		createEAttribute(probabilityEClass, PROBABILITY__VALUE);
		createEAttribute(probabilityEClass, PROBABILITY__COMMENT);
		createEAttribute(probabilityEClass, PROBABILITY__DEBUG);

		payoffEClass = createEClass(PAYOFF);
		createEAttribute(payoffEClass, PAYOFF__SET);
		createEAttribute(payoffEClass, PAYOFF__VALUE);
		createEAttribute(payoffEClass, PAYOFF__COMMENT);
		createEAttribute(payoffEClass, PAYOFF__DEBUG);

		terminationConditionEClass = createEClass(TERMINATION_CONDITION);
		createEAttribute(terminationConditionEClass, TERMINATION_CONDITION__SET);
		createEAttribute(terminationConditionEClass, TERMINATION_CONDITION__VALUE);
		createEAttribute(terminationConditionEClass, TERMINATION_CONDITION__COMMENT);
		createEAttribute(terminationConditionEClass, TERMINATION_CONDITION__DEBUG);

		variableDefinitionEClass = createEClass(VARIABLE_DEFINITION);
		createEAttribute(variableDefinitionEClass, VARIABLE_DEFINITION__VARIABLE);
		createEAttribute(variableDefinitionEClass, VARIABLE_DEFINITION__VALUE);
		createEAttribute(variableDefinitionEClass, VARIABLE_DEFINITION__COMMENT);
		createEAttribute(variableDefinitionEClass, VARIABLE_DEFINITION__DEBUG);

		variableSetEClass = createEClass(VARIABLE_SET);
		createEAttribute(variableSetEClass, VARIABLE_SET__NAME);
		createEAttribute(variableSetEClass, VARIABLE_SET__INDEX);
		createEAttribute(variableSetEClass, VARIABLE_SET__ACTIVE);
		createEReference(variableSetEClass, VARIABLE_SET__DEFINITIONS);

		trackerModificationEClass = createEClass(TRACKER_MODIFICATION);
		createEAttribute(trackerModificationEClass, TRACKER_MODIFICATION__TRACKER);
		createEAttribute(trackerModificationEClass, TRACKER_MODIFICATION__VALUE);
		createEAttribute(trackerModificationEClass, TRACKER_MODIFICATION__COMMENT);
		createEAttribute(trackerModificationEClass, TRACKER_MODIFICATION__DEBUG);

		variableEClass = createEClass(VARIABLE);
		createEAttribute(variableEClass, VARIABLE__SHOW_IN_TREE);
		createEReference(variableEClass, VARIABLE__CORRELATIONS);
		createEReference(variableEClass, VARIABLE__SENSITIVITY_RANGES);

		correlationEClass = createEClass(CORRELATION);
		createEReference(correlationEClass, CORRELATION__VARIABLE);
		createEAttribute(correlationEClass, CORRELATION__TYPE);
		createEAttribute(correlationEClass, CORRELATION__VALUE);

		valueRangeEClass = createEClass(VALUE_RANGE);
		createEAttribute(valueRangeEClass, VALUE_RANGE__LOW_VALUE);
		createEAttribute(valueRangeEClass, VALUE_RANGE__HIGH_VALUE);
		createEAttribute(valueRangeEClass, VALUE_RANGE__INTERVALS);
		createEAttribute(valueRangeEClass, VALUE_RANGE__TYPE);

		tableEClass = createEClass(TABLE);
		createEReference(tableEClass, TABLE__ROWS);
		createEAttribute(tableEClass, TABLE__COLUMNS_COUNT);
		createEAttribute(tableEClass, TABLE__COLUMN_LABELS);
		createEAttribute(tableEClass, TABLE__COLUMN_WIDTH);
		createEAttribute(tableEClass, TABLE__DEFAULT_COLUMN);
		createEAttribute(tableEClass, TABLE__INDEX_COLUMN_LABEL);
		createEAttribute(tableEClass, TABLE__LOOKUP_METHOD);
		createEAttribute(tableEClass, TABLE__DATA_PROVIDER);
		createEReference(tableEClass, TABLE__DATA_PROVIDER_OPTIONS);
		createEAttribute(tableEClass, TABLE__PASSWORD);
		createEAttribute(tableEClass, TABLE__CHECK_INDEX_EDGES);
		createEAttribute(tableEClass, TABLE__USE_ZERO_IF_OUT_OF_RANGE);
		createEAttribute(tableEClass, TABLE__SHOW_IN_TREE);

		tableRowEClass = createEClass(TABLE_ROW);
		createEAttribute(tableRowEClass, TABLE_ROW__INDEX);
		createEAttribute(tableRowEClass, TABLE_ROW__VALUES);

		trackerEClass = createEClass(TRACKER);
		createEAttribute(trackerEClass, TRACKER__DEFAULT_VALUE);
		createEAttribute(trackerEClass, TRACKER__PRIORITY);
		createEAttribute(trackerEClass, TRACKER__SHOW_IN_TREE);

		distributionSamplerEClass = createEClass(DISTRIBUTION_SAMPLER);
		createEAttribute(distributionSamplerEClass, DISTRIBUTION_SAMPLER__INDEX);
		createEAttribute(distributionSamplerEClass, DISTRIBUTION_SAMPLER__TYPE);
		createEAttribute(distributionSamplerEClass, DISTRIBUTION_SAMPLER__SAMPLING_RATE);
		createEReference(distributionSamplerEClass, DISTRIBUTION_SAMPLER__PARAMS);
		createEReference(distributionSamplerEClass, DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS);
		createEAttribute(distributionSamplerEClass, DISTRIBUTION_SAMPLER__SHOW_IN_TREE);
		createEAttribute(distributionSamplerEClass, DISTRIBUTION_SAMPLER__DEBUG);

		distSampParameterEClass = createEClass(DIST_SAMP_PARAMETER);
		createEAttribute(distSampParameterEClass, DIST_SAMP_PARAMETER__NAME);
		createEAttribute(distSampParameterEClass, DIST_SAMP_PARAMETER__VALUE);
		createEAttribute(distSampParameterEClass, DIST_SAMP_PARAMETER__COMMENT);
		createEAttribute(distSampParameterEClass, DIST_SAMP_PARAMETER__DEBUG);

		distAlternativeParametersEClass = createEClass(DIST_ALTERNATIVE_PARAMETERS);
		createEAttribute(distAlternativeParametersEClass, DIST_ALTERNATIVE_PARAMETERS__NAME);
		createEReference(distAlternativeParametersEClass, DIST_ALTERNATIVE_PARAMETERS__PARAMS);

		functionEClass = createEClass(FUNCTION);
		createEAttribute(functionEClass, FUNCTION__ARGUMENTS);
		createEAttribute(functionEClass, FUNCTION__BODY);
		createEAttribute(functionEClass, FUNCTION__SHOW_IN_TREE);

		blendingEClass = createEClass(BLENDING);
		createEAttribute(blendingEClass, BLENDING__NAME);
		createEAttribute(blendingEClass, BLENDING__DESCRIPTION);
		createEAttribute(blendingEClass, BLENDING__TYPE);
		createEAttribute(blendingEClass, BLENDING__CURVES_NUMBER);
		createEAttribute(blendingEClass, BLENDING__EXPRESSIONS);
		createEAttribute(blendingEClass, BLENDING__TIME_PARAMETER);
		createEAttribute(blendingEClass, BLENDING__TRANSITION_METHOD);

		categoryEClass = createEClass(CATEGORY);
		createEAttribute(categoryEClass, CATEGORY__NAME);
		createEAttribute(categoryEClass, CATEGORY__DESCRIPTION);
		createEReference(categoryEClass, CATEGORY__SUBCATEGORIES);
		createEReference(categoryEClass, CATEGORY__ELEMENTS);

		commentEClass = createEClass(COMMENT);
		createEAttribute(commentEClass, COMMENT__AUTHOR);
		createEAttribute(commentEClass, COMMENT__DATE);
		createEAttribute(commentEClass, COMMENT__TEXT);

		globalRecordEClass = createEClass(GLOBAL_RECORD);
		createEAttribute(globalRecordEClass, GLOBAL_RECORD__NAME);
		createEAttribute(globalRecordEClass, GLOBAL_RECORD__PROPERTIES);

		treePreferencesSetEClass = createEClass(TREE_PREFERENCES_SET);
		createEReference(treePreferencesSetEClass, TREE_PREFERENCES_SET__PREFS);

		preferenceEClass = createEClass(PREFERENCE);
		createEAttribute(preferenceEClass, PREFERENCE__NAME);
		createEAttribute(preferenceEClass, PREFERENCE__VALUE);

		markovAnalysisDataEClass = createEClass(MARKOV_ANALYSIS_DATA);
		createEReference(markovAnalysisDataEClass, MARKOV_ANALYSIS_DATA__STATE_BINDINGS);
		createEReference(markovAnalysisDataEClass, MARKOV_ANALYSIS_DATA__MODIFICATIONS);

		markovBindingEClass = createEClass(MARKOV_BINDING);
		createEAttribute(markovBindingEClass, MARKOV_BINDING__NAME);
		createEAttribute(markovBindingEClass, MARKOV_BINDING__VALUE);

		markovStateDataEClass = createEClass(MARKOV_STATE_DATA);
		createEReference(markovStateDataEClass, MARKOV_STATE_DATA__REWARDS);

		markovNonAbsorbingStateDataEClass = createEClass(MARKOV_NON_ABSORBING_STATE_DATA);
		createEAttribute(markovNonAbsorbingStateDataEClass, MARKOV_NON_ABSORBING_STATE_DATA__TUNNEL_MAX_TEMP_STATES);
		createEAttribute(markovNonAbsorbingStateDataEClass, MARKOV_NON_ABSORBING_STATE_DATA__TEMP_STATES_CALC_INITIAL_PROBS);

		markovTransitionDataEClass = createEClass(MARKOV_TRANSITION_DATA);
		createEReference(markovTransitionDataEClass, MARKOV_TRANSITION_DATA__REWARDS);

		markovJumpTransitionDataEClass = createEClass(MARKOV_JUMP_TRANSITION_DATA);
		createEAttribute(markovJumpTransitionDataEClass, MARKOV_JUMP_TRANSITION_DATA__MARKOV_JUMP_STATE);

		DESTransitionDataEClass = createEClass(DES_TRANSITION_DATA);
		createEReference(DESTransitionDataEClass, DES_TRANSITION_DATA__REWARDS);

		DESJumpTransitionDataEClass = createEClass(DES_JUMP_TRANSITION_DATA);
		createEAttribute(DESJumpTransitionDataEClass, DES_JUMP_TRANSITION_DATA__DES_JUMP_STATE);

		stateRewardsEClass = createEClass(STATE_REWARDS);
		createEAttribute(stateRewardsEClass, STATE_REWARDS__SET);
		createEReference(stateRewardsEClass, STATE_REWARDS__INIT);
		createEReference(stateRewardsEClass, STATE_REWARDS__INCR);
		createEReference(stateRewardsEClass, STATE_REWARDS__FINAL);
		createEReference(stateRewardsEClass, STATE_REWARDS__RATE);
		createEReference(stateRewardsEClass, STATE_REWARDS__FIXED);
		createEReference(stateRewardsEClass, STATE_REWARDS__STARTUP);
		createEReference(stateRewardsEClass, STATE_REWARDS__EXIT);
		createEReference(stateRewardsEClass, STATE_REWARDS__TIME_ARRAY);
		createEReference(stateRewardsEClass, STATE_REWARDS__EVENT_ARRAY);

		stateRewardEClass = createEClass(STATE_REWARD);
		createEAttribute(stateRewardEClass, STATE_REWARD__VALUE);
		createEAttribute(stateRewardEClass, STATE_REWARD__COMMENT);
		createEAttribute(stateRewardEClass, STATE_REWARD__DEBUG);

		transitionRewardEClass = createEClass(TRANSITION_REWARD);
		createEAttribute(transitionRewardEClass, TRANSITION_REWARD__SET);
		createEAttribute(transitionRewardEClass, TRANSITION_REWARD__VALUE);
		createEAttribute(transitionRewardEClass, TRANSITION_REWARD__COMMENT);
		createEAttribute(transitionRewardEClass, TRANSITION_REWARD__DEBUG);

		arrayRowEClass = createEClass(ARRAY_ROW);
		createEAttribute(arrayRowEClass, ARRAY_ROW__INDEX);
		createEAttribute(arrayRowEClass, ARRAY_ROW__VALUE);

		playerSettingsEClass = createEClass(PLAYER_SETTINGS);
		createEAttribute(playerSettingsEClass, PLAYER_SETTINGS__MODE);
		createEAttribute(playerSettingsEClass, PLAYER_SETTINGS__EDITOR_PASSWORD);
		createEAttribute(playerSettingsEClass, PLAYER_SETTINGS__EDITOR_ENABLED);
		createEAttribute(playerSettingsEClass, PLAYER_SETTINGS__ASSIGNABLE_VARIABLES);
		createEAttribute(playerSettingsEClass, PLAYER_SETTINGS__STORED_ANALYSIS);

		calibrationSetEClass = createEClass(CALIBRATION_SET);
		createEAttribute(calibrationSetEClass, CALIBRATION_SET__NAME);
		createEReference(calibrationSetEClass, CALIBRATION_SET__INPUTS);
		createEReference(calibrationSetEClass, CALIBRATION_SET__TARGETS);
		createEReference(calibrationSetEClass, CALIBRATION_SET__CALIBRATION_PARAMETER);

		calibrationInputEClass = createEClass(CALIBRATION_INPUT);
		createEAttribute(calibrationInputEClass, CALIBRATION_INPUT__VARIABLE);
		createEAttribute(calibrationInputEClass, CALIBRATION_INPUT__ENABLED);
		createEAttribute(calibrationInputEClass, CALIBRATION_INPUT__INITIAL_VALUE);
		createEAttribute(calibrationInputEClass, CALIBRATION_INPUT__INITIAL_STEP);
		createEAttribute(calibrationInputEClass, CALIBRATION_INPUT__LOWER_BOUND);
		createEAttribute(calibrationInputEClass, CALIBRATION_INPUT__UPPER_BOUND);

		calibrationTargetEClass = createEClass(CALIBRATION_TARGET);
		createEAttribute(calibrationTargetEClass, CALIBRATION_TARGET__NAME);
		createEAttribute(calibrationTargetEClass, CALIBRATION_TARGET__ENABLED);
		createEAttribute(calibrationTargetEClass, CALIBRATION_TARGET__STRATEGY_INDEX);
		createEAttribute(calibrationTargetEClass, CALIBRATION_TARGET__TARGET_VALUE);
		createEAttribute(calibrationTargetEClass, CALIBRATION_TARGET__TYPE);
		createEAttribute(calibrationTargetEClass, CALIBRATION_TARGET__WEIGTH);

		designatedAnalysisEClass = createEClass(DESIGNATED_ANALYSIS);
		createEAttribute(designatedAnalysisEClass, DESIGNATED_ANALYSIS__ID);
		createEAttribute(designatedAnalysisEClass, DESIGNATED_ANALYSIS__TITLE);
		createEAttribute(designatedAnalysisEClass, DESIGNATED_ANALYSIS__DESCRIPTION);
		createEReference(designatedAnalysisEClass, DESIGNATED_ANALYSIS__PREFS);
		createEReference(designatedAnalysisEClass, DESIGNATED_ANALYSIS__SECONDARY_REPORTS);

		budgetImpactPreferencesEClass = createEClass(BUDGET_IMPACT_PREFERENCES);
		createEAttribute(budgetImpactPreferencesEClass, BUDGET_IMPACT_PREFERENCES__MICROSIMULATION);
		createEAttribute(budgetImpactPreferencesEClass, BUDGET_IMPACT_PREFERENCES__MICROSIM_TYPE);
		createEAttribute(budgetImpactPreferencesEClass, BUDGET_IMPACT_PREFERENCES__TRIALS);
		createEAttribute(budgetImpactPreferencesEClass, BUDGET_IMPACT_PREFERENCES__SAMPLES);
		createEReference(budgetImpactPreferencesEClass, BUDGET_IMPACT_PREFERENCES__PERIODS);
		createEReference(budgetImpactPreferencesEClass, BUDGET_IMPACT_PREFERENCES__PAYOFFS);

		budgetImpactPeriodEClass = createEClass(BUDGET_IMPACT_PERIOD);
		createEAttribute(budgetImpactPeriodEClass, BUDGET_IMPACT_PERIOD__HEADING);
		createEAttribute(budgetImpactPeriodEClass, BUDGET_IMPACT_PERIOD__EXCEL_NAME);
		createEAttribute(budgetImpactPeriodEClass, BUDGET_IMPACT_PERIOD__FIRST_STAGE);
		createEAttribute(budgetImpactPeriodEClass, BUDGET_IMPACT_PERIOD__LAST_STAGE);

		budgetImpactPayoffEClass = createEClass(BUDGET_IMPACT_PAYOFF);
		createEAttribute(budgetImpactPayoffEClass, BUDGET_IMPACT_PAYOFF__HEADING);
		createEAttribute(budgetImpactPayoffEClass, BUDGET_IMPACT_PAYOFF__EXCEL_NAME);
		createEAttribute(budgetImpactPayoffEClass, BUDGET_IMPACT_PAYOFF__PAYOFF_SET);

		priceThresholdPreferencesEClass = createEClass(PRICE_THRESHOLD_PREFERENCES);
		createEAttribute(priceThresholdPreferencesEClass, PRICE_THRESHOLD_PREFERENCES__ANALYSIS_TYPE);
		createEAttribute(priceThresholdPreferencesEClass, PRICE_THRESHOLD_PREFERENCES__STRATEGY1);
		createEAttribute(priceThresholdPreferencesEClass, PRICE_THRESHOLD_PREFERENCES__STRATEGY2);
		createEAttribute(priceThresholdPreferencesEClass, PRICE_THRESHOLD_PREFERENCES__ACTIVE_VARIABLE);
		createEReference(priceThresholdPreferencesEClass, PRICE_THRESHOLD_PREFERENCES__VARIABLES);
		createEAttribute(priceThresholdPreferencesEClass, PRICE_THRESHOLD_PREFERENCES__VARIABLE_SETS);
		createEAttribute(priceThresholdPreferencesEClass, PRICE_THRESHOLD_PREFERENCES__WTP_LIST);

		priceThresholdVariableEClass = createEClass(PRICE_THRESHOLD_VARIABLE);
		createEAttribute(priceThresholdVariableEClass, PRICE_THRESHOLD_VARIABLE__NAME);
		createEAttribute(priceThresholdVariableEClass, PRICE_THRESHOLD_VARIABLE__LOW_VALUE);
		createEAttribute(priceThresholdVariableEClass, PRICE_THRESHOLD_VARIABLE__HIGH_VALUE);
		createEAttribute(priceThresholdVariableEClass, PRICE_THRESHOLD_VARIABLE__START_VALUE);

		plottingDataEClass = createEClass(PLOTTING_DATA);
		createEReference(plottingDataEClass, PLOTTING_DATA__SERIES);
		createEAttribute(plottingDataEClass, PLOTTING_DATA__X_SCALING);
		createEAttribute(plottingDataEClass, PLOTTING_DATA__Y_SCALING);

		plottingSeriesEClass = createEClass(PLOTTING_SERIES);
		createEAttribute(plottingSeriesEClass, PLOTTING_SERIES__NAME);
		createEAttribute(plottingSeriesEClass, PLOTTING_SERIES__NODE_ID);
		createEAttribute(plottingSeriesEClass, PLOTTING_SERIES__DATA);
		createEAttribute(plottingSeriesEClass, PLOTTING_SERIES__DATA_SOURCE);
		createEAttribute(plottingSeriesEClass, PLOTTING_SERIES__STATE_FUNCTION);
		createEAttribute(plottingSeriesEClass, PLOTTING_SERIES__TIME_HORIZON);
		createEAttribute(plottingSeriesEClass, PLOTTING_SERIES__SHOW);
		createEAttribute(plottingSeriesEClass, PLOTTING_SERIES__SHOW_LINE);
		createEAttribute(plottingSeriesEClass, PLOTTING_SERIES__SHOW_MARKERS);

		EStringToStringMapEntryEClass = createEClass(ESTRING_TO_STRING_MAP_ENTRY);
		createEAttribute(EStringToStringMapEntryEClass, ESTRING_TO_STRING_MAP_ENTRY__KEY);
		createEAttribute(EStringToStringMapEntryEClass, ESTRING_TO_STRING_MAP_ENTRY__VALUE);

		// Create enums
		nodeTypeEEnum = createEEnum(NODE_TYPE);
		nodeSubtypeEEnum = createEEnum(NODE_SUBTYPE);
		distributionTypeEEnum = createEEnum(DISTRIBUTION_TYPE);
		distributionSamplingRateEEnum = createEEnum(DISTRIBUTION_SAMPLING_RATE);
		tableMissingRowColLookupEEnum = createEEnum(TABLE_MISSING_ROW_COL_LOOKUP);
		flexTypeEEnum = createEEnum(FLEX_TYPE);
		rangeTypeEEnum = createEEnum(RANGE_TYPE);
		correlationTypeEEnum = createEEnum(CORRELATION_TYPE);
		playerModeEEnum = createEEnum(PLAYER_MODE);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model. This method is guarded to have no affect on any
	 * invocation but its first. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Add supertypes to classes
		parseableEClass.getESuperTypes().add(this.getDebug());
		treeNodeEClass.getESuperTypes().add(this.getTreeElement());
		probabilityEClass.getESuperTypes().add(this.getParseable());
		payoffEClass.getESuperTypes().add(this.getParseable());
		terminationConditionEClass.getESuperTypes().add(this.getParseable());
		variableDefinitionEClass.getESuperTypes().add(this.getParseable());
		trackerModificationEClass.getESuperTypes().add(this.getParseable());
		variableEClass.getESuperTypes().add(this.getTreeElement());
		tableEClass.getESuperTypes().add(this.getTreeElement());
		trackerEClass.getESuperTypes().add(this.getTreeElement());
		distributionSamplerEClass.getESuperTypes().add(this.getTreeElement());
		distributionSamplerEClass.getESuperTypes().add(this.getDebug());
		distSampParameterEClass.getESuperTypes().add(this.getParseable());
		functionEClass.getESuperTypes().add(this.getTreeElement());
		treePreferencesSetEClass.getESuperTypes().add(this.getTreeElement());
		markovStateDataEClass.getESuperTypes().add(this.getMarkovAnalysisData());
		markovNonAbsorbingStateDataEClass.getESuperTypes().add(this.getMarkovStateData());
		markovTransitionDataEClass.getESuperTypes().add(this.getMarkovAnalysisData());
		markovJumpTransitionDataEClass.getESuperTypes().add(this.getMarkovTransitionData());
		DESTransitionDataEClass.getESuperTypes().add(this.getMarkovAnalysisData());
		DESJumpTransitionDataEClass.getESuperTypes().add(this.getDESTransitionData());
		stateRewardEClass.getESuperTypes().add(this.getParseable());
		transitionRewardEClass.getESuperTypes().add(this.getParseable());

		// Initialize classes and features; add operations and parameters
		initEClass(debugEClass, Debug.class, "Debug", IS_ABSTRACT, IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(treeElementEClass, TreeElement.class, "TreeElement", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTreeElement_Label(), ecorePackage.getEString(), "label", null, 0, 1, TreeElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeElement_NameID(), ecorePackage.getEString(), "nameID", null, 0, 1, TreeElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeElement_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, TreeElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeElement_Attributes(), this.getEStringToStringMapEntry(), null, "attributes", null, 0, -1, TreeElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeElement_Document(), this.getTreeDocument(), null, "document", null, 0, 1, TreeElement.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeElement_Categories(), this.getCategory(), this.getCategory_Elements(), "categories", null, 0, -1, TreeElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(parseableEClass, Parseable.class, "Parseable", IS_ABSTRACT, IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(treeDocumentEClass, TreeDocument.class, "TreeDocument", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTreeDocument_Roots(), this.getTreeNode(), null, "roots", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_Variables(), this.getVariable(), null, "variables", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_Tables(), this.getTable(), null, "tables", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_Trackers(), this.getTracker(), null, "trackers", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_Globals(), this.getTracker(), null, "globals", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_Distributions(), this.getDistributionSampler(), null, "distributions", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_Functions(), this.getFunction(), null, "functions", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_Blendings(), this.getBlending(), null, "blendings", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_CalibrationSets(), this.getCalibrationSet(), null, "calibrationSets", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_Comments(), this.getComment(), null, "comments", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_DesignatedAnalyses(), this.getDesignatedAnalysis(), null, "designatedAnalyses", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_GlobalRecords(), this.getGlobalRecord(), null, "globalRecords", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_PreferenceSets(), this.getTreePreferencesSet(), null, "preferenceSets", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_VariableSets(), this.getVariableSet(), null, "variableSets", null, 0, -1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_CategoriesRoot(), this.getCategory(), null, "categoriesRoot", null, 0, 1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_PlayerSettings(), this.getPlayerSettings(), null, "playerSettings", null, 0, 1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_PriceThresholdPreferences(), this.getPriceThresholdPreferences(), null, "priceThresholdPreferences", null, 0, 1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_BudgetImpactPreferences(), this.getBudgetImpactPreferences(), null, "budgetImpactPreferences", null, 0, 1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_PlottingData(), this.getPlottingData(), null, "plottingData", null, 0, 1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_MarkovPlottingData(), this.getPlottingData(), null, "markovPlottingData", null, 0, 1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeDocument_Description(), ecorePackage.getEString(), "description", null, 0, 1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeDocument_ActivePreferencesSet(), this.getTreePreferencesSet(), null, "activePreferencesSet", null, 0, 1, TreeDocument.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(treeNodeEClass, TreeNode.class, "TreeNode", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTreeNode_Parent(), this.getTreeNode(), this.getTreeNode_Children(), "parent", null, 0, 1, TreeNode.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeNode_NodeSubtype(), this.getNodeSubtype(), "nodeSubtype", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeNode_Prob(), this.getProbability(), null, "prob", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeNode_ProbCoherency(), this.getFlexType(), "probCoherency", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeNode_NodeType(), this.getNodeType(), "nodeType", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeNode_CloneMasterIndex(), ecorePackage.getEInt(), "cloneMasterIndex", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeNode_AttachToCloneMaster(), ecorePackage.getEInt(), "attachToCloneMaster", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeNode_Definitions(), this.getVariableDefinition(), null, "definitions", null, 0, -1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeNode_Terminations(), this.getTerminationCondition(), null, "terminations", null, 0, -1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeNode_ResampledDistributions(), this.getDistributionSampler(), null, "resampledDistributions", null, 0, -1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeNode_MarkovData(), this.getMarkovAnalysisData(), null, "markovData", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeNode_Children(), this.getTreeNode(), this.getTreeNode_Parent(), "children", null, 0, -1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTreeNode_Payoffs(), this.getPayoff(), null, "payoffs", null, 0, -1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeNode_CloneMasterName(), ecorePackage.getEString(), "cloneMasterName", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeNode_ResourcePath(), ecorePackage.getEString(), "resourcePath", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeNode_StrategyExcluded(), ecorePackage.getEBoolean(), "strategyExcluded", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTreeNode_KeepProbabilityProportions(), ecorePackage.getEBoolean(), "keepProbabilityProportions", null, 0, 1, TreeNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(probabilityEClass, Probability.class, "Probability", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getProbability_Value(), ecorePackage.getEString(), "value", null, 0, 1, Probability.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProbability_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, Probability.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProbability_Debug(), ecorePackage.getEBoolean(), "debug", null, 0, 1, Probability.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(payoffEClass, Payoff.class, "Payoff", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPayoff_Set(), ecorePackage.getEInt(), "set", null, 0, 1, Payoff.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPayoff_Value(), ecorePackage.getEString(), "value", null, 0, 1, Payoff.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPayoff_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, Payoff.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPayoff_Debug(), ecorePackage.getEBoolean(), "debug", null, 0, 1, Payoff.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(terminationConditionEClass, TerminationCondition.class, "TerminationCondition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTerminationCondition_Set(), ecorePackage.getEInt(), "set", null, 0, 1, TerminationCondition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTerminationCondition_Value(), ecorePackage.getEString(), "value", null, 0, 1, TerminationCondition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTerminationCondition_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, TerminationCondition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTerminationCondition_Debug(), ecorePackage.getEBoolean(), "debug", null, 0, 1, TerminationCondition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(variableDefinitionEClass, VariableDefinition.class, "VariableDefinition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getVariableDefinition_Variable(), ecorePackage.getEString(), "variable", null, 0, 1, VariableDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVariableDefinition_Value(), ecorePackage.getEString(), "value", null, 0, 1, VariableDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVariableDefinition_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, VariableDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVariableDefinition_Debug(), ecorePackage.getEBoolean(), "debug", null, 0, 1, VariableDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(variableSetEClass, VariableSet.class, "VariableSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getVariableSet_Name(), ecorePackage.getEString(), "name", null, 0, 1, VariableSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVariableSet_Index(), ecorePackage.getEInt(), "index", null, 0, 1, VariableSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVariableSet_Active(), ecorePackage.getEBoolean(), "active", null, 0, 1, VariableSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getVariableSet_Definitions(), this.getVariableDefinition(), null, "definitions", null, 0, -1, VariableSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trackerModificationEClass, TrackerModification.class, "TrackerModification", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTrackerModification_Tracker(), ecorePackage.getEString(), "tracker", null, 0, 1, TrackerModification.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTrackerModification_Value(), ecorePackage.getEString(), "value", null, 0, 1, TrackerModification.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTrackerModification_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, TrackerModification.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTrackerModification_Debug(), ecorePackage.getEBoolean(), "debug", null, 0, 1, TrackerModification.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(variableEClass, Variable.class, "Variable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getVariable_ShowInTree(), ecorePackage.getEBoolean(), "showInTree", null, 0, 1, Variable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getVariable_Correlations(), this.getCorrelation(), null, "correlations", null, 0, -1, Variable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getVariable_SensitivityRanges(), this.getValueRange(), null, "sensitivityRanges", null, 0, -1, Variable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(correlationEClass, Correlation.class, "Correlation", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getCorrelation_Variable(), this.getVariable(), null, "variable", null, 0, 1, Correlation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCorrelation_Type(), this.getCorrelationType(), "type", null, 0, 1, Correlation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCorrelation_Value(), ecorePackage.getEString(), "value", null, 0, 1, Correlation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(valueRangeEClass, ValueRange.class, "ValueRange", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getValueRange_LowValue(), ecorePackage.getEDouble(), "lowValue", null, 0, 1, ValueRange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValueRange_HighValue(), ecorePackage.getEDouble(), "highValue", null, 0, 1, ValueRange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValueRange_Intervals(), ecorePackage.getEShort(), "intervals", null, 0, 1, ValueRange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValueRange_Type(), this.getRangeType(), "type", null, 0, 1, ValueRange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(tableEClass, Table.class, "Table", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTable_Rows(), this.getTableRow(), null, "rows", null, 0, -1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_ColumnsCount(), ecorePackage.getEInt(), "columnsCount", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_ColumnLabels(), ecorePackage.getEString(), "columnLabels", null, 0, -1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_ColumnWidth(), ecorePackage.getEInt(), "columnWidth", null, 0, -1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_DefaultColumn(), ecorePackage.getEInt(), "defaultColumn", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_IndexColumnLabel(), ecorePackage.getEString(), "indexColumnLabel", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_LookupMethod(), this.getTableMissingRowColLookup(), "lookupMethod", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_DataProvider(), ecorePackage.getEString(), "dataProvider", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTable_DataProviderOptions(), this.getEStringToStringMapEntry(), null, "dataProviderOptions", null, 0, -1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_Password(), ecorePackage.getEString(), "password", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_CheckIndexEdges(), ecorePackage.getEBoolean(), "checkIndexEdges", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_UseZeroIfOutOfRange(), ecorePackage.getEBoolean(), "useZeroIfOutOfRange", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTable_ShowInTree(), ecorePackage.getEBoolean(), "showInTree", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(tableRowEClass, TableRow.class, "TableRow", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTableRow_Index(), ecorePackage.getEDouble(), "index", null, 0, 1, TableRow.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTableRow_Values(), ecorePackage.getEDoubleObject(), "values", null, 0, -1, TableRow.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trackerEClass, Tracker.class, "Tracker", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTracker_DefaultValue(), ecorePackage.getEDouble(), "defaultValue", null, 0, 1, Tracker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTracker_Priority(), ecorePackage.getEInt(), "priority", null, 0, 1, Tracker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTracker_ShowInTree(), ecorePackage.getEBoolean(), "showInTree", null, 0, 1, Tracker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(distributionSamplerEClass, DistributionSampler.class, "DistributionSampler", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDistributionSampler_Index(), ecorePackage.getEInt(), "index", null, 0, 1, DistributionSampler.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDistributionSampler_Type(), this.getDistributionType(), "type", null, 0, 1, DistributionSampler.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDistributionSampler_SamplingRate(), this.getDistributionSamplingRate(), "samplingRate", null, 0, 1, DistributionSampler.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDistributionSampler_Params(), this.getDistSampParameter(), null, "params", null, 0, -1, DistributionSampler.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDistributionSampler_AlternativeParams(), this.getDistAlternativeParameters(), null, "alternativeParams", null, 0, 1, DistributionSampler.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDistributionSampler_ShowInTree(), ecorePackage.getEBoolean(), "showInTree", null, 0, 1, DistributionSampler.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDistributionSampler_Debug(), ecorePackage.getEBoolean(), "debug", null, 0, 1, DistributionSampler.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(distSampParameterEClass, DistSampParameter.class, "DistSampParameter", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDistSampParameter_Name(), ecorePackage.getEString(), "name", null, 0, 1, DistSampParameter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDistSampParameter_Value(), ecorePackage.getEString(), "value", null, 0, 1, DistSampParameter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDistSampParameter_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, DistSampParameter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDistSampParameter_Debug(), ecorePackage.getEBoolean(), "debug", null, 0, 1, DistSampParameter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(distAlternativeParametersEClass, DistAlternativeParameters.class, "DistAlternativeParameters", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDistAlternativeParameters_Name(), ecorePackage.getEString(), "name", null, 0, 1, DistAlternativeParameters.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDistAlternativeParameters_Params(), this.getDistSampParameter(), null, "params", null, 0, -1, DistAlternativeParameters.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(functionEClass, Function.class, "Function", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFunction_Arguments(), ecorePackage.getEString(), "arguments", null, 0, -1, Function.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFunction_Body(), ecorePackage.getEString(), "body", null, 0, 1, Function.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFunction_ShowInTree(), ecorePackage.getEBoolean(), "showInTree", null, 0, 1, Function.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(blendingEClass, Blending.class, "Blending", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBlending_Name(), ecorePackage.getEString(), "name", null, 0, 1, Blending.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBlending_Description(), ecorePackage.getEString(), "description", null, 0, 1, Blending.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBlending_Type(), ecorePackage.getEInt(), "type", null, 0, 1, Blending.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBlending_CurvesNumber(), ecorePackage.getEInt(), "curvesNumber", null, 0, 1, Blending.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBlending_Expressions(), ecorePackage.getEString(), "expressions", null, 0, -1, Blending.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBlending_TimeParameter(), ecorePackage.getEInt(), "timeParameter", null, 0, 1, Blending.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBlending_TransitionMethod(), ecorePackage.getEInt(), "transitionMethod", null, 0, 1, Blending.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(categoryEClass, Category.class, "Category", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCategory_Name(), ecorePackage.getEString(), "name", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCategory_Description(), ecorePackage.getEString(), "description", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCategory_Subcategories(), this.getCategory(), null, "subcategories", null, 0, -1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCategory_Elements(), this.getTreeElement(), this.getTreeElement_Categories(), "elements", null, 0, -1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(commentEClass, Comment.class, "Comment", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getComment_Author(), ecorePackage.getEString(), "author", null, 0, 1, Comment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getComment_Date(), ecorePackage.getEString(), "date", null, 0, 1, Comment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getComment_Text(), ecorePackage.getEString(), "text", null, 0, 1, Comment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(globalRecordEClass, GlobalRecord.class, "GlobalRecord", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getGlobalRecord_Name(), ecorePackage.getEString(), "name", null, 0, 1, GlobalRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGlobalRecord_Properties(), ecorePackage.getEString(), "properties", null, 0, -1, GlobalRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(treePreferencesSetEClass, TreePreferencesSet.class, "TreePreferencesSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTreePreferencesSet_Prefs(), this.getPreference(), null, "prefs", null, 0, -1, TreePreferencesSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(preferenceEClass, Preference.class, "Preference", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPreference_Name(), ecorePackage.getEString(), "name", null, 0, 1, Preference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPreference_Value(), ecorePackage.getEString(), "value", null, 0, 1, Preference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(markovAnalysisDataEClass, MarkovAnalysisData.class, "MarkovAnalysisData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getMarkovAnalysisData_StateBindings(), this.getMarkovBinding(), null, "stateBindings", null, 0, -1, MarkovAnalysisData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMarkovAnalysisData_Modifications(), this.getTrackerModification(), null, "modifications", null, 0, -1, MarkovAnalysisData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(markovBindingEClass, MarkovBinding.class, "MarkovBinding", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMarkovBinding_Name(), ecorePackage.getEString(), "name", null, 0, 1, MarkovBinding.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMarkovBinding_Value(), ecorePackage.getEString(), "value", null, 0, 1, MarkovBinding.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(markovStateDataEClass, MarkovStateData.class, "MarkovStateData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getMarkovStateData_Rewards(), this.getStateRewards(), null, "rewards", null, 0, -1, MarkovStateData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(markovNonAbsorbingStateDataEClass, MarkovNonAbsorbingStateData.class, "MarkovNonAbsorbingStateData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMarkovNonAbsorbingStateData_TunnelMaxTempStates(), ecorePackage.getEInt(), "tunnelMaxTempStates", null, 0, 1, MarkovNonAbsorbingStateData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMarkovNonAbsorbingStateData_TempStatesCalcInitialProbs(), ecorePackage.getEBoolean(), "tempStatesCalcInitialProbs", null, 0, 1, MarkovNonAbsorbingStateData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(markovTransitionDataEClass, MarkovTransitionData.class, "MarkovTransitionData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getMarkovTransitionData_Rewards(), this.getTransitionReward(), null, "rewards", null, 0, -1, MarkovTransitionData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(markovJumpTransitionDataEClass, MarkovJumpTransitionData.class, "MarkovJumpTransitionData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMarkovJumpTransitionData_MarkovJumpState(), ecorePackage.getEString(), "markovJumpState", null, 0, 1, MarkovJumpTransitionData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(DESTransitionDataEClass, DESTransitionData.class, "DESTransitionData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getDESTransitionData_Rewards(), this.getStateRewards(), null, "rewards", null, 0, -1, DESTransitionData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(DESJumpTransitionDataEClass, DESJumpTransitionData.class, "DESJumpTransitionData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDESJumpTransitionData_DESJumpState(), ecorePackage.getEString(), "DESJumpState", null, 0, 1, DESJumpTransitionData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(stateRewardsEClass, StateRewards.class, "StateRewards", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStateRewards_Set(), ecorePackage.getEInt(), "set", null, 0, 1, StateRewards.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getStateRewards_Init(), this.getStateReward(), null, "init", null, 0, 1, StateRewards.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getStateRewards_Incr(), this.getStateReward(), null, "incr", null, 0, 1, StateRewards.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getStateRewards_Final(), this.getStateReward(), null, "final", null, 0, 1, StateRewards.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getStateRewards_Rate(), this.getStateReward(), null, "rate", null, 0, 1, StateRewards.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getStateRewards_Fixed(), this.getStateReward(), null, "fixed", null, 0, 1, StateRewards.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getStateRewards_Startup(), this.getStateReward(), null, "startup", null, 0, 1, StateRewards.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getStateRewards_Exit(), this.getStateReward(), null, "exit", null, 0, 1, StateRewards.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getStateRewards_TimeArray(), this.getArrayRow(), null, "timeArray", null, 0, -1, StateRewards.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getStateRewards_EventArray(), this.getArrayRow(), null, "eventArray", null, 0, -1, StateRewards.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(stateRewardEClass, StateReward.class, "StateReward", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStateReward_Value(), ecorePackage.getEString(), "value", null, 0, 1, StateReward.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStateReward_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, StateReward.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStateReward_Debug(), ecorePackage.getEBoolean(), "debug", null, 0, 1, StateReward.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(transitionRewardEClass, TransitionReward.class, "TransitionReward", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTransitionReward_Set(), ecorePackage.getEInt(), "set", null, 0, 1, TransitionReward.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTransitionReward_Value(), ecorePackage.getEString(), "value", null, 0, 1, TransitionReward.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTransitionReward_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, TransitionReward.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTransitionReward_Debug(), ecorePackage.getEBoolean(), "debug", null, 0, 1, TransitionReward.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(arrayRowEClass, ArrayRow.class, "ArrayRow", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getArrayRow_Index(), ecorePackage.getEString(), "index", null, 0, 1, ArrayRow.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getArrayRow_Value(), ecorePackage.getEString(), "value", null, 0, 1, ArrayRow.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(playerSettingsEClass, PlayerSettings.class, "PlayerSettings", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPlayerSettings_Mode(), this.getPlayerMode(), "mode", null, 0, 1, PlayerSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlayerSettings_EditorPassword(), ecorePackage.getEString(), "editorPassword", null, 0, 1, PlayerSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlayerSettings_EditorEnabled(), ecorePackage.getEBoolean(), "editorEnabled", null, 0, 1, PlayerSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlayerSettings_AssignableVariables(), ecorePackage.getEString(), "assignableVariables", null, 0, -1, PlayerSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlayerSettings_StoredAnalysis(), ecorePackage.getEString(), "storedAnalysis", null, 0, -1, PlayerSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(calibrationSetEClass, CalibrationSet.class, "CalibrationSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCalibrationSet_Name(), ecorePackage.getEString(), "name", null, 0, 1, CalibrationSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCalibrationSet_Inputs(), this.getCalibrationInput(), null, "inputs", null, 0, -1, CalibrationSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCalibrationSet_Targets(), this.getCalibrationTarget(), null, "targets", null, 0, -1, CalibrationSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCalibrationSet_CalibrationParameter(), this.getEStringToStringMapEntry(), null, "calibrationParameter", null, 0, -1, CalibrationSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(calibrationInputEClass, CalibrationInput.class, "CalibrationInput", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCalibrationInput_Variable(), ecorePackage.getEString(), "variable", null, 0, 1, CalibrationInput.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCalibrationInput_Enabled(), ecorePackage.getEBoolean(), "enabled", null, 0, 1, CalibrationInput.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCalibrationInput_InitialValue(), ecorePackage.getEString(), "initialValue", null, 0, 1, CalibrationInput.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCalibrationInput_InitialStep(), ecorePackage.getEString(), "initialStep", null, 0, 1, CalibrationInput.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCalibrationInput_LowerBound(), ecorePackage.getEString(), "lowerBound", null, 0, 1, CalibrationInput.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCalibrationInput_UpperBound(), ecorePackage.getEString(), "upperBound", null, 0, 1, CalibrationInput.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(calibrationTargetEClass, CalibrationTarget.class, "CalibrationTarget", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCalibrationTarget_Name(), ecorePackage.getEString(), "name", null, 0, 1, CalibrationTarget.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCalibrationTarget_Enabled(), ecorePackage.getEBoolean(), "enabled", null, 0, 1, CalibrationTarget.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCalibrationTarget_StrategyIndex(), ecorePackage.getEInt(), "strategyIndex", null, 0, 1, CalibrationTarget.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCalibrationTarget_TargetValue(), ecorePackage.getEString(), "targetValue", null, 0, 1, CalibrationTarget.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCalibrationTarget_Type(), ecorePackage.getEString(), "type", null, 0, 1, CalibrationTarget.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCalibrationTarget_Weigth(), ecorePackage.getEString(), "weigth", null, 0, 1, CalibrationTarget.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(designatedAnalysisEClass, DesignatedAnalysis.class, "DesignatedAnalysis", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDesignatedAnalysis_Id(), ecorePackage.getEString(), "id", null, 0, 1, DesignatedAnalysis.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDesignatedAnalysis_Title(), ecorePackage.getEString(), "title", null, 0, 1, DesignatedAnalysis.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDesignatedAnalysis_Description(), ecorePackage.getEString(), "description", null, 0, 1, DesignatedAnalysis.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDesignatedAnalysis_Prefs(), this.getEStringToStringMapEntry(), null, "prefs", null, 0, -1, DesignatedAnalysis.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDesignatedAnalysis_SecondaryReports(), this.getDesignatedAnalysis(), null, "secondaryReports", null, 0, -1, DesignatedAnalysis.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(budgetImpactPreferencesEClass, BudgetImpactPreferences.class, "BudgetImpactPreferences", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBudgetImpactPreferences_Microsimulation(), ecorePackage.getEBoolean(), "microsimulation", null, 0, 1, BudgetImpactPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBudgetImpactPreferences_MicrosimType(), ecorePackage.getEInt(), "microsimType", null, 0, 1, BudgetImpactPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBudgetImpactPreferences_Trials(), ecorePackage.getEInt(), "trials", null, 0, 1, BudgetImpactPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBudgetImpactPreferences_Samples(), ecorePackage.getEInt(), "samples", null, 0, 1, BudgetImpactPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getBudgetImpactPreferences_Periods(), this.getBudgetImpactPeriod(), null, "periods", null, 0, -1, BudgetImpactPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getBudgetImpactPreferences_Payoffs(), this.getBudgetImpactPayoff(), null, "payoffs", null, 0, -1, BudgetImpactPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(budgetImpactPeriodEClass, BudgetImpactPeriod.class, "BudgetImpactPeriod", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBudgetImpactPeriod_Heading(), ecorePackage.getEString(), "heading", null, 0, 1, BudgetImpactPeriod.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBudgetImpactPeriod_ExcelName(), ecorePackage.getEString(), "excelName", null, 0, 1, BudgetImpactPeriod.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBudgetImpactPeriod_FirstStage(), ecorePackage.getEInt(), "firstStage", null, 0, 1, BudgetImpactPeriod.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBudgetImpactPeriod_LastStage(), ecorePackage.getEInt(), "lastStage", null, 0, 1, BudgetImpactPeriod.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(budgetImpactPayoffEClass, BudgetImpactPayoff.class, "BudgetImpactPayoff", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBudgetImpactPayoff_Heading(), ecorePackage.getEString(), "heading", null, 0, 1, BudgetImpactPayoff.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBudgetImpactPayoff_ExcelName(), ecorePackage.getEString(), "excelName", null, 0, 1, BudgetImpactPayoff.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBudgetImpactPayoff_PayoffSet(), ecorePackage.getEInt(), "payoffSet", null, 0, 1, BudgetImpactPayoff.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(priceThresholdPreferencesEClass, PriceThresholdPreferences.class, "PriceThresholdPreferences", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPriceThresholdPreferences_AnalysisType(), ecorePackage.getEInt(), "analysisType", null, 0, 1, PriceThresholdPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPriceThresholdPreferences_Strategy1(), ecorePackage.getEString(), "strategy1", null, 0, 1, PriceThresholdPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPriceThresholdPreferences_Strategy2(), ecorePackage.getEString(), "strategy2", null, 0, 1, PriceThresholdPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPriceThresholdPreferences_ActiveVariable(), ecorePackage.getEString(), "activeVariable", null, 0, 1, PriceThresholdPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getPriceThresholdPreferences_Variables(), this.getPriceThresholdVariable(), null, "variables", null, 0, -1, PriceThresholdPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPriceThresholdPreferences_VariableSets(), ecorePackage.getEString(), "variableSets", null, 0, -1, PriceThresholdPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPriceThresholdPreferences_WTPList(), ecorePackage.getEString(), "WTPList", null, 0, -1, PriceThresholdPreferences.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(priceThresholdVariableEClass, PriceThresholdVariable.class, "PriceThresholdVariable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPriceThresholdVariable_Name(), ecorePackage.getEString(), "name", null, 0, 1, PriceThresholdVariable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPriceThresholdVariable_LowValue(), ecorePackage.getEString(), "lowValue", null, 0, 1, PriceThresholdVariable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPriceThresholdVariable_HighValue(), ecorePackage.getEString(), "highValue", null, 0, 1, PriceThresholdVariable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPriceThresholdVariable_StartValue(), ecorePackage.getEString(), "startValue", null, 0, 1, PriceThresholdVariable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(plottingDataEClass, PlottingData.class, "PlottingData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getPlottingData_Series(), this.getPlottingSeries(), null, "series", null, 0, -1, PlottingData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlottingData_XScaling(), ecorePackage.getEString(), "XScaling", null, 0, 1, PlottingData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlottingData_YScaling(), ecorePackage.getEString(), "YScaling", null, 0, 1, PlottingData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(plottingSeriesEClass, PlottingSeries.class, "PlottingSeries", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPlottingSeries_Name(), ecorePackage.getEString(), "name", null, 0, 1, PlottingSeries.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlottingSeries_NodeID(), ecorePackage.getEString(), "nodeID", null, 0, 1, PlottingSeries.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlottingSeries_Data(), ecorePackage.getEString(), "data", null, 0, 1, PlottingSeries.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlottingSeries_DataSource(), ecorePackage.getEInt(), "dataSource", null, 0, 1, PlottingSeries.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlottingSeries_StateFunction(), ecorePackage.getEInt(), "stateFunction", null, 0, 1, PlottingSeries.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlottingSeries_TimeHorizon(), ecorePackage.getEString(), "timeHorizon", null, 0, 1, PlottingSeries.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlottingSeries_Show(), ecorePackage.getEBoolean(), "show", null, 0, 1, PlottingSeries.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlottingSeries_ShowLine(), ecorePackage.getEBoolean(), "showLine", null, 0, 1, PlottingSeries.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPlottingSeries_ShowMarkers(), ecorePackage.getEBoolean(), "showMarkers", null, 0, 1, PlottingSeries.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(EStringToStringMapEntryEClass, Map.Entry.class, "EStringToStringMapEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getEStringToStringMapEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getEStringToStringMapEntry_Value(), ecorePackage.getEString(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Initialize enums and add enum literals
		initEEnum(nodeTypeEEnum, NodeType.class, "NodeType");
		addEEnumLiteral(nodeTypeEEnum, NodeType.DECISION_NODE);
		addEEnumLiteral(nodeTypeEEnum, NodeType.CHANCE_NODE);
		addEEnumLiteral(nodeTypeEEnum, NodeType.TERMINAL_NODE);
		addEEnumLiteral(nodeTypeEEnum, NodeType.LOGIC_NODE);
		addEEnumLiteral(nodeTypeEEnum, NodeType.MARKOV_NODE);
		addEEnumLiteral(nodeTypeEEnum, NodeType.LABEL_NODE);
		addEEnumLiteral(nodeTypeEEnum, NodeType.SUMMATION_NODE);
		addEEnumLiteral(nodeTypeEEnum, NodeType.NADIR_NODE);
		addEEnumLiteral(nodeTypeEEnum, NodeType.TIME_NODE);
		addEEnumLiteral(nodeTypeEEnum, NodeType.PART_SA_NODE);
		addEEnumLiteral(nodeTypeEEnum, NodeType.ANONYMOUS_NODE);

		initEEnum(nodeSubtypeEEnum, NodeSubtype.class, "NodeSubtype");
		addEEnumLiteral(nodeSubtypeEEnum, NodeSubtype.DES_NODE);
		addEEnumLiteral(nodeSubtypeEEnum, NodeSubtype.ENTRY_NODE);
		addEEnumLiteral(nodeSubtypeEEnum, NodeSubtype.STOP_NODE);

		initEEnum(distributionTypeEEnum, DistributionType.class, "DistributionType");
		addEEnumLiteral(distributionTypeEEnum, DistributionType.NORMAL);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.BETA);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.GAMMA);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.LOG_NORMAL);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.TRIANGULAR);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.UNIFORM);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.EXPONENTIAL);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.WEIBULL);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.POISSON);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.BINOMIAL);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.DIRICHLET);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.PERT);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.LOGISTIC);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.LOG_LOGISTIC);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.CHI);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.CHI_SQUARED);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.ERLANG);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.GOMPERTZ);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.GENERALIZED_GAMMA);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.HYPER_EXPONENTIAL);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.LAPLACE);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.MAXWELL);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.RAYLEIGH);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.MULTI_NORMAL);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.FRACTILE);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.TABLE);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.TABLE_PROB);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.HAZARD_TABLE);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.HAZARD_EXPRESSION);
		addEEnumLiteral(distributionTypeEEnum, DistributionType.CORRELATION);

		initEEnum(distributionSamplingRateEEnum, DistributionSamplingRate.class, "DistributionSamplingRate");
		addEEnumLiteral(distributionSamplingRateEEnum, DistributionSamplingRate.SAMPLE2ND_ORDER_PSA);
		addEEnumLiteral(distributionSamplingRateEEnum, DistributionSamplingRate.SAMPLE_MARKOV_CYCLE);
		addEEnumLiteral(distributionSamplingRateEEnum, DistributionSamplingRate.SAMPLE1ST_ORDER_TRIALS);

		initEEnum(tableMissingRowColLookupEEnum, TableMissingRowColLookup.class, "TableMissingRowColLookup");
		addEEnumLiteral(tableMissingRowColLookupEEnum, TableMissingRowColLookup.ROW_COL_EXACT);
		addEEnumLiteral(tableMissingRowColLookupEEnum, TableMissingRowColLookup.ROW_COL_INTERPOLATE);
		addEEnumLiteral(tableMissingRowColLookupEEnum, TableMissingRowColLookup.ROW_COL_TRUNCATE);
		addEEnumLiteral(tableMissingRowColLookupEEnum, TableMissingRowColLookup.ROW_NON_LINEAR_INTERPOLATE);
		addEEnumLiteral(tableMissingRowColLookupEEnum, TableMissingRowColLookup.ROW_COL_DEFAULT);

		initEEnum(flexTypeEEnum, FlexType.class, "FlexType");
		addEEnumLiteral(flexTypeEEnum, FlexType.DEFAULT);
		addEEnumLiteral(flexTypeEEnum, FlexType.NOT_ALLOW);
		addEEnumLiteral(flexTypeEEnum, FlexType.ALLOW);
		addEEnumLiteral(flexTypeEEnum, FlexType.NORMALIZE);

		initEEnum(rangeTypeEEnum, RangeType.class, "RangeType");
		addEEnumLiteral(rangeTypeEEnum, RangeType.DEFAULT);
		addEEnumLiteral(rangeTypeEEnum, RangeType.BY_PERCENTAGE);
		addEEnumLiteral(rangeTypeEEnum, RangeType.BY_VALUE);

		initEEnum(correlationTypeEEnum, CorrelationType.class, "CorrelationType");
		addEEnumLiteral(correlationTypeEEnum, CorrelationType.NEGATIVE);
		addEEnumLiteral(correlationTypeEEnum, CorrelationType.POSITIVE);

		initEEnum(playerModeEEnum, PlayerMode.class, "PlayerMode");
		addEEnumLiteral(playerModeEEnum, PlayerMode.OFF);
		addEEnumLiteral(playerModeEEnum, PlayerMode.ON);

		// Create resource
		createResource(eNS_URI);
	}

} //TreePackageImpl
