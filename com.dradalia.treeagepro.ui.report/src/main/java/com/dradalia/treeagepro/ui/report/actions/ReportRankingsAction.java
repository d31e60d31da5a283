/*
 * Builds and runs a rankings report for a decision node. The node comes from one of two places:
 * the first selected node of a stored analysis, or a single selected decision node in the tree.
 * getReportDataContext wraps that node in an editor input whose context object is a SimpleParams,
 * then stores it in the model as a RANKINGS analysis. doRun checks the expected values and the
 * license on the calling thread, fills in default report parameters, and then hands the
 * calculation to a background Job. That job opens the report on the UI thread and updates the
 * stored analysis link however it ends.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.rankings.RankingsAnalysis;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Action to create rankings reports.
 */
public final class ReportRankingsAction extends AbstractReportAction {

    /**
     * The label is fixed here once, because, unlike the probability distribution action, the text
     * does not depend on the selected node type.
     */
    public ReportRankingsAction(final IWorkbenchPage page) {
        super(page);
        setText(Messages.cmd_ReportRankingsAction_text);
    }

    /**
     * Retrieves the decision node
     *
     * @return the decision node
     */
    private TreeNode getDecisionNode() {
        // if a stored analysis object exists, then the decision node must also exist
        final TreeDocument document = getTreeDocument();
        // With a stored analysis, element 0 of the SimpleParams selection is taken as the decision
        // node. Its type is not checked on this path.
        if (getStoredAnalysis() != null && document != null) {
            final TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(document);
            final AnalysisNode node = new SimpleParams(getStoredAnalysis(), proxy).getSelection().get(0);
            return node.getTreeNodeMaster();
        }

        // prerequisite: tree document should exist
        if (document == null) {
            // Without a document, neither path can supply a node, so canGetReportDataContext
            // reports false.
            return null;
        }

        // if there is no stored analysis defined, then we should check that the tree node
        // exist and its type being decision
        if (getStructuredSelection().size() == 1) {
            // A multiple or empty selection falls through to null, even if it contains a decision
            // node.
            final TreeNode node = getTreeNode();
            if (node != null && SemanticUtil.isDecisionNode(node)) {
                return node;
            }
        }

        return null;
    }

    @Override
    protected boolean canGetReportDataContext() {
        // Enablement depends only on finding a decision node. getReportDataContext repeats the
        // same lookup.
        return getDecisionNode() != null;
    }

    @Override
    protected AnalysisReportEditorInput getReportDataContext() {
        final TreeNode node = getDecisionNode();
        AnalysisReportEditorInput input = null;
        if (node != null) {

            // The report id follows the document's calculation method: cost-effectiveness gives
            // "cost-effect-rankings", and any other method gives "ranks".
            boolean isCEMethod = getTreePreferences(getTreeDocument()).isCostEffectivenessCalcMethod();
            String reportId = isCEMethod ? "cost-effect-rankings" : "ranks";

            // Building the input from the tree node makes its context object a SimpleParams, which
            // the cast below and doRun rely on.
            input = new AnalysisReportEditorInput(node, reportId, getModificationStamp());

            // save the analysis to the model
            final SimpleParams params = (SimpleParams) input.getContextObject();
            // The subtype is set before storeNewAnalysis so that the stored record is marked as
            // rankings. Each call to this method stores a new analysis, and doRun calls it once
            // per run.
            params.setAnalysisSubtype(StoredAnalysisPrefs.AnalysisSubtype.RANKINGS);
            params.storeNewAnalysis();
        }
        return input;
    }

    @Override
    protected boolean setReportParameters(final IReportContextEditorInput<?> context) {
        // Parameters already on the context are kept, and only a missing set is replaced by
        // preference defaults. The method returns true in every case.
        if (context != null && context.getReportParameters() == null) {
            // create default preference parameters
            context.setReportParameters(getPreferenceParameters(context));
        }
        return true;
    }

    @Override
    protected void doRun(final IProgressMonitor monitor) {
        // If expected-value verification fails, the method returns before getReportDataContext, so
        // no analysis is stored and no job starts.
        if (!AnalysisPreconditions.verifyEV(getTreeDocument())) {
            return;
        }

        // retrieve the report context objects
        final AnalysisReportEditorInput context = getReportDataContext();
        SimpleParams params = (SimpleParams) context.getContextObject();

        // The license check runs here on the calling thread, before the job exists, so its
        // exception reaches the caller instead of the job.
        final TreeDocument treeDocument = params.getTree().getTreeDocument();
        if (treeDocument != null) {
            // Validate the license info, throwing an exception as appropriate.
            AnalysisUtilities.checkLicense(treeDocument);
        }

        // The parameters must be in place before scheduling, because runJob passes
        // context.getReportParameters() to the rankings calculation.
        if (!setReportParameters(context)) {
            return;
        }

        // run the report as a background job
        createAndRunJob(context, params);
    }

    /**
     * A new job is created for each run. setUser(true) marks it as user-initiated, so the Eclipse
     * progress UI shows it.
     */
    private void createAndRunJob(AnalysisReportEditorInput context, SimpleParams params) {
        final Job job = Job.create("Rankings Analysis Job", (IJobFunction) (IProgressMonitor monitor1) -> {
            return runJob(context, params, monitor1);
        });
        job.setUser(true);
        job.schedule();
    }

    private IStatus runJob(final AnalysisReportEditorInput context, final SimpleParams params, final IProgressMonitor monitor) {
        try {
            // run rankings
            final AnalysisNode analysisNode = params.getSelection().get(0);
            // The choice between CE rankings and plain rankings is read from the preferences of
            // the analysis node's document proxy, at the moment the job runs.
            ITreeCalculationPreferences prefs = analysisNode.getTreeDocumentProxy().getPreferences();
            final TreePreferencesCache cache = prefs.getTreePreferencesCache();
            if (prefs.isCE()) {
                RankingsAnalysis.runCERankings(context.getReportParameters(), params, cache);
            } else {
                RankingsAnalysis.runRankings(analysisNode, context.getReportParameters(), params, cache);
            }

            // open the report unless the job was cancelled
            if (!monitor.isCanceled()) {

                // Stored analyses can defer the report: the calculation still runs, but nothing is
                // opened.
                if (getStoredAnalysis() != null && getStoredAnalysis().isOpenReport() == false) {
                    // never open the report if user asked to defer report generation
                    return Status.OK_STATUS;
                }

                // The job runs on a worker thread, so opening the editor is posted to the display
                // thread.
                PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                    openReport(context);
                });
            }
            return Status.OK_STATUS;

        } catch (RuntimeException r) {
            // Runtime exceptions are caught so they do not escape the job. They are logged and
            // then turned into calculation error data.
            LoggingUtil.getLog().error("", r);

            // A WrappedNodeException already carries node-specific error data. Any other exception
            // is wrapped using only its message.
            final CalculationErrorData errData = r instanceof WrappedException.WrappedNodeException
                    ? ((WrappedException.WrappedNodeException) r).getErrorData()
                    : new CalculationErrorData(r.getMessage());
            checkCalculationErrors(errData);
            return Status.CANCEL_STATUS;
        } finally {
            // This runs on success, cancellation and failure alike, so a linked stored analysis is
            // updated with the context in every outcome.
            if (getStoredAnalysisLink() != null) {
                getStoredAnalysisLink().update(null, context);
            }
        }
    }

    @Override
    protected String getEnabledTooltip() {
        return "Create Rankings Report";
    }

    @Override
    protected Optional<String> getDisabledTooltip() {
        return super.getDisabledTooltip()
                .or(() -> Optional.of("Available when Decision node is root or selected"));
    }
}
