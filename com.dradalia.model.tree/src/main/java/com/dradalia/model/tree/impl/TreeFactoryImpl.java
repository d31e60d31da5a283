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
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.VariableSet;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b>. <!-- end-user-doc -->
 * @generated
 */
public class TreeFactoryImpl extends EFactoryImpl implements TreeFactory {
	/**
	 * Creates the default factory implementation. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public static TreeFactory init() {
		try {
			TreeFactory theTreeFactory = (TreeFactory)EPackage.Registry.INSTANCE.getEFactory(TreePackage.eNS_URI);
			if (theTreeFactory != null) {
				return theTreeFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new TreeFactoryImpl();
	}

	/**
	 * Creates an instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TreeFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case TreePackage.TREE_DOCUMENT: return createTreeDocument();
			case TreePackage.TREE_NODE: return createTreeNode();
			case TreePackage.PROBABILITY: return createProbability();
			case TreePackage.PAYOFF: return createPayoff();
			case TreePackage.TERMINATION_CONDITION: return createTerminationCondition();
			case TreePackage.VARIABLE_DEFINITION: return createVariableDefinition();
			case TreePackage.VARIABLE_SET: return createVariableSet();
			case TreePackage.TRACKER_MODIFICATION: return createTrackerModification();
			case TreePackage.VARIABLE: return createVariable();
			case TreePackage.CORRELATION: return createCorrelation();
			case TreePackage.VALUE_RANGE: return createValueRange();
			case TreePackage.TABLE: return createTable();
			case TreePackage.TABLE_ROW: return createTableRow();
			case TreePackage.TRACKER: return createTracker();
			case TreePackage.DISTRIBUTION_SAMPLER: return createDistributionSampler();
			case TreePackage.DIST_SAMP_PARAMETER: return createDistSampParameter();
			case TreePackage.DIST_ALTERNATIVE_PARAMETERS: return createDistAlternativeParameters();
			case TreePackage.FUNCTION: return createFunction();
			case TreePackage.BLENDING: return createBlending();
			case TreePackage.CATEGORY: return createCategory();
			case TreePackage.COMMENT: return createComment();
			case TreePackage.GLOBAL_RECORD: return createGlobalRecord();
			case TreePackage.TREE_PREFERENCES_SET: return createTreePreferencesSet();
			case TreePackage.PREFERENCE: return createPreference();
			case TreePackage.MARKOV_ANALYSIS_DATA: return createMarkovAnalysisData();
			case TreePackage.MARKOV_BINDING: return createMarkovBinding();
			case TreePackage.MARKOV_STATE_DATA: return createMarkovStateData();
			case TreePackage.MARKOV_NON_ABSORBING_STATE_DATA: return createMarkovNonAbsorbingStateData();
			case TreePackage.MARKOV_TRANSITION_DATA: return createMarkovTransitionData();
			case TreePackage.MARKOV_JUMP_TRANSITION_DATA: return createMarkovJumpTransitionData();
			case TreePackage.DES_TRANSITION_DATA: return createDESTransitionData();
			case TreePackage.DES_JUMP_TRANSITION_DATA: return createDESJumpTransitionData();
			case TreePackage.STATE_REWARDS: return createStateRewards();
			case TreePackage.STATE_REWARD: return createStateReward();
			case TreePackage.TRANSITION_REWARD: return createTransitionReward();
			case TreePackage.ARRAY_ROW: return createArrayRow();
			case TreePackage.PLAYER_SETTINGS: return createPlayerSettings();
			case TreePackage.CALIBRATION_SET: return createCalibrationSet();
			case TreePackage.CALIBRATION_INPUT: return createCalibrationInput();
			case TreePackage.CALIBRATION_TARGET: return createCalibrationTarget();
			case TreePackage.DESIGNATED_ANALYSIS: return createDesignatedAnalysis();
			case TreePackage.BUDGET_IMPACT_PREFERENCES: return createBudgetImpactPreferences();
			case TreePackage.BUDGET_IMPACT_PERIOD: return createBudgetImpactPeriod();
			case TreePackage.BUDGET_IMPACT_PAYOFF: return createBudgetImpactPayoff();
			case TreePackage.PRICE_THRESHOLD_PREFERENCES: return createPriceThresholdPreferences();
			case TreePackage.PRICE_THRESHOLD_VARIABLE: return createPriceThresholdVariable();
			case TreePackage.PLOTTING_DATA: return createPlottingData();
			case TreePackage.PLOTTING_SERIES: return createPlottingSeries();
			case TreePackage.ESTRING_TO_STRING_MAP_ENTRY: return (EObject)createEStringToStringMapEntry();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case TreePackage.NODE_TYPE:
				return createNodeTypeFromString(eDataType, initialValue);
			case TreePackage.NODE_SUBTYPE:
				return createNodeSubtypeFromString(eDataType, initialValue);
			case TreePackage.DISTRIBUTION_TYPE:
				return createDistributionTypeFromString(eDataType, initialValue);
			case TreePackage.DISTRIBUTION_SAMPLING_RATE:
				return createDistributionSamplingRateFromString(eDataType, initialValue);
			case TreePackage.TABLE_MISSING_ROW_COL_LOOKUP:
				return createTableMissingRowColLookupFromString(eDataType, initialValue);
			case TreePackage.FLEX_TYPE:
				return createFlexTypeFromString(eDataType, initialValue);
			case TreePackage.RANGE_TYPE:
				return createRangeTypeFromString(eDataType, initialValue);
			case TreePackage.CORRELATION_TYPE:
				return createCorrelationTypeFromString(eDataType, initialValue);
			case TreePackage.PLAYER_MODE:
				return createPlayerModeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case TreePackage.NODE_TYPE:
				return convertNodeTypeToString(eDataType, instanceValue);
			case TreePackage.NODE_SUBTYPE:
				return convertNodeSubtypeToString(eDataType, instanceValue);
			case TreePackage.DISTRIBUTION_TYPE:
				return convertDistributionTypeToString(eDataType, instanceValue);
			case TreePackage.DISTRIBUTION_SAMPLING_RATE:
				return convertDistributionSamplingRateToString(eDataType, instanceValue);
			case TreePackage.TABLE_MISSING_ROW_COL_LOOKUP:
				return convertTableMissingRowColLookupToString(eDataType, instanceValue);
			case TreePackage.FLEX_TYPE:
				return convertFlexTypeToString(eDataType, instanceValue);
			case TreePackage.RANGE_TYPE:
				return convertRangeTypeToString(eDataType, instanceValue);
			case TreePackage.CORRELATION_TYPE:
				return convertCorrelationTypeToString(eDataType, instanceValue);
			case TreePackage.PLAYER_MODE:
				return convertPlayerModeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TreeDocument createTreeDocument() {
		TreeDocumentImpl treeDocument = new TreeDocumentImpl();
		return treeDocument;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TreeNode createTreeNode() {
		TreeNodeImpl treeNode = new TreeNodeImpl();
		return treeNode;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Probability createProbability() {
		ProbabilityImpl probability = new ProbabilityImpl();
		return probability;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Payoff createPayoff() {
		PayoffImpl payoff = new PayoffImpl();
		return payoff;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TerminationCondition createTerminationCondition() {
		TerminationConditionImpl terminationCondition = new TerminationConditionImpl();
		return terminationCondition;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public VariableDefinition createVariableDefinition() {
		VariableDefinitionImpl variableDefinition = new VariableDefinitionImpl();
		return variableDefinition;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public VariableSet createVariableSet() {
		VariableSetImpl variableSet = new VariableSetImpl();
		return variableSet;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TrackerModification createTrackerModification() {
		TrackerModificationImpl trackerModification = new TrackerModificationImpl();
		return trackerModification;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Variable createVariable() {
		VariableImpl variable = new VariableImpl();
		return variable;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Correlation createCorrelation() {
		CorrelationImpl correlation = new CorrelationImpl();
		return correlation;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public ValueRange createValueRange() {
		ValueRangeImpl valueRange = new ValueRangeImpl();
		return valueRange;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Table createTable() {
		TableImpl table = new TableImpl();
		return table;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TableRow createTableRow() {
		TableRowImpl tableRow = new TableRowImpl();
		return tableRow;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Tracker createTracker() {
		TrackerImpl tracker = new TrackerImpl();
		return tracker;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DistributionSampler createDistributionSampler() {
		DistributionSamplerImpl distributionSampler = new DistributionSamplerImpl();
		return distributionSampler;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DistSampParameter createDistSampParameter() {
		DistSampParameterImpl distSampParameter = new DistSampParameterImpl();
		return distSampParameter;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DistAlternativeParameters createDistAlternativeParameters() {
		DistAlternativeParametersImpl distAlternativeParameters = new DistAlternativeParametersImpl();
		return distAlternativeParameters;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Function createFunction() {
		FunctionImpl function = new FunctionImpl();
		return function;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Blending createBlending() {
		BlendingImpl blending = new BlendingImpl();
		return blending;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Category createCategory() {
		CategoryImpl category = new CategoryImpl();
		return category;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Comment createComment() {
		CommentImpl comment = new CommentImpl();
		return comment;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public GlobalRecord createGlobalRecord() {
		GlobalRecordImpl globalRecord = new GlobalRecordImpl();
		return globalRecord;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TreePreferencesSet createTreePreferencesSet() {
		TreePreferencesSetImpl treePreferencesSet = new TreePreferencesSetImpl();
		return treePreferencesSet;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Preference createPreference() {
		PreferenceImpl preference = new PreferenceImpl();
		return preference;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public MarkovAnalysisData createMarkovAnalysisData() {
		MarkovAnalysisDataImpl markovAnalysisData = new MarkovAnalysisDataImpl();
		return markovAnalysisData;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public MarkovBinding createMarkovBinding() {
		MarkovBindingImpl markovBinding = new MarkovBindingImpl();
		return markovBinding;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public MarkovStateData createMarkovStateData() {
		MarkovStateDataImpl markovStateData = new MarkovStateDataImpl();
		return markovStateData;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public MarkovNonAbsorbingStateData createMarkovNonAbsorbingStateData() {
		MarkovNonAbsorbingStateDataImpl markovNonAbsorbingStateData = new MarkovNonAbsorbingStateDataImpl();
		return markovNonAbsorbingStateData;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public MarkovTransitionData createMarkovTransitionData() {
		MarkovTransitionDataImpl markovTransitionData = new MarkovTransitionDataImpl();
		return markovTransitionData;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public MarkovJumpTransitionData createMarkovJumpTransitionData() {
		MarkovJumpTransitionDataImpl markovJumpTransitionData = new MarkovJumpTransitionDataImpl();
		return markovJumpTransitionData;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DESTransitionData createDESTransitionData() {
		DESTransitionDataImpl DESTransitionData = new DESTransitionDataImpl();
		return DESTransitionData;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DESJumpTransitionData createDESJumpTransitionData() {
		DESJumpTransitionDataImpl DESJumpTransitionData = new DESJumpTransitionDataImpl();
		return DESJumpTransitionData;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public StateRewards createStateRewards() {
		StateRewardsImpl stateRewards = new StateRewardsImpl();
		return stateRewards;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public StateReward createStateReward() {
		StateRewardImpl stateReward = new StateRewardImpl();
		return stateReward;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TransitionReward createTransitionReward() {
		TransitionRewardImpl transitionReward = new TransitionRewardImpl();
		return transitionReward;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public ArrayRow createArrayRow() {
		ArrayRowImpl arrayRow = new ArrayRowImpl();
		return arrayRow;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PlayerSettings createPlayerSettings() {
		PlayerSettingsImpl playerSettings = new PlayerSettingsImpl();
		return playerSettings;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public CalibrationSet createCalibrationSet() {
		CalibrationSetImpl calibrationSet = new CalibrationSetImpl();
		return calibrationSet;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public CalibrationInput createCalibrationInput() {
		CalibrationInputImpl calibrationInput = new CalibrationInputImpl();
		return calibrationInput;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public CalibrationTarget createCalibrationTarget() {
		CalibrationTargetImpl calibrationTarget = new CalibrationTargetImpl();
		return calibrationTarget;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DesignatedAnalysis createDesignatedAnalysis() {
		DesignatedAnalysisImpl designatedAnalysis = new DesignatedAnalysisImpl();
		return designatedAnalysis;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public BudgetImpactPreferences createBudgetImpactPreferences() {
		BudgetImpactPreferencesImpl budgetImpactPreferences = new BudgetImpactPreferencesImpl();
		return budgetImpactPreferences;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public BudgetImpactPeriod createBudgetImpactPeriod() {
		BudgetImpactPeriodImpl budgetImpactPeriod = new BudgetImpactPeriodImpl();
		return budgetImpactPeriod;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public BudgetImpactPayoff createBudgetImpactPayoff() {
		BudgetImpactPayoffImpl budgetImpactPayoff = new BudgetImpactPayoffImpl();
		return budgetImpactPayoff;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PriceThresholdPreferences createPriceThresholdPreferences() {
		PriceThresholdPreferencesImpl priceThresholdPreferences = new PriceThresholdPreferencesImpl();
		return priceThresholdPreferences;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PriceThresholdVariable createPriceThresholdVariable() {
		PriceThresholdVariableImpl priceThresholdVariable = new PriceThresholdVariableImpl();
		return priceThresholdVariable;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PlottingData createPlottingData() {
		PlottingDataImpl plottingData = new PlottingDataImpl();
		return plottingData;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PlottingSeries createPlottingSeries() {
		PlottingSeriesImpl plottingSeries = new PlottingSeriesImpl();
		return plottingSeries;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Map.Entry<String, String> createEStringToStringMapEntry() {
		EStringToStringMapEntryImpl eStringToStringMapEntry = new EStringToStringMapEntryImpl();
		return eStringToStringMapEntry;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NodeType createNodeTypeFromString(EDataType eDataType, String initialValue) {
		NodeType result = NodeType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String convertNodeTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NodeSubtype createNodeSubtypeFromString(EDataType eDataType, String initialValue) {
		if (initialValue == null) {
			return null;
		}
		NodeSubtype result = NodeSubtype.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String convertNodeSubtypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DistributionType createDistributionTypeFromString(EDataType eDataType, String initialValue) {
		DistributionType result = DistributionType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String convertDistributionTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DistributionSamplingRate createDistributionSamplingRateFromString(EDataType eDataType, String initialValue) {
		DistributionSamplingRate result = DistributionSamplingRate.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String convertDistributionSamplingRateToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TableMissingRowColLookup createTableMissingRowColLookupFromString(EDataType eDataType, String initialValue) {
		TableMissingRowColLookup result = TableMissingRowColLookup.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String convertTableMissingRowColLookupToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public FlexType createFlexTypeFromString(EDataType eDataType, String initialValue) {
		FlexType result = FlexType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String convertFlexTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public RangeType createRangeTypeFromString(EDataType eDataType, String initialValue) {
		RangeType result = RangeType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String convertRangeTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public CorrelationType createCorrelationTypeFromString(EDataType eDataType, String initialValue) {
		CorrelationType result = CorrelationType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String convertCorrelationTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PlayerMode createPlayerModeFromString(EDataType eDataType, String initialValue) {
		PlayerMode result = PlayerMode.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String convertPlayerModeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TreePackage getTreePackage() {
		return (TreePackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static TreePackage getPackage() {
		return TreePackage.eINSTANCE;
	}

} //TreeFactoryImpl
