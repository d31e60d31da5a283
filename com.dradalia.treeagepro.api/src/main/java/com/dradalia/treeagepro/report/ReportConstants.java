/*
 * Holds public string constants in one class that cannot be instantiated. Most are hyphenated or
 * camel-case keys grouped into families, followed by a run of short lowercase single words and a
 * handful of complete SQL SELECT statements. There is no behavior here. Each field is a static
 * final String set from a constant expression, so the Java compiler copies its value into every
 * class that names it, and a changed value reaches a dependent class only when that class is
 * recompiled too. A few fields are defined from other fields, which keeps those pairs equal by
 * construction.
 */
package com.dradalia.treeagepro.report;

/**
 * Silences unused-member warnings in tools that honor this annotation, so a constant nothing reads
 * gives no notice; search for references before deleting or renaming one.
 */
@SuppressWarnings("unused")
public final class ReportConstants
{
    /**
     * Together with the final class modifier this blocks both instances and subclasses, which
     * leaves the static fields as the only members.
     */
    private ReportConstants()
    {
        // Private constructor for utility class.
    }

    /**
     * These two values are camel-case, unlike the hyphenated keys further down. String.equals is
     * case-sensitive, so "ChartSubTitle" and "chartSubTitle" count as different keys and the exact
     * spelling must be kept.
     */
    public static final String MODEL_NAME = "modelName";

    public static final String CHART_SUB_TITLE = "ChartSubTitle";

    /**
     * The four values share the "tree" prefix and differ only in the camel-case word after it.
     */
    public static final String ALL_VARIABLES_REPORT = "treeVariables";

    public static final String ALL_TRACKERS_REPORT = "treeTrackers";

    public static final String ALL_TABLES_REPORT = "treeTables";

    public static final String ALL_DISTRIBUTIONS_REPORT = "treeDistributions";

    public static final String TABLE_GRAPH_REPORT = "table";

    /**
     * The five values are hyphen-joined phrases that all end in "-graph". The "from" and "to"
     * order in each value matches the order in its constant name.
     */
    public static final String SURVIVAL_FROM_HAZARD_GRAPH_REPORT = "survival-from-hazard-graph";
    public static final String SURVIVAL_GRAPH_REPORT = "survival-graph";
    public static final String HAZARD_FROM_SURVIVAL_GRAPH_REPORT = "hazard-from-survival-graph";
    public static final String DISTRIBUTION_TO_SURVIVAL_GRAPH_REPORT = "distribution-to-survival-graph";
    public static final String DISTRIBUTION_TO_HAZARD_GRAPH_REPORT = "distribution-to-hazard-graph";

    /**
     * The two values differ only in their last segment, "-bars" or "-raw".
     */
    public static final String PROBABILITY_DISTRIBUTION_BARS_REPORT = "probdist-txt-bars";
    public static final String PROBABILITY_DISTRIBUTION_RAW_REPORT = "probdist-txt-raw";
    public static final String MONTECARLO_PROBDIST_TEXT = "montecarlo-probdist-text";
    public static final String MONTECARLO_PROBDIST_TEXT_RAW = "montecarlo-probdist-text-raw";
    public static final String MONTECARLO_PROBDIST_STATS = "montecarlo-probdist-stats";
    public static final String MONTECARLO_ICER_STATS = "montecarlo-icer-stats";

    /**
     * Case is mixed within these keys: "-simple" is lowercase while "-CE" is uppercase. The suffix
     * has to be copied exactly, not normalized.
     */
    public static final String MONTECARLO_VALUES_SIMPLE_TEXT = "montecarlo-main-text-simple";
    public static final String MONTECARLO_VALUES_CE_TEXT = "montecarlo-main-text-CE";

    public static final String MONTECARLO_TRACKERS_TEXT = "montecarlo-trackers-text";

    public static final String MONTECARLO_EXTRA_PAYOFFS_TEXT = "montecarlo-extras-text";

    public static final String MONTECARLO_DISTRIBUTIONS_TEXT = "montecarlo-distsamplers-text";

