/*
 * Holds the report plug-in's translatable texts as static String fields that Eclipse NLS fills
 * from a properties bundle. The static initializer passes BUNDLE_NAME and this class to
 * NLS.initializeMessages, which pairs each bundle key with the field of the same name and assigns
 * its text. Callers only read the fields. The first read triggers class initialization, so the
 * texts are in place before any outside code sees them, and nothing in the class changes them
 * afterwards.
 */
package com.dradalia.treeagepro.ui.reports.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages.
 */
public final class Messages extends NLS {

	/**
	 * Renaming a field means renaming its key in every locale's properties file as well. If a key
	 * has no field, NLS reports it as unused. If a field has no key, NLS fills it with an "NLS
	 * missing message" placeholder, so it is not left null.
	 */
	public static String dlg_AbstractReportAction_error;

	/**
	 * NLS fills only fields that are public and static and not final. A field given a different
	 * set of modifiers is left out of the loading, so the modifiers on every field here must stay
	 * as they are.
	 */
	public static String dlg_AnalysisComment;

	/**
	 * Order, grouping and blank lines carry no meaning to NLS, which finds each field by its name
	 * alone. Groups can be moved, merged or sorted without touching the properties files.
	 */
	public static String dlg_OutputReportsPage_title;
	public static String dlg_OutputReportsPage_HidePSAReports;

	/**
	 * A locale file that lacks one of these keys does not blank the field. NLS fills each field
	 * from the most specific bundle file that has its key, so that locale falls back to the base
	 * file's text for just that entry.
	 */
	public static String dlg_StoredAnalysisPage_AddAbstract;
	public static String dlg_StoredAnalysisPage_Comment;
	public static String dlg_StoredAnalysisPage_Content;
	public static String dlg_StoredAnalysisPage_Duplicate;
	public static String dlg_StoredAnalysisPage_NewSequence;
	public static String dlg_StoredAnalysisPage_PageName;
	public static String dlg_StoredAnalysisPage_Remove;
	public static String dlg_StoredAnalysisPage_Rename;
	/**
	 * This group has no dlg_ prefix, and its keys in the properties file have none either. Adding
	 * the prefix to match the neighbouring fields would break the match with those keys.
	 */
	public static String StoredAnalysisPage_AnalysisAbstract;
	public static String StoredAnalysisPage_Copy;
	public static String StoredAnalysisPage_Name;
	public static String StoredAnalysisPage_NewAnalysisAbstract;
	public static String StoredAnalysisPage_NewSequence;
	public static String StoredAnalysisPage_Of;
	public static String StoredAnalysisPage_Rename;
	public static String StoredAnalysisPage_Sequence;
	public static String StoredAnalysisPage_TheNameAlreadyExists;
	public static String StoredAnalysisPage_TheNameIsEmpty;
	public static String dlg_StoredAnalysisPage_Run;
	public static String dlg_StoredAnalysisPage_RunningAnalysis;
	public static String dlg_StoredAnalysisPage_RunSequence;
	public static String dlg_StoredAnalysisPage_SelectedAnalysis;
	public static String dlg_StoredAnalysisPage_SelectedItem;
	public static String dlg_StoredAnalysisPage_SelectedSequence;
	public static String dlg_StoredAnalysisPage_SetRootVariable;
	public static String dlg_StoredAnalysisPage_SetVariable;
	public static String dlg_StoredAnalysisPage_SetVariableTitle;
	public static String dlg_StoredAnalysisPage_WaitUntilRunningAnalysis;
	/**
	 * Unlike its neighbours, this name has no underscore after StoredAnalysisPage, so its key has
	 * to be written the same way. Underscores are ordinary characters of the name.
	 */
	public static String dlg_StoredAnalysisPageEditParameters;

	public static String dlg_Sensitivity1WayExcelChartConfig_SensitivityAnalysisOn;

	public static String dlg_SensitivityAnalysisSetupEditor_Correlations;
	public static String dlg_SensitivityAnalysisSetupEditor_Definitions;
	public static String dlg_SensitivityAnalysisSetupEditor_HighValue;
	public static String dlg_SensitivityAnalysisSetupEditor_HighValueMustGreaterLow;
	public static String dlg_SensitivityAnalysisSetupEditor_Intervals;
	public static String dlg_SensitivityAnalysisSetupEditor_IsAlreadyIncluded;
	public static String dlg_SensitivityAnalysisSetupEditor_LowValue;
	public static String dlg_SensitivityAnalysisSetupEditor_NoDefinitionsFoundFor;
	public static String dlg_SensitivityAnalysisSetupEditor_SensitivityRanges;
	public static String dlg_SensitivityAnalysisSetupEditor_UnableUpdateVariableRanges;
	public static String dlg_SensitivityAnalysisSetupEditor_Variable;
	/**
	 * Type appears again in the correlations group below. Each field still needs its own key and
	 * its own translation, because a field is looked up by its full name and two fields never
	 * share a line.
	 */
	public static String dlg_SensitivityAnalysisSetupEditor_Type;
	public static String dlg_SensitivityAnalysisSetupEditor_VariableUndefined;

