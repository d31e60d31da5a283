/*
 * Runs a sensitivity analysis as a background report job, starting from either a stored analysis
 * or the link's selected node, then reports completion back to the stored-analysis link. run()
 * builds an AnalysisReportInput and picks the CE or simple report id. For stored-definition
 * parameters it also adds the stored analysis and microsimulation settings, then schedules the job
 * returned by createJob. When that job ends OK and without error, a follow-up job stores its data
 * and updates the link. Report ids, the minimum variable count and the job type are protected
 * hooks that subclasses can override.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.iface.IStoredAnalysisReportContext;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityFullUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.oi.impl.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.SensitivityAnalysisJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class SensitivityAnalysisActionOI implements IStoredAnalysisRunner.IStoredAnalysisAction {

    /**
     * Must be set before run(): getStoredAnalysis dereferences it without a null check, while
     * other methods tolerate its absence.
     */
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

    public void updateLink() {
        if (getStoredAnalysisLink() != null) {
            getStoredAnalysisLink().update(null, null);
        }
    }

    /**
     * With a stored analysis, parameters come from SensitivityParams.createFullUserParams and the
     * node is the root analysis node's master. Without one, the link's selected node is wrapped in
     * SimpleParams. Returns null when parameters or node are missing or the node sits on a Markov
     * subtree.
     */
    protected AnalysisReportInput getReportDataContext() {
        AnalysisParams userParams = null;
        TreeNode treeNode = null;
        TreeDocument treeDocument = getTreeDocument();
        TreeDocumentProxy proxy;
        if (getStoredAnalysis() != null) {
            if (treeDocument == null) treeDocument = getStoredAnalysis().getTreeDocument();
            proxy = TreeDocumentProxy.getAdapter(treeDocument);
            treeNode = proxy.getRootAnalysisNode().getTreeNodeFacade().getTreeNodeMaster();
            userParams = SensitivityParams.createFullUserParams(getStoredAnalysis(), proxy);
        } else {
            treeNode = getTreeNode();
            // Throws when the document has fewer variables than getVariablesNum() requires; with
            // the default of 1, a tree with no variables fails here.
            if (treeNode.getDocument().getVariables().size() < getVariablesNum()) {
                throw new RuntimeException("No variables found.");
            }
            userParams = new SimpleParams(treeNode);
        }
        if (userParams == null || treeNode == null || MarkovStructuralUtil.isOnMarkovSubtree(treeNode)) return null;
        boolean showCE = false;
        // Without a stored analysis, the CE choice follows the tree's calculation method. With
        // one, it follows the stored parameters, which are cast to SensitivityFullUserParams.
        if (getStoredAnalysis() == null) {
            final TreePreferences trePrefs = getTreePreferences(treeDocument);
            showCE = trePrefs.isCostEffectivenessCalcMethod();
        } else {
            showCE = ((SensitivityFullUserParams) userParams).isCE();
        }
        if (showCE) return new AnalysisReportInput(userParams, getCeReport(), treeDocument.getModificationStamp());
        else return new AnalysisReportInput(userParams, getSimpleReport(), treeDocument.getModificationStamp());
    }

    /**
     * Acts only on parameters marked as from abstract: it puts the stored analysis under
     * StoredAnalysis. For ASENSMICRO analyses it also sets runMicrosimulation to true and
     * pathToAggregated to the stored database path. Other inputs are returned without report
     * parameters set.
     */
    @SuppressWarnings ("unchecked")
    protected AnalysisReportInput getAnalysisParameters() {
        final AnalysisReportInput reportInput = getReportDataContext();
        if (reportInput == null) return null;
        final AnalysisParams analysisParams = reportInput.getContextObject();
        if (analysisParams.isFromAbstract()) {
            final ReportParameters reportParams = ((IStoredAnalysisReportContext) analysisParams).getAbstractReportParameters();
            reportParams.getDataProviderParameters().put("StoredAnalysis", getStoredAnalysis());
            if (getStoredAnalysisLink().getStoredAnalysis().getType().equals(StoredAnalysisPrefs.AnalysisType.ASENSMICRO)) {
                reportParams.getDataProviderParameters().put("runMicrosimulation", true);
                reportParams.getDataProviderParameters().put("pathToAggregated", getStoredAnalysis().getDbPath());
            }
            reportInput.setReportParameters(reportParams);
        }
        return reportInput;
    }

    @Override
    public void run() {
        final AnalysisReportInput adapter = getAnalysisParameters();
        // A null input from a missing context ends the run without scheduling anything.
        if (adapter == null) return;
        SensitivityAnalysisJob pw = createJob(adapter);
        addJobChangeListener(adapter, pw);
        if (getStoredAnalysisLink() != null) {
            final Thread thread = new Thread();
            pw.setThread(thread);
        }
        pw.schedule();
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    protected void done() {
    }

    protected void addJobChangeListener(final AnalysisReportInput reportDataContext, final SensitivityAnalysisJob job) {
        final IStoredAnalysisRunner.IStoredAnalysisLink stored = getStoredAnalysisLink();
        job.addJobChangeListener(new JobChangeAdapter() {

            public void done(IJobChangeEvent inEvent) {
                final IStatus status = inEvent.getResult();
                if (status.isOK()) {
                    // Data is stored only after an OK result and no job-reported error, and the
                    // storing runs in a separate scheduled job.
                    if (!job.isError()) {
                        final Job job1 = new Job("On completion") {

                            @Override
                            public IStatus run(IProgressMonitor monitor) {
                                job.storeData(monitor, reportDataContext.getReportParameters());
                                // Unlike storing, the link update is skipped when there is no
                                // link.
                                if (stored != null) stored.update(null, reportDataContext);
                                return Status.OK_STATUS;
                            }
                        };
                        job1.schedule();
                    }
                }
            }
        });
    }

    /**
     * Sets the minimum number of document variables needed on the non-stored path; subclasses can
     * raise it.
     */
    protected int getVariablesNum() {
        return 1;
    }

    /**
     * Report template ids for the CE and simple cases, chosen in getReportDataContext.
     */
    protected String getCeReport() {
        return "sensitivity-text-CE";
    }

    protected String getSimpleReport() {
        return "sens1way";
    }

    protected TreePreferences getTreePreferences(final TreeDocument treeDocument) {
        return new TreePreferences(treeDocument);
    }

    /**
     * Returns the link's selection node, or null when no link is set.
     */
    public TreeNode getTreeNode() {
        TreeNode treeNode = null;
        if (getStoredAnalysisLink() != null) treeNode = getStoredAnalysisLink().getSelectionNode();
        return treeNode;
    }

    private TreeDocument getTreeDocument() {
        if (getStoredAnalysisLink() != null) return getStoredAnalysisLink().getTreeDocument();
        else return null;
    }

    /**
     * Factory for the scheduled job; a subclass can return a subtype such as
     * SensitivityMicrosimulationAnalysisJob, which takes the same input.
     */
    protected SensitivityAnalysisJob createJob(AnalysisReportInput inAdapter) {
        return new SensitivityAnalysisJob(inAdapter);
    }

}
