/*
 * Collects diagram nodes from either a list of views or a list of adaptables, adds every node
 * reachable through their children, and hands the result to the ruler provider's updateGuides
 * inside a transactional command. Each factory fills only one of the two source lists and leaves
 * the other null, and getNodeList reads views first when both are set. The deleteOnly flag is
 * passed to updateGuides unchanged.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.rulers.DiagramRulerProviderEx;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public class SyncRulerCommand extends AbstractTransactionalCommand {
    
    private final DiagramRulerProviderEx rulerProvider;

    private final List<IAdaptable> affectedViewAdapters;
    
    private final List<View> affectedViews;
    
    private final boolean deleteOnly;
    
    public static SyncRulerCommand createForAdapters(DiagramRulerProviderEx rulerProvider, List affectedViewAdapters,
            boolean deleteOnly) {
        return new SyncRulerCommand(rulerProvider, affectedViewAdapters, null, deleteOnly);
    }
    
    public static SyncRulerCommand createForLazyList(DiagramRulerProviderEx rulerProvider, List affectedViews,
            boolean deleteOnly) {
        return new SyncRulerCommand(rulerProvider, null, affectedViews, deleteOnly);
    }

    protected SyncRulerCommand(DiagramRulerProviderEx rulerProvider, List affectedViewAdapters, List affectedViews,
            boolean deleteOnly) {
        super(rulerProvider.getEditingDomain(), Messages.cmd_SyncRulerCommand_syncRuler, Collections.EMPTY_LIST);
        this.rulerProvider = rulerProvider;
        this.affectedViewAdapters = affectedViewAdapters;
        this.affectedViews = affectedViews;
        this.deleteOnly = deleteOnly;
    }

    @Override
    protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
        // The lists are read only when the command runs, so changes made to a view list after
        // construction are still picked up.
        List<Node> nodes = getNodeList();
        rulerProvider.updateGuides(nodes, deleteOnly);
        return CommandResult.newOKCommandResult();
    }

    /**
     * Views that TreeViewUtil.getNode turns into null, and null or non-Node adapters, are dropped;
     * an empty or null source gives an empty list rather than an error.
     */
    private List<Node> getNodeList() {
        LinkedList<Node> nodeList = new LinkedList<Node>();
        if (affectedViews != null) {
            for (View view : affectedViews) {
                Node node = TreeViewUtil.getNode(view);
                if (node != null) {
                    addAffectedNodes(nodeList, node);
                }
            }
        } else if (affectedViewAdapters != null) {
            for (IAdaptable adapter : affectedViewAdapters) {
                if (adapter == null) {
                    continue;
                }
                Node node = adapter.getAdapter(Node.class);
                if (node != null) {
                    addAffectedNodes(nodeList, node);
                }
            }
        }
        return nodeList;
    }

    /**
     * The parent is added before recursing. A node with a null element stays in the list, but its
     * children are skipped. Only children are checked for duplicates, so the same top-level node
     * given twice appears twice.
     */
    private static void addAffectedNodes(List<Node> nodes, Node parentNode) {
        nodes.add(parentNode);
        if (parentNode.getElement() == null) {
            return;
        }
        // The raw double cast is unchecked, so a child that is not a Node fails with
        // ClassCastException here.
        for (Node node : (List<Node>) (List) TreeViewUtil.getChildren(parentNode)) {
            if (!nodes.contains(node)) {
                addAffectedNodes(nodes, node);
            }
        }
    }
}
