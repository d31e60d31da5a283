/*
 * Runs a stored Monte Carlo analysis as a background report job and feeds its results back to the
 * stored-analysis link. run() builds an AnalysisReportInput from the stored analysis, using tree
 * preferences to choose the CE or simple summary template, then attaches the stored report
 * parameters and schedules a MonteCarloAnalysisJob. When that job finishes with an OK status and
 * no error, a listener schedules a second job. That job stores the data, copies any database path
 * onto the stored analysis, notifies the link and clears the job. The link must be set before
 * run(), because getStoredAnalysis dereferences it without a check.
 */
package com.dradalia.treeagepro.report.montecarlo.action;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.oi.impl.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MonteCarloAnalysisJob;
import com.dradalia.treeagepro.report.parameters.MCBaseParameters;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class MonteCarloAnalysisActionOI implements IStoredAnalysisRunner.IStoredAnalysisAction {

    /**
     * Holds the last job created by run(); it is replaced on each call and exposed through
     * getJob().
     */
    private MonteCarloAnalysisJob job;
    private IStoredAnalysisRunner.IStoredAnalysisLink storedAnalysisLink;

    @Override
    public void setStoredAnalysisLink(IStoredAnalysisRunner.IStoredAnalysisLink storedAnalysisLink) {
        this.storedAnalysisLink = storedAnalysisLink;
    }

    public StoredAnalysisPrefs.StoredAnalysis getStoredAnalysis() {
        return storedAnalysisLink.getStoredAnalysis();
    }

    public IStoredAnalysisRunner.IStoredAnalysisLink getStoredAnalysisLink() {
        return storedAnalysisLink;
    }

    /**
     * Pushes an update with no source or input to the link, and does nothing when no link is set.
     */
    public void updateLink() {
        if (getStoredAnalysisLink() != null) {
            getStoredAnalysisLink().update(null, null);
        }
    }

    protected TreePreferences getTreePreferences(final TreeDocument treeDocument) {
        return new TreePreferences(treeDocument);
    }

    /**
     * The report template follows the tree's calculation method: cost-effectiveness trees get the
     * CE summary, others the simple one. Returns null when there is no document.
     */
    protected String getReportId(TreeDocument treeDocument) {
        if (treeDocument != null) {
            final TreePreferences trePrefs = getTreePreferences(treeDocument);
            if (trePrefs.isCostEffectivenessCalcMethod()) return "montecarlo-summary-text-CE";
            else return "montecarlo-summary-text-simple";
        }
        return null;
    }

    /**
     * Returns null when there is no stored analysis, or when the first selected analysis node has
     * no master tree node or sits on a Markov subtree. The link's document is preferred, and the
     * stored analysis's own document is the fallback.
     */
    protected AnalysisReportInput getReportDataContext() {
        MonteCarloStoredAnalysisParams acaUserParams = null;
        TreeDocument treeDocument = getTreeDocument();
        if (getStoredAnalysis() != null) {
            if (treeDocument == null) treeDocument = getStoredAnalysis().getTreeDocument();
            final TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(treeDocument);
            acaUserParams = new MonteCarloStoredAnalysisParams(getStoredAnalysis(), proxy);
            // Only the first element of the selection is checked, and it is cast to AnalysisNode.
            TreeNode treeNodeMaster = ((AnalysisNode) acaUserParams.getSelection().get(0)).getTreeNodeMaster();
            if (treeNodeMaster == null || MarkovStructuralUtil.isOnMarkovSubtree(treeNodeMaster)) return null;
        } else {
            return null;
        }
        // The document's modification stamp travels with the input alongside the template id.
        return new AnalysisReportInput(acaUserParams, getReportId(treeDocument), treeDocument.getModificationStamp());
    }

    private TreeDocument getTreeDocument() {
        if (getStoredAnalysisLink() != null) return getStoredAnalysisLink().getTreeDocument();
        else return null;
    }

    /**
     * Adds the stored report parameters to the context and records the stored-parameters version
     * in its data provider map. Returns null when no context could be built or when the parameters
     * are not marked as from abstract, so the cast to MonteCarloStoredAnalysisParams is only
     * reached for marked parameters.
     */
    @SuppressWarnings ("unchecked")
    protected AnalysisReportInput getAnalysisParameters() {
        final AnalysisReportInput reportInput = getReportDataContext();
        if (reportInput == null) return null;
        final AnalysisParams analysisParams = reportInput.getContextObject();
        if (!analysisParams.isFromAbstract()) return null;
        else {
            final ReportParameters reportParams = ((MonteCarloStoredAnalysisParams) analysisParams).getReportParameters();
            reportInput.setReportParameters(reportParams);
            MCBaseParameters.putStoredParametersVersion(reportParams.getDataProviderParameters());
            return reportInput;
        }
    }

    @Override
    public void run() {
        final AnalysisReportInput adapter = getAnalysisParameters();
        job = new MonteCarloAnalysisJob(adapter);
        addJobChangeListener(adapter, job);
        if (getStoredAnalysisLink() != null) {
            final Thread thread = new Thread();
            job.setThread(thread);
        }
        job.schedule();
    }

    /**
     * The listener fires once the job finishes, and nothing follows a non-OK status or an error
     * the job reports itself. Follow-up work runs in its own scheduled job rather than inside the
     * listener callback.
     */
    protected void addJobChangeListener(final AnalysisReportInput reportDataContext, final MonteCarloAnalysisJob job) {
        final IStoredAnalysisRunner.IStoredAnalysisLink stored = getStoredAnalysisLink();
        job.addJobChangeListener(new JobChangeAdapter() {

            public void done(IJobChangeEvent inEvent) {
                final IStatus status = inEvent.getResult();
                if (status.isOK()) {
                    if (!job.isError()) {
                        final Job job1 = new Job("on completion") {

                            public IStatus run(IProgressMonitor monitor) {
                                job.storeData(monitor, reportDataContext.getReportParameters());
                                // The path is copied onto the stored analysis only when the data
                                // provider map holds a databasePath entry and a stored analysis
                                // was captured.
                                String pathToDb = (String) reportDataContext.getReportParameters().getDataProviderParameters().get("databasePath");
                                if (pathToDb != null && finalAnalysis != null) finalAnalysis.setDbPath(pathToDb);
                                stored.update(null, reportDataContext);
                                // Clearing comes last, after storing and the link update have used
                                // the job's data.
                                job.clear();
                                return Status.OK_STATUS;
                            }
                            // Captured when this completion job is built inside the listener, from
                            // the link that was captured when the listener was added.
                            StoredAnalysisPrefs.StoredAnalysis finalAnalysis = (stored != null) ? stored.getStoredAnalysis() : null;
                        };
                        job1.schedule();
                    }
                }
            }
        });
    }

    public MonteCarloAnalysisJob getJob() {
        return job;
    }
}
