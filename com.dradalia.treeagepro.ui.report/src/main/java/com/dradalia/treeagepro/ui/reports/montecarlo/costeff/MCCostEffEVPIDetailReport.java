/*
 * Lists the results of the EVPI detail query in thirteen columns. These cover the iteration, the
 * WTP weight, the iteration's best strategy and the simulation's optimal strategy, their NMB, cost
 * and effectiveness, and the increments with perfect information. getResultSet runs the query from
 * MonteCarloReportCommon on the helper's database manager. getColumns binds each column to a query
 * position through the inherited number and strategy column helpers, choosing the WTP, cost or
 * effectiveness format for each. The report adds nothing to the toolbar or the menu.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.montecarlo.MCEVPIReport;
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
 * Detail EVPI report listing the optimal strategies for each iteration and how
 * they compare to their average optimal strategy.
 *
 */
public final class MCCostEffEVPIDetailReport extends MCEVPIReport {

    @Override
    public void makeContributions(final IToolBarManager manager,
            final IContributionManager menuManager, final Composite parent,
            final ReportHelper reportHelper, final boolean forToolbar) {
        // no toolbar or menu contributions for this report
    }

    @Override
    protected ResultSet getResultSet(ReportHelper reportHelper)
            throws SQLException {
        // A SQLException from opening the connection or running the query is not caught here and
        // goes to the caller.
        return reportHelper.getDatabaseManager().execute(MonteCarloReportCommon.getEVPIDetailQuery());
    }

    @Override
    protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(
            final ReportHelper reportHelper, final ResultSet rs) {
        // The strategy map turns the strategy indexes in the two strategy columns into names.
        final Map<Integer, NodeInfo> stratMap = getStrategiesMap(reportHelper);
        final NumericFormatInfo costEff = reportHelper.getTreePreferences()
                .getCostEffectivenessNF();
        final NumericFormatInfo cost = reportHelper.getTreePreferences()
                .getCostNF();
        final NumericFormatInfo eff = reportHelper.getTreePreferences()
                .getEffectivenessNF();
        // Each index++ gives the next column the next query position, 0 through 12 in list order.
        // Inserting or moving a column shifts every later position, so this list must follow the
        // select order of the detail query.
        int index = 0;
        return List.of(
                getNumberColumn(reportHelper, "Iteration", index++,
                        NumericFormatInfo.DEFAULT),
                getNumberColumn(reportHelper, "Weight (WTP)", index++,
                        costEff),
                getStrategyColumn("Iteration Best Strategy", index++,
                        stratMap),
                getStrategyColumn("Simulation Optimal Strategy", index++,
                        stratMap),
                getNumberColumn(reportHelper, "NMB (Iteration Strategy)",
                        index++, cost),
                getNumberColumn(reportHelper, "NMB (Optimal Strategy)",
                        index++, cost),
                getNumberColumn(reportHelper, "EVPI (Incr. NMB)", index++,
                        cost),
                getNumberColumn(reportHelper, "Cost (Iteration Strategy)",
                        index++, cost),
                getNumberColumn(reportHelper, "Cost (Optimal Strategy)",
                        index++, cost),
                getNumberColumn(reportHelper, "Incr. Cost with PI",
                        index++, cost),
                getNumberColumn(reportHelper, "Eff (Iteration Strategy)",
                        index++, eff),
                getNumberColumn(reportHelper, "Eff (Optimal Strategy)",
                        index++, eff),
                getNumberColumn(reportHelper, "Incr. Eff with PI",
                        index++, eff));
    }
}
