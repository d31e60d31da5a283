/*
 * Supplies the Monte Carlo report ids and the data source to the shared cost-effectiveness
 * rankings chart. extractCEData extracts the raw data, fills in the cost and effectiveness values,
 * and converts the result into point lists keyed by ranking strategy.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies;
import com.dradalia.treeagepro.report.rankings.RankingsAnalysis;
import com.dradalia.treeagepro.ui.reports.costeff.CostEffectJSChartReport;
import com.dradalia.treeagepro.ui.reports.costeff.CostEffectReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.List;

/**
 * Analysis chart report for Monte Carlo CE Rankings analysis.
 *
 */
public final class MCCostEffectJSChartReport extends CostEffectJSChartReport {

    @Override
    protected String getTextReportID() {
        // These ids name the linked text report and the linked incremental cost-effectiveness
        // report that the shared chart opens.
        return "montecarlo-cost-effect-rankings";
    }

    @Override
    protected String getIncrementalCEReportID() {
        return "montecarlo-incr-cost-effect";
    }

    @Override
    protected ImmutableMap<CERankingsStrategies.CERankingsStrategy, List<DoublePoint>> extractCEData(
            final ReportHelper reportHelper) {
        // The steps run from the inside out: the extract call runs first, then the fill call
        // completes the cost and effectiveness data, and only then are the points built from it.
        return RankingsAnalysis.getCostEffectivenessPoints(
                CostEffectReportCommon.fillCostEffData(
                        CostEffectReportCommon.extractData(reportHelper), reportHelper));
    }
}
