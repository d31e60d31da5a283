/*
 * Feeds the text report viewer every row of the SimulationBatchSummary table, ordered by
 * attribute, then iteration, then strategy index, so the rows for each measure stay together.
 */
package com.dradalia.treeagepro.ui.reports.simulationbatch;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SimulationBatchSummaryReport extends DBTextReportViewer {

	@Override
	protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
		DatabaseManager db = getDatabaseManager(helper);
		return db.execute("SELECT * FROM SimulationBatchSummary ORDER BY attribute, iteration, strategyIndex");
	}
}