	public static String dlg_SensitivityCorrelationsListDialog_AddSelectedCorrelations;
	public static String dlg_SensitivityCorrelationsListDialog_AvailableCorrelation;
	/**
	 * The key carries this exact spelling. Changing the spelling on only the field or only the key
	 * leaves this field unmatched.
	 */
	public static String dlg_SensitivityCorrelationsListDialog_Correlatios;
	public static String dlg_SensitivityCorrelationsListDialog_DeterministicVariableCorrelations;
	public static String dlg_SensitivityCorrelationsListDialog_HasNoCorrelationsDefined;
	public static String dlg_SensitivityCorrelationsListDialog_RemoveAllCorrelations;
	public static String dlg_SensitivityCorrelationsListDialog_RemoveSelectedCorrelations;
	public static String dlg_SensitivityCorrelationsListDialog_SelectedCorrelation;
	public static String dlg_SensitivityCorrelationsListDialog_Type;

	public static String dlg_SensitivityDefinitionsListDialog_Definition;
	public static String dlg_SensitivityDefinitionsListDialog_Node;
	public static String dlg_SensitivityDefinitionsListDialog_VariablesDefinitions;

	/**
	 * A text may hold {0}-style slots. NLS.initializeMessages stores it unformatted, and passing
	 * the field with its arguments to NLS.bind is what fills the slots where the text is used.
	 */
	public static String dlg_SequenceEditor_completionAbstractInfo;
	public static String dlg_SequenceEditor_runMethodDescription;

	/**
	 * The cmd_, dlg_ and bare prefixes are only part of the key text. NLS gives them no meaning,
	 * and any name works as long as the field and the key agree character for character.
	 */
	public static String cmd_AbstractReportAction_calculationError;
	
	/**
	 * The hide and show texts are separate keys, each filled on its own, so a locale may translate
	 * one and fall back to the base text for the other.
	 */
	public static String cmd_CostEffectChartReport_hideExtDom;
	public static String cmd_CostEffectChartReport_showExtDom;
	
	public static String cmd_MCCEACChartReport_combined;

	public static String cmd_MCCEScatterChartReport_TextReport;
	
	public static String cmd_MCCostEffectChartReport_hideExtDom;

	public static String cmd_MCCostEffectChartReport_showExtDom;
	
	public static String cmd_MCDistributionChartReport_StatsReport;
	public static String cmd_MCDistributionChartReport_TextReport;

	public static String cmd_MCICEScatterChartReport_ICE_Report;

	public static String cmd_MCICEScatterChartReport_TextReport;
	
	public static String cmd_MonteCarloCEReportActionInfo_AcceptabilityCurve;

	public static String cmd_MonteCarloCEReportActionInfo_CEGraph;

	public static String cmd_MonteCarloCEReportActionInfo_CEScatterPlot;

	public static String cmd_MonteCarloCEReportActionInfo_EVPISummaryReport;

	public static String cmd_MonteCarloCEReportActionInfo_IdentifyingVariables;

	public static String cmd_MonteCarloCEReportActionInfo_ReportOptions;
	public static String cmd_MonteCarloCEReportActionInfo_NMBvsWTP;
	public static String cmd_MonteCarloCEReportActionInfo_EVPIvsWTP;
	public static String cmd_MonteCarloCEReportActionInfo_INMBvsWTP;
	
	public static String cmd_MonteCarloVOISamplingTrialsAction_text;

	public static String cmd_MonteCarloVOISamplingAction_text;

	public static String cmd_MonteCarloSamplingTrialsAction_text;

	public static String cmd_MonteCarloSamplingAction_text;

	public static String cmd_MonteCarloTrialsAction_text;

	public static String dlg_MarkovQuickParametersDialog_CollapseTunnelTemporaryStates;
	public static String dlg_MarkovQuickParametersDialog_MarkovQuickReportOptions;

	public static String dlg_MarkovSurvivalReport_ToggleFilter;

	public static String dlg_MCCEScatterChartReport_Reports;

	/**
	 * Like dlg_SensitivityCorrelationsListDialog_Correlatios, this name is the key exactly as
	 * written, so a text search for the key must use this form.
	 */
	public static String dlg_MCDistributionChartReport_StategyKey;

	public static String dlg_MonteCarloAcceptabilityCurveParametersDialog_High;

	public static String dlg_MonteCarloAcceptabilityCurveParametersDialog_Low;

	public static String dlg_MonteCarloAcceptabilityCurveParametersDialog_MonteCarloCEAcceptabilityCurve;
	
