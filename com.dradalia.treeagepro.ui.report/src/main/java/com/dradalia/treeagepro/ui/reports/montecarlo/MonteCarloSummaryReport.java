/*
 * Shows a Monte Carlo summary as a tree table. fillDataArea runs a SQL query over EVStats joined
 * to three index tables, turns the result into summary rows, and groups them by attribute. It then
 * derives strategies, statistics, tree items and columns from those rows and builds a NatTable
 * tree. makeContributions adds Monte Carlo menu actions, using the cost-effectiveness variant when
 * the helper reports CE, plus a filtering toolbar action. requery disposes the current table and
 * rebuilds it in the same parent, but only after fillDataArea has created one.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloSummaryReportWriter;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloCEReportActionInfo;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.MonteCarloActionContributor;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.IterableUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.SequencedMap;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class MonteCarloSummaryReport extends MonteCarloReportViewer {
    /**
     * Null until fillDataArea first runs, and briefly during requery; requery reads its parent to
     * know where to rebuild.
     */
    private NatTable table;

    @Override
    public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite composite,
                                  ReportHelper helper, boolean newToolLayout) {
        super.makeContributions(toolBarManager, menuManager, composite, helper, newToolLayout);
        // Both variants receive the same helper and data provider parameters; only the concrete
        // action info class differs.
        MonteCarloReportActionInfo mcReportActionInfo = helper.isCE()
                ? new MonteCarloCEReportActionInfo(helper, getReportDataProviderParameters(helper))
                : new MonteCarloReportActionInfo(helper, getReportDataProviderParameters(helper));
        mcReportActionInfo.makeMonteCarloActions(menuManager, this);
        MonteCarloActionContributor.addReportFilteringAction(toolBarManager, composite,
                helper.getDataContextInput(), this);
    }

    @Override
    public void fillDataArea(Composite composite, ReportHelper helper) {
        FillLayout fillLayout = new FillLayout();
        composite.setLayout(fillLayout);

        // The supplier cannot throw SQLException, so sneakyThrow rethrows it unchecked and it
        // reaches the caller of fillDataArea unchanged.
        List<MonteCarloSummaryReportWriter.MonteCarloSummaryRow> repRows =
                MonteCarloSummaryReportWriter.getRowsFromResultSet(helper, () -> {
                    try {
                        return getResultSet(helper);
                    } catch (SQLException e) {
                        throw sneakyThrow(e);
                    }
                });
        // Rows are grouped into a SequencedMap keyed by attribute, and its key set is later passed
        // to getColumns as the attribute list.
        SequencedMap<MonteCarloSummaryReportWriter.MonteCarloSummaryAttribute, List<MonteCarloSummaryReportWriter.MonteCarloSummaryRow>> map =
                repRows.stream().collect(IterableUtil.groupingBySequenced(MonteCarloSummaryReportWriter.MonteCarloSummaryRow::attr));

        var strategies = MonteCarloSummaryReportWriter.getStrategies(repRows);
        var statisticsRows
                = MonteCarloSummaryReportWriter.getStatistics(repRows);
        List items = MonteCarloSummaryReportWriter.getItems(map, strategies, statisticsRows);

        // A missing "numericFormat" entry yields null here; an entry of another type throws
        // ClassCastException.
        NumericFormatInfo numericFormatInfo = (NumericFormatInfo)
                helper.getDataContextInput().getReportParameters().getDataProviderParameters().get("numericFormat");
        var columns = MonteCarloSummaryReportWriter.getColumns(
                map.keySet(), strategies, helper.getTreePreferences(), numericFormatInfo);

        NatTableUtil.NatTableColumnAccessor<MonteCarloSummaryReportWriter.MonteCarloSummaryReportItem, ?> columnAccessor =
                new NatTableUtil.NatTableColumnAccessor<>(columns);
        // The raw IColumnAccessor cast is needed because the accessor's second type argument is a
        // wildcard.
        TreeLayer treeLayer = NatTableUtil.createTreeLayer(items, (IColumnAccessor) columnAccessor, columns, false);
        table = NatTableUtil.createSimpleTreeTable(composite, new NatTableUtil.NatTableColumnHeaderDataProvider(
                columns), treeLayer, columnAccessor, true);
    }

    @Override
    protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
        // The inner joins drop EVStats rows that have no matching statistic, strategy or attribute
        // index. Rows come back sorted by attribute index, then strategy index, then statistic
        // index.
        String sb = "SELECT Ev.*, Ix.Index AS StatisticIndex, Strategies.Index AS StrategyIndex, Attrs.Index AS AttributeIndex"
                + " FROM EVStats AS Ev"
                + " JOIN StatisticsIndexes AS Ix ON Ev.Statistic = Ix.Statistic"
                + " JOIN Strategies ON Strategies.Strategy = Ev.Strategy"
                + " JOIN AttributesIndexes AS Attrs ON Attrs.AttributeName = Ev.AttributeName"
                + " ORDER BY Attrs.Index, Strategies.Index, Ix.Index";
        return getDatabaseManager(helper).execute(sb);
    }

    @Override
    public void requery(ReportHelper helper) {
        // Before the first fillDataArea there is no parent to rebuild into, so requery does
        // nothing.
        if (this.table != null) {
            Composite parent = this.table.getParent();
            this.table.dispose();
            this.table = null;
            // The table is rebuilt in the same composite, and layout() then sizes the new widget.
            fillDataArea(parent, helper);
            parent.layout();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception object is thrown as-is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)" so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }

}
