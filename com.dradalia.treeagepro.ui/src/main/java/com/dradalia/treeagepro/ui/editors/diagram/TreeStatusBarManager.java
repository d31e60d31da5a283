/*
 * Fills two status-line items for a tree diagram editor: one names the calculation method from the
 * tree's preferences, the other shows node counts for the selected node and the active root. The
 * method text is built at once, while counting runs in a background Job that passes its text to a
 * UIJob so the item is set on the UI thread. Both items are static and shared by every editor, and
 * each is added to a status line manager only when that manager has no item with its id.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.progress.UIJob;

public class TreeStatusBarManager {

    /**
     * Second argument is the item's width in characters.
     */
    private static final StatusLineContributionItem methodItem = new StatusLineContributionItem("tree_calc_method_status", 40);
    final static StatusLineContributionItem statsItem = new StatusLineContributionItem("tree_statistic_status", 30);
    // Incremented on each update so only the latest background count sets the text.
    private static int statsRequest;

    static public void updateStatusLine(final TreeDiagramEditor editor) {
        TreePreferences treePreferences = EditorsUtil.getTreePreferences(EditorsUtil.getTreeEditPart(editor));
        boolean countClones;
        // Without preferences the method text is cleared and counting uses a false clone flag.
        if (null == treePreferences) {
            methodItem.setText("");
            countClones = false;
        } else {
            countClones = !treePreferences.getBoolean("hideSuppressCloneCopies");
            StringBuilder builder = new StringBuilder();
            builder.append("CALC: ");
            // The method checks are independent, so every matching part is appended; a simple
            // method with active payoff 1 gives "CALC: Payoff 1".
            if (treePreferences.isCostEffectivenessCalcMethod()) {
                builder.append("C\\E=")
                        .append(treePreferences.costPayoffCE())
                        .append("\\")
                        .append(treePreferences.effectivenessPayoffCE());
            }
            if (treePreferences.isSimpleCalcMethod()) {
                builder.append("Payoff ")
                        .append(treePreferences.activePayoff());
            }
            if (treePreferences.isMultiAttributeCalcMethod()) {
                builder.append("MultiAttr")
                        .append(treePreferences.activePayoff());
            }
            if (treePreferences.getBoolean("allowProbabilitiesNotSumTo1")) {
                builder.append(", Non-Coherent Probs");
            }
            methodItem.setText(builder.toString());
        }
        IStatusLineManager statusLineManager = editor.getEditorSite().getActionBars().getStatusLineManager();
        // Looking up by id keeps repeated updates from adding the item twice.
        if (statusLineManager.find(methodItem.getId()) == null) {
            statusLineManager.add(methodItem);
        }
        // Stays "-" when nothing is selected or the first element is not a tree node part.
        statsItem.setText("-");
        // Captured per call; a later call raises statsRequest and so marks this result as stale.
        final int request = ++statsRequest;
        ISelection selection = editor.getDiagramGraphicalViewer().getSelection();
        if (!selection.isEmpty()) {
            // Only the first selected element is counted.
            EditPart part = (EditPart) ((IStructuredSelection) selection).getFirstElement();
            if (part instanceof TreeNodeEditPart) {
                final TreeNode semanticNode = ((TreeNodeEditPart) part).getSemanticNode();
                final TreeNode activeRootNode = EditorsUtil.getTreeDiagramDocument(editor).getActiveRootNode();
                // Final copy so the anonymous Job can read it.
                final boolean countClonesFinal = countClones;
                statsItem.setText("Nodes: ?/?");
                new Job("nodes counting") {
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        // Both counts run off the UI thread with the same flag; 12 nodes under the
                        // selection and 40 under the root give "Nodes: 12/40".
                        int nodeCount = SemanticUtil.getSutreeNodesCount(semanticNode, countClonesFinal);
                        int rootCount = SemanticUtil.getSutreeNodesCount(activeRootNode, countClonesFinal);
                        final String text = String.format("Nodes: %d/%d", nodeCount, rootCount);
                        new UIJob("") {
                            @Override
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                // Runs on the UI thread, where statsRequest is read, so only the
                                // newest request's text is shown.
                                if (request == statsRequest) {
                                    statsItem.setText(text);
                                }
                                return Status.OK_STATUS;
                            }
                        }.schedule();
                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
        }
        if (statusLineManager.find(statsItem.getId()) == null) {
            statusLineManager.add(statsItem);
        }
    }

}
