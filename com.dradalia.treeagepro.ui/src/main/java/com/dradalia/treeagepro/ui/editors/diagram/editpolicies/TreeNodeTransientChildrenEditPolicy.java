/*
 * Keeps the optional child views of a tree node's diagram view (a comment flag, a clone master
 * index and a collapser) in step with the node's current state. refreshTransientChildren is the
 * only public entry point. It builds one composite command that creates each child view the node
 * now needs and deletes each one it no longer needs, then runs that command at once. Child views
 * are told apart only by their type string.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.CloneNode;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CreateCommand;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Dynamically creates/destroys the comment flag/collapser/clone index child views of a tree node
 */
public class TreeNodeTransientChildrenEditPolicy {

    /**
     * True for a Markov or chance node whose probability coherency is not FlexType.DEFAULT, or for
     * any node with at least one child whose comment gives a non-null result from
     * StringUtil.normalize; a node with no children and neither condition gets no flag.
     */
    private static boolean hasFlag(TreeNode treeNode) {
        NodeType nodeType = treeNode.getNodeType();
        if ((nodeType == NodeType.MARKOV_NODE || nodeType == NodeType.CHANCE_NODE)
            && treeNode.getProbCoherency() != FlexType.DEFAULT) {
            return true;
        }

        return treeNode.getChildren().stream().anyMatch(child -> StringUtil.normalize(child.getComment()) != null);
    }

    /**
     * Returns null when the edit part has no semantic node or its notation view is hidden, so
     * hidden nodes are left untouched; otherwise returns a composite that may hold zero or more
     * create and delete steps.
     */
    private static CompositeCommand getRefreshTransientChildrenCommand(TreeNodeEditPart part) {
        TreeNode treeNode = part.getSemanticNode();
        if (treeNode == null || !part.getNotationNode().isVisible()) {
            return null;
        }

        CompositeCommand cmd = new CompositeCommand(null);
        View commentFlagView = null, cloneIndexView = null, collapserView = null;
        boolean hasFlag = hasFlag(treeNode);
        boolean setCloneIndex = treeNode.isSetCloneMasterIndex();
        boolean collapsed = TreeViewUtil.isCollapsed(part.getNotationNode());

        // Only direct children of the node view are scanned. If the flag or clone index type
        // appears more than once, the variable just ends up holding the last match.
        @SuppressWarnings("unchecked") List<View> children = part.getNotationNode().getChildren();
        for (View view : children) {
            if (view.getType().equals("TreeNode_CommentsFlag")) {
                commentFlagView = view;

            } else if (view.getType().equals("TreeNode_CloneMasterIndex")) {
                cloneIndexView = view;

            } else if (view.getType().equals("TreeNode_Collapser")) {
                // The last collapser found is kept, so with three collapsers the first two each
                // get a delete step queued before the state checks below.
                if (collapserView != null) {
                    // duplicate collapser: remove the earlier one, keep the last
                    cmd.add(createDeleteCollapserCommand(part, collapserView));
                }
                collapserView = view;
            }
        }

        // Each of the three blocks either adds a view that is needed and missing or removes one
        // that is present and no longer needed; when state and views already agree, nothing is
        // added.
        if (hasFlag && commentFlagView == null) {
            cmd.add(createViewCommand(part, "TreeNode_CommentsFlag", false));
        } else if (!hasFlag && commentFlagView != null) {
            cmd.add(new DeleteCommand(part.getEditingDomain(), commentFlagView));
        }

        if (setCloneIndex && cloneIndexView == null) {
            cmd.add(createViewCommand(part, "TreeNode_CloneMasterIndex", false));
        } else if (!setCloneIndex && cloneIndexView != null) {
            cmd.add(new DeleteCommand(part.getEditingDomain(), cloneIndexView));
        }

        // The collapser is the only one of the three views created with persisted set to true; the
        // flag and clone index are created with false.
        if (collapsed && collapserView == null) {
            cmd.add(createViewCommand(part, "TreeNode_Collapser", true));
        } else if (!collapsed && collapserView != null) {
            cmd.add(createDeleteCollapserCommand(part, collapserView));
        }

        return cmd;
    }

    /**
     * A notation node that is a CloneNode supplies its own delete command for the collapser, so
     * clones can handle that removal differently; any other node gets a plain DeleteCommand.
     */
    private static ICommand createDeleteCollapserCommand(TreeNodeEditPart part, View view) {
        if (part.getNotationNode() instanceof CloneNode) {
            return ((CloneNode) part.getNotationNode()).createDeleteCollapserCommand(part.getEditingDomain(), view);
        } else {
            return new DeleteCommand(part.getEditingDomain(), view);
        }
    }

    /**
     * The new view's element is the part's semantic node, its kind comes from semanticHint, and
     * its container is the part's own model view.
     */
    private static ICommand createViewCommand(TreeNodeEditPart part, String semanticHint, boolean persisted) {
        CreateViewRequest.ViewDescriptor descriptor =
            new CreateViewRequest.ViewDescriptor(new EObjectAdapter(part.getSemanticNode()), Node.class, semanticHint,
                persisted, part.getDiagramPreferencesHint());
        return new CreateCommand(part.getEditingDomain(), descriptor, (View) part.getModel());
    }

    /**
     * Skips null commands and those that report they cannot execute, and runs the rest directly
     * rather than through a command stack; an ExecutionException goes to ErrorHandler.wrap instead
     * of reaching the caller.
     */
    private static void executeCommand(ICommand cmd) {
        if (cmd != null && cmd.canExecute()) {
            try {
                cmd.execute(new NullProgressMonitor(), null);
            } catch (ExecutionException e) {
                ErrorHandler.wrap(e);
            }
        }
    }

    public static void refreshTransientChildren(TreeNodeEditPart part) {
        executeCommand(getRefreshTransientChildrenCommand(part));
    }
}
