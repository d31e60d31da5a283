/*
 * Sensitivity-chart edit action that runs the inherited graph edit first. It then reads the
 * packaged sensitivity output from the report's data-provider parameters and constructs a
 * RegionIsocontoursBuilder from it and the tree preferences.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.nway.RegionIsocontoursBuilder;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartViewer;

public class EditSensitivityGraphAction extends EditGraphAction
{
  /**
   * Supplies both the data context input that holds the packaged output and the tree preferences
   * used in run.
   */
  private ReportHelper helper;


  public EditSensitivityGraphAction(ChartViewer chartViewer,
      ReportHelper helper)
  {
    super(chartViewer);
    this.helper = helper;
  }


  @Override
  public void run()
  {
    super.run();

    // the packaged sensitivity output is handed to the
    // RegionIsocontoursBuilder ctor
    SensitivityOutput output =
        (SensitivityOutput) helper.getDataContextInput().getReportParameters()
            .getDataProviderParameters().get(SensitivityOutput.PACKAGED_REPORT_KEY);
    new RegionIsocontoursBuilder(output, helper.getTreePreferences());
  }
}