    /**
     * "EVPI" is uppercase in the four summary and detail values but "evpi" is lowercase in the
     * vs-wtp values. Because comparison is case-sensitive, the two spellings never match each
     * other.
     */
    public static final String MONTECARLO_EVPI_SUMMARY_TEXT = "montecarlo-EVPI-summary-text";
    public static final String MONTECARLO_EVPI_SUMMARY_TEXT_CE = "montecarlo-EVPI-summary-text-CE";
    public static final String MONTECARLO_EVPI_DETAIL_TEXT = "montecarlo-EVPI-text";
    public static final String MONTECARLO_EVPI_DETAIL_TEXT_CE = "montecarlo-EVPI-text-CE";
    public static final String MONTECARLO_EVPI_VS_WTP_TEXT = "montecarlo-evpi-vs-wtp-text";
    public static final String MONTECARLO_EVPI_VS_WTP_CHART = "montecarlo-evpi-vs-wtp";
    public static final String MONTECARLO_NMB_VS_WTP_CHART = "montecarlo-nmb-vs-wtp";
    public static final String MONTECARLO_INMB_VS_WTP_CHART = "montecarlo-inmb-vs-wtp";

    /**
     * "probdist" is also the value of PROB_DIST_FILE. Any map or switch keyed by these strings
     * therefore sees the two constants as a single key.
     */
    public static final String PROBABILITY_DISTRIBUTION_HISTOGRAM_REPORT = "probdist";

    public static final String COMPARATIVE_DISTRIBUTION_HISTOGRAM_REPORT = "compdist";

    public static final String SENSITIVITY_1WAY_DASHBOARD = "sensitivity-1way-dashboard";
    public static final String SENSITIVITY_1WAY_CE_DASHBOARD = "sensitivity-1way-ce-dashboard";

    public static final String SENSITIVITY_ANALYSIS_1_REPORT = "sens1way";
    /**
     * Built by concatenation, "sens1way" + "-Incr" gives "sens1way-Incr". This is still a
     * compile-time constant, so it is inlined like the others and follows a change to the base
     * value once dependents are recompiled.
     */
    public static final String SENSITIVITY_ANALYSIS_INCR_1_REPORT = SENSITIVITY_ANALYSIS_1_REPORT + "-Incr";

    /**
     * In these values "CE" stays uppercase inside otherwise lowercase hyphenated text, for example
     * "sensitivity-1way-CE-ICE-chart".
     */
    public static final String SENSITIVITY_1WAY_CE_ICE_CHART = "sensitivity-1way-CE-ICE-chart";
    public static final String SENSITIVITY_1WAY_CE_ICE_COMBINED = "sensitivity-1way-CE-ICE-combined";

    public static final String SENSITIVITY_1WAY_CE_IE_CHART = "sensitivity-1way-CE-IE-chart";
    public static final String SENSITIVITY_1WAY_CE_IC_CHART = "sensitivity-1way-CE-IC-chart";
    public static final String SENSITIVITY_1WAY_CE_ANIM = "sensitivity-1way-CE-anim";
    public static final String SENSITIVITY_1WAY_COST_CHART = "sensitivity-1way-cost-chart";
    public static final String SENSITIVITY_1WAY_EFF_CHART = "sensitivity-1way-eff-chart";
    public static final String SENSITIVITY_1WAY_CE_CHART = "sensitivity-1way-CE-chart";
    public static final String SENSITIVITY_1WAY_EXTRA_PAYOFF_CHART = "sensitivity-1way-extra-payoff-chart";

    public static final String SENSITIVITY_1WAY_CE_TEXT = "sensitivity-1way-CE-text";

    /**
     * The two-way and three-way values drop hyphens for camel-case. Their CE-named variants add
     * "NMB" to the value, not "CE": "sens2wayXYisoChart" becomes "sens2wayNMBXYisoChart".
     */
    public static final String SENSITIVITY_ANALYSIS_2_REPORT = "sens2wayXYisoChart";

    public static final String SENSITIVITY_ANALYSIS_2_CE_REPORT = "sens2wayNMBXYisoChart";

    public static final String SENSITIVITY_ANALYSIS_3_CE_REPORT = "sens3wayNMBXYisoChart";

