/*
 * Shows a per-iteration table of incremental cost and effectiveness between a comparator strategy
 * and a baseline strategy from Monte Carlo output. getResultSet runs the incremental query.
 * getColumns turns each seven-value result row into labelled, formatted columns. getItems then
 * re-indexes the rows by iteration number.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloReportViewer;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public final class MCICETextReport extends MonteCarloReportViewer {
    @Override
    public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite viewerArea,
    		ReportHelper reportHelper, boolean reportLoaded) {
    	// Only the decimal format action is added, and it goes to the menu; the toolbar gets
    	// nothing from this report.
    	menuManager.add(getDecimalFormatAction(reportHelper));
    }

    @Override
	protected ResultSet getResultSet(ReportHelper reportHelper) throws SQLException {
		return getDatabaseManager(reportHelper).execute(MonteCarloReportCommon.getICETextQuery(reportHelper));
	}

	@Override
	protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(ReportHelper reportHelper, ResultSet resultSet) {
		Map strategiesMap = getStrategiesMap(reportHelper);
		// The comparator and baseline indexes only choose which strategy names appear in the
		// headers; the values themselves come from fixed row positions in the query result.
		int comparatorIndex = (int) reportHelper.getParameters().get("comparator");
		int baselineIndex = (int) reportHelper.getParameters().get("baseline");
		
		TreePreferencesCache treePreferencesCache = reportHelper.getTreePreferences();
		var costName = treePreferencesCache.getCostName(false);
		var effName = treePreferencesCache.getEffName(false);
		// Only an exact Boolean.TRUE turns on the custom format, so a missing or false flag keeps
		// the preference formats. When it is on, the cost and effectiveness columns share the one
		// custom format.
		boolean numericFormatChanged = Boolean.TRUE.equals(reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters().get("numericFormatChanged"));
		NumericFormatInfo customNumericFormatInfo = (NumericFormatInfo) reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters().get("numericFormat");
		NumericFormatInfo costNF = numericFormatChanged ? customNumericFormatInfo : treePreferencesCache.getCostNF();
		NumericFormatInfo effNF = numericFormatChanged ? customNumericFormatInfo : treePreferencesCache.getEffectivenessNF();
		NumericFormatting numericFormattingHelper = treePreferencesCache.getNumericFormattingHelper();
		
		// Row positions are fixed: 0 is the iteration, 1 and 2 are comparator and baseline cost, 3
		// and 4 are comparator and baseline effectiveness, 5 is incremental cost and 6 is
		// incremental effectiveness. The two cost columns share group index 1 and the two
		// effectiveness columns share group index 2.
		return List.of(
				new ReportColumn<>("Iteration", 0, r -> numericFormattingHelper.format(((Integer) r.row()[0]).intValue(), NumericFormatInfo.DEFAULT)),
				new ReportColumn<>(MonteCarloReportCommon.getHeader(costName, comparatorIndex, strategiesMap, true), 1, r -> numericFormattingHelper.format((Double) r.row()[1], costNF)),
				new ReportColumn<>(MonteCarloReportCommon.getHeader(costName, baselineIndex, strategiesMap, true), 1, r -> numericFormattingHelper.format((Double) r.row()[2], costNF)),
				new ReportColumn<>(MonteCarloReportCommon.getHeader(effName, comparatorIndex, strategiesMap, true), 2, r -> numericFormattingHelper.format((Double) r.row()[3], effNF)),
				new ReportColumn<>(MonteCarloReportCommon.getHeader(effName , baselineIndex, strategiesMap, true), 2, r -> numericFormattingHelper.format((Double) r.row()[4], effNF)),
				new ReportColumn<>("Incr. " + costName, 3, r -> numericFormattingHelper.format((Double) r.row()[5], costNF)),
				new ReportColumn<>("Incr. " + effName, 4, r -> numericFormattingHelper.format((Double) r.row()[6], effNF))
				);
	}
	
	@Override
	protected List<SimpleReportItem> getItems(ResultSet resultSet) {
		// Each item is rebuilt with its iteration number minus one as its index, so iteration 1
		// becomes index 0.
		return super.getItems(resultSet).stream().map(r -> new SimpleReportItem(r.row(), ((int)r.row()[0]) - 1)).toList();
	}
}
