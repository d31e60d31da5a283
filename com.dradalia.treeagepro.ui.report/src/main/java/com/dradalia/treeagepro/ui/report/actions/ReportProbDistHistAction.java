package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionAnalysis;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Builds the probability distribution report for a chance or label node, or the comparative
 * distribution report for a decision node. A stored analysis with a tree document is enough on its
 * own.
 */
public class ReportProbDistHistAction extends AbstractReportAction {

    public ReportProbDistHistAction(final IWorkbenchPage page) {
        super(page);
    }

    @Override
    public void refresh() {
        super.refresh();

        final TreeNode treeNode = getTreeNode();
        // The caption follows the node type, so a selected decision node offers the comparative
        // report instead.
        if (treeNode != null && treeNode.getNodeType() == NodeType.DECISION_NODE) {
            setText(Messages.cmd_ReportCompDistHistAction_text);
        } else {
            setText(Messages.cmd_ReportProbDistHistAction_text);
        }
    }

    /**
     * Checks if the report data context object can be acquired
     *
     * @return true if the report data context object can be acquired
     */
    @Override
    protected boolean canGetReportDataContext() {
        // a stored analysis together with a tree document is sufficient
        final TreeDocument document = getTreeDocument();
        // A stored analysis makes the selection irrelevant, so none of the node checks below
        // apply.
        if (getStoredAnalysis() != null && document != null) {
            return true;
        }

        // prerequisite: tree document should exist
        if (document == null) {
            return false;
        }

        TreeNode node = null;
        // if there is stored analysis defined, then the tree node is not needed
        // otherwise, we should check that the tree node exist and its type being chance, label or decision
        if (getStructuredSelection().size() == 1) {
            final TreePreferencesSet prefSet = document.getActivePreferencesSet();
            if (prefSet != null && TreeCalcPreferencesUtils.isSimpleCalculationMethod(prefSet)) {
                node = getTreeNode();
            }
        }

        if (node != null) {
            if (node.getNodeType() == NodeType.CHANCE_NODE || node.getNodeType() == NodeType.LABEL_NODE
                    || node.getNodeType() == NodeType.DECISION_NODE) {
                return true;
            }
        }

        return false;
    }

    private static String getReportId(ProbDistParams params) {
        // Decision nodes build comparative params and chance or label nodes build non-comparative
        // ones, so the report id follows the node type.
        return params.isComparative() ? "compdist" : "probdist";
    }

    /**
     * Retrieves the report data context object
     *
     * @return the report data context object
     */
    @Override
    protected IReportContextEditorInput<AnalysisParams> getReportDataContext() {
        // a stored analysis together with a tree document is sufficient
        final TreeDocument document = getTreeDocument();
        if (getStoredAnalysis() != null && document != null) {
            // create report context object
            final TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(document);
            final ProbDistParams params = new ProbDistParams(getStoredAnalysis(), proxy);

            return new AnalysisReportEditorInput(params, getReportId(params), getModificationStamp());
        }

        // if there is stored analysis defined, then the tree node is not needed
        // otherwise, we should check that the tree node exist and its type being chance, label or decision

        if (getStructuredSelection().size() == 1) {
            final TreeNode node = getTreeNode();
            if (node != null) {
                final AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(node);

                // Cancelling the setup dialog yields null. A chance or label node then skips the
                // decision branch and the method returns null, so nothing runs.
                if (node.getNodeType() == NodeType.CHANCE_NODE || node.getNodeType() == NodeType.LABEL_NODE) {
                    // show dialog to prompt user for additional parameters if any
                    ProbabilityDistributionSetupDialog setupDialog = ProbabilityDistributionSetupDialog.openDialog();

                    if (setupDialog != null) {
                        // create report context object
                        final ProbDistParams params = new ProbDistParams(List.of(analysisNode), false, setupDialog.isCumulative());

                        return new AnalysisReportEditorInput(params, getReportId(params), getModificationStamp());
                    }
                }
                // The decision branch opens no dialog. Its params come from the non-excluded
                // strategy children, with no cumulative flag passed.
                if (node.getNodeType() == NodeType.DECISION_NODE) {
                    // create report context object
                    final ProbDistParams params = new ProbDistParams(getStrategiesNodes(analysisNode), true);

                    return new AnalysisReportEditorInput(params, getReportId(params), getModificationStamp());
                }
            }
        }

        return null;
    }