    public static final String SENSITIVITY_ANALYSIS_3_REPORT = "sens3wayXYisoChart";

    public static final String SENSITIVITY_ANALYSIS_2_3D_REPORT = "sens2way3DChart";

    public static final String SENSITIVITY_ANALYSIS_2_CE_3D_REPORT = "sens2wayNMB3DChart";

    /**
     * These text keys switch back to hyphenated form, with the way-count placed last, as in
     * "sensitivity-text-2way".
     */
    public static final String SENSITIVITY_ANALYSIS_1_TEXT_REPORT = "sensitivity-text-1way";

    public static final String SENSITIVITY_ANALYSIS_2_TEXT_REPORT = "sensitivity-text-2way";

    public static final String SENSITIVITY_ANALYSIS_3_TEXT_REPORT = "sensitivity-text-3way";


    /**
     * This value is shared with THRESHOLD_ANALYSIS_REPORT, which is defined from this field.
     */
    public static final String SENSITIVITY_ANALYSIS_1_THRESHOLDS_REPORT = "sensitivity-text-1way-thresholds";

    public static final String SENSITIVITY_ANALYSIS_1_NMB_REPORT = "sensitivity-1way-NMB-chart";

    public static final String SENSITIVITY_ANALYSIS_1_INMB_REPORT = "sensitivity-1way-INMB-chart";

    public static final String SENSITIVITY_INMB_COMBINED = "sensitivity-1way-INMB-combined";

    public static final String SENSITIVITY_METADATA_TEXT_REPORT = "sensitivity-metadata";

    /**
     * An alias, not a new key. Compile-time constant strings are interned, so the two fields are
     * equal by both equals and ==.
     */
    public static final String THRESHOLD_ANALYSIS_REPORT = SENSITIVITY_ANALYSIS_1_THRESHOLDS_REPORT;

    /**
     * These keys are camel-case. Ten values ending in "Text" pair one-to-one by measure with ten
     * ending in "Chart", for example "tornadoICERText" and "tornadoICERChart". The two bare values
     * "tornado" and "tornadoCE" stand outside that pairing.
     */
    public static final String TORNADO_REPORT = "tornado";
    public static final String TORNADO_CE_REPORT = "tornadoCE";
    public static final String TORNADO_TEXT_REPORT = "tornadoText";
    public static final String TORNADO_NMB_TEXT_REPORT = "tornadoNMBText";
    public static final String TORNADO_COST_TEXT_REPORT = "tornadoCostText";
    public static final String TORNADO_EFF_TEXT_REPORT = "tornadoEffText";
    public static final String TORNADO_INCR_TEXT_REPORT = "tornadoIncrText";
    public static final String TORNADO_ICER_TEXT_REPORT = "tornadoICERText";
    public static final String TORNADO_INMB_TEXT_REPORT = "tornadoINMBText";
    public static final String TORNADO_INCR_COST_TEXT_REPORT = "tornadoIncrCostText";
    public static final String TORNADO_INCR_EFF_TEXT_REPORT = "tornadoIncrEffText";
    public static final String TORNADO_EXTRA_PAYOFF_TEXT_REPORT = "tornadoExtraPayoffText";
    public static final String TORNADO_CHART_REPORT = "tornadoChart";
    public static final String TORNADO_NMB_CHART_REPORT = "tornadoNMBChart";
    public static final String TORNADO_COST_CHART_REPORT = "tornadoCostChart";
    public static final String TORNADO_EFF_CHART_REPORT = "tornadoEffChart";
    public static final String TORNADO_INCR_CHART_REPORT = "tornadoIncrChart";
    public static final String TORNADO_ICER_CHART_REPORT = "tornadoICERChart";
    public static final String TORNADO_INMB_CHART_REPORT = "tornadoINMBChart";
    public static final String TORNADO_INCR_COST_CHART_REPORT = "tornadoIncrCostChart";
    public static final String TORNADO_INCR_EFF_CHART_REPORT = "tornadoIncrEffChart";
    public static final String TORNADO_EXTRA_PAYOFF_CHART_REPORT = "tornadoExtraPayoffChart";

