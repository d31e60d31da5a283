/*
 * Reads every row of the simulation batch summary table through the inherited JDBC writer. Rows
 * are sorted by attribute, then iteration, then strategy index, so each attribute's iterations
 * stay together.
 */
package com.dradalia.treeagepro.report.simulationbatch;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

/**
 * Dumps simulation batch summary as spreadsheet
 */
public final class SimulationBatchSummaryReportWriter extends JDBCReportWriter {

    public SimulationBatchSummaryReportWriter(ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getQuery(ReportHelper helper) {
        return "SELECT * FROM SimulationBatchSummary "
                + "ORDER BY attribute, iteration, strategyIndex";
    }

    @Override
    public String getSheetName() {
        return "Simulation Batch Summary";
    }

}
