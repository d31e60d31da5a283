/*
 * Lays out price threshold results, read from the data provider parameters, as one header and one
 * row for each threshold row of each variable set.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.analysis.pricethreshold.PriceThresholdAnalysis;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.stream.Stream;

public final class PriceThresholdCSVWriter extends CSVWriter {
    public PriceThresholdCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    public List<List<String>> getRows() {
        final PriceThresholdAnalysis.PriceThresholdAnalysisResults results = (PriceThresholdAnalysis.PriceThresholdAnalysisResults)reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters().get("PriceThresholdResults");
        final Stream.Builder<List<String>> rows = Stream.builder();
        // The second header names the analysed variable; for example, variableName() "Price" gives
        // "Price baseline".
        rows.add(List.of("Variable Set", results.variableName() + " baseline", "ICER baseline", "WTP", "Iterations", "Threshold"));
        for (PriceThresholdAnalysis.PriceThresholdAnalysisVariableSet set : results.variableSets()) {
            for (PriceThresholdAnalysis.PriceThresholdAnalysisRow r : set.rows()) {
                // The set name and baseline values repeat on every row of that set, so two sets of
                // three rows give a header plus six rows.
                rows.add(List.of(set.name(),
                        Double.toString(set.basePriceValue()),
                        Double.toString(set.baseICER()),
                        Double.toString(r.wtp()),
                        Integer.toString(r.iterations()),
                        r.threshold() == null
                                ? "No threshold found"
                                : Double.toString(r.threshold().doubleValue())));
            }
        }

        return rows.build().toList();
    }
}
