/*
 * Tornado chart report for the effectiveness payoff alone. makeContributions adds, in order, the
 * effectiveness tornado text report links, the metadata action, one-way sensitivity reports under
 * the effectiveness chart id, and the chart settings section. getAttribute and getTitle tie the
 * chart data and heading to effectiveness.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartHelper;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public final class TornadoEffectivenessChartReport extends TornadoChartReport {

  @Override
  public void makeContributions(
      IToolBarManager manager,
      IContributionManager contributionManager,
      Composite composite,
      ReportHelper reportHelper,
      boolean completeInit) {
    createTornadoTextReports(contributionManager, reportHelper, "tornadoEffText");
    SensitivityMetadataReport.addAction(contributionManager, reportHelper);
    createOneWaySensitivityReports(contributionManager, reportHelper, "sensitivity-1way-eff-chart");
    addChartSettingsSection(contributionManager, reportHelper);
  }

  @Override
  protected Attributes getAttribute() {
    return Attributes.EFF;
  }

  @Override
  protected String getTitle(ReportHelper reportHelper, String wtp) {
    // The heading joins the prepared "Tornado Diagram" text and the effectiveness name from the
    // tree preferences.
    String result = TornadoChartHelper.prepareTitlePart("Tornado Diagram") + ": " + reportHelper.getTreePreferences().getEffName(false);
    // strategyName is inherited; when it is null the title stays on one line, otherwise the
    // prepared strategy name goes on a second line.
    if (strategyName != null) {
      result += "\n" + TornadoChartHelper.prepareTitlePart(strategyName);
    }
    return result;
  }
}
