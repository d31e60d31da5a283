/*
 * Shows the incremental rows as a table, reading them through the same filtered, iteration-ordered
 * query that feeds the incremental chart.
 */
package com.dradalia.treeagepro.ui.reports.simulationbatch;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;

public class SimulationBatchIncrementalTextReport extends DBTextReportViewer {
	@Override
	protected ResultSet getResultSet(ReportHelper dataContextHelper) {
		return SimulationBatchIncrementalReport.getResultSet(dataContextHelper);
	}
}
