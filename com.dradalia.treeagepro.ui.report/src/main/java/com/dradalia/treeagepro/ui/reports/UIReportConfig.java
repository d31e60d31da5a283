/*
 * Pairs a base ReportConfig with the viewer class used to show the report; ReportControl creates
 * its viewer from this class through a no-argument constructor.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.report.ReportConfig;
import com.dradalia.treeagepro.ui.reports.viewers.IReportViewer;

public class UIReportConfig {

  private ReportConfig baseConfig;

  /**
   * A class rather than an instance, so each ReportControl creates its own viewer.
   */
  private Class<? extends IReportViewer> viewer;

  public ReportConfig getBaseConfig() {
    return baseConfig;
  }

  public void setBaseConfig(ReportConfig baseConfig) {
    this.baseConfig = baseConfig;
  }

  public void setViewer(Class<? extends IReportViewer> viewer) {
    this.viewer = viewer;

  }

  public Class<? extends IReportViewer> getViewer() {
    return viewer;
  }

}
