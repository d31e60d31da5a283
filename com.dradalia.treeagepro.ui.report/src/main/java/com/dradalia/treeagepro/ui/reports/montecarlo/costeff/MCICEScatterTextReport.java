/*
 * Text report that runs the ICE scatter query against the report database and gives its known
 * columns readable headers, inserting the tree's effectiveness and cost names for the incremental
 * columns.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloReportViewer;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public final class MCICEScatterTextReport extends MonteCarloReportViewer {

	@Override
	protected ResultSet getResultSet(ReportHelper reportHelper) throws SQLException {
		return reportHelper.getDatabaseManager().execute(MonteCarloReportCommon.getICEScatterQuery());
	}

	@Override
	protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(ReportHelper reportHelper, ResultSet resultSet) {
		// Give the query's columns readable headers.
		return super.getColumns(reportHelper, resultSet).stream()
				.map(column -> {
					// Matching is case-insensitive through Locale.ROOT upper-casing, so "incrEff"
					// maps to "Incr. " plus the effectiveness name; any unlisted label is kept as
					// it is.
					String label = switch (column.label().toUpperCase(Locale.ROOT)) {
						case "COMPONENT" -> "Component";
						case "FREQUENCY" -> "Frequency";
						case "PROPORTION" -> "Proportion";
						case "QUADRANT" -> "Quadrant";
						case "INCREFF" -> "Incr. " + reportHelper.getTreePreferences().getEffName(false);
						case "INCRCOST" -> "Incr. " + reportHelper.getTreePreferences().getCostName(false);
						case "INCRCE" -> "ICER";
						default -> column.label();
					};
					// Only the label is replaced; the group index and the value accessors are
					// carried over unchanged.
					return new ReportColumn<>(label, column.groupIndex(), column.getFormattedValue(), column.getRawValue());
				}).toList();
	}
}
