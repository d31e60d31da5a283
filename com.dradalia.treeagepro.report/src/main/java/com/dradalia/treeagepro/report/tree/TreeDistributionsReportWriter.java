/*
 * Dumps every row of the Distributions table into a sheet named Tree Distributions. Each column
 * header is relabelled through StringUtil.sqlColumnNameToLabel instead of showing the raw SQL
 * column name.
 */
package com.dradalia.treeagepro.report.tree;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.StringUtil;

/**
 * Dumps stochastic distributions for a tree as spreadsheet
 */
public final class TreeDistributionsReportWriter extends JDBCReportWriter {

    public TreeDistributionsReportWriter(ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getQuery(ReportHelper helper) {
        return "SELECT * FROM Distributions";
    }

    @Override
    protected String getColName(String colName) {
        return StringUtil.sqlColumnNameToLabel(colName);
    }

    @Override
    public String getSheetName() {
        return "Tree Distributions";
    }
}
