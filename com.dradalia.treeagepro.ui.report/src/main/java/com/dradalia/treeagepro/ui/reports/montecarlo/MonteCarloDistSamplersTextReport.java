/*
 * Shows sampled Monte Carlo distribution values as a database-backed text report. Rows come from
 * MonteCarloReportCommon.getDistributionsQuery, and getColumns keeps the parent's columns while
 * relabelling each one through MonteCarloDistributionsReportWriter.mapColumnName, using the
 * analysis' Monte Carlo lists and the strategy map.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloDistributionsReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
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

public final class MonteCarloDistSamplersTextReport extends MonteCarloReportViewer {

	@Override public void makeContributions(IToolBarManager tbManager, final IContributionManager mManager,
		final Composite composite, final ReportHelper helper, final boolean reflow) {
		// Only a decimal format action is added, to the menu; the toolbar manager receives
		// nothing.
		mManager.add(getDecimalFormatAction(helper));
	}

	@Override protected ResultSet getResultSet(final ReportHelper helper) throws SQLException {
		return getDatabaseManager(helper).execute(MonteCarloReportCommon.getDistributionsQuery(helper));
	}

	@Override
	protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(final ReportHelper helper,
		final ResultSet rs) {
		var actionInfo = new MonteCarloReportActionInfo(helper, getReportDataProviderParameters(helper));
		@SuppressWarnings("unchecked")
		var strategiesMap = (Map<Integer, NodeInfo>) getParam(helper, "strategiesMap");
		// Each column keeps the parent's group index and both value functions, and only its label
		// changes, so the column count and order stay as the parent built them.
		return super.getColumns(helper, rs).stream()
			.map(col -> new ReportColumn<DBTextReportViewer.SimpleReportItem>(
				MonteCarloDistributionsReportWriter.mapColumnName(col.label(), actionInfo.getMonteLists(),
					strategiesMap, true),
				col.groupIndex(), col.getFormattedValue(), col.getRawValue()))
			.toList();
	}

	@Override protected Map<String, NumericFormatInfo> getFixedColumnFormats() { return DEFAULT_COLUMN_FORMATS; }

}
