/*
 * Draws a tornado chart of ICER across one-way sensitivity variables and works out an ICER
 * threshold for each variable. Before the data area is drawn, and when the settings ask to show
 * threshold values, findICERThresholds rebuilds the report input. It then runs a one-way ICER
 * action for each sensitivity variable to create that variable's tables, queries the threshold
 * table for the current comparator, baseline and WTP, and stores the values found under
 * ICER_THRESHOLD_VARS. createAction opens a one-way ICER action for a chart entry's variable.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartHelper;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartSettings;
import com.dradalia.treeagepro.report.sensitivity.TornadoVariableRange;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class TornadoICERChartReport extends TornadoChartReport {

  @Override
  public void makeContributions(
      IToolBarManager manager,
      IContributionManager contributionManager,
      Composite composite,
      ReportHelper reportHelper,
      boolean completeInit) {
    createTornadoTextReports(contributionManager, reportHelper, "tornadoICERText");
    SensitivityMetadataReport.addAction(contributionManager, reportHelper);
    createOneWaySensitivityReports(contributionManager, reportHelper, "sensitivity-1way-CE-ICE-chart");
    addChartSettingsSection(contributionManager, reportHelper);
  }

  @Override
  protected Attributes getAttribute() {
    return Attributes.ICE;
  }

  @Override
  protected String getTitle(ReportHelper reportHelper, String wtp) {
    // The title includes the WTP, because ICER results are reported for a given willingness to
    // pay.
    return TornadoChartHelper.getIncrTitle(reportHelper, "ICER", wtp);
  }

  @Override
  public void fillDataArea(
      Composite reportCanvas,
      ReportHelper reportHelper) {
    // Thresholds are stored in the data parameters before the base class draws, so the drawing
    // step can find them.
    findICERThresholds(reportHelper);
    super.fillDataArea(reportCanvas, reportHelper);
  }

  @Override
  protected IAction createAction(String wtp, TornadoVariableRange entry, ReportHelper reportHelper, String viewId) {
    // The WTP text is forwarded so the one-way report matches the chart's willingness to pay.
    return new SensitivityOneWayICERAction(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
        reportHelper,
        viewId,
        entry.variableName,
        null,
        wtp,
        false);
  }

  @Override
  protected void applySettings(TornadoChartSettings request, ReportHelper reportHelper) {
    // The WTP from the settings is written into the data parameters before thresholds are searched
    // and before the base class applies the rest of the settings.
    reportHelper.getDataContextInput().getReportParameters().putDataProviderParameter("willingnessToPay", request.barsSettings().wtp());
    // Thresholds are recomputed only when showing them is requested; otherwise the previously
    // stored map is left in place.
    if (request.barsSettings().showThresholdVarValue()) {
      findICERThresholds(reportHelper);
    }
    super.applySettings(request, reportHelper);
  }

  private static void findICERThresholds(ReportHelper reportHelper) {
    // Keyed by variable name; a variable with no matching row is left out, so a missing key means
    // no threshold was found.
    final Map<String, Double> thresholds = new HashMap<>();
    final AnalysisReportEditorInput editorInput = ReportAction.createAnalysisReportEditorInput(
        reportHelper,
        reportHelper.getUIConfig().getBaseConfig().getId());
    final Map<String, Object> parameters = editorInput.getReportParameters().getDataProviderParameters();
    // These four parameters must be present with these types. A missing key throws
    // NullPointerException and a wrong type throws ClassCastException, both outside the try, so
    // the whole search stops.
    final SensitivityOutput output = (SensitivityOutput) parameters.get(SensitivityOutput.PACKAGED_REPORT_KEY);
    final int comparator = ((Integer)parameters.get("comparatorIndex")).intValue();
    final int baseline = ((Integer)parameters.get("baselineIndex")).intValue();
    final double wtp = ((Double)parameters.get("willingnessToPay")).doubleValue();
    // Only dimensions with a main sensitivity variable count, and each contributes the name of its
    // first variable.
    final List<String> variableNames =
        output.getSensVariableUtil().sensitivityDimensions
            .stream()
            .filter(dim -> dim.getMainSensVar() != null)
            .map(dim -> dim.getSensVar(0).getVarName()).toList();
    final DatabaseManager db = output.getDb();
    for (String variableName : variableNames) {
      // The view id and WTP are empty because this action is used here only to create tables, not
      // to open a view.
      SensitivityOneWayICERAction action = new SensitivityOneWayICERAction(
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
          reportHelper,
          "",
          variableName,
          null,
          "",
          false);
      // A failure is logged and the loop moves on, so one bad variable does not stop thresholds
      // for the others.
      try {
        action.createTables(editorInput);
        // Locale.US below keeps the %f WTP written with a period as the decimal separator; %f
        // prints six decimals, so 50000 becomes 50000.000000 and must match the stored wtp value.
        final String tableName = SensitivityTextReportUtil.getTableName(
            "SensitivityThresholds", comparator, baseline, Attributes.ICE, true);
        // quotes in the variable name are doubled to keep the SQL literal intact
        try (ResultSet set = db.execute(String.format(Locale.US,
            "SELECT * FROM %s WHERE AttributeName='%s' AND VariableName='%s' AND wtp=%f",
            tableName,
            Attributes.ICE.getSqlName(),
            variableName.replace("'", "''"),
            wtp))) {
          // Only the first matching row is read.
          if (set.next()) {
            final double value = set.getDouble("VARIABLE");
            thresholds.put(variableName, value);
          }
        }
      } catch (Exception e) {
        LoggingUtil.getLog().error("", e);
      }
    }
    // The map replaces the stored parameter on every run, even when it is empty.
    reportHelper.getDataContextInput().getReportParameters().putDataProviderParameter("ICER_THRESHOLD_VARS", thresholds);
  }
}
