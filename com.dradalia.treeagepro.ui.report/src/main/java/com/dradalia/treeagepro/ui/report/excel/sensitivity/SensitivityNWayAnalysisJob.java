/*
 * Runs an N-way sensitivity analysis of a tree document as a background Eclipse job and keeps the
 * results for callers to read afterwards. run builds calculation requirements from a proxy of the
 * document and passes them, with the input value lists and the document's payoffs, to
 * SensitivityNWayAnalysis. It then copies out the analysis's index and value matrices. Any failure
 * is shown in a dialog, written to the report console and the log, and reported as a cancel
 * status. getStrategies gives the strategy labels the results belong to.
 */
package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.google.common.collect.Lists;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.requirements.AnalysisRequirementsImpl;
import com.dradalia.treeagepro.analysis.sensitivity.EVs;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityNWayAnalysis;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SensitivityNWayAnalysisJob extends Job {
    protected final TreeDocument treeDoc;
    protected final Map<String, List<Double>> inputValues;

    /**
     * Both stay null in this class until run completes the analysis, and the getters return these
     * arrays directly.
     */
    protected int[][] indexMatrix;
    protected EVs[] valuesMatrix;

    public SensitivityNWayAnalysisJob(final TreeDocument treeDoc, final Map<String, List<Double>> inputValues) {
        super("Sensitivity N way analysis job");
        // Marked as a long-running user job, so the job manager schedules and shows it as one.
        setPriority(Job.LONG);
        setUser(true);
        this.treeDoc = treeDoc;
        this.inputValues = inputValues;
    }

    protected IStatus run(final IProgressMonitor monitor) {
        final TreeDocumentProxy treeDocProxy = TreeDocumentProxy.getAdapter(treeDoc);
        AnalysisBase.CalcRequirements calcReq = null;
        try {
            calcReq = new AnalysisRequirementsImpl(treeDocProxy, treeDocProxy.getRootAnalysisNode());
            SensitivityNWayAnalysis sensitivityNWayAnalysis = new SensitivityNWayAnalysis(
                (AnalysisNodeImpl) treeDocProxy.getRootAnalysisNode(), calcReq, inputValues,
                    TreePreferencesUtils.getPayoffs(treeDoc));
            sensitivityNWayAnalysis.setProgressMonitor(monitor);
            sensitivityNWayAnalysis.run();
            indexMatrix = sensitivityNWayAnalysis.getIndexMatrix();
            valuesMatrix = sensitivityNWayAnalysis.getValuesMatrix();
        }
        catch (final Exception ex) {
            // Cancelling the monitor tells anything watching it that the run stopped; a runtime
            // exception shows its own message, while a checked one gets a generic text.
            monitor.setCanceled(true);
            DialogApplicationUtilities.errorDialog(
                "Sensitivity Analysis Error",
                ex instanceof RuntimeException ? ex.getMessage()
                    : "Sensitivity Analysis failed");

            ConsoleManager.getInstance().getReportConsole()
                .write("Sensitivity Analysis Error: " + ex.getMessage(), true);
            LoggingUtil.getLog().error("", ex);

            return Status.CANCEL_STATUS;
        }
        finally {
            // This runs on both success and failure, but only when the requirements were built
            // before any exception was thrown.
            if (calcReq != null) calcReq.prepareGC();
        }
        // The analysis can stop early on a cancelled monitor without throwing, so that case still
        // reports cancel.
        if (monitor.isCanceled()) return Status.CANCEL_STATUS;
        return Status.OK_STATUS;
    }

    public int[][] getIndexMatrix() {
        return indexMatrix;
    }

    public EVs[] getValuesMatrix() {
        return valuesMatrix;
    }

    /**
     * For a decision root this gives one label per child not marked excluded, in child order; e.g.
     * children A, B (excluded) and C give [A, C]. Any other root gives its own label alone.
     */
    public List<String> getStrategies() {
        TreeNode activeRootNode = treeDoc.getActiveRootNode();
        List<String> strategies = Lists.newArrayList();
        if (activeRootNode.getNodeType() == NodeType.DECISION_NODE) {
            activeRootNode.getChildren().stream()
                .filter(strategy -> !strategy.isStrategyExcluded())
                .map(TreeElement::getLabelTrimmed)
                .forEach(strategies::add);
        }
        else {
            strategies.add(activeRootNode.getLabelTrimmed());
        }
        return strategies;
    }
}
