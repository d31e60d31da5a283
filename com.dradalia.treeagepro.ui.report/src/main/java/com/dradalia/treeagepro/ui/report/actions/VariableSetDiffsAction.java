/*
 * Opens a report of variable set differences for the analysis node in the active diagram. The
 * action is enabled only while such a node exists. On run it looks up the node found at the same
 * tree path in the node's document proxy, computes that node's differences, and passes them to the
 * "variable-set-diffs" report as a data provider parameter.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.util.VariableSetUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public final class VariableSetDiffsAction extends AnalysisDiagramEditorAwareAction {

    public VariableSetDiffsAction(final IWorkbenchPage page) {
        super(page);
    }

    @Override
    public void refresh() {
        // Enablement is set before super.refresh() runs.
        setEnabled(getAnalysisNode() != null);
        super.refresh();
    }

    /**
     * Runs the action
     */
    protected void doRun(IProgressMonitor monitor) {
        AnalysisNode node0 = getAnalysisNode();
        var proxy = node0.getTreeDocumentProxy();
        var path = TreeNodeProxyUtilities.getTreePath(node0);
        // The node found at node0's tree path in the same proxy, node1, is the one used for the
        // diffs and for the report below.
        AnalysisNode node1 = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(proxy, path);

        VariableSetUtil.VariableSetDiffs diffs = VariableSetUtil.getVariableSetDiffs(node1);

        AnalysisReportEditorInput input = new AnalysisReportEditorInput(node1.getTreeNodeMaster(), "variable-set-diffs");
        input.getReportParameters().putDataProviderParameter("VariableSetDiffs", diffs);
        // The editor opens later on the display thread. A PartInitException there is rethrown
        // unchecked inside that runnable, not in doRun.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            try {
                ReportEditorFactory.openReportEditor(getWorkbenchPage(), input);
            } catch (PartInitException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    protected String getEnabledTooltip() {
        return "Show differences in Variable Sets";
    }
}
