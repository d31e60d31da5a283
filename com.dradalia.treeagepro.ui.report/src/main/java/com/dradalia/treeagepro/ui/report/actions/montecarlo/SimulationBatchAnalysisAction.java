/*
 * Sets up and runs the simulation batch dashboard, from either one selected decision node or a
 * stored analysis. getReportDataContext chooses the analysis params and node, and
 * canGetReportDataContext controls enablement. getAnalysisParameters adds report parameters,
 * either reused from the stored analysis or collected in a SimulationBatchSetupDialog. doRun runs
 * a SimulationBatchAnalysisJob and, if it succeeds, opens the dashboard on the UI thread.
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
import com.dradalia.treeagepro.report.job.SimulationBatchAnalysisJob;
import com.dradalia.treeagepro.report.parameters.MCBaseParameters;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.SimulationBatchSetupDialog;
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

public class SimulationBatchAnalysisAction extends AbstractReportAction {

	public SimulationBatchAnalysisAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setText("Run Simulation Batch..."); //$NON-NLS-1$
	}

    @Override
    public String getReportId() {
        // This id is passed to the AnalysisReportEditorInput created in getReportDataContext.
        return "simulation-batch-dashboard"; //$NON-NLS-1$
    }
    
	@Override
	protected IReportContextEditorInput<?> getReportDataContext() {

	    AnalysisParams analysisParams = null;
	    AnalysisNode analysisNode = null;
	    TreeDocument treeDocument = getTreeDocument();
	    
	    // A stored analysis takes priority over the selection. Its own tree document is used only
	    // when the action lacks one.
	    if (getStoredAnalysis() != null) {
	        if (treeDocument == null) {
	            treeDocument = getStoredAnalysis().getTreeDocument();
	        }

            TreeDocumentProxy documentProxy = TreeDocumentProxy.getAdapter(treeDocument);
            analysisParams = new MonteCarloStoredAnalysisParams(getStoredAnalysis(), documentProxy);
	        // The node comes from the stored params' primary selection. A null there makes the
	        // method return null.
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
	    // When both a stored analysis and a tree document exist, the selection is skipped,
	    // treeNode stays null and the action is disabled.
	    if ((getStoredAnalysis() == null || getTreeDocument() == null) && getStructuredSelection().size() == 1) {
	        treeNode = getTreeNode();
	    }
	    // Checking for null first keeps the utility calls away from null. A decision node with two
	    // strategies enables the action, but a one-child node or any node inside a Markov subtree
	    // does not.
	    return treeNode != null && !MarkovStructuralUtil.isOnMarkovSubtree(treeNode) &&
	            SemanticUtil.isDecisionNode(treeNode) && treeNode.getChildren().size() > 1;
	}
	
    protected AnalysisReportEditorInput getAnalysisParameters() {
        // The cast is valid because getReportDataContext returns only AnalysisReportEditorInput or
        // null.
        AnalysisReportEditorInput reportDataContext = (AnalysisReportEditorInput) getReportDataContext();
        if (reportDataContext == null) {
            return null;
        }
        
        AnalysisParams contextObject = reportDataContext.getContextObject();
        // For stored params the saved ReportParameters are reused with no dialog, and the
        // stored-parameters version is written into the data provider parameters.
        if (contextObject.isFromAbstract()) {
            ReportParameters rp = ((MonteCarloStoredAnalysisParams) contextObject).getReportParameters();
            reportDataContext.setReportParameters(rp);
            MCBaseParameters.putStoredParametersVersion(rp.getDataProviderParameters());
        }
        else {
            // The context gets empty parameters before the dialog, which is built with this
            // context, opens.
            reportDataContext.setReportParameters(new ReportParameters());
            
            SimulationBatchSetupDialog dialog = new SimulationBatchSetupDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), reportDataContext);
            
            // A cancelled dialog returns null, so doRun returns without starting a job.
            if (dialog.open() != Window.OK) {
                return null;
            }
            else {
                reportDataContext.setReportParameters(dialog.getReportParameters());
                // After OK, the dialog's parameters take the document path.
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

	    final SimulationBatchAnalysisJob job = new SimulationBatchAnalysisJob(reportDataContext);
        job.schedule();

        // Only a job that finishes OK leads to the dashboard opening.
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {

               if (event.getResult().isOK()) {
                   progressMonitor.setTaskName("Opening Report..."); //$NON-NLS-1$
                   // Because done may be called on a worker thread, openReport is queued on the
                   // display thread.
                   PlatformUI.getWorkbench().getDisplay().asyncExec(() -> openReport(reportDataContext));
               }
            }
        });
    }

	@Override
	protected String getEnabledTooltip() {
	    return "Simulation Batch Analysis"; //$NON-NLS-1$
	}

	@Override
	protected Optional<String> getDisabledTooltip() {
	    // The text matches the decision-node and more-than-one-child checks in
	    // canGetReportDataContext.
	    return Optional.of("Enabled only for decision nodes with more than one strategy"); //$NON-NLS-1$
	}
	
}
