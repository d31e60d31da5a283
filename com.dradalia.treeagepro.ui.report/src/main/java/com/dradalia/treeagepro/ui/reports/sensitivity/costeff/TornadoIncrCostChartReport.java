/*
 * Tornado chart report for incremental cost between strategies. makeContributions adds, in order,
 * the incremental cost text report links, the metadata action, one-way sensitivity reports under
 * the incremental cost chart id, and the chart settings section. createAction opens a one-way
 * incremental action for a chart entry's variable, using the same attribute that getAttribute
 * returns, so the drill-down shows the charted quantity. getTitle builds a WTP-free incremental
 * title.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartHelper;
import com.dradalia.treeagepro.report.sensitivity.TornadoVariableRange;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public final class TornadoIncrCostChartReport extends TornadoChartReport {

  @Override
  public void makeContributions(
      IToolBarManager manager,
      IContributionManager contributionManager,
      Composite composite,
      ReportHelper reportHelper,
      boolean completeInit) {
    createTornadoTextReports(contributionManager, reportHelper, "tornadoIncrCostText");
    SensitivityMetadataReport.addAction(contributionManager, reportHelper);
    createOneWaySensitivityReports(contributionManager, reportHelper, "sensitivity-1way-CE-IC-chart");
    addChartSettingsSection(contributionManager, reportHelper);
  }

  @Override
  protected IAction createAction(String wtp, TornadoVariableRange entry, ReportHelper reportHelper, String viewId) {
    // getAttribute is passed in rather than a constant, so the drill-down follows whatever
    // attribute this report charts.
    return new SensitivityOneWayIncrAction(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
        reportHelper,
        viewId,
        entry.variableName,
        wtp,
        getAttribute(),
        false);
  }

  @Override
  protected Attributes getAttribute() {
    return Attributes.INCRCOST;
  }

  @Override
  protected String getTitle(ReportHelper reportHelper, String wtp) {
    // The WTP argument is ignored and null is passed, since incremental cost does not depend on
    // willingness to pay; the label is "Incremental " followed by the cost name from the tree
    // preferences.
    return TornadoChartHelper.getIncrTitle(
        reportHelper,
        "Incremental "
            + reportHelper.getTreePreferences().getCostName(false),
        null);
  }
}
