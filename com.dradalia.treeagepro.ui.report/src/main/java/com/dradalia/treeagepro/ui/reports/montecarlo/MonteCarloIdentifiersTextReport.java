/*
 * Lists every row of the IdentifyingValues table using the columns that MonteCarloReportViewer
 * derives from the result set. Each column label is rewritten through
 * MonteCarloIdentifiersReportWriter.mapColumnName, while the group index and the formatted and raw
 * value functions are kept.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloIdentifiersReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class MonteCarloIdentifiersTextReport extends MonteCarloReportViewer {

	@Override
	protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
		return getDatabaseManager(helper).execute("SELECT * FROM IdentifyingValues");
	}

	@Override
	protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(ReportHelper helper, ResultSet resultSet) {
		// Only the label changes; a new ReportColumn is built because the label is passed to the
		// constructor.
		return super.getColumns(helper, resultSet).stream()
				.map(item -> new ReportColumn<DBTextReportViewer.SimpleReportItem>(
						MonteCarloIdentifiersReportWriter.mapColumnName(item.label()),
						item.groupIndex(),
						item.getFormattedValue(),
						item.getRawValue()))
				.toList();
	}
}
