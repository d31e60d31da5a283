/*
 * Creates report actions tied to an analysis-parameter data context. The static factory takes the
 * context input from a ReportHelper, and the constructor passes it to ReportAction and also keeps
 * it in a typed field, so callers can read it back as IReportContextEditorInput<AnalysisParams>
 * without a cast.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;

public class AnalysisDatabaseReportAction extends ReportAction {
    private final IReportContextEditorInput<AnalysisParams> reportDataContext;
    
    /**
     * The input is read from the helper each time this is called, so each action gets the context
     * the helper holds at that moment.
     */
    public static IAction createAction(String reportName, String page, IWorkbenchPage workbenchPage, ReportHelper helper) {
        IReportContextEditorInput<AnalysisParams> input = helper.getDataContextInput();
        return new AnalysisDatabaseReportAction(reportName, page, workbenchPage, input);
    }

    protected AnalysisDatabaseReportAction(String reportName, String page, IWorkbenchPage workbenchPage, IReportContextEditorInput<AnalysisParams> input) {
        super(reportName, page, workbenchPage, input);
        reportDataContext = input;
    }

    public IReportContextEditorInput<AnalysisParams> getReportDataContext() {
        return reportDataContext;
    }
}