    /**
     * The Monte Carlo counterparts of these three keys add the "montecarlo-" prefix to the same
     * text, for example "montecarlo-cost-effect-rankings", "montecarlo-incr-cost-effect" and
     * "montecarlo-ranks".
     */
    public static final String CE_RANKINGS_REPORT = "cost-effect-rankings";

    public static final String INCREMENTAL_CE_REPORT = "incr-cost-effect";
    public static final String MC_INCREMENTAL_CE_REPORT = "montecarlo-incr-cost-effect";

    public static final String RANKINGS_REPORT = "ranks";

    public static final String COHORT_REPORT = "cohort";
    public static final String NODE_ID_REPORT = "node-id";

    public static final String BILINKS_REPORT = "bilinks-html";
    public static final String COST_EFFECTIVENESS_REPORT = "cost-effect";

    public static final String NMB_WTP_REPORT = "nmb-vs-wtp";

    public static final String MARKOV_COHORT_DASHBOARD = "markov-cohort-dashboard";
    public static final String MARKOV_COHORT_BASIC_REPORT = "markov-cohort-basic";
    /**
     * Unlike the hyphenated keys around it, this value contains spaces and capital letters.
     */
    public static final String MARKOV_COHORT_TITLE = "Markov State Graph";

    public static final String MARKOV_COHORT_BASIC_CE_REPORT = "markov-cohort-basic-CE";

    public static final String MARKOV_COHORT_SUMMARY_REPORT = "markov-cohort-summary";

    public static final String MARKOV_COHORT_BASIC_WCC_REPORT = "markov-cohort-basic-WCC";
    /**
     * In combined values "-CE" always comes before "-WCC", whatever the order of words in the
     * constant name. BASIC_WCC_CE maps to "markov-cohort-basic-CE-WCC", and the extended pair
     * follows the same rule.
     */
    public static final String MARKOV_COHORT_BASIC_WCC_CE_REPORT = "markov-cohort-basic-CE-WCC";

    public static final String MARKOV_COHORT_EXTENDED_REPORT = "markov-cohort-extended";
    public static final String MARKOV_COHORT_EXTENDED_WCC_REPORT = "markov-cohort-extended-WCC";

    public static final String MARKOV_COHORT_EXTENDED_CE_REPORT = "markov-cohort-extended-CE";
    public static final String MARKOV_COHORT_EXTENDED_WCC_CE_REPORT = "markov-cohort-extended-CE-WCC";

    public static final String MARKOV_GRAPH_STATE_PROBABILITY_REPORT = "markov-graph-state-probability";

    /**
     * This value ends in lowercase "-wcc", whereas the cohort keys above use "-WCC".
     */
    public static final String MARKOV_GRAPH_STATE_PROBABILITY_REPORT_WCC = "markov-graph-state-probability-wcc";
    public static final String MARKOV_GRAPH_STATE_PROBABILITY_COMBINED_REPORT = "markov-graph-state-probability-combined";
    public static final String MARKOV_GRAPH_SURVIVAL_REPORT = "markov-graph-survival";
    public static final String MARKOV_GRAPH_SURVIVAL_COMBINED_REPORT = "markov-graph-survival-combined";
    /**
     * The value is "markov-partsa-survival", which is distinct from PART_SA_SURVIVAL
     * ("partsa-survival") despite the overlap.
     */
    public static final String MARKOV_PARTSA_GRAPH_SURVIVAL_REPORT = "markov-partsa-survival";
    public static final String MARKOV_VALUE_CHART = "markov-value-chart";

    /**
     * Constant names here use MONTE_CARLO_, MONTECARLO_ or MC_, but every value in the Monte Carlo
     * groups begins with "montecarlo-". Only the value counts when strings are compared.
     */
    public static final String MONTE_CARLO_DASHBOARD = "montecarlo-dashboard";
    public static final String MONTE_CARLO_PDF = "montecarlo-pdf";
    public static final String MONTE_CARLO_PDF_NMB = "montecarlo-pdf-nmb";
    public static final String MONTE_CARLO_PDF_COST = "montecarlo-pdf-cost";
    public static final String MONTE_CARLO_PDF_EFF = "montecarlo-pdf-eff";

