/*
 * Converts the rewards of Markov state nodes in a tree document to WCC form. The static convert
 * method runs a document-level check first, then walks the subtree under the active root and
 * converts each eligible node. Any exception is logged and handed to convertFailed.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import org.eclipse.ui.IWorkbenchPage;

public class ConvertToWCCAction extends ConvertWCCAction {

    public ConvertToWCCAction(IWorkbenchPage page) {
        super(page);
        setText("Convert to WCC action");
    }

    @Override
    protected boolean isWCCEnabled() {
        // Always true, so the inherited action logic always treats WCC as enabled.
        return true;
    }

    public static void convert(TreeDocument treeModel) {
        try {
            // Nothing is changed unless this check passes.
            if (SemanticUtil.wccRewardsConversionPossible(treeModel, true)) {
                // The double cast lets the raw subtree collection be iterated as TreeNode; a
                // non-TreeNode element would throw ClassCastException, caught below.
                for (TreeNode treeNode : (Iterable<TreeNode>) (Iterable) SemanticUtil.getSubtreeNodes(treeModel.getActiveRootNode())) {
                    if (treeNode.getMarkovData() != null) {
                        convertNode(treeNode);
                    }
                }
            }
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            convertFailed();
        }
    }

    private static void convertNode(TreeNode treeNode) {
        // Nodes with other Markov data types are skipped, as are state nodes lying on a DES
        // subtree.
        if (treeNode.getMarkovData() instanceof MarkovStateData) {
            if (!MarkovStructuralUtil.isOnDESSubtree(treeNode)) {
                SemanticUtil.convertStateRewardsToWCC(((MarkovStateData) treeNode.getMarkovData()).getRewards());
            }
        }
    }
}