	public static String dlg_MonteCarloWTPParametersDialog_Intervals;
	public static String dlg_MonteCarloWTPParametersDialog_IntervalsWrong;

	public static String dlg_MonteCarloAcceptabilityCurveParametersDialog_WillingnessToPayNumber;
	
	public static String dlg_NMBvsWTPParameters_Title;

	public static String dlg_MonteCarloAllStatsFlatTextReport_DistributionsKey;

	public static String dlg_MonteCarloAllStatsFlatTextReport_StrategyKey;

	public static String dlg_MonteCarloBaseSetupDialog_DocumentNoDistributions;

	public static String dlg_MonteCarloBaseSetupDialog_titleDistributions;

	/**
	 * NLS assigns the value as it is read from the properties file. Apart from the properties
	 * format's own backslash escapes, there is no escaping or markup handling, so whatever the
	 * value holds reaches the field unchanged.
	 */
	public static String dlg_MonteCarloCETextReport_ValuesHtml;

	public static String dlg_MonteCarloDistSamplersTextReport_Sample;

	public static String dlg_MonteCarloDistSamplersTextReport_SetOfTrials;

	public static String dlg_MonteCarloDistSamplersTextReport_Trial;

	public static String dlg_MonteCarloDistSamplersTextReport_VOISample;

	public static String dlg_MonteCarloICEReportParametersDialog_CostIndifferenceThreshold;
	
	public static String dlg_MonteCarloICEReportParametersDialog_CostThresholdShouldBeNonNegative;
	
	public static String dlg_MonteCarloICEReportParametersDialog_NMBIndifferenceThreshold;
	
	public static String dlg_MonteCarloICEReportParametersDialog_NMBThresholdShouldBeNonNegative;

	public static String dlg_MonteCarloICEReportParametersDialog_EffectThresholdShouldBeNonNegative;

	public static String dlg_MonteCarloICEReportParametersDialog_EffIndifferenceThreshold;

	public static String dlg_MonteCarloICEReportParametersDialog_MonteCarloICEReport;

	public static String dlg_MonteCarloIterationsParametersDialog_End;

	public static String dlg_MonteCarloIterationsParametersDialog_IterationRange;

	public static String dlg_MonteCarloIterationsParametersDialog_MonteCarloIterations;

	public static String dlg_MonteCarloIterationsParametersDialog_Start;

	/**
	 * ShoulBePositive here and ShouldBeValid on the next field are spelled differently. Each pairs
	 * only with a key spelled as its own name is.
	 */
	public static String dlg_MonteCarloIterationsParametersDialog_StartIterationShoulBePositive;

	public static String dlg_MonteCarloIterationsParametersDialog_StartIterationShouldBeValid;

	public static String dlg_MonteCarloNetBenefitParametersDialog_CalculationType;

	public static String dlg_MonteCarloNetBenefitParametersDialog_End;

	public static String dlg_MonteCarloNetBenefitParametersDialog_IterationRange;

	public static String dlg_MonteCarloNetBenefitParametersDialog_MonteCarloCENetBenefitParameters;

	public static String dlg_MonteCarloNetBenefitParametersDialog_NetHelthBenefits;

	public static String dlg_MonteCarloNetBenefitParametersDialog_NetMonetaryBenefits;

	public static String dlg_MonteCarloNetBenefitParametersDialog_Start;

	public static String dlg_MonteCarloNetBenefitParametersDialog_StartIterationShouldBePositive;

	public static String dlg_MonteCarloNetBenefitParametersDialog_StartIterationShouldBeValid;

	public static String dlg_MonteCarloNetBenefitParametersDialog_WTP;

	public static String dlg_MonteCarloNetBenefitParametersDialog_WTPShouldBeNonNegative;

	public static String dlg_MonteCarloReportActionInfo_DecimalFormat;

	public static String dlg_MonteCarloReportActionInfo_EVPISummaryReport;

	public static String dlg_MonteCarloReportActionInfo_ReportOptions;

	public static String dlg_MonteCarloReportActionInfo_Sample;

	public static String dlg_MonteCarloReportActionInfo_SetOfTrials;

	public static String dlg_MonteCarloReportActionInfo_Trial;

	public static String dlg_MonteCarloReportActionInfo_ValuesDistsTrackers;
	
	public static String dlg_MonteCarloReportActionInfo_Dists;
	public static String dlg_MonteCarloReportActionInfo_Trackers;
	public static String dlg_MonteCarloReportActionInfo_ExtraPayoffs;

	
	public static String dlg_MonteCarloReportActionInfo_VOISample;

