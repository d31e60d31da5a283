/*
 * Runs an analysis database report with extra parameters applied only for the length of one run.
 * The action keeps its own parameter set, built from the constructor maps or a single pair, and a
 * dialog from getDialog can extend it. run merges this set into the shared report data context,
 * calls the base report action, and then, in a finally block, puts back the context's earlier
 * report-design parameters.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.Pair;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.IWorkbenchPage;

public class ParameterizedAnalysisReportAction extends AnalysisDatabaseReportAction {

    /**
     * Key under which setParameters stores the action's text in the report-design parameters on
     * every run that gets past the dialog.
     */
    public static final String ACTION_TEXT = "__actionText";

    private final ReportParameters parameters = new ReportParameters();
    private ReportParameters oldParameters;


    public ParameterizedAnalysisReportAction(Map<String, Object> dbParameters,
                                             Map<String, Object> reportParameters, String text,
                                             String reportId, IWorkbenchPage workbenchPage,
                                             IReportContextEditorInput<AnalysisParams> contextInput) {
        super(text, reportId, workbenchPage, contextInput);
        if (dbParameters != null) {
            parameters.getDataProviderParameters().putAll(dbParameters);
        }
        if (reportParameters != null) {
            parameters.getReportDesignParameters().putAll(reportParameters);
        }
    }

    public ParameterizedAnalysisReportAction(String text, String reportId, IWorkbenchPage workbenchPage,
                                             IReportContextEditorInput<AnalysisParams> contextInput) {

       this(null, null, text, reportId, workbenchPage, contextInput);
    }

    public ParameterizedAnalysisReportAction(Pair<String, Object> dbProp, String text,
                                             String reportId, IWorkbenchPage workbenchPage,
                                             IReportContextEditorInput<AnalysisParams> contextInput) {
        super(text, reportId, workbenchPage, contextInput);
        // The single pair goes into both the data-provider map and the report-design map.
        parameters.getDataProviderParameters().put(dbProp.left(), dbProp.right());
        parameters.getReportDesignParameters().put(dbProp.left(), dbProp.right());
    }

    protected boolean setParameters() {
        IParametersDialog dialog = getDialog();
        if (dialog != null) {
            // A cancelled or closed dialog stops the run before the shared context is touched.
            if (((Dialog) dialog).open() != Dialog.OK) {
                return false;
            }
            appendReportDesignParameters(dialog);
        }
        ReportParameters parameters = getReportDataContext().getReportParameters();
        // The snapshot copies only report-design parameters, so those are what resetParameters
        // puts back; data-provider parameters are not part of it.
        oldParameters = new ReportParameters();
        oldParameters.appendReportDesignParameters(parameters);
        // Replace/set my parameters
        parameters.appendReportDesignParameters(this.parameters);
        parameters.getReportDesignParameters().put(ACTION_TEXT, getText());

        return true;
    }

    protected void appendReportDesignParameters(IParametersDialog dialog) {
        // Dialog values are merged into this action's own parameters field, which is never
        // cleared, so they remain for later runs of the same action.
        parameters.appendReportDesignParameters(dialog.getReportParameters());
    }

    @Override
    public void run() {
        try {
            if (setParameters()) {
                super.run();
            }
        } catch (RuntimeException e) {
            // Runtime failures are rewrapped through ErrorHandler, and the finally block still
            // restores the context before the exception leaves run.
            throw ErrorHandler.wrap(e);
        } finally {
            resetParameters();
        }
    }

    protected void resetParameters() {
        // oldParameters stays null until a run gets past the dialog, so nothing is restored when
        // the very first run is cancelled.
        if (oldParameters != null) {
            getReportDataContext().setReportParameters(oldParameters);
        }
    }

    protected ReportParameters getNewParameters() {
        return parameters;
    }

    /**
     * With no dialog, runs go straight to applying the parameters; an override can supply a dialog
     * to ask the user first.
     */
    protected IParametersDialog getDialog() {
        return null;
    }
}
