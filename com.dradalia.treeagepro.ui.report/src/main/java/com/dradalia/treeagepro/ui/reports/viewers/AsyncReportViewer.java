package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.swt.widgets.Composite;

/**
 * T ties the result of getDataAsync to the data fillDataAreaAsync receives.
 */
public interface AsyncReportViewer<T> {
  /**
   * Get data in a separate thread
   */
  T getDataAsync(ReportHelper helper);

  /**
   * Populate controls in UI
   */
  void fillDataAreaAsync(Composite dataArea, ReportHelper helper, T data);
}
