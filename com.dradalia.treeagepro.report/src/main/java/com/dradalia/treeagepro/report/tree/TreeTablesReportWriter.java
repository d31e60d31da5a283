/*
 * Dumps the whole Tables table into a sheet named Tree Tables and gives known columns readable
 * headers.
 */
package com.dradalia.treeagepro.report.tree;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

/**
 * Dumps tables for a tree as spreadsheet
 */
public final class TreeTablesReportWriter extends JDBCReportWriter {

    public TreeTablesReportWriter(ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getQuery(ReportHelper helper) {
        return "SELECT * FROM Tables";
    }

    @Override
    protected String getColName(String colName) {
        // Matching is on the lower-cased name, so NAME and name both become Name. A column not
        // listed keeps its name exactly as the query returned it.
        return switch (colName.toLowerCase()) {
            case "unused" -> "Unused";
            case "name" -> "Name";
            case "comment" -> "Comment";
            case "description" -> "Description";
            case "missing" -> "Missing";
            default -> colName;
        };
    }

    @Override
    public String getSheetName() {
        return "Tree Tables";
    }
}
