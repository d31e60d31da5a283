/*
 * Shows the same Monte Carlo summary statistics as a flat table, with one row per statistic item
 * in the order getStatReportItems yields them, and no grouping, column filters or confidence
 * control.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.NatTableUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloAllStatsFlatTextReport extends MonteCarloReportViewer {
  @Override
  public void fillDataArea(Composite composite, ReportHelper helper) {
    composite.setLayout(new FillLayout());
    var mcOutput = MonteCarloOutput.getFromReportParameters(helper.getDataContextInput().getReportParameters());

    var attributes = helper.isCE() ? List.of(PrefConst.Attributes.COST, PrefConst.Attributes.EFF, PrefConst.Attributes.NMB) : List.of(PrefConst.Attributes.EV);
    //noinspection unchecked
    var strategies = (Map<Integer, NodeInfo>) getParam(helper, "strategiesMap");
    var tp = helper.getTreePreferences();
    var payoffs = TreePreferencesUtils.getExtraPayoffs(tp);
    // The supplier cannot throw SQLException, so the exception is rethrown unchecked through
    // sneakyThrow.
    var statsItems = MonteCarloReportCommon.getStatReportItems(() -> {
      try {
        return getResultSet(helper);
      } catch (SQLException e) {
        throw sneakyThrow(e);
      }
    }, mcOutput, attributes, payoffs).toList();
    // The first column is "Statistic", labeled with each item's statistic name. After it come the
    // data columns for the chosen attributes, strategies and extra payoffs.
    var columns = MonteCarloReportCommon.getColumns(tp, mcOutput, "Statistic", (MonteCarloReportCommon.MonteCarloStatsReportItem item) -> item.statistic, attributes, payoffs, strategies, false);
    var columnAccessor = new NatTableUtil.NatTableColumnAccessor<>(columns);
    var dataLayer = NatTableUtil.createDataLayer(statsItems, columnAccessor, columns);
    NatTableUtil.createSimpleFlatTable(composite, new NatTableUtil.NatTableColumnHeaderDataProvider<>(columns), dataLayer, columnAccessor, Optional.of(Integer.valueOf(0)));
  }

  @Override
  protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
    // Runs the SQL text stored under the mcSummaryQuery parameter, the same query the expandable
    // report uses.
    return getDatabaseManager(helper).execute(((String) helper.getParameters().get("mcSummaryQuery")));
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as an unchecked type at the call site, so the erased cast lets the
    // SQLException leave the supplier unchanged.
    throw (T) thrown;
  }
}
