/*
 * Assembles report parameters for Monte Carlo analyses. build checks the tree and stamps a version
 * marker. It then adds the strategies map, a fixed set of tree preferences, and finally the
 * subclass options from collectAdditionalOptions, and sets the result as data-provider parameters.
 * setupSummaryReport separately builds the SQL for the summary and all-data report designs,
 * splicing extra payoff column names into the select list.
 */
package com.dradalia.treeagepro.report.parameters;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MCBaseParameters {
    public static final String MC_ALLDATAQUERY = "mcAllDataQuery";
    public static final String MC_SUMMARYQUERY = "mcSummaryQuery";    
    public static final String TIME_REPORT_QUERY = "timeReportQuery";
    
    private static final String VERSION_PARAM = "ReportParametersVersion";
    private static final Double DEFAULT_VERSION = 1.0;
    private static final Double CURRENT_VERSION = 1.01;

    /**
     * A map without the key reads as version 1.0, while maps built here are stamped 1.01, so the
     * two kinds can be told apart. The cast assumes any stored value is a Double.
     */
    public static Double getStoredParametersVersion(Map<String, Object> parameters) {
        Double value = (Double) parameters.get(VERSION_PARAM);
        return value == null ? DEFAULT_VERSION : value;
    }

    public static void putStoredParametersVersion(Map<String, Object> parameters) {
        parameters.put(VERSION_PARAM, CURRENT_VERSION);
    }

    /**
     * This hook is called last in build, after the common entries, so a subclass that writes the
     * same key replaces the common value.
     */
    abstract void collectAdditionalOptions(Map<String, Object> parameters);

    public static void setupSummaryReport(MonteCarloOutput mcResult, TreePreferencesCache tree,
            ReportParameters params) {
        // collect the extra payoff columns
        List<String> extraPayColumns = mcResult.getDataManager().getExtraPayoffColumnsExcept(
                TreePreferencesUtils.getActivePayoffs(tree));
        // Joins the names with commas and a PAY. prefix; for columns A and B the result is "PAY.A,
        // PAY.B".
        StringBuilder strBdl = new StringBuilder();
        for (int i = 0; i < extraPayColumns.size(); i++) {
            strBdl.append("PAY.").append(extraPayColumns.get(i));
            if (i != extraPayColumns.size() - 1) {
                strBdl.append(", ");
            }
        }
        String pays = strBdl.toString();
        // if no extra pays exists, put * just in case
        if (pays.isEmpty()) {
            pays = "PAY.*";
        }
        // Left joins keep every EV statistic even when the tracker, distribution or payoff tables
        // lack it. The inner join to STATISTICSINDEXES keeps only the statistics that have an
        // index and orders the output by that index.
        String queryTemplate = "select EV.*, TR.*, DIST.*, %PAYSTATS% from(("
                + "(EVSTATSVARICOL as EV left join DISTSTATSVARICOL as DIST on EV.STATISTIC = DIST.STATISTIC) "
                + "left join TRACKERSTATSVARICOL as TR on EV.STATISTIC = TR.STATISTIC) "
                + "left join EXTRAPAYSTATSVARICOL as PAY on EV.STATISTIC = PAY.STATISTIC) "
                + "inner join STATISTICSINDEXES as IX on EV.STATISTIC = IX.STATISTIC order by IX.INDEX";

        // The same payoff list is passed to allDataQuery, together with whether the result is
        // cost-effectiveness.
        String query = queryTemplate.replace("%PAYSTATS%", pays);
        params.putReportDesignParameter(MC_SUMMARYQUERY, query);
        params.putReportDesignParameter(MC_ALLDATAQUERY, MonteCarloDataManager.allDataQuery(pays, mcResult.isCE()));
    }

    /**
     * ReportParameters is created before the null check, but nothing is stored before the
     * exception is thrown.
     */
    public ReportParameters build(TreeNode tree) {
        ReportParameters params = new ReportParameters();
        if (tree == null) {
            throw new IllegalArgumentException("Tree node cannot be null");
        }
        var dataParams = new HashMap<String, Object>();
        putStoredParametersVersion(dataParams);
        dataParams.put("strategiesMap", MonteParams.getStrategiesMap(tree));
        collectAdvancedOptions(tree, dataParams);
        collectAdditionalOptions(dataParams);
        params.setDataProviderParameters(dataParams);
        return params;
    }

    private static void collectAdvancedOptions(TreeNode tree, Map<String, Object> dataParams) {
        // Preferences are looked up through the tree's document, so every node of the same
        // document reads the same values.
        TreePreferencesCache treePrefs = TreePreferencesRegistry.getTreePreferences(tree.getDocument()).getPrefsCache();

        dataParams.put("willingnessToPay", TreePreferencesUtils.getWTP(tree, treePrefs));
        // The sample type and the downstream method are converted from stored names to enum
        // values. The seed and thread count go through getInt, and the remaining keys are copied
        // as read.
        dataParams.put("monteSampleFlag",
                AnalysisMemoryPrefs.MonteSampleType.getByName(treePrefs.get("monteSampleFlag")));
        dataParams.put("monteSampleDistributions",
                treePrefs.get("monteSampleDistributions"));
        dataParams.put("monteIdentifyingVrs",
                treePrefs.get("monteIdentifyingVrs"));
        dataParams.put("analysisComment", treePrefs.get("analysisComment"));
        dataParams.put("seedRandomNumberGenerator",
                treePrefs.getBoolean("seedRandomNumberGenerator"));
        dataParams.put("generatorSeed", TreePreferencesUtils.getInt(treePrefs, "generatorSeed"));
        dataParams.put("seedStabilize1stOrder",
                treePrefs.getBoolean("seedStabilize1stOrder"));
        dataParams.put("seedStabilize2ndOrder",
                treePrefs.getBoolean("seedStabilize2ndOrder"));
        dataParams.put("seedStabilizeSensitivity",
                treePrefs.getBoolean("seedStabilizeSensitivity"));
        dataParams.put("seedStabilizeStrategies",
                treePrefs.getBoolean("seedStabilizeStrategies"));
        dataParams.put("setNumberOfThreads",
                treePrefs.getBoolean("setNumberOfThreads"));
        dataParams.put("numberOfThreads", TreePreferencesUtils.getInt(treePrefs, "numberOfThreads"));
        dataParams.put("monteDownstreamMethod",
                AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.getByName(treePrefs.get("monteDownstreamMethod")));
        dataParams.put("enableLatinHypercubeSampling",
                treePrefs.getBoolean("enableLatinHypercubeSampling"));
        dataParams.put("latinHypercubeShape",
                treePrefs.get("latinHypercubeShape"));
    }

}
