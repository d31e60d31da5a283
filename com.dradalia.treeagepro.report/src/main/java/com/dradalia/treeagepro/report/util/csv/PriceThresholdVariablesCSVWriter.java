/*
 * Supplies the variable sets of a price threshold analysis to VariableSetDiffsCSVWriter, as one
 * VariableSetDiff per set carrying its name and variables.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.analysis.pricethreshold.PriceThresholdAnalysis;
import com.dradalia.treeagepro.analysis.reports.util.VariableSetUtil;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;

public final class PriceThresholdVariablesCSVWriter extends VariableSetDiffsCSVWriter {
    public PriceThresholdVariablesCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    List<VariableSetUtil.VariableSetDiff> getDiffs() {
        // The results are looked up under "PriceThresholdResults", the same key
        // PriceThresholdCSVWriter reads.
        final PriceThresholdAnalysis.PriceThresholdAnalysisResults results = (PriceThresholdAnalysis.PriceThresholdAnalysisResults) reportHelper.getDataContextInput()
                .getReportParameters()
                .getDataProviderParameters()
                .get("PriceThresholdResults");

        // With no results stored under that key, the method returns an empty list instead of
        // dereferencing null.
        if (results == null) {
            return List.of();
        }

        return IterableUtil.mapList(results.variableSets(), r -> new VariableSetUtil.VariableSetDiff(r.name(), r.variables()));
    }
}
