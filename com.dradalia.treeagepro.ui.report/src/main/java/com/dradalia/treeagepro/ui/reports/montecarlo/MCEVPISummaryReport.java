/*
 * Builds the EVPI summary report by running the summary query and describing its result as two
 * columns. Each row is read positionally, so EVPI is formatted with the tree's value format and
 * the optimal strategy is shown through the strategies map built from the report helper.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public final class MCEVPISummaryReport extends MCEVPIReport
{
	@Override
	protected ResultSet getResultSet(ReportHelper reportHelper) throws SQLException
	{
		String statement = MonteCarloReportCommon.getEVPISummaryQuery();
		return reportHelper.getDatabaseManager().execute(statement);
	}

	@Override
	protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(ReportHelper reportHelper, ResultSet resultSet)
	{
		// The strategy column uses this map to turn each id from the query into the strategy it
		// shows.
		Map<Integer, NodeInfo> strategiesMap = getStrategiesMap(reportHelper);
		NumericFormatInfo evFormatInfo = reportHelper.getTreePreferences().getValueNF();
		// Indices 0 and 1 assume the summary query returns EVPI first and then the optimal
		// strategy id.
		return List.of(getNumberColumn(reportHelper, "EVPI", 0, evFormatInfo), getStrategyColumn("Optimal Strategy", 1, strategiesMap));
	}
}
