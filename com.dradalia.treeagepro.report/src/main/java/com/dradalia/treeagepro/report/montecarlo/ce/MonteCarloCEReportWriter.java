/*
 * Exports per-iteration Monte Carlo values as a sheet with cost, effectiveness and net benefit for
 * each strategy. getItems reads each result row into an item, computing net benefit with
 * MathUtils.nmb at the willingnessToPay parameter. getRows flattens each item into one row, and
 * getColNames builds the matching headers, both following the strategy map's key order.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class MonteCarloCEReportWriter extends JDBCReportWriter {
    public MonteCarloCEReportWriter(ReportHelper helper) {
        super(helper);
    }

    @Override
    protected String getQuery(ReportHelper treeData) {
        return MonteCarloReportCommon.getValuesQuery(treeData);
    }

    @Override
    public String[] getColNames() {
        var strategyMap = getStrategiesMap();
        var treePrefs = reportHelper.getTreePreferences();
        var headers = Stream.<String>builder();
        headers.add("Iteration");
        // Three headers per strategy in key order, which must match the order getItems fills its
        // arrays.
        for (var strategyNumber : strategyMap.keySet()) {
            headers.add(MonteCarloReportCommon.getHeader(treePrefs.getCostName(false), strategyNumber, strategyMap, false));
            headers.add(MonteCarloReportCommon.getHeader(treePrefs.getEffName(false), strategyNumber, strategyMap, false));
            headers.add(MonteCarloReportCommon.getHeader(treePrefs.getNMBName(false), strategyNumber, strategyMap, false));
        }
        return headers.build().toArray(String[]::new);
    }

    @Override
    public Stream<List<Object>> getRows() {
        var strategyMap = getStrategiesMap();
        final var items = getItems(reportHelper, getResultSet(reportHelper), strategyMap);
        return items.stream().map(item -> {
            var rows = Stream.<Object>builder();
            rows.add(item.iteration);
            // The arrays are parallel, one slot per strategy, so each step adds that strategy's
            // cost, effectiveness and net benefit after the iteration number, matching the header
            // triples.
            for (int i = 0; i < item.costs.length; i++) {
                rows.add(item.costs[i]);
                rows.add(item.effs[i]);
                rows.add(item.nmbs[i]);
            }
            return rows.build().toList();
        });
    }

    @Override
    public String getSheetName() {
        return "Monte Carlo Strategy Values";
    }

    /**
     * Index i of costs, effs and nmbs refers to the same strategy, the i-th key of the map passed
     * to getItems.
     */
    public record MCCETextReportItem(int iteration, double[] costs, double[] effs, double[] nmbs) implements ReportItem { }

    public static List<MCCETextReportItem> getItems(ReportHelper reportHelper, ResultSet values, Map<Integer, NodeInfo> strategyMap) {
        // The parameter must be present and boxed as a Double; a missing value fails when unboxed.
        var wtp = (double)reportHelper.getParameters().get("willingnessToPay");
        // invertEff is true only for eff_inv_incr; any other value, including the eff_inv_none
        // fallback passed here, gives false.
        var invertEff = TreePreferencesUtils.getPrefEnum(
                reportHelper.getTreePreferences(), "invertIncrementalEff",
                CEDecisionPrefs.InvertEffectiveness.values(),
                CEDecisionPrefs.InvertEffectiveness.eff_inv_none
        ) == CEDecisionPrefs.InvertEffectiveness.eff_inv_incr;
        return JDBCUtil.resultSetToList(
                ()->values,
                rs -> {
                    var iteration = rs.getInt("Iteration");
                    var costs = new double[strategyMap.size()];
                    var effs = new double[strategyMap.size()];
                    var nmbs = new double[strategyMap.size()];
                    // index advances in key order; for node 7 this reads Strategy_7_Cost and
                    // Strategy_7_Eff.
                    var index = 0;
                    for (var nodeID : strategyMap.keySet()) {
                        costs[index] = rs.getDouble("Strategy_" + nodeID + "_Cost");
                        effs[index] = rs.getDouble("Strategy_" + nodeID + "_Eff");
                        nmbs[index] = MathUtils.nmb(costs[index], effs[index], wtp, invertEff);
                        index++;
                    }
                    return new MCCETextReportItem(iteration, costs, effs, nmbs);
                }
        );
    }
}