	/**
	 * MoreOptions_Seed and MoreOptions_Dist contain a second underscore. NLS does not split names,
	 * so the whole string, underscores included, is the key.
	 */
	public static String dlg_MonteCarloSimulationSetupDialog_MoreOptions_Seed;
	public static String dlg_MonteCarloSimulationSetupDialog_MoreOptions_Dist;

	public static String dlg_MonteCarloSamplingSetupDialog_Distributions;

	public static String dlg_MonteCarloSamplingSetupDialog_DistributionsInnerOuterLoops;

	public static String dlg_MonteCarloSamplingSetupDialog_ForPartialEVPI;

	public static String dlg_MonteCarloSamplingSetupDialog_ModelHasNoDistribution;

	public static String dlg_MonteCarloSamplingSetupDialog_MonteCarloPreferences;

	public static String dlg_MonteCarloSamplingSetupDialog_NoteTatDistributionUsingPerEV;

	public static String dlg_MonteCarloSamplingSetupDialog_NoteTatDistributionUsingPerTrial;

	public static String dlg_MonteCarloSamplingSetupDialog_title;

	public static String dlg_MonteCarloSamplingSetupDialog_ValueOfInformation;

	public static String dlg_MonteCarloSamplingSetupDialog_YouDidNotSelectAnyDistributions;

	public static String dlg_MonteCarloSamplingSetupDialog_YouDidNotSelectAnyDistributionsEVPI;
	

	public static String dlg_MonteCarloSimulationSetupDialog_Begin;;
	public static String dlg_MonteCarloSimulationSetupDialog_FirstOrder;
	public static String dlg_MonteCarloSimulationSetupDialog_SecondOrderPSA;
	public static String dlg_MonteCarloSimulationSetupDialog_VOISamples;
	public static String dlg_MonteCarloSimulationSetupDialog_NumberOfTrials;
	public static String dlg_MonteCarloSimulationSetupDialog_NumberOfSamples;
	public static String dlg_MonteCarloSimulationSetupDialog_NumberOfVOISamples;
	public static String dlg_MonteCarloSimulationSetupDialog_MoreOptions_Thread;
	public static String dlg_MonteCarloSimulationSetupDialog_MoreOptions_Idents;
	public static String dlg_MonteCarloSimulationSetupDialog_MoreOptions_Downstream;
	public static String dlg_MonteCarloSimulationSetupDialog_RunTrialSets;
	public static String dlg_MonteCarloSimulationSetupDialog_TrialSetsOptions;
	public static String dlg_MonteCarloSimulationSetupDialog_NumberOfSets;
	public static String dlg_MonteCarloSimulationSetupDialog_OutputReports;
	public static String dlg_MonteCarloSimulationSetupDialog_ParallelTrialsOptions;
	public static String dlg_MonteCarloSimulationSetupDialog_Average;
	public static String dlg_MonteCarloSimulationSetupDialog_Sum;
	public static String dlg_MonteCarloSimulationSetupDialog_ReportFilters;
	public static String dlg_MonteCarloSimulationSetupDialog_RunInParallel;
	public static String dlg_MonteCarloSimulationSetupDialog_RunTrials;
	public static String dlg_MonteCarloSimulationSetupDialog_ValueOfTrialSet;
	
	public static String dlg_MonteCarloSimulationSetupDialog_LargeNumberOfTrials;
	public static String dlg_MonteCarloSimulationSetupDialog_LargeNumberOfSamples;
	

	public static String dlg_MonteCarloStrategySelectionChart_ChangeIndifference;

	public static String dlg_MonteCarloStrategySelectionChart_EnterPositiveNumericThreshold;

	public static String dlg_MonteCarloStrategySelectionChart_IndifferenceThreshold;

	public static String dlg_MonteCarloStrategySelectionChart_StrategySelectionFrequency;

	public static String dlg_MonteCEACExcelChartConfig_CE_AcceptabilityCurve;

	public static String dlg_MonteCEScatterExcelChartConfig_CostEffectivenessScatterplot;

	public static String cmd_ReportCostEffectGraphAction_text;

	public static String cmd_ReportProbDistHistAction_text;

	public static String cmd_ReportCompDistHistAction_text;

	public static String cmd_ReportRankingsAction_text;

	public static String cmd_ReportNodeIDAction_text;

	public static String cmd_ReportAction_openEditorJob_name;

	public static String cmd_ReportAction_errorCancelled;

	public static String cmd_SensitivityCETextReport_CE_Animated;

	public static String cmd_SensitivityOneWayReportHideThresholds_AverageCE;

	public static String cmd_SensitivityOneWayReportHideThresholds_AverageCost;

	public static String cmd_SensitivityOneWayReportHideThresholds_AverageE;

	public static String cmd_SensitivityOneWayReportHideThresholds_CE_Analysis;

	public static String cmd_SensitivityOneWayReportHideThresholds_IncrementalC;

	public static String cmd_SensitivityOneWayReportHideThresholds_IncrementalE;

