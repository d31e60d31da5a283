package com.dradalia.treeagepro.report.util;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Abstract IStoredAnalysisLink, meaning a single report analysis.
 */
public abstract class StoredAnalysisLink implements IStoredAnalysisRunner.IStoredAnalysisLink {

    protected IStoredAnalysisRunner storedAnalysisRunner;
    protected StoredAnalysisPrefs.StoredAnalysis storedAnalysis;
    /**
     * This is set only by update(), so saveRPTX writes nothing until a report context has arrived.
     */
    private IReportContextInput<?> cachedReportContext;
    protected List<AnalysisNode> selection;

    public StoredAnalysisLink(IStoredAnalysisRunner runner, StoredAnalysisPrefs.StoredAnalysis storedAnalysis) {
        this.storedAnalysisRunner = runner;
        this.storedAnalysis = storedAnalysis;
    }
    public IStoredAnalysisRunner getRunner() { return storedAnalysisRunner; }

    /**
     * Caches the report context input if one is given, clears the stored analysis and removes this link from the
     * runner's queue.
     */
    @Override
    public void update(Object observable, Object arg) {
        Queue<IStoredAnalysisRunner.IStoredAnalysisLink> queue = storedAnalysisRunner.getAnalysisChain();
        // The link locks the runner's queue, the same lock used by run and analysisChainContains,
        // so the clearing and removal happen as one step for them.
        synchronized (queue) {
            // Any other argument, including the null from stopAny, keeps the previously cached
            // context.
            if (arg instanceof IReportContextInput<?> rci)
                cachedReportContext = rci;

            // A null analysis marks this link as finished for getStoredAnalysis callers.
            storedAnalysis = null;

            // Removing the link ends the 250 ms polling loop in StoredAnalysisRunner.run.
            queue.remove(this);
        }
    }

    /**
     * Stored analysis of this link, or null once the link has been updated.
     */
    @Override
    public StoredAnalysisPrefs.StoredAnalysis getStoredAnalysis() {
        return storedAnalysis;
    }

    /**
     * Fetches currently selected node, i.e., node where analysis to be done. Falls back to the node path stored in
     * 'storedAnalysis'.
     *
     * @return selected node, or null if there is neither a selection nor a stored analysis.
     */
    public TreeNode getSelectionNode() {
        TreeNode activeRoot;
        // With several nodes selected, only the first one is used.
        if (selection != null && selection.size() > 0) {
            return selection.get(0).getTreeNodeMaster();
        }
        else if (getStoredAnalysis() != null) {
            // The stored "node" property is a path that is resolved from the tree's active root.
            String path = StoredAnalysisPrefs.getRequiredProperty(getStoredAnalysis().getMap(),
                    "node");
            activeRoot = getTreeDocument().getActiveRootNode();
            return StructuralUtil.readPathToNode(activeRoot, path);
        }
        return null;
    }

    public TreeDocument getTreeDocument() { return storedAnalysisRunner.getTreeDocument(); }

    public void saveRPTX (String filename) {
        if (cachedReportContext!= null) {
            Map<String, String> args = new HashMap<>();
            // The tree file path is made absolute before it is passed to the saved report.
            args.put("treeDocPath", new File(ResourcesManager.getInstance().getTreeFilePath(
                    storedAnalysisRunner.getTreeDocument())).getAbsolutePath());
            args.put("RPTX_FILENAME", filename);

            ObjectInterfaceAnalysisRunner.saveAsRptx(cachedReportContext, args);
        }
    }
    
    /**
     * Returns the first set whose name ID matches setName, or null if none does.
     */
    private static TreePreferencesSet getPrefsSets(String setName, List<TreePreferencesSet> prefsSets) {
        for (TreePreferencesSet set : prefsSets) {
            if (StringUtil.nz(set.getNameID()).equals(setName)) {
                return set;
            }
        }

        return null;
    }
}
