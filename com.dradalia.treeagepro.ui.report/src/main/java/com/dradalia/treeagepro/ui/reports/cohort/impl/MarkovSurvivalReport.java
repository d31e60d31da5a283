/*
 * Shows a Markov survival chart and adds an action that cycles a filter value and reopens the
 * report with it. fillDataArea puts "1" into the helper parameters when they hold no filter before
 * the chart is drawn. Each run of the action copies the report parameters, sets the next filter
 * value as a design parameter, stores the copy on the input and opens a report editor on it.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public final class MarkovSurvivalReport extends ChartReportViewer {
  protected static final String FILTER = "_filter";

  @Override
  public void makeContributions(IToolBarManager tbm, IContributionManager miscMgr, Composite comp, ReportHelper helper, boolean editable) {
    super.makeContributions(tbm, miscMgr, comp, helper, editable);

    IReportContextEditorInput input = helper.getDataContextInput();

    // workbenchPage and getEditorInput used in run come from MarkovReportChartAction.
    miscMgr.add(new MarkovReportChartAction(Messages.dlg_MarkovSurvivalReport_ToggleFilter, input.getReportId(), PlatformUI.getWorkbench()
        .getActiveWorkbenchWindow().getActivePage(), input) {

      @Override
      public void run() {
        try {
          AnalysisReportEditorInput newInput = getEditorInput();

          ReportParameters reportParams = newInput.getReportParameters().copy();

          String filter = getNextFilter((String) reportParams.getReportDesignParameters().get(FILTER));
          reportParams.putReportDesignParameter(FILTER, filter);

          newInput.setReportParameters(reportParams);

          ReportEditorFactory.openReportEditor(workbenchPage, newInput);
        }
        catch (PartInitException e) {
          // run cannot declare the checked PartInitException, so it is rethrown through
          // ErrorHandler.wrap.
          throw ErrorHandler.wrap(e);
        }

      }

      // Null or any unknown value gives "1", "1" gives "0", "0" gives "2", and "2" falls back to
      // "1".
      private String getNextFilter(String filter) {
        if ("1".equals(filter)) {
          return "0";
        }
        else if ("0".equals(filter)) {
          return "2";
        }
        else {
          return "1";
        }
      }

    });
  }

  @Override
  public void fillDataArea(Composite comp, ReportHelper helper) {
    String filter = (String) helper.getParameters().get(FILTER);

    // An existing filter is kept; the default is set before super.fillDataArea so the chart sees
    // it.
    if (filter == null) {
      helper.getParameters().put(FILTER, "1");
    }
    super.fillDataArea(comp, helper);
  }
}
