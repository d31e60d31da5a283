/*
 * Charts the expected value of perfect information against willingness-to-pay, read from the
 * analysis database. extractData hands off to the static extractDBData, which reads the evpivswtp
 * table and turns its rows into a single series. setUpChartConfig then sets axis titles and number
 * formats from the tree preferences, but only for the main toolbar. getReportActions offers one
 * action, built with the id "montecarlo-evpi-vs-wtp-text".
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * MonteCarlo "Expected Value of Perfect Information vs. Willingness-to-Pay" Report.
 */
public final class MonteCarloEVPIVsWTPChartReport extends XYChartReportViewer {

  @Override
  protected List<IAction> getReportActions(final ReportHelper reportHelper, boolean mainToolbar) {
    IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    IWorkbenchPage wbPage = win.getActivePage();

    // List.of makes this a fixed, one-element list that cannot be changed.
    return List.of(AnalysisDatabaseReportAction.createAction(Messages.CostEffBaseReport_0,
        "montecarlo-evpi-vs-wtp-text", wbPage, reportHelper));
  }

  @Override
  protected List<XYChartSeries> extractData(final ReportHelper reportHelper) {
    return extractDBData(reportHelper);
  }

  /**
   * Static, so it needs only a ReportHelper and not a viewer instance. It returns null when the
   * query throws SQLException, so callers must handle a null list.
   */
  public static List<XYChartSeries> extractDBData(final ReportHelper reportHelper) {
    List<XYChartSeries> result = null;
    try {
      DatabaseManager dbManager = reportHelper.getDatabaseManager();
      // Sorting by wtp makes the points come out in ascending x order.
      String evpiVsWtpSql = "SELECT wtp, evpi FROM evpivswtp ORDER BY wtp";
      // resultSetToList takes a supplier that runs the query and a row mapper. Each row becomes a
      // point with x = wtp and y = evpi.
      List<DoublePoint> evpiVsWtpPoints = JDBCUtil.<DoublePoint>resultSetToList(
          () -> dbManager.execute(evpiVsWtpSql), (ResultSet rs) -> {
            double wtp = rs.getDouble("wtp");
            double evpi = rs.getDouble("evpi");
            return new DoublePoint(wtp, evpi);
          });
      result = List.of(new XYChartSeries("EVPI vs. WTP", evpiVsWtpPoints));
    } catch (SQLException e) {
      // The error is logged with an empty message, and result stays null.
      LoggingUtil.getLog().error("", e);
    }
    return result;
  }



  @Override
  protected void setUpChartConfig(final ReportHelper reportHelper, boolean mainToolbar) {
    // The base setup runs first, so the settings below replace its axis titles and formats.
    super.setUpChartConfig(reportHelper, mainToolbar);
    // For other toolbars, the base configuration is left as it is.
    if (mainToolbar) {
      TreePreferencesCache treePreferences = reportHelper.getTreePreferences();
      // The y title starts from "EVPI\\EVPPI" and adds units for the cost payoff, looked up under
      // "forPayoff" joined with costPayoffCE().
      String yAxis = treePreferences.appendUnitsToPayoffName("EVPI\\EVPPI",
          "forPayoff" + treePreferences.costPayoffCE(), true);

      getChartConfig().setAxesTitles(new Pair<>("Willingness-to-Pay", yAxis));
      // Willingness-to-pay is cost per unit of effectiveness, so x uses the cost-effectiveness
      // format, while EVPI on y uses the cost format.
      getChartConfig().setNumericFormatX(treePreferences.getCostEffectivenessNF());
      getChartConfig().setNumericFormatY(treePreferences.getCostNF());
    }
  }
}
