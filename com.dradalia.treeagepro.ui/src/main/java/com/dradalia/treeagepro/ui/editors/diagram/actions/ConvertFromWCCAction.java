/*
 * Converts Markov state rewards in a tree document out of WCC form. convert first checks that the
 * conversion is possible, then walks every node under the active root. Each node holding
 * MarkovStateData outside a DES subtree has its rewards converted by SemanticUtil, using the
 * document's cached tree preferences. Any exception is logged and reported through convertFailed
 * rather than propagated.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;

import org.eclipse.ui.IWorkbenchPage;

public class ConvertFromWCCAction extends ConvertWCCAction {

    public ConvertFromWCCAction(IWorkbenchPage page) {
		super(page);
		setText("Convert from WCC action"); //$NON-NLS-1$
	}

    /**
     * Overrides the superclass flag with false for this conversion direction.
     */
    @Override
    protected boolean isWCCEnabled() {
        return false;
    }

    public static void convert(TreeDocument document) {
        try {
    		if (!SemanticUtil.wccRewardsConversionPossible(document, false))
                return;

            TreePreferencesCache prefsCache = TreePreferencesRegistry.getTreePreferences(document).getPrefsCache();
            // This is an unchecked cast, so a non-TreeNode element would fail only inside the
            // loop, where the catch below handles it.
            Iterable<TreeNode> subtreeNodes = (Iterable<TreeNode>) (Iterable) SemanticUtil.getSubtreeNodes(document.getActiveRootNode());
            for (TreeNode node : subtreeNodes) {
                if (node.getMarkovData() != null) {
                    convertNode(node, prefsCache);
                }
            }
		} catch (Exception e) {
            LoggingUtil.getLog().error("", e); //$NON-NLS-1$
            convertFailed();
		}
    }

    private static void convertNode(TreeNode node, TreePreferencesCache prefsCache) {
        // Only state data is converted; other Markov data and nodes on a DES subtree are left
        // unchanged.
        if (node.getMarkovData() instanceof MarkovStateData && !MarkovStructuralUtil.isOnDESSubtree(node)) {
            MarkovStateData stateData = (MarkovStateData) node.getMarkovData();
            SemanticUtil.convertStateRewardsFromWCC(stateData.getRewards(), prefsCache);
        }
    }

}
