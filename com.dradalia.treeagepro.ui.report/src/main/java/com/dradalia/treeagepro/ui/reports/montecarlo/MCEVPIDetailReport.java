/*
 * Shows per-iteration EVPI details as a text table. It runs a fixed detail query and exposes six
 * columns read by position from each result row. The two strategy columns turn ids into names
 * through the inherited strategies map, and the EV columns use the tree's value format.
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

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public final class MCEVPIDetailReport extends MCEVPIReport
{
	/**
	 * The empty body replaces the inherited contribution, so this report does not add the
	 * "EVPI\EVPPI Details" menu action the base class adds.
	 */
	@Override
	public void makeContributions(IToolBarManager toolBar, IContributionManager menu, Composite area, ReportHelper reportHelper,
		boolean contextPresent)
	{
		// The detail report contributes no actions
	}

	@Override
	protected ResultSet getResultSet(ReportHelper reportHelper) throws SQLException
	{
		// The detail query takes no report parameters and is run through the helper's own database
		// manager.
		String statement = MonteCarloReportCommon.getEVPIDetailQuery();
		return reportHelper.getDatabaseManager().execute(statement);
	}

	@Override
	protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(ReportHelper reportHelper, ResultSet resultSet)
	{
		Map<Integer, NodeInfo> strategiesMap = getStrategiesMap(reportHelper);
		NumericFormatInfo evFormatInfo = reportHelper.getTreePreferences().getValueNF();
		// columnIndex is incremented once per column, so the columns read row positions 0 to 5 in
		// list order. For example, "EVPI" reads position 1 and "Simulation Optimal Strategy" reads
		// position 4. This order must match the order of columns selected by the detail query.
		int columnIndex = 0;
		return List.of(getNumberColumn(reportHelper, "Iteration", columnIndex++, NumericFormatInfo.DEFAULT),
			getNumberColumn(reportHelper, "EVPI", columnIndex++, evFormatInfo),
			getStrategyColumn("Iteration Best Strategy", columnIndex++, strategiesMap),
			getNumberColumn(reportHelper, "EV (Iteration Strategy)", columnIndex++, evFormatInfo),
			getStrategyColumn("Simulation Optimal Strategy", columnIndex++, strategiesMap),
			getNumberColumn(reportHelper, "EV (Optimal Strategy)", columnIndex++, evFormatInfo));
	}
}
