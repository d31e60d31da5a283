/*
 * Writes every row of the Trackers table into a sheet named Tree Trackers and replaces known SQL
 * column names with readable headers.
 */
package com.dradalia.treeagepro.report.tree;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

/**
 * Writes trackers data to a spreadsheet.
 */
public final class TreeTrackersReportWriter extends JDBCReportWriter {

    public TreeTrackersReportWriter(ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getQuery(ReportHelper helper) {
        return "SELECT * FROM Trackers";
    }

    @Override
    protected String getColName(String colName) {
        // Names are lower-cased before matching, so initialValue and INITIALVALUE both yield
        // Initial Value, and val becomes Value. Any other column keeps its original spelling.
        return switch (colName.toLowerCase()) {
            case "unused" -> "Unused";
            case "name" -> "Name";
            case "comment" -> "Comment";
            case "val" -> "Value";
            case "formula" -> "Formula";
            case "initialvalue" -> "Initial Value";
            case "definedat" -> "Defined At";
            case "definitioninfo" -> "Definition Info";
            case "description" -> "Description";
            default -> colName;
        };
    }

    @Override
    public String getSheetName() {
        return "Tree Trackers";
    }
}
