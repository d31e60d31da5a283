/*
 * Price threshold chart. extractDataResults groups the analysis rows by variable set, keeping only
 * the sets chosen in PriceThresholdGraphDialog, and extractData turns each group into one XY
 * series of willingness to pay against price threshold. The title reuses the helpers of
 * AbstractPriceThresholdReport. Axis titles and the X number format are set only when the report
 * is run.
 */
package com.dradalia.treeagepro.ui.report.pricethreshold;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.dradalia.treeagepro.analysis.pricethreshold.PriceThresholdAnalysis;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.List;

public class PriceThresholdJSReport extends XYChartReportViewer {
    @Override
    protected List<XYChartSeries> extractData(ReportHelper helper) {
        ListMultimap<String, Pair<Double, Double>> dataResults = extractDataResults(
                AbstractPriceThresholdReport.getResults(helper), getReportParameters(helper));

        // One series per key, in the order the sets were first added, since ImmutableListMultimap
        // keeps insertion order.
        return dataResults.keySet().stream()
            .map(name -> new XYChartSeries(name, dataResults.get(name)
                    .stream()
                    .map(pair -> new DoublePoint(pair.left(), pair.right())
                            ).toList()
            )).toList();
    }

    @Override
    public String getTitle(ReportHelper helper) {
        PriceThresholdAnalysis.PriceThresholdAnalysisResults results = AbstractPriceThresholdReport.getResults(helper);
        return String.format("%s\n%s, %s vs. %s",
                super.getTitle(helper),
                AbstractPriceThresholdReport.getVariableDescription(results),
                results.strategy1Name(),
                results.strategy2Name());
    }

    public static ListMultimap<String, Pair<Double, Double>> extractDataResults(PriceThresholdAnalysis.PriceThresholdAnalysisResults reportResults, ReportParameters params) {
        var variables = reportResults.variableSets();
        ImmutableListMultimap.Builder<String, Pair<Double, Double>> seriesValues = new ImmutableListMultimap.Builder<>();

        // Null means no selection was stored, so every set is kept.
        Object setsWhiteList = params.getReportDesignParameters().get("PriceThresholdGraphSets");

        variables.forEach(variable -> {
            // && binds tighter than ||, so a set is kept when the whitelist is a list containing
            // its name or when there is no whitelist; a non-list value keeps nothing. With sets A
            // and B and whitelist [B], only B's rows are added.
            if(setsWhiteList instanceof List<?> && ((List<?>)setsWhiteList).contains(variable.name()) || setsWhiteList==null) {
                // A missing threshold becomes NaN, so the row still yields a point; sets sharing a
                // name append to the same series.
                seriesValues.putAll(variable.name(),
                        IterableUtil.mapList(variable.rows(), (PriceThresholdAnalysis.PriceThresholdAnalysisRow row) -> new Pair<Double, Double>(row.wtp(), row.threshold() == null ? Double.NaN : row.threshold().doubleValue())));
            }
        });
        return seriesValues.build();
    }

    @Override
    protected void createPlotFormatArea(ChartControlsPanel.TPSection plotSect) {
        new StrategyFormatContributor<>(plotSect, this::getChartConfig, this::getJSRenderer)
                .fill(this::getChartConfig);

        super.createPlotFormatArea(plotSect);
    }

    @Override
    protected void setUpChartConfig(ReportHelper helper, boolean isRunReportAction) {
        super.setUpChartConfig(helper, isRunReportAction);

        // Only the run report action sets these, so other setups leave axis titles and X format as
        // configured.
        if (isRunReportAction) {
            getChartConfig().setAxesTitles(new Pair<>("Willingness to pay", "Price Threshold"));
            getChartConfig().setNumericFormatX(helper.getTreePreferences().getCostEffectivenessNF());
        }
    }

    @Override
    public String getChartTitle(ReportHelper helper) {
        // Fixed chart title, separate from the two-line report title built by getTitle.
        return "Price Threshold Analysis";
    }
}