	public static String cmd_SensitivityOneWayReportHideThresholds_TextReports;

	public static String cmd_SensitivityMetadata;

	public static String cmd_TornadoChartReport_VariablesLineGraphs;
	/**
	 * This name has no cmd_ prefix, although the line above has one. The prefix belongs to each
	 * name rather than to a group, so this key has to be written without it too.
	 */
	public static String TornadoChartReport_TornadoTitle;

	public static String AllVariablesReport_title;

	public static String AllVariablesReport_context;

	public static String AllVariablesReport_root;

	/**
	 * The trailing _0 is part of the key. Keep it when editing the properties file.
	 */
	public static String CostEffBaseReport_0;

	public static String CostEffExcelChartConfig_ceAnalysis;

	public static String CostEffExcelChartConfig_cost;

	public static String CostEffExcelChartConfig_eff;

	public static String CostEffExcelChartConfig_seriesRange;

	public static String CompDistExcelChartConfig_comparativeProbabilityDistributions;

	public static String CompDistExcelChartConfig_prob;

	public static String CompDistExcelChartConfig_value;

	public static String ProbDistBaseReport_0;

	public static String EditGraphAction_text;

	/**
	 * Single-word names such as Error, GraphIt, HazardEditor and Report are valid keys too. Each
	 * pairs with the properties line whose key is that word alone.
	 */
	public static String Error;

	public static String dlg_ChartFileUtil_copyChartImage;

	public static String dlg_ChartFileUtil_forSVG_PDFGraphicsUseSave;

	public static String dlg_OneWayDialog_OWSensitivitySetup;

	public static String dlg_PagedNavigation_Go;

	public static String dlg_PagedNavigation_GoToPage;

	public static String dlg_PagedNavigation_ShowingPage;

	public static String dlg_ThresholdAnalysisSetupDialog_Nonlinearity;
	public static String dlg_ThresholdAnalysisSetupDialog_DegreeOfNonlinearity;

	public static String dlg_ThresholdAnalysisSetupDialog_HighDontKnow;

	public static String dlg_ThresholdAnalysisSetupDialog_Low;

	public static String dlg_ThresholdAnalysisSetupDialog_Medium;

	public static String dlg_ThresholdAnalysisSetupDialog_ThresholdAnalysis;

	public static String dlg_ThresholdAnalysisSetupDialog_Tolerance;

	/**
	 * ToleranceShoulREalNumber has capitals inside the name. Key matching is case-sensitive, so
	 * the key needs the capital R and E in the same places.
	 */
	public static String dlg_ThresholdAnalysisSetupDialog_ToleranceShoulREalNumber;

	public static String dlg_TornadoAnalysisCESetupDialog_CalculationType;

	public static String dlg_TornadoAnalysisCESetupDialog_NetHealthBenefits;

	public static String dlg_TornadoAnalysisCESetupDialog_NetMonetaryBenefits;

	public static String dlg_TornadoAnalysisCESetupDialog_WTP;

	public static String dlg_TornadoAnalysisCESetupDialog_wtpShouldNotBeZero;

	public static String GraphIt;

	public static String HazardEditor;

	public static String ReportEditor_exportXLS;

	public static String ReportEditor_FilterReportInput;

	public static String Report;

	public static String ReportFilterEditorDialog_ActiveBenefit;

	public static String ReportFilterEditorDialog_ActiveCost;

	public static String ReportFilterEditorDialog_ActiveEff;

	public static String ReportFilterEditorDialog_ActivePayoff;

	public static String ReportFilterEditorDialog_Expression;

	public static String ReportFilterEditorDialog_ReportFilterEditor;

	public static String ReportFilterEditorGroup_Distributions;

	public static String ReportFilterEditorGroup_Element;

	public static String ReportFilterEditorGroup_Group;

	public static String ReportFilterEditorGroup_InsertExpressions;

	public static String ReportFilterEditorGroup_Payoffs;

	public static String ReportFilterEditorGroup_Trackers;

	public static String ReportFilterPage_ActivePayoff;

	public static String ReportFilterPage_BenefitPayoff;

	public static String ReportFilterPage_CostPayoff;

	public static String ReportFilterPage_Edit;

	public static String ReportFilterPage_EffPayoff;

	public static String ReportFilterPage_Remove;

	public static String ReportFilterPage_ReportFilters;

	public static String ReportFilterPage_SetActive;

	public static String ReportHelper_dirty;
	public static String MarkovReport_rptStateProbability;

	public static String MarkovReport_rptSurvival;

	public static String MarkovReport_stage;

	public static String MarkovReport_state;
	public static String MarkovReport_cumulative;
	public static String MarkovFullSurvivalExcelConfig_stage;

	public static String MarkovFullSurvivalExcelConfig_survivalCurve;

