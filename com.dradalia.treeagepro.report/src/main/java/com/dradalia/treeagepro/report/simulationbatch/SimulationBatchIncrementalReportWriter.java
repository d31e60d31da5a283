/*
 * Builds the SQL that reads simulation batch incrementals for one comparator and baseline pair and
 * one attribute. The inherited JDBC writer runs the query under the sheet name given here, with
 * rows in iteration order.
 */
package com.dradalia.treeagepro.report.simulationbatch;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.Map;

/**
 * Dumps simulation batch incrementals for a comparator/baseline pair and attribute as spreadsheet
 */
public final class SimulationBatchIncrementalReportWriter extends JDBCReportWriter {

    public SimulationBatchIncrementalReportWriter(ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getQuery(ReportHelper helper) {
        final Map<String, Object> rdp = helper.getDataContextInput().getReportParameters().getReportDesignParameters();
        // The design parameters must hold Integer values under comparator and baseline. A missing
        // key unboxes null and throws, and any other type fails the cast.
        final int comparator = (Integer) rdp.get("comparator");
        final int baseline = (Integer) rdp.get("baseline");
        final String attributeName = (String) rdp.get("column");
        // quotes are doubled so the attribute name stays inside the SQL string literal
        final String escapedAttributeName = String.valueOf(attributeName).replace("'", "''");
        // UPPER on both sides makes the attribute match case-insensitive, so column Cost matches a
        // stored COST. A missing column becomes the text null through String.valueOf.
        return "SELECT * FROM SimulationBatchIncrementals " + "WHERE comparator=" + comparator + " AND baseline="
                + baseline + " AND UPPER(attribute)=UPPER('" + escapedAttributeName + "')" + " ORDER BY iteration";
    }

    @Override
    public String getSheetName() {
        return "Simulation Batch Incremental Report";
    }

}
