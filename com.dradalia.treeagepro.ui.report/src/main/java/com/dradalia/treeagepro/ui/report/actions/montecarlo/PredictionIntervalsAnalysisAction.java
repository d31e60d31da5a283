/*
 * Builds and runs the prediction intervals report, either from one selected decision node or from
 * a stored analysis. getReportDataContext picks the params and the node to analyse, and
 * canGetReportDataContext decides whether the action is enabled. getAnalysisParameters then
 * attaches report parameters, taken from the stored analysis or from a setup dialog. doRun runs a
 * PredictionIntervalsAnalysisJob and opens the report on the UI thread if the job succeeds.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.PredictionIntervalsAnalysisJob;
import com.dradalia.treeagepro.report.parameters.MCBaseParameters;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.PredictionIntervalsSetupDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.util.FileDialogs;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class PredictionIntervalsAnalysisAction extends AbstractReportAction {

	public PredictionIntervalsAnalysisAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setText("Prediction Intervals Analysis..."); //$NON-NLS-1$
	}

    @Override
    public String getReportId() {
        // The same id goes into the AnalysisReportEditorInput that getReportDataContext builds.
        return "montecarlo-prediction-intervals-ce"; //$NON-NLS-1$
    }
    
	@Override
	protected IReportContextEditorInput<?> getReportDataContext() {

	    AnalysisParams analysisParams = null;
	    AnalysisNode analysisNode = null;
	    TreeDocument treeDocument = getTreeDocument();
	    
	    // A stored analysis wins over the selection. Its own tree document is used only when the
	    // action has none.
	    if (getStoredAnalysis() != null) {
	        if (treeDocument == null) {
	            treeDocument = getStoredAnalysis().getTreeDocument();
	        }

            TreeDocumentProxy documentProxy = TreeDocumentProxy.getAdapter(treeDocument);
            analysisParams = new MonteCarloStoredAnalysisParams(getStoredAnalysis(), documentProxy);
	        // The analysed node is the stored params' primary selection, so if that is null the
	        // method returns null.
	        analysisNode = analysisParams.getPrimarySelection();
	    }
	    else if (getStructuredSelection().size() == 1) {
	        analysisNode = getAnalysisNode();
	        if (analysisNode != null) {
	            analysisParams = new SimpleParams(analysisNode);
	        }
	    }
	    
	    if (analysisNode != null) {
            String reportId = getReportId();
            return new AnalysisReportEditorInput(analysisParams, reportId, getModificationStamp());
	    }
	    else {
	        return null;
	    }
	}
	
	@Override
	protected boolean canGetReportDataContext() {
	    TreeNode treeNode = null;
	    // The selection is read only if the stored analysis or the tree document is absent. With
	    // both present, treeNode stays null and the result is false.
	    if ((getStoredAnalysis() == null || getTreeDocument() == null) && getStructuredSelection().size() == 1) {
	        treeNode = getTreeNode();
	    }
	    // The null check runs first, so the utility calls never get null. For example, a decision
	    // node with three strategies passes, while one with a single child fails.
	    return treeNode != null && !MarkovStructuralUtil.isOnMarkovSubtree(treeNode) &&
	            SemanticUtil.isDecisionNode(treeNode) && treeNode.getChildren().size() > 1;
	}
	
    protected AnalysisReportEditorInput getAnalysisParameters() {
        // The cast holds because getReportDataContext returns only an AnalysisReportEditorInput or
        // null.
        AnalysisReportEditorInput reportDataContext = (AnalysisReportEditorInput) getReportDataContext();
        if (reportDataContext == null) {
            return null;
        }
        
        AnalysisParams contextObject = reportDataContext.getContextObject();
        // Stored params reuse their saved ReportParameters, so no dialog is shown. The
        // stored-parameters version is then recorded in the data provider parameters.
        if (contextObject.isFromAbstract()) {
            ReportParameters rp = ((MonteCarloStoredAnalysisParams) contextObject).getReportParameters();
            reportDataContext.setReportParameters(rp);
            MCBaseParameters.putStoredParametersVersion(rp.getDataProviderParameters());
        }
        else {
            // Empty parameters are set first because the dialog receives this context.
            reportDataContext.setReportParameters(new ReportParameters());
            
            PredictionIntervalsSetupDialog dialog = new PredictionIntervalsSetupDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), reportDataContext);
            
            // Cancelling returns null, and doRun then stops without scheduling a job.
            if (dialog.open() != Window.OK) {
                return null;
            }
            else {
                reportDataContext.setReportParameters(dialog.getReportParameters());
                // The dialog's parameters replace the empty set and then receive the document
                // path.
                FileDialogs.setDocumentPath(reportDataContext.getReportParameters());
                reportDataContext.resetTreePreferences();
            }
        }
        return reportDataContext;
    }
    
	@Override
	protected void doRun(IProgressMonitor progressMonitor) {

	    final AnalysisReportEditorInput reportDataContext = getAnalysisParameters();
	    if (reportDataContext == null) {
	        return;
	    }

	    final PredictionIntervalsAnalysisJob job = new PredictionIntervalsAnalysisJob(reportDataContext);
        job.schedule();

        // Only an OK result opens the report. Failed or cancelled jobs end silently.
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {

               if (event.getResult().isOK()) {
                   progressMonitor.setTaskName("Opening Report..."); //$NON-NLS-1$
                   // The done callback may run off the UI thread, so opening the report is posted
                   // to the display with asyncExec.
                   PlatformUI.getWorkbench().getDisplay().asyncExec(() -> openReport(reportDataContext));
               }
            }
        });
    }

	@Override
	protected String getEnabledTooltip() {
	    return "Prediction Intervals Analysis"; //$NON-NLS-1$
	}

	@Override
	protected Optional<String> getDisabledTooltip() {
	    // The text repeats the decision-node and child-count checks made in
	    // canGetReportDataContext.
	    return Optional.of("Enabled only for decision nodes with more than one strategy"); //$NON-NLS-1$
	}
	
}