    public static final String MONTE_CARLO_CUSTOM_SCATTER_CHART = "montecarlo-custom-scatter-chart";

    /**
     * These four values share the "simulation-batch-" prefix. The incremental pair differs only by
     * the "-text" suffix.
     */
    public static final String SIMULATION_BATCH_DASHBOARD = "simulation-batch-dashboard";
    public static final String SIMULATION_BATCH_SUMMARY = "simulation-batch-summary";
    public static final String SIMULATION_BATCH_INCREMENTAL = "simulation-batch-incremental";
    public static final String SIMULATION_BATCH_INCREMENTAL_TEXT = "simulation-batch-incremental-text";

    public static final String MONTECARLO_SUMMARY_TEXT = "montecarlo-summary-text";

    public static final String MONTECARLO_TIME_COHORT_BASIC = "montecarlo-time-cohort-basic";
    public static final String MONTECARLO_TIME_COHORT_EXTENDED = "montecarlo-time-cohort-extended";

    public static final String MONTECARLO_TIME_COHORT_DASHBOARD = "montecarlo-time-cohort-dashboard";
    public static final String MONTECARLO_TIME_COHORT_SUMMARY = "montecarlo-time-cohort-summary";

    public static final String MONTECARLO_TIME_TRIAL = "montecarlo-time-trial";

    public static final String MONTECARLO_TIME_TEXT = "montecarlo-time-text";
    public static final String MONTECARLO_TIME_TRIALS_PERIODICAL_TEXT = "montecarlo-time-trials-periodical-text";
    public static final String MONTECARLO_TIME_DATA_PERIODICAL_TEXT = "montecarlo-time-data-periodical-text";

    public static final String MONTECARLO_TIME_GLOBALTRACKERS = "montecarlo-time-globaltrackers";

    public static final String MONTECARLO_GLOBALTRACKERS_FILTERED_TEXT = "montecarlo-globaltrackers-filtered-text";
    public static final String MONTECARLO_GLOBALTRACKERS_FILTERED_CHART = "montecarlo-globaltrackers-filtered";

    /**
     * "montecarlo-probdist" is separate from the longer "montecarlo-probdist-text" and "-stats"
     * keys, and also from the bare "probdist".
     */
    public static final String MC_PROBDIST = "montecarlo-probdist";

    /**
     * "ICE" stays uppercase here as well, in both this value and the scatter-chart and
     * scatter-text values below.
     */
    public static final String MC_ICE_TEXT = "montecarlo-ICE-report-text";

    public static final String MC_ALL_STATS_UNION_TEXT = "montecarlo-all-stats-union-text";

    public static final String MC_ALL_STATS_UNION_EXPAND = "montecarlo-all-stats-union-expand";
    public static final String MC_ALL_VALUES_UNION_TEXT = "montecarlo-all-values-union-text";

    public static final String MC_RANKINGS_REPORT = "montecarlo-ranks";

    public static final String MC_CE_RANKINGS_REPORT = "montecarlo-cost-effect-rankings";
    public static final String MC_CE_ACCEPTABILITY = "montecarlo-CEAC-chart";
    public static final String MC_CE_ACCEPTABILITY_TEXT = "montecarlo-CEAC-text";

    /**
     * The scatter chart and text values differ only in their final "-chart" or "-text" segment.
     */
    public static final String MONTECARLO_CE_SCATTER_CHART = "montecarlo-CE-scatter-chart";
    public static final String MONTECARLO_CE_SCATTER_TEXT = "montecarlo-CE-scatter-text";

    public static final String MC_ICE_CHART = "montecarlo-ICE-scatter-chart";
    public static final String MONTECARLO_ICE_SCATTER_TEXT = "montecarlo-ICE-scatter-text";
    public static final String MC_STRATEGY_SELECTION = "montecarlo-strategy-selection";
    public static final String MC_COST_EFFECTIVENESS_REPORT = "montecarlo-cost-effect-chart";

    public static final String MONTECARLO_PREDICTION_INTERVALS_CE = "montecarlo-prediction-intervals-ce";

