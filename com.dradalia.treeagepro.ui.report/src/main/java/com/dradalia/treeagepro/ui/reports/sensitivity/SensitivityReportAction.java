/*
 * A ReportAction for sensitivity reports that adds nothing of its own; every constructor argument
 * goes straight to the superclass.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportAction;

import org.eclipse.ui.IWorkbenchPage;

public class SensitivityReportAction extends ReportAction {
  public SensitivityReportAction(String name,
      String reportName,
      IWorkbenchPage page,
      IReportContextEditorInput<?> input) {
    super(name, reportName, page, input);
  }
}
