/*
 * Shows Monte Carlo tracker values as a text table read from the database, relabels the base
 * viewer's columns with tracker headers and adds a decimal-format menu action.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloTrackersReportWriter;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloTrackersTextReport extends MonteCarloReportViewer {

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper stateData,
			boolean isCurrentPage) {
		menuManager.add(getDecimalFormatAction(stateData));
	}

	@Override
	protected ResultSet getResultSet(ReportHelper stateData) throws SQLException {
		// The SQL comes from the shared tracker query built from the report state.
		return getDatabaseManager(stateData).execute(MonteCarloReportCommon.getTrackersQuery(stateData));
	}

	@Override
	protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(ReportHelper reportState, ResultSet resultSet) {
		MonteCarloReportActionInfo actionInfo = new MonteCarloReportActionInfo(reportState,
				getReportDataProviderParameters(reportState));
		List<String> trackerHeaders = MonteCarloTrackersReportWriter.getColumnNames(actionInfo.getMonteLists(),
				getStrategiesMap(reportState), true);
		List<ReportColumn<DBTextReportViewer.SimpleReportItem>> baseColumns = super.getColumns(reportState, resultSet);
		// Pairs base columns with headers by position, keeping each column's group index and value
		// accessors and replacing only the title; zip stops at the shorter list, so any columns
		// beyond the header count are dropped.
		return Streams.zip(baseColumns.stream(), trackerHeaders.stream(),
				(column, header) -> new ReportColumn<DBTextReportViewer.SimpleReportItem>(header, column.groupIndex(),
						column.getFormattedValue(), column.getRawValue()))
				.toList();
	}

	@Override
	protected Map<String, NumericFormatInfo> getFixedColumnFormats() {
		// Fixed columns use the shared default formats.
		return MonteCarloReportViewer.DEFAULT_COLUMN_FORMATS;
	}
}