    public static final String MONTECARLO_IDENTIFIERS_TEXT = "montecarlo-identifiers-text";

    /**
     * These four values are hyphenated lowercase.
     */
    public static final String PRICE_THRESHOLD_REPORT = "price-threshold";
    public static final String PRICE_THRESHOLD_VARIABLES_REPORT = "price-threshold-variables";
    public static final String PRICE_THRESHOLD_CHART_REPORT = "price-threshold-chart";
    public static final String VARIABLE_SET_DIFFS_REPORT = "variable-set-diffs";

    /**
     * These two values are camel-case with a leading capital, unlike the hyphenated
     * price-threshold keys just above.
     */
    public static final String PRICE_THRESHOLD_RESULTS = "PriceThresholdResults";
    public static final String PRICE_THRESHOLD_GRAPH_SETS = "PriceThresholdGraphSets";

    /**
     * The eight values from here to TIME_DATA_FILE are single lowercase words with no separator.
     * The stage variants simply prefix "stage" to "extras" and "values".
     */
    public static final String PROB_DIST_FILE = "probdist";

    public static final String TRACKERS_FILE = "trackers";

    public static final String STAGE_EXTRAS_FILE = "stageextras";

    public static final String EXTRAS_FILE = "extras";

    public static final String DISTS_FILE = "dists";

    public static final String STAGE_VALUES_FILE = "stagevalues";

    public static final String VALUES_FILE = "values";

    public static final String TIME_DATA_FILE = "timedata";

    /**
     * A hyphenated key, like most of the report keys.
     */
    public static final String REPORT_DECIMAL_FORMAT = "decimal-format";

    /**
     * A complete statement with no placeholders, so it runs exactly as written. SELECT * returns
     * whatever columns the Cohort table holds when the statement runs, so the result shape follows
     * the table, not this text.
     */
    public static final String COHORT_QUERY = "SELECT * FROM Cohort";

    public static final String PART_SA_SURVIVAL = "partsa-survival";
    public static final String PART_SA_SURVIVAL_COMBINED = "partsa-survival-combined";
    public static final String PART_SA_HAZARD_COMBINED = "partsa-hazard-combined";
    public static final String PART_SA_HAZARD = "partsa-hazard";
    public static final String PART_SA_STATE = "partsa-state";
    public static final String PART_SA_TIME = "partsa-time";
    public static final String PART_SA_CROSSOVER = "partsa-crossover";
    public static final String PART_SA_REWARDS = "partsa-rewards";

    /**
     * Like COHORT_QUERY, these take every column of the States and Time tables unchanged.
     */
    public static final String PART_SA_STATE_QUERY = "SELECT * FROM States";
    public static final String PART_SA_TIME_QUERY = "SELECT * FROM Time";
    /**
     * Rows come back sorted by StartTime, with EndTime breaking ties between equal start times.
     */
    public static final String PART_SA_CROSSOVER_QUERY = "SELECT * FROM Crossovers ORDER BY StartTime, EndTime";

    /**
     * Unlike the SELECT * queries, this one fixes the result to exactly two columns, STATISTIC
     * then VAL.
     */
    public static final String PROB_DIST_SIMPLE_QUERY = "SELECT STATISTIC, VAL FROM evstats";

    /**
     * These three values are camel-case, unlike the hyphenated keys around them.
     */
    public static final String PAYOFF_PREFIX = "payoffPrefix";

    public static final String EDITABLE_MARKERS = "editableMarkers";
    public static final String EDITABLE_MARKERS_DATA_CONSUMER = "editableMarkersDataConsumer";

    /**
     * Both plot keys end in "-report".
     */
    public static final String SURVIVAL_PLOT_REPORT = "survival-plot-report";

    public static final String MARKOV_PLOT_REPORT = "markov-plot-report";

    public static final String CALIBRATION_GRAPH = "calibration-chart";
    public static final String CALIBRATION_TEXT = "calibration-text";

    /**
     * ORDER BY with no direction sorts ascending, so rows come back with the smallest iteration
     * first.
     */
    public static final String CALIBRATION_QUERY = "SELECT * FROM calibration_data ORDER BY iteration";
}
