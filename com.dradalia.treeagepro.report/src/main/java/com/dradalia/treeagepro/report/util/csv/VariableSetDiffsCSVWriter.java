/*
 * Turns the differences between variable sets into CSV rows: a header row, then one row per
 * variable. getRows fetches the diffs through getDiffs, which asks the report helper. It then
 * converts them to report items before building the rows.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.analysis.reports.util.VariableSetUtil;
import com.dradalia.treeagepro.report.VariableSetDiffReportItem;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.stream.Stream;

public class VariableSetDiffsCSVWriter extends CSVWriter {
    public VariableSetDiffsCSVWriter(ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    public List<List<String>> getRows() {
        List<VariableSetUtil.VariableSetDiff> diffs = getDiffs();
        // With no diffs the result is an empty list, without even a header row.
        if (diffs == null) {
            return List.of();
        }

        List<VariableSetDiffReportItem> items = VariableSetDiffReportItem.getItems(diffs);
        Stream.Builder<List<String>> builder = Stream.builder();
        // Header row, then one row per variable with its values
        builder.add(VariableSetDiffReportItem.getColumns(diffs));
        for (VariableSetDiffReportItem item : items) {
            Stream.Builder<String> rowBuilder = Stream.builder();
            // A row holds the variable, its description, then one cell per value in item order.
            // For example, values 1.5 and 2.0 give the cells "1.5" and "2.0".
            rowBuilder.add(item.variable);
            rowBuilder.add(item.description);
            for (Double d : item.values) {
                rowBuilder.add(Double.toString(d));
            }
            builder.add(rowBuilder.build().toList());
        }
        return builder.build().toList();
    }

    /**
     * This package-private lookup is the single source of diffs for getRows, which treats a null
     * result as no data.
     */
    List<VariableSetUtil.VariableSetDiff> getDiffs() {
        return VariableSetDiffReportItem.getVariableSetDiffs(reportHelper);
    }


}
