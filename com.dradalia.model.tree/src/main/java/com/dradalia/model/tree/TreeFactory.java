package com.dradalia.model.tree;

import com.dradalia.model.tree.impl.TreeFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create method for each non-abstract class of
 * the model. <!-- end-user-doc -->
 * @see com.dradalia.model.tree.TreePackage
 * @generated
 */
public interface TreeFactory extends EFactory {
	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	TreeFactory eINSTANCE = com.dradalia.model.tree.impl.TreeFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Tree Document</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Tree Document</em>'.
	 * @generated
	 */
	TreeDocument createTreeDocument();

	/**
	 * Returns a new object of class '<em>Tree Node</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Tree Node</em>'.
	 * @generated
	 */
	TreeNode createTreeNode();

	/**
	 * Returns a new object of class '<em>Probability</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Probability</em>'.
	 * @generated
	 */
	Probability createProbability();

	/**
	 * Returns a new object of class '<em>Payoff</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Payoff</em>'.
	 * @generated
	 */
	Payoff createPayoff();

	/**
	 * Returns a new object of class '<em>Termination Condition</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Termination Condition</em>'.
	 * @generated
	 */
	TerminationCondition createTerminationCondition();

	/**
	 * Returns a new object of class '<em>Variable Definition</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Variable Definition</em>'.
	 * @generated
	 */
	VariableDefinition createVariableDefinition();

	/**
	 * Returns a new object of class '<em>Variable Set</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Variable Set</em>'.
	 * @generated
	 */
	VariableSet createVariableSet();

	/**
	 * Returns a new object of class '<em>Tracker Modification</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Tracker Modification</em>'.
	 * @generated
	 */
	TrackerModification createTrackerModification();

	/**
	 * Returns a new object of class '<em>Variable</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Variable</em>'.
	 * @generated
	 */
	Variable createVariable();

	/**
	 * Returns a new object of class '<em>Correlation</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Correlation</em>'.
	 * @generated
	 */
	Correlation createCorrelation();

	/**
	 * Returns a new object of class '<em>Value Range</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Value Range</em>'.
	 * @generated
	 */
	ValueRange createValueRange();

	/**
	 * Returns a new object of class '<em>Table</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Table</em>'.
	 * @generated
	 */
	Table createTable();

	/**
	 * Returns a new object of class '<em>Table Row</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Table Row</em>'.
	 * @generated
	 */
	TableRow createTableRow();

	/**
	 * Returns a new object of class '<em>Tracker</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Tracker</em>'.
	 * @generated
	 */
	Tracker createTracker();

	/**
	 * Returns a new object of class '<em>Distribution Sampler</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Distribution Sampler</em>'.
	 * @generated
	 */
	DistributionSampler createDistributionSampler();

	/**
	 * Returns a new object of class '<em>Dist Samp Parameter</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Dist Samp Parameter</em>'.
	 * @generated
	 */
	DistSampParameter createDistSampParameter();

	/**
	 * Returns a new object of class '<em>Dist Alternative Parameters</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Dist Alternative Parameters</em>'.
	 * @generated
	 */
	DistAlternativeParameters createDistAlternativeParameters();

	/**
	 * Returns a new object of class '<em>Function</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Function</em>'.
	 * @generated
	 */
	Function createFunction();

	/**
	 * Returns a new object of class '<em>Blending</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Blending</em>'.
	 * @generated
	 */
	Blending createBlending();

	/**
	 * Returns a new object of class '<em>Category</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Category</em>'.
	 * @generated
	 */
	Category createCategory();

	/**
	 * Returns a new object of class '<em>Comment</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Comment</em>'.
	 * @generated
	 */
	Comment createComment();

	/**
	 * Returns a new object of class '<em>Global Record</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Global Record</em>'.
	 * @generated
	 */
	GlobalRecord createGlobalRecord();

	/**
	 * Returns a new object of class '<em>Tree Preferences Set</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Tree Preferences Set</em>'.
	 * @generated
	 */
	TreePreferencesSet createTreePreferencesSet();

	/**
	 * Returns a new object of class '<em>Preference</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Preference</em>'.
	 * @generated
	 */
	Preference createPreference();

	/**
	 * Returns a new object of class '<em>Markov Analysis Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Markov Analysis Data</em>'.
	 * @generated
	 */
	MarkovAnalysisData createMarkovAnalysisData();

