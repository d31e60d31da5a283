/*
 * Chart action for the survival graph. Before the chart opens, it asks the user for parameters in
 * a dialog and appends them to the data context's report parameters. If the dialog is cancelled,
 * no chart runs.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.ui.report.dialogs.MarkovGraphSurvivalParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MarkovDBSurvivalAction extends MarkovReportChartAction {

    /**
     * Fixed report id passed to the parent chart action.
     */
    protected static final String REPORT_ID = "markov-graph-survival";
    
    protected IReportContextEditorInput<AnalysisParams> reportDataContext;
    
    public MarkovDBSurvivalAction(IWorkbenchPage activePage, String text, IReportContextEditorInput<AnalysisParams> reportDataContext) {
        super(text, REPORT_ID, activePage, reportDataContext);
        this.reportDataContext = reportDataContext;
    }

    /**
     * Returns true only when the dialog closes with OK, and only then are the parameters appended.
     * The dialog is parented on the active window's shell.
     */
    protected boolean setParameters() {
        IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        MarkovGraphSurvivalParametersDialog dialog =
                new MarkovGraphSurvivalParametersDialog(win.getShell(), reportDataContext);

        if (dialog.open() == Window.OK) {
            reportDataContext.getReportParameters().appendReportDesignParameters(dialog.getReportParameters());
            System.out.println(reportDataContext.getReportParameters());

            return true;
        }
        return false;

    }

    @Override
    public void run() {
        // The base run, which opens the chart, happens only after parameters are accepted.
        if (setParameters()) {
            super.run();
        }
    }

}
