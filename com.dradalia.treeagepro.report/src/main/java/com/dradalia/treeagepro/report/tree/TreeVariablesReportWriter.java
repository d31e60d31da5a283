/*
 * Dumps the whole Variables table into a sheet named Tree Variables and maps known column names to
 * readable headers.
 */
package com.dradalia.treeagepro.report.tree;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

/**
 * Dumps variables table for a tree as spreadsheet
 */
public final class TreeVariablesReportWriter extends JDBCReportWriter {

    public TreeVariablesReportWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getQuery(ReportHelper helper) {
        return "SELECT * FROM Variables";
    }

    @Override
    protected String getColName(String colName) {
        // Lower-casing makes the match case-insensitive, so DEFINEDAT and definedAt both give
        // Defined At, and val gives Value. Unlisted columns pass through as the query returned
        // them.
        return switch (colName.toLowerCase()) {
            case "unused" -> "Unused";
            case "name" -> "Name";
            case "category" -> "Category";
            case "low" -> "Low";
            case "high" -> "High";
            case "val" -> "Value";
            case "formula" -> "Formula";
            case "comment" -> "Comment";
            case "definedat" -> "Defined At";
            case "definitioninfo" -> "Definition Info";
            case "description" -> "Description";
            default -> colName;
        };
    }

    @Override
    public String getSheetName() {
        return "Tree Variables";
    }
}
