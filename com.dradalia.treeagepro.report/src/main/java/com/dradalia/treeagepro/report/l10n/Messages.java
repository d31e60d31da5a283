/*
 * Holds the report plugin's localized strings as public static fields that callers read directly.
 * The static initializer runs once, when the class is first loaded, so every field has been
 * assigned before any other class can read it. The fields fall into groups by key prefix: cmd_ and
 * dlg_ entries, ExportType_ labels, Monte Carlo and analysis job task texts, one ReportHelper_ and
 * one PackagedReportInput_ entry, and report_ names looked up by report id.
 */
package com.dradalia.treeagepro.report.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Localized strings for the report plugin. NLS fills each public static String field from the
 * bundle key with exactly the same name.
 */
public final class Messages extends NLS {
    /**
     * Base name of the properties bundle. It must match this package and the file name, or no
     * field gets its text.
     */
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.report.l10n.Messages"; //$NON-NLS-1$
    
    /**
     * Field names are the bundle keys and must be kept as spelled. Renaming one without its key
     * leaves the field holding NLS's missing-message text.
     */
    public static String cmd_AnalysisJob_analysisError;
    /**
     * Keys are matched to fields case-sensitively, so capitals count just as letters do. These
     * fields must stay public, static and not final for NLS to assign them; a final field is
     * passed over and keeps no text from the bundle.
     */
    public static String cmd_AnalysisJob_analysisJobDuration;
    public static String cmd_AnalysisJob_analysisSavingDuration;
    public static String cmd_AnalysisJob_SavinfAnalisysResult;
    public static String cmd_AnalysisJob_TemporaryFile;
    public static String cmd_MarkovCohortAnalysisJob_MarkovAnalysis;
    public static String cmd_MarkovCohortAnalysisJob_MarkovCohortAnalysis;
    public static String cmd_MarkovCohortAnalysisJob_RunningMarkovCohortAnalysis;
    public static String cmd_MonteCarloAnalysisJob_ErrorRunningAnalysis;
    public static String cmd_MonteCarloAnalysisJob_MonteCarloAnalysis;
    public static String cmd_MonteCarloAnalysisJob_SimulationError;
    public static String cmd_MonteCarloAnalysisJob_UserCancelledOperation;
    public static String cmd_SensitivityAnalysisJob_ErrorInSensitivityAnalysis;
    public static String cmd_SensitivityAnalysisJob_PerformingAnalysis;
    public static String cmd_SensitivityAnalysisJob_SensitivityAnalysis;
    public static String cmd_TornadoAnalysisJob_TornadoAnalisys;
    public static String cmd_TornadoAnalysisJob_TornadoAnalysisJob;
    /**
     * The dlg_ keys sit in the same flat namespace as every other key here, so the prefix only
     * groups them and never changes how a field is looked up.
     */
    public static String dlg_ExportType_tabDelimeterSpreadsheet;
    public static String dlg_ExportType_tabDelimitedText;
    public static String dlg_ThresholdAnalysisJob_ThresholdAnalysis;
    public static String dlg_ThresholdAnalysisJob_ThresholdAnalysisJob;

