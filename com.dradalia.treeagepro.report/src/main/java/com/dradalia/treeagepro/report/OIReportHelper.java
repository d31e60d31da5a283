/*
 * Builds design-parameter maps for Monte Carlo probability-distribution charts, and stores a
 * willingness-to-pay value in a report's parameters. The first overload describes one output
 * column's stats table and chart title. The second describes an incremental comparison between a
 * selected strategy row and a baseline row, labelled with the selected strategy's name. setWTP
 * computes a value only when none is stored yet.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStatsBlock;
import com.dradalia.treeagepro.preferences.PrefConst.CEType;
import com.dradalia.treeagepro.preferences.PrefConst.MonteOutputTypes;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public final class OIReportHelper {
    /**
     * Key for the suggested histogram bar count; both overloads set it to 10.
     */
    public static final String PARAM_SUGGESTED_BARS = "_suggestedBars";

    public static Map<String,Object> fillProbDistDesignParams(MonteCarloBaseOutput analysisOutput, //
        MonteOutputTypes monteOutputType, String columnName, int rowIdx, boolean useIndicatorStrategyName) {

        String statsTableName = MonteCarloStatsBlock.getTableName(monteOutputType, useIndicatorStrategyName, rowIdx, columnName, //
            null, 0.0);
        String title = MonteCarloStatsBlock.getChartTitle(monteOutputType, rowIdx, columnName, null);

        Map<String, Object> designParams = new HashMap<>();
        designParams.put("_monteOutputType", monteOutputType);
        designParams.put("_tableName", statsTableName);
        designParams.put("_title", title);
        designParams.put(PARAM_SUGGESTED_BARS, 10);
        return designParams;
    }

    public static Map<String,Object> fillProbDistDesignParams(int selectedRowIdx, int baseRowIdx, //
        Map<Integer, NodeInfo> strategiesMap, CEType ceType, String payoffPrefix) {

        // strategiesMap needs an entry for selectedRowIdx; without one this is null and getName
        // below throws NullPointerException.
        NodeInfo strategyForSelectedRow = strategiesMap.get(selectedRowIdx);
        // The CE type's ordinal, not its name, goes to the name builders, so reordering the CEType
        // constants changes the generated table names and titles.
        String tableName = MonteCarloStatsBlock.getIncrementalTableName(MonteOutputTypes.EV, selectedRowIdx, baseRowIdx, ceType.ordinal());
        String title = MonteCarloStatsBlock.getIncrementalChartTitle(MonteOutputTypes.EV, selectedRowIdx, baseRowIdx, ceType.ordinal());
        // Only the ICER, net-benefit and INMB types get the " (WTP)" suffix on the title.
        if (ceType == CEType.CETYPE_ICER || //
            ceType == CEType.CETYPE_NETBENEFIT || //
            ceType == CEType.CETYPE_INMB) {
            title = title + " (WTP)";
        }

        Map<String, Object> designParams = new HashMap<>();
        designParams.put("_monteOutputType", MonteOutputTypes.INCR);
        designParams.put("_statsTableName", MonteCarloBaseDataManager.EV_STATS_TABLE);
        designParams.put("_tableName", tableName);
        designParams.put("_title", title);
        designParams.put("_comparator", selectedRowIdx);
        designParams.put("_baseline", baseRowIdx);
        designParams.put("_strategyName", strategyForSelectedRow.getName());
        designParams.put("_ceType", ceType.name());
        designParams.put(PARAM_SUGGESTED_BARS, 10);
        // payoffPrefix is optional; when it is null the key is left out rather than stored as
        // null.
        if (payoffPrefix != null) {
            designParams.put("payoffPrefix", payoffPrefix);
        }
        return designParams;
    }

    public static void setWTP(AnalysisReportInput reportInput, AnalysisParams params) {
        ReportParameters reportParams = reportInput.getReportParameters();
        // A value already present, for example one the caller supplied, is kept. Otherwise the WTP
        // is read for the master of the first selected node using the report's tree preferences,
        // so params must have a non-empty selection.
        if (reportParams.getDataProviderParameters().get("willingnessToPay") == null) {
            double wtp = TreePreferencesUtils.getWTP(params.getSelection().get(0).getTreeNodeFacade()
                .getTreeNodeMaster(), reportInput.getTreePreferences());
            // The same value goes into both the data-provider parameters and the report design
            // parameters.
            reportParams.putDataProviderParameter("willingnessToPay", wtp);
            reportParams.putReportDesignParameter("willingnessToPay", wtp);
        }
    }
}
