/*
 * Shows a calibration run as a chart of goodness of fit against iteration. A side panel lists the
 * run's settings and its best result, and an action opens the matching text report. The panel
 * labels come from the report design parameters. extractData reads the chart points from the
 * calibration_data table through the report's database manager, and setUpChartConfig adjusts the
 * chart after the base configuration is applied.
 */
package com.dradalia.treeagepro.ui.reports.calibration;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.impl.ActionsContributionManager;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.CalibrationConstants;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class CalibrationGraphViewer extends XYChartReportViewer {

  @Override
  protected List<IAction> getReportActions(ReportHelper rh, boolean isInterrupted) {
    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    // The single action opens the "calibration-text" report for the same report helper, so the
    // user can switch from the chart to the table view of the same data.
    return List.of(AnalysisDatabaseReportAction.createAction("Text Report", "calibration-text", activePage, rh));
  }

  @Override
  protected void makeActionsReportContributions(IToolBarManager tbm, IContributionManager cm,
      Composite rightComposite, ReportHelper rh, boolean isPopout) {
    // The base contributions are added first, so the calibration section is created below them in
    // the chart controls panel.
    super.makeActionsReportContributions(tbm, cm, rightComposite, rh, isPopout);

    /* add a section for the report context information */
    Map<String, Object> params = rh.getDataContextInput().getReportParameters().getReportDesignParameters();
    Composite actions = ChartControlsPanel.createComposite(
        chartControlsPanel.getCreateSection("Actions / Reports").getClient());

    ActionsContributionManager.createActionsSeparator(actions, "Calibration parameters");
    WidgetFactory.label(SWT.NONE).text("Goal Type: " + params.get("goalType")).create(actions);
    WidgetFactory.label(SWT.NONE).text("Algorithm: " + params.get("alg")).create(actions);
    // The analysisType parameter must hold an AnalysisType, because the cast and field read fail
    // on any other value, including a missing one.
    WidgetFactory.label(SWT.NONE).text("Analysis type: "
        + ((CalibrationConstants.AnalysisType) params.get("analysisType")).displayName).create(actions);

    ActionsContributionManager.createActionsSeparator(actions, "Calibration results");
    // bestiteration is stored zero-based and shown one-based, so a stored 4 reads "Best iteration:
    // 5". A missing parameter is shown as N/A.
    Object bestIteration = params.get("bestiteration");
    WidgetFactory.label(SWT.NONE).text("Best iteration: "
        + (bestIteration == null ? "N/A" : String.valueOf((int) bestIteration + 1))).create(actions);
    // bestgof is concatenated as it stands, so a missing value reads "Best GoF value: null".
    WidgetFactory.label(SWT.NONE).text("Best GoF value: " + params.get("bestgof")).create(actions);
  }

  @Override
  protected List<XYChartSeries> extractData(ReportHelper rh) {
    return extractDBData(rh);
  }

  /**
   * Builds one series whose points pair each Iteration (x) with its GoodnessOfFit (y), for example
   * a row (3, 0.12) becomes the point (3.0, 0.12). The method is public and static, so it can be
   * used without a viewer instance.
   */
  public static List<XYChartSeries> extractDBData(ReportHelper rh) {
    try {
      DatabaseManager dm = rh.getDatabaseManager();
      // Sorting by Iteration keeps the points in x order, which is the order they are drawn in.
      String query = "SELECT Iteration, GoodnessOfFit FROM calibration_data ORDER BY Iteration";
      List<DoublePoint> points = JDBCUtil.resultSetToList(
          () -> dm.execute(query),
          rs -> new DoublePoint(rs.getDouble("Iteration"), rs.getDouble("GoodnessOfFit"))
      );
      return List.of(new XYChartSeries("Goodness of Fit", points));
    } catch (SQLException e) {
      // A database error is logged and null is returned instead of a series list, so callers must
      // handle a null result.
      LoggingUtil.getLog().error("", e);
      return null;
    }
  }

  @Override
  protected void setUpChartConfig(ReportHelper rh, boolean isPopout) {
    // The base configuration is applied first, so the settings below override it.
    super.setUpChartConfig(rh, isPopout);

    // The axis titles and the hidden markers apply only to the popped-out chart; the embedded
    // chart keeps the base settings.
    if (isPopout) {
      getChartConfig().setAxesTitles(new Pair<>("Iteration", "Goodness of Fit"));
      getChartConfig().setShowMarkers(false);
    }

    /* Always allow log-scale */
    getChartConfig().setLogScaleAlwaysEnabled(true);
  }

}