	public static String MarkovFullSurvivalExcelConfig_surviving;

	public static String MarkovGraphSurvivalParametersDialog_text;

	public static String MarkovGraphSurvivalParametersDialog_label;
	public static String MarkovStageRewardExcelConfig_rewardPerStage;

	public static String MarkovStageCostExcelConfig_title;

	public static String MarkovTotalCostExcelConfig_title;

	public static String MarkovStageCostExcelConfig_stage;

	public static String MarkovStageCostExcelConfig_cost;

	public static String MarkovStageEffExcelConfig_effectiveness;

	public static String MarkovStageEffExcelConfig_title;

	public static String MarkovTotalEffExcelConfig_title;

	public static String MarkovStateProbabilityExcelConfig_markovStateProbability;

	public static String MarkovStateProbabilityExcelConfig_prob;

	public static String MarkovStateProbabilityExcelConfig_stage;

	public static String MarkovStateRewardExcelConfig_markovRewardPerState;

	public static String MarkovStateRewardExcelConfig_reward;

	public static String MarkovStateRewardExcelConfig_stage;

	public static String MarkovTotalRewardExcelConfig_totalReward;
	public static String MonteCENMBWTPChartConfig_nmb;

	public static String MonteCENMBWTPChartConfig_nmbwtp;

	public static String MonteCEINMBWTPChartConfig_inmb;

	public static String MonteCEINMBWTPChartConfig_inmbwtp;
	
	
	public static String MonteCENMBWTPChartConfig_wtp;

	public static String MonteICEScatterExcelChartConfig_ice;

	public static String MonteStrategyExcelChartConfig_ChartTitle;

	public static String MonteStrategyExcelChartConfig_YAxisLabel;

	/**
	 * Fields can be added freely, because NLS.initializeMessages walks all of the class's declared
	 * fields. A new public static String with a matching key is filled with no other change.
	 */
	public static String ReportView_copyToClipboard;

	public static String ReportView_saveReportAs;

	public static String Sensitivity1WayCEACExcelChartConfig_AvgCost;

	public static String Sensitivity1WayCEAEExcelChartConfig_AvgEff;

	public static String Sensitivity1WayCECEExcelChartConfig_AvgCE;

	public static String Sensitivity1WayCEICERExcelChartConfig_IncrCostEff;

	public static String Sensitivity1WayExcelChartConfig_ev;

	public static String Sensitivity1WayNMBExcelChartConfig_ChartTitle;

	public static String Sensitivity1WayNMBExcelChartConfig_NetMonetaryBenefit;

	public static String Sensitivity1WayNMBExcelChartConfig_IncrNetMonetaryBenefit;

	public static String SensitivityBaseReport_TextReport;

	public static String SensitivityBaseReport_Thresholds_TextReport;

	public static String SensitivityBaseReport_ChangeStrategiesSettings;

	public static String SensitivityOneWayReportAction_oneWaySensitivityAnalysis;

	public static String SensitivityReport_Cost;

	public static String SensitivityReport_CostEffectiveness;

	public static String SensitivityReport_Effectiveness;

	public static String SensitivityReport_IncrCost;

	public static String SensitivityReport_dominance;

	public static String SensitivityReport_IncrEffectiveness;

	public static String SensitivityReport_Strategy;

	public static String SensitivityReport_variableName;

	public static String SensitivityThreeWayReportAction_threeWaySensitivityAnalysis;

	public static String SensitivityTwoWayReportAction_twoWaySensitivityAnalysis;

	public static String SensitivityThresholdReportAction_thresholdSensitivityAnalysis;

	/**
	 * The trailing underscore is part of the key, so the properties file entry ends with it as
	 * well.
	 */
	public static String ThresholdAnalysisReportAction_;

	public static String TornadoChartReport_TornadoTextReport;

	public static String SurvivalToHazardEditor;