    /**
     * One label per export format. The group ends after ExportType_word; adding a format needs
     * both a field here and a key of the same name in the properties file.
     */
    public static String ExportType_excel;
    public static String ExportType_html;
    public static String ExportType_pdf;
    public static String ExportType_powerPoint;
    public static String ExportType_word;
    /**
     * The ReportHelper_, MonteCarloAnalysisJob_, AnalysisJob_ and PackagedReportInput_ fields are
     * read by name like any other, so the class name in a prefix need not match any class in this
     * plugin.
     */
    public static String ReportHelper_dirty;
    public static String MonteCarloAnalysisJob_name;
    public static String MonteCarloAnalysisJob_mainTask;
    /**
     * The AnalysisJob_subtask_ fields share one prefix, and each suffix after it is a separate
     * key, so the six entries are independent and any one can be missing on its own.
     */
    public static String AnalysisJob_subtask_init;
    public static String AnalysisJob_subtask_calculate;
    public static String AnalysisJob_subtask_errorHandling;
    public static String AnalysisJob_subtask_cancelling;
    public static String AnalysisJob_subtask_timer;
    public static String AnalysisJob_subtask_timerRemain;
    public static String PackagedReportInput_save;
    /**
     * Localized report names, read by ReportPlugin.getReportConfig as report_&lt;report id with - as _&gt;.
     */
    public static String report_bilinks_html;
    /**
     * Keys here follow the report id as it stands, apart from each - becoming _. An id written in
     * camel case, such as treeTrackers, maps to report_treeTrackers with no other change.
     */
    public static String report_treeTrackers;
    public static String report_treeVariables;
    public static String report_treeTables;
    public static String report_treeDistributions;
    public static String report_cost_effect;
    /**
     * Because only - is replaced, the ids node-id and node_id both map to report_node_id and would
     * show the same name.
     */
    public static String report_node_id;
    public static String report_ranks;
    public static String report_probdist_txt_bars;
    public static String report_probdist_txt_raw;
    public static String report_calibration_text;
    public static String report_cohort;
    /**
     * For example, the id markov-cohort-basic maps to report_markov_cohort_basic.
     */
    public static String report_markov_cohort_basic;
    /**
     * Case is kept, so the id markov-cohort-basic-WCC maps to this field and
     * markov-cohort-basic-wcc maps to no field at all.
     */
    public static String report_markov_cohort_basic_WCC;
    public static String report_markov_cohort_basic_CE_WCC;
    public static String report_markov_cohort_basic_CE;
    public static String report_markov_cohort_extended;
    public static String report_markov_cohort_extended_WCC;
    public static String report_markov_cohort_extended_CE_WCC;
    public static String report_markov_cohort_extended_CE;
    public static String report_markov_cohort_summary;
    /**
     * Every Monte Carlo report id needs its own entry of this form, for example
     * montecarlo-main-text-simple giving report_montecarlo_main_text_simple.
     */
    public static String report_montecarlo_main_text_simple;
    public static String report_montecarlo_strategy_selection;
    public static String report_montecarlo_all_stats_union_text;
    public static String report_montecarlo_all_stats_union_expand;
    public static String report_montecarlo_all_values_union_text;
    public static String report_montecarlo_probdist_text;
    public static String report_montecarlo_probdist_text_raw;
    public static String report_montecarlo_probdist_stats;
    public static String report_montecarlo_ranks;
    public static String report_montecarlo_trackers_text;
    public static String report_montecarlo_summary_text;
    /**
     * Keys differing only in the case of a part, such as EVPI here and evpi in
     * report_montecarlo_evpi_vs_wtp_text, are distinct, and each must match its report id exactly.
     */
    public static String report_montecarlo_EVPI_summary_text;
    public static String report_montecarlo_EVPI_text;
    public static String report_montecarlo_extras_text;
    public static String report_montecarlo_identifiers_text;
    public static String report_montecarlo_distsamplers_text;
    public static String report_cost_effect_rankings;
    public static String report_montecarlo_cost_effect_rankings;
    public static String report_montecarlo_ICE_scatter_text;
    public static String report_montecarlo_ICE_report_text;
    public static String report_montecarlo_icer_stats;
    public static String report_montecarlo_main_text_CE;
    public static String report_montecarlo_CE_scatter_text;
    public static String report_montecarlo_prediction_intervals_ce;
    public static String report_montecarlo_EVPI_summary_text_CE;
    public static String report_montecarlo_EVPI_text_CE;
    public static String report_montecarlo_evpi_vs_wtp_text;
    public static String report_montecarlo_CEAC_text;
    public static String report_montecarlo_time_data_periodical_text;
    public static String report_montecarlo_time_trials_periodical_text;
    public static String report_montecarlo_time_cohort_summary;
    public static String report_montecarlo_time_cohort_extended;
    public static String report_montecarlo_time_cohort_basic;
    public static String report_montecarlo_time_trial;
    public static String report_montecarlo_time_text;
    public static String report_montecarlo_time_globaltrackers;
    public static String report_simulation_batch_summary;
    public static String report_simulation_batch_incremental_text;
    public static String report_price_threshold;
    public static String report_price_threshold_variables;
    /**
     * Tornado report ids keep their camel case with no separators, so tornadoChart maps to
     * report_tornadoChart unchanged, and the Text and Chart forms of each measure need separate
     * entries.
     */
    public static String report_tornadoChart;
    public static String report_tornadoText;
    public static String report_tornadoICERText;
    public static String report_tornadoICERChart;
    public static String report_tornadoINMBText;
    public static String report_tornadoINMBChart;
    public static String report_tornadoIncrCostText;
    public static String report_tornadoIncrCostChart;
    public static String report_tornadoCostText;
    public static String report_tornadoCostChart;
    public static String report_tornadoEffText;
    public static String report_tornadoEffChart;
    public static String report_tornadoIncrEffText;
    public static String report_tornadoIncrEffChart;
    public static String report_tornadoNMBText;
    public static String report_tornadoNMBChart;
    public static String report_tornadoIncrText;
    public static String report_tornadoIncrChart;
    /**
     * Sensitivity ids may mix digits and letters inside one part, as in text-1way giving
     * report_sensitivity_text_1way.
     */
    public static String report_sensitivity_text_1way;
    public static String report_sensitivity_1way_NMB_chart;
    public static String report_sensitivity_1way_CE_text;
    public static String report_sensitivity_text_1way_thresholds;
    public static String report_sensitivity_text_2way;
    public static String report_sensitivity_text_3way;
    public static String report_sensitivity_metadata;
    public static String report_partsa_time;
    public static String report_partsa_state;
    public static String report_partsa_crossover;
    /**
     * The entries from here to the end follow the same report_ rule as those above; their place in
     * the file has no effect on lookup.
     */
    public static String report_montecarlo_globaltrackers_filtered_text;
    public static String report_variable_set_diffs;
    public static String report_montecarlo_dashboard;
    public static String report_sensitivity_1way_dashboard;
    public static String report_markov_cohort_dashboard;
    public static String report_calibration_chart;
    public static String report_markov_graph_survival;
    public static String report_montecarlo_ICE_scatter_chart;
    /**
     * This field is the last declaration before the static initializer. Any field added after that
     * block would still be assigned, because NLS sets fields by name, not by order.
     */
    public static String report_sens2wayNMBXYisoChart;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only the static fields are used, so the class is never instantiated.
     */
    private Messages() {}
}
