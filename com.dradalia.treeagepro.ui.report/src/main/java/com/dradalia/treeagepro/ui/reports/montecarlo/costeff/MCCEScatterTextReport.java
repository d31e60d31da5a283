/*
 * Lists the rows of the shared cost-effectiveness scatter query as a table of strategy, iteration,
 * cost and effectiveness. getResultSet runs that query through the inherited database manager.
 * getItems re-wraps each row with the strategy index minus one as its second argument. getColumns
 * reads the four row positions and formats them with the strategies map and with either a
 * user-chosen number format or the tree's cost and effectiveness formats. The only contribution is
 * a decimal-format entry in the menu.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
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

/**
 * A text report which shows list of scatter plot points.
 *
 */
public final class MCCEScatterTextReport extends MonteCarloReportViewer {

    @Override
    public void makeContributions(final IToolBarManager manager,
            final IContributionManager menuManager, final Composite parent,
            final ReportHelper reportHelper, final boolean forToolbar) {
        // Only the menu receives an entry; the toolbar manager is left unchanged.
        menuManager.add(getDecimalFormatAction(reportHelper));
    }

    @Override
    protected ResultSet getResultSet(ReportHelper reportHelper)
            throws SQLException {
        return getDatabaseManager(reportHelper)
                .execute(MonteCarloReportCommon.getCEScatterQuery());
    }

    @Override
    protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(
            ReportHelper reportHelper, ResultSet rs) {
        final Map<Integer, NodeInfo> stratMap = getStrategiesMap(reportHelper);
        final TreePreferencesCache treePreferencesCache = reportHelper
                .getTreePreferences();
        // Boolean.TRUE.equals makes a missing or null flag count as unchanged.
        final boolean numberFormatChanged = Boolean.TRUE
                .equals(reportHelper.getDataContextInput().getReportParameters()
                        .getDataProviderParameters()
                        .get("numericFormatChanged"));
        final NumericFormatInfo newNumberFormat = (NumericFormatInfo) reportHelper
                .getDataContextInput().getReportParameters()
                .getDataProviderParameters().get("numericFormat");
        // After a user change, the cost and effectiveness columns both use the same chosen format.
        // Otherwise each column uses its own format from the preferences.
        final NumericFormatInfo nmbValueFormat = numberFormatChanged
                ? newNumberFormat
                : treePreferencesCache.getCostNF();

        final NumericFormatInfo effValueFormat = numberFormatChanged
                ? newNumberFormat
                : treePreferencesCache.getEffectivenessNF();
        final NumericFormatting numericFormatting = treePreferencesCache
                .getNumericFormattingHelper();

        // The columns read fixed positions of each row: 0 is the strategy index, 1 the iteration,
        // 2 the cost and 3 the effectiveness. The casts fail if the query returns other types in
        // these positions, and a strategy index missing from stratMap throws NullPointerException.
        return List.of(new ReportColumn<>("Strategy", 0,
                r -> stratMap.get((int) r.row()[0]).getName()),
                new ReportColumn<>("Iteration", 0,
                        r -> numericFormatting.format((int) (r.row()[1]),
                                NumericFormatInfo.DEFAULT)),
                new ReportColumn<>(treePreferencesCache.getCostName(false), 0,
                        r -> numericFormatting.format((Double) (r.row()[2]),
                                nmbValueFormat)),
                new ReportColumn<>(treePreferencesCache.getEffName(false), 0,
                        r -> numericFormatting.format((Double) (r.row()[3]),
                                effValueFormat)));
    }

    @Override
    protected List<DBTextReportViewer.SimpleReportItem> getItems(ResultSet rs) {
        // The row values are kept as they are. The second argument becomes the strategy index
        // minus one, so strategy 1 gives 0.
        final List<DBTextReportViewer.SimpleReportItem> orig = super.getItems(rs);
        return orig.stream()
                .map(ri -> new DBTextReportViewer.SimpleReportItem(ri.row(),
                        ((int) ri.row()[0]) - 1))
                .toList();
    }
}