    /**
     * Returns an empty list unless the node's master is a decision node. Strategies marked as
     * excluded are left out, and every kid is cast to AnalysisNode.
     */
    private static List<AnalysisNode> getStrategiesNodes(final AnalysisNode node) {
        Stream.Builder<AnalysisNode> builder = Stream.<AnalysisNode>builder();

        if (SemanticUtil.isDecisionNode(node.getTreeNodeMaster())) {
            for (IAnalysisNodeProxy kid : node.getKids()) {
                if (!kid.getTreeNodeMaster().isStrategyExcluded()) {
                    builder.add((AnalysisNode) kid);
                }
            }
        }

        return builder.build().toList();
    }

    /**
     * Runs the action
     */
    @Override
    protected void doRun(final IProgressMonitor monitor) {
        AnalysisPreconditions.checkNodeExclusion(getTreeNode());
        if (!AnalysisPreconditions.verifyEV(getTreeDocument())) {
            return;
        }

        // retrieve the report context objects
        final IReportContextEditorInput<AnalysisParams> context = getReportDataContext();
        // Null means the dialog was cancelled or the selection no longer qualifies. Either way no
        // analysis runs.
        if (context == null) {
            return;
        }

        final ProbDistParams probDistParams = (ProbDistParams) context.getContextObject();
        // Both flags must be in the data provider parameters before they are handed to
        // probDistParams, so the analysis and the report see the same values.
        context.getReportParameters().putDataProviderParameter("isCumulative",
                Boolean.valueOf(probDistParams.isCumulative()));
        context.getReportParameters().putDataProviderParameter("isComparative",
                Boolean.valueOf(probDistParams.isComparative()));
        probDistParams.setDataProviderParams(context.getReportParameters().getDataProviderParameters());

        final TreeDocument treeDocument = context.getContextObject().getTree().getTreeDocument();
        if (treeDocument != null) {
            // Validate the license info, throwing an exception as appropriate.
            AnalysisUtilities.checkLicense(treeDocument);
        }

        // run the probability distribution analysis
        final ProbabilityDistributionAnalysis analysis = (ProbabilityDistributionAnalysis) probDistParams.run();
        // The error is raised with a null node, so it is not tied to any particular tree node.
        if (analysis.isError()) {
            throw new WrappedException.WrappedNodeException(null, analysis.getErrorData());
        }

        var data = analysis.getProbDistDataList();
        // The results are kept both on the params and in the report parameters, where the report's
        // data provider reads them.
        probDistParams.setProbDistDataList(data);
        context.getReportParameters().putDataProviderParameter("probDistData", data);

        // With a stored analysis whose openReport is false, the results are still computed and
        // stored, but no editor opens.
        if (getStoredAnalysis() != null && getStoredAnalysis().isOpenReport() == false) {
            // never open the report if user asked to defer report generation
            return;
        }
        openReport(context);
    }

    @Override
    protected String getEnabledTooltip() {
        TreeNode treeNode = getTreeNode();
        return (treeNode != null && treeNode.getNodeType() == NodeType.DECISION_NODE) ?
                "Create Comparative Distributions Report" : "Create Probability Distribution Report";
    }

    @Override
    protected Optional<String> getDisabledTooltip() {
        // A reason supplied by the superclass takes priority over this generic hint.
        return super.getDisabledTooltip()
                .or(() -> Optional.of("Enabled when simple calculation method is used "
                        + "and Decision/Chance/Label node is selected"));
    }
}