	/**
	 * Returns a new object of class '<em>Markov Binding</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Markov Binding</em>'.
	 * @generated
	 */
	MarkovBinding createMarkovBinding();

	/**
	 * Returns a new object of class '<em>Markov State Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Markov State Data</em>'.
	 * @generated
	 */
	MarkovStateData createMarkovStateData();

	/**
	 * Returns a new object of class '<em>Markov Non Absorbing State Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Markov Non Absorbing State Data</em>'.
	 * @generated
	 */
	MarkovNonAbsorbingStateData createMarkovNonAbsorbingStateData();

	/**
	 * Returns a new object of class '<em>Markov Transition Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Markov Transition Data</em>'.
	 * @generated
	 */
	MarkovTransitionData createMarkovTransitionData();

	/**
	 * Returns a new object of class '<em>Markov Jump Transition Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Markov Jump Transition Data</em>'.
	 * @generated
	 */
	MarkovJumpTransitionData createMarkovJumpTransitionData();

	/**
	 * Returns a new object of class '<em>DESTransition Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>DESTransition Data</em>'.
	 * @generated
	 */
	DESTransitionData createDESTransitionData();

	/**
	 * Returns a new object of class '<em>DESJump Transition Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>DESJump Transition Data</em>'.
	 * @generated
	 */
	DESJumpTransitionData createDESJumpTransitionData();

	/**
	 * Returns a new object of class '<em>State Rewards</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>State Rewards</em>'.
	 * @generated
	 */
	StateRewards createStateRewards();

	/**
	 * Returns a new object of class '<em>State Reward</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>State Reward</em>'.
	 * @generated
	 */
	StateReward createStateReward();

	/**
	 * Returns a new object of class '<em>Transition Reward</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Transition Reward</em>'.
	 * @generated
	 */
	TransitionReward createTransitionReward();

	/**
	 * Returns a new object of class '<em>Array Row</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Array Row</em>'.
	 * @generated
	 */
	ArrayRow createArrayRow();

	/**
	 * Returns a new object of class '<em>Player Settings</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Player Settings</em>'.
	 * @generated
	 */
	PlayerSettings createPlayerSettings();

	/**
	 * Returns a new object of class '<em>Calibration Set</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Calibration Set</em>'.
	 * @generated
	 */
	CalibrationSet createCalibrationSet();

	/**
	 * Returns a new object of class '<em>Calibration Input</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Calibration Input</em>'.
	 * @generated
	 */
	CalibrationInput createCalibrationInput();

	/**
	 * Returns a new object of class '<em>Calibration Target</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Calibration Target</em>'.
	 * @generated
	 */
	CalibrationTarget createCalibrationTarget();

	/**
	 * Returns a new object of class '<em>Designated Analysis</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Designated Analysis</em>'.
	 * @generated
	 */
	DesignatedAnalysis createDesignatedAnalysis();

	/**
	 * Returns a new object of class '<em>Budget Impact Preferences</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Budget Impact Preferences</em>'.
	 * @generated
	 */
	BudgetImpactPreferences createBudgetImpactPreferences();

	/**
	 * Returns a new object of class '<em>Budget Impact Period</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Budget Impact Period</em>'.
	 * @generated
	 */
	BudgetImpactPeriod createBudgetImpactPeriod();

	/**
	 * Returns a new object of class '<em>Budget Impact Payoff</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Budget Impact Payoff</em>'.
	 * @generated
	 */
	BudgetImpactPayoff createBudgetImpactPayoff();

	/**
	 * Returns a new object of class '<em>Price Threshold Preferences</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Price Threshold Preferences</em>'.
	 * @generated
	 */
	PriceThresholdPreferences createPriceThresholdPreferences();

	/**
	 * Returns a new object of class '<em>Price Threshold Variable</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Price Threshold Variable</em>'.
	 * @generated
	 */
	PriceThresholdVariable createPriceThresholdVariable();

	/**
	 * Returns a new object of class '<em>Plotting Data</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Plotting Data</em>'.
	 * @generated
	 */
	PlottingData createPlottingData();

	/**
	 * Returns a new object of class '<em>Plotting Series</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return a new object of class '<em>Plotting Series</em>'.
	 * @generated
	 */
	PlottingSeries createPlottingSeries();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	TreePackage getTreePackage();

} //TreeFactory