	/**
	 * From here to the end, the names run in plain character order with capitals before lower
	 * case, so the cmd_ and dlg_ names follow all the capitalised ones. A new name can be slotted
	 * in by that order, though NLS itself ignores it.
	 */
	public static String CompDistBaseReport_0;
	public static String CostEffectTextReport_All;
	public static String CostEffectTextReport_AllByEffectiveness;
	public static String CostEffectTextReport_AllReferencingCommonBaseline;
	public static String CostEffectTextReport_CE;
	public static String CostEffectTextReport_Category;
	public static String CostEffectTextReport_Cost;
	public static String CostEffectTextReport_Eff;
	public static String CostEffectTextReport_ExcludingDominated;
	public static String CostEffectTextReport_IncrCE;
	public static String CostEffectTextReport_IncrCost;
	public static String CostEffectTextReport_IncrEff;
	public static String CostEffectTextReport_Strategy;
	public static String MarkovCohortFullParametersDialog_text;
	public static String MarkovFullReport_cohortSize;
	public static String MarkovFullReport_collapseTemps;
	public static String MarkovFullReport_eventSubtrees;
	public static String MarkovFullReport_perState;
	public static String MarkovFullReport_probabilities;
	public static String MarkovFullReport_rewards;
	public static String MarkovFullReport_rewardsMultiply;
	public static String MarkovFullReport_rsNameID;
	public static String MarkovFullReport_rsNodeName;
	public static String MarkovFullReport_rsParentNameID;
	public static String MarkovFullReport_stageFrom;
	public static String MarkovFullReport_stageTo;
	/**
	 * The _c5 ending here, like _c4 on MarkovQuickReport_state_c4 and _c1 on
	 * MarkovReport_stage_c1, is part of the key like any other characters.
	 */
	public static String MarkovQuickReport_probability_c5;
	public static String MarkovQuickReport_rsCost;
	public static String MarkovQuickReport_rsEffectiveness;
	public static String MarkovQuickReport_rsStageReward;
	public static String MarkovQuickReport_rsTotalCost;
	public static String MarkovQuickReport_rsTotalEffectiveness;
	public static String MarkovQuickReport_rsTotalReward;
	public static String MarkovQuickReport_state_c4;
	public static String MarkovReport_charts;
	public static String MarkovReport_rptStageReward;
	public static String MarkovReport_rptStateReward;
	public static String MarkovReport_rptTotalReward;
	public static String MarkovReport_rsProbability;
	public static String MarkovReport_rsReward;
	public static String MarkovReport_rsRewardCost;
	public static String MarkovReport_rsRewardEff;
	public static String MarkovReport_rsStage;
	public static String MarkovReport_rsState;
	public static String MarkovReport_stageName;
	public static String MarkovReport_stage_c1;
	public static String Sensitivity1WayCEAnimConfig_ceAnalysis;
	public static String Sensitivity1WayCEAnimConfig_cost;
	public static String Sensitivity1WayCEAnimConfig_eff;
	public static String Sensitivity1WayCEAnimConfig_seriesRange;
	public static String Sensitivity1WayCEICExcelChartConfig_IncrCost;
	public static String Sensitivity1WayCEIEExcelChartConfig_IncrEff;
	public static String SensitivityReport_strategyName;
	public static String SensitivityThreeWayReportAction_3wayAnalysis;
	public static String cmd_DistributionChartAction_distributionChart;
	public static String cmd_MCDistributionChartReport_RedoHistogram;
	public static String cmd_MarkovCohortFullParametersDialog_Cohort;
	public static String cmd_MarkovCohortFullParametersDialog_from;
	public static String cmd_MarkovCohortFullParametersDialog_to;
	/**
	 * This field and dlg_MarkovSurvivalReport_ToggleFilter above are separate keys, and each needs
	 * its own line. Sharing the last part of the name does not let one stand in for the other.
	 */
	public static String cmd_MarkovDBSurvivalReport_ToggleFilter;
	public static String cmd_PrintReportHandler_errorMessage;
	public static String cmd_ReportMarkovCohortFullAction_text;
	public static String cmd_ReportMarkovCohortQuickAction_text;
	public static String cmd_SensitivityCETextReport_CE_AnimatedAxesInverted;
	public static String cmd_SensitivityCETextReport_GraphReports;
	public static String cmd_SensitivityCETextReport_vsAvgCE;
	public static String cmd_SensitivityCETextReport_vsAvgCost;
	public static String cmd_SensitivityCETextReport_vsAvgEff;
	public static String cmd_SensitivityCETextReport_vsICER;
	public static String cmd_SensitivityCETextReport_vsIncrementalCost;
	public static String cmd_SensitivityCETextReport_vsIncrementalEff;
	public static String cmd_SensitivityOneWayReportHideThresholds_ShowThresholds;
	public static String cmd_SensitivityThreeWayBaseReport_ThreeWayInterval;
	public static String cmd_SensitivityThreeWayThresholdsReport_Attribute;
	public static String cmd_SensitivityThreeWayThresholdsReport_ExpValue;
	public static String cmd_SensitivityThreeWayThresholdsReport_MoreReports;
	public static String cmd_SensitivityThreeWayThresholdsReport_Strategy1;
	public static String cmd_SensitivityThreeWayThresholdsReport_Strategy2;
	public static String cmd_SensitivityThreeWayThresholdsReport_VarValue;
	public static String cmd_SensitivityThreeWayThresholdsReport_Variable;
	public static String cmd_SensitivityTwoWayThresholdsReport_Attribute;
	public static String cmd_SensitivityTwoWayThresholdsReport_ExpValue;
	public static String cmd_SensitivityTwoWayThresholdsReport_MoreReports;
	public static String cmd_SensitivityTwoWayThresholdsReport_Strategy1;
	public static String cmd_SensitivityTwoWayThresholdsReport_Strategy2;
	public static String cmd_SensitivityTwoWayThresholdsReport_VarValue;
	public static String cmd_SensitivityTwoWayThresholdsReport_Variable;
	public static String dlg_ChartFileUtil_SaveChartAs;
	public static String dlg_MCCostEffEVPIDetailReport_StrategyKey;
	public static String dlg_MCCostEffEVPISummaryReport_StrategyKey;
	public static String dlg_MarkovCohortFullParametersDialog_CohortSize;
	public static String dlg_MarkovCohortFullParametersDialog_CollapseTemporaryStates;
	/**
	 * These names, with Propability here and Revards a few lines down, are matched letter for
	 * letter against the properties keys.
	 */
	public static String dlg_MarkovCohortFullParametersDialog_DecimalPropability;
	public static String dlg_MarkovCohortFullParametersDialog_DontCollapseSubtrees;
	public static String dlg_MarkovCohortFullParametersDialog_EventSubtrees;
	public static String dlg_MarkovCohortFullParametersDialog_HideNoEventColumns;
	public static String dlg_MarkovCohortFullParametersDialog_IncludePerStateRewardsColumn;
	public static String dlg_MarkovCohortFullParametersDialog_MultiplyRewardsColumn;
	public static String dlg_MarkovCohortFullParametersDialog_ReportPropabilitiesAs;
	public static String dlg_MarkovCohortFullParametersDialog_Rewards;
	public static String dlg_MarkovCohortFullParametersDialog_ShowBothStageAndCumulativeRevards;
	public static String dlg_MarkovCohortFullParametersDialog_ShowCumulativeRewardsOnly;
	public static String dlg_MarkovCohortFullParametersDialog_ShowStageRewardsOnly;
	public static String dlg_MarkovCohortFullParametersDialog_StageToInclude;
	public static String dlg_MarkovCohortFullParametersDialog_Tunnels;
	public static String dlg_MonteCarloAcceptabilityCurveParametersDialog_End;
	public static String dlg_MonteCarloAcceptabilityCurveParametersDialog_IterationRange;
	public static String dlg_MonteCarloAcceptabilityCurveParametersDialog_Start;
	public static String dlg_MonteCarloAcceptabilityCurveParametersDialog_StartIterationShouldBeIteration;
	public static String dlg_MonteCarloAcceptabilityCurveParametersDialog_StartIterationShouldBePositive;
	public static String dlg_MonteCarloAcceptabilityCurveParametersDialog_WillingnessToPay;
	public static String dlg_MonteCarloAllValuesTextReport_Iteration;
	public static String dlg_MonteCarloAllValuesTextReport_Sample;
	public static String dlg_MonteCarloAllValuesTextReport_SetTrials;
	public static String dlg_MonteCarloAllValuesTextReport_Trial;
	public static String dlg_MonteCarloAllValuesTextReport_VOI_Sample;
	public static String dlg_MonteCarloICEReportParametersDialog_End;
	public static String dlg_MonteCarloICEReportParametersDialog_IterationRange;
	public static String dlg_MonteCarloICEReportParametersDialog_Start;
	public static String dlg_MonteCarloICEReportParametersDialog_StartIterationShouldBePositive;
	public static String dlg_MonteCarloICEReportParametersDialog_StartIterationShouldBeValid;
	public static String dlg_MonteCarloICEReportParametersDialog_WTP;
	public static String dlg_MonteCarloICEReportParametersDialog_WTPShouldBeNonNegative;
	public static String dlg_MonteCarloReportActionInfo_TrackersFlat;
	public static String dlg_NetBenefitCurveParametersDialog_NetBenefitCurveParameters;
	public static String dlg_NetBenefitCurveParametersDialog_WTP;
	public static String dlg_NetBenefitCurveParametersDialog_WTPShouldBeRealNumber;
	public static String dlg_StoredAnalysisPageSaveOK;
	public static String dlg_StoredAnalysisPage_EditCarefully;

	/**
	 * This is a resource base name, not a file path. It resolves to Messages.properties next to
	 * this class, and locale variants such as Messages_de.properties are tried first for the
	 * default locale. If the class moves to another package, this value has to change with it, or
	 * no field will be filled. The NON-NLS marker tells the Eclipse externalized-string check that
	 * this literal itself is not to be translated.
	 */
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.ui.reports.l10n.Messages"; //$NON-NLS-1$

	static {
		// This runs once, when the class is first used, so every field is set before code outside
		// the class can read it. The strings are taken for the default locale as it stands at that
		// moment. A later Locale.setDefault does not reload them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class holds only static message fields, so the constructor is private to keep it from
	 * being created or subclassed.
	 */
	private Messages() {
	}

}
