/*
 * Base for price threshold text reports: it fetches the analysis results stored under
 * "PriceThresholdResults" and builds a title that names the varied quantity and the two compared
 * strategies. Its static helpers are also used by the chart report.
 */
package com.dradalia.treeagepro.ui.report.pricethreshold;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.analysis.pricethreshold.PriceThresholdAnalysis;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;

public abstract class AbstractPriceThresholdReport extends BaseTextReportViewer {
    /**
    * Analysis type of the microsimulation based price threshold.
    */
    public static final int MICROSIM_ANALYSIS_TYPE = 1;

    @Override
    public String getTitle(ReportHelper helper) {
        PriceThresholdAnalysis.PriceThresholdAnalysisResults results = getResults(helper);
        // With a base title "Price Threshold", description "Drug cost" and strategies A and B,
        // this gives "Price Threshold" on the first line and "Drug cost, A vs. B" on the second.
        return String.format("%s\n%s, %s vs. %s",
                super.getTitle(helper),
                getVariableDescription(results),
                results.strategy1Name(),
                results.strategy2Name());
    }

    public static PriceThresholdAnalysis.PriceThresholdAnalysisResults getResults(ReportHelper helper) {
        // Unchecked cast of the stored results; nothing here handles a missing entry.
        return (PriceThresholdAnalysis.PriceThresholdAnalysisResults) helper.getDataContextInput().getReportParameters()
                .getDataProviderParameters().get("PriceThresholdResults");
    }

    public static String getVariableDescription(PriceThresholdAnalysis.PriceThresholdAnalysisResults results) {
        String summary = results.variableDescription();
        // Falls back to the variable name when the description is null or empty.
        return Strings.isNullOrEmpty(summary) ? results.variableName() : summary;
    }
}
