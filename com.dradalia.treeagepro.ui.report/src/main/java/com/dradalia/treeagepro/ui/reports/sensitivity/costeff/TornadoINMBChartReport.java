/*
 * Tornado chart report for incremental net monetary benefit. makeContributions adds, in order, the
 * INMB text report links, the metadata action, one-way sensitivity reports under the INMB chart
 * id, and the chart settings section. getAttribute selects INMB data, and getTitle builds an
 * incremental title.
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

public final class TornadoINMBChartReport extends TornadoChartReport {

  @Override
  public void makeContributions(
      IToolBarManager manager,
      IContributionManager contributionManager,
      Composite composite,
      ReportHelper reportHelper,
      boolean completeInit) {
    createTornadoTextReports(contributionManager, reportHelper, "tornadoINMBText");
    SensitivityMetadataReport.addAction(contributionManager, reportHelper);
    createOneWaySensitivityReports(contributionManager, reportHelper, "sensitivity-1way-INMB-chart");
    addChartSettingsSection(contributionManager, reportHelper);
  }

  @Override
  protected Attributes getAttribute() {
    return Attributes.INMB;
  }

  @Override
  protected String getTitle(ReportHelper reportHelper, String wtp) {
    // The WTP is passed into the title because incremental NMB depends on willingness to pay,
    // unlike the incremental cost and effectiveness titles.
    return TornadoChartHelper.getIncrTitle(reportHelper, "Incremental NMB", wtp);
  }

}
