/*
 * Shows and hides the subtrees of a tree diagram in two ways. A soft collapse only marks
 * descendant notation nodes invisible. A hard collapse destroys the descendants' diagram views and
 * their expected-value views, but leaves the semantic TreeNode children in place. Expanding undoes
 * whichever kind applies: soft-hidden children are made visible again, and a hard-collapsed node
 * gets its views, connections and expected values rebuilt through one GEF compound command.
 * collapseNode, hardCollapseNode and expandTreeNode finish by asking the TreeDocumentTreeEditPart
 * to refresh its tree node children.
 */
package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DeferredCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.requests.RefreshRulersRequest;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.commands.CreateCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.SetViewMutabilityCommand;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public final class ExpandCollapseUtil {

    /**
     * Soft collapse: each visited part except the root has its notation node set invisible and is
     * refreshed. Nothing is destroyed, so expandTreeNode can restore the parts just by making them
     * visible.
     */
    public static void collapseNode(final TreeNodeEditPart root) {
        final TreeDocumentTreeEditPart document = root.getSemantic().getDocument();
        root.accept(new EditPartVisitor() {
            @Override
            public void visit(final TreeNodeEditPart part) {
                if (part != root) {
                    part.getNotationNode().setVisible(false);
                    part.refresh();
                }
            }

            // The visitor asks hasChildren for each part, and here the answer comes from
            // TreeEditUtil.isCollapseAllowed.
            @Override
            public boolean hasChildren(final TreeNodeEditPart part) {
                return TreeEditUtil.isCollapseAllowed(part);
            }
        });
        document.refreshTreeNodeChilds();
    }

    /**
     * Hard collapse: the direct children of part keep their views, but every view below them is
     * destroyed. Children for which hasSubtreeBoundNotes is true are skipped with their whole
     * subtree.
     */
    public static void hardCollapseNode(final TreeNodeEditPart part) {
        final TreeDocumentTreeEditPart document = part.getSemantic().getDocument();
        final List<TreeNodeEditPart> evParts = new ArrayList<>();

        //remove all sub branches
        for (TreeNodeEditPart child : part.getSemantic().getChildren()) {
            if (TreeEditUtil.hasSubtreeBoundNotes(child)) continue;

            // The semantic children are copied, detached while the visitor destroys the views, and
            // reattached afterwards, so the model ends up exactly as it started.
            ArrayList<TreeNode> savedChildren = new ArrayList<>(child.getSemanticNode().getChildren());
            child.getSemanticNode().getChildren().clear();
            child.accept(new EditPartVisitor() {

                @Override
                public void visit(final TreeNodeEditPart descendant) {
                    if (descendant != child) {
                        ViewUtil.destroy(descendant.getNotationView());
                    }
                    // Every visited part is collected, including the direct child itself, so the
                    // expected-value pass below can find them.
                    evParts.add(descendant);
                }
            });

            child.getSemanticNode().getChildren().addAll(savedChildren);
        }

        for (ExpectedValueEditPart evPart : document.getExpectedValues()) {
            TreeNodeEditPart nodePart = evPart.getTreeNodeEditPart();
            // Only expected values of deeper descendants are destroyed. A direct child of part is
            // in evParts but is also in part's children, so its expected value survives.
            if (evParts.contains(nodePart) && !part.getSemantic().getChildren().contains(nodePart)) {
                ViewUtil.destroy(evPart.getNotationView());
            }
        }

        document.refreshChildrenEx();
        document.refreshTreeNodeChilds();
    }

    /**
     * After the subtree is shown, expected values belonging to part or to any child collected in
     * childParts are refreshed so they reappear with their nodes.
     */
    public static void expandTreeNode(final TreeNodeEditPart part, final boolean recursive) {
        List<TreeNodeEditPart> childParts = new ArrayList<>();
        expandTreeNodeInternal(part, recursive, childParts);

        // expand EVs
        TreeDocumentTreeEditPart document = part.getSemantic().getDocument();
        for (ExpectedValueEditPart expValPart : document.getExpectedValues()) {
            final TreeNodeEditPart nodePart = expValPart.getTreeNodeEditPart();
            if (childParts.contains(nodePart) || nodePart == part) {
                expValPart.refresh();
            }
        }

        document.refreshTreeNodeChilds();
    }

    /**
     * A hard-collapsed node is rebuilt by the command path and returns at once, so its children
     * never enter childParts. Otherwise the direct notation children are made visible. When
     * recursive, the method descends first, and then each child is added to childParts after its
     * own subtree (post-order).
     */
    private static void expandTreeNodeInternal(final TreeNodeEditPart part, final boolean recursive, final List<TreeNodeEditPart> childParts) {
        if (TreeEditUtil.isHardCollapsed(part)) {
            expandHardCollapsedNode(part, recursive);
            return;
        }

        for (Node child : (List<Node>) (List) TreeViewUtil.getChildren(part.getNotationNode())) {
            child.setVisible(true);
        }

        for (TreeNodeEditPart child : part.getSemantic().getChildren()) {
            if (recursive) {
                expandTreeNodeInternal(child, recursive, childParts);
            }
            childParts.add(child);
        }
    }

    /**
     * The parent edit part must be the TreeDocumentTreeEditPart (it is cast). A renumbering flag
     * and a ruler refresh are appended after the view-creation commands. As a GEF CompoundCommand,
     * it runs only if all of its commands can execute.
     */
    public static void expandHardCollapsedNode(final TreeNodeEditPart part, final boolean recursive) {
        final TreeDocumentTreeEditPart tree = (TreeDocumentTreeEditPart) part.getParent();
        final TransactionalEditingDomain domain = part.getEditingDomain();
        final CompoundCommand command = getExpandHardCollapsedCommand(part.getNotationNode(), tree, domain, recursive);
        command.add(new Command("Fix renumbering") {

            @Override
            public void execute() {
                tree.setNeedRenumbering(true);
            }

        });
        command.add(tree.getCommand(new RefreshRulersRequest(part)));

        if (command.canExecute()) {
            command.execute();
        }
    }

    /**
     * Builds, for each semantic child at index i, four commands: create the view, make it mutable,
     * connect it to the parent view with index i, and create its expected value. For example,
     * three children give indices 0, 1 and 2 and at least twelve commands.
     */
    private static CompoundCommand getExpandHardCollapsedCommand(final Node node, final TreeDocumentTreeEditPart tree,
            final TransactionalEditingDomain domain, final boolean recursive) {
        CompoundCommand command = new CompoundCommand("Expand hard collapsed");
        final EList<TreeNode> children = ((TreeNode) node.getElement()).getChildren();
        for (int i = 0; i < children.size(); ++i) {
            final TreeNode element = children.get(i);
            final CreateViewRequest.ViewDescriptor descriptor = new CreateViewRequest.ViewDescriptor(new EObjectAdapter(element),
                    Node.class, element.getNodeType().toString(), tree.getDiagramPreferencesHint());

            // Create diagram node
            command.add(new ICommandProxy(new CreateCommand(domain, descriptor, (View) tree.getModel())));

            // Make view mutable
            command.add(SetViewMutabilityCommand.makeMutable(descriptor));

            // Create connection
            command.add(new ICommandProxy(CommandUtil.getCreateRelationshipCommand(new EObjectAdapter(node),
                    descriptor, tree.getViewer(), Collections.singletonMap("treeagepro.param.nodeIndex", Integer.valueOf(i)))));

            command.add(CommandUtil.getCreateExpectedValueCommand(descriptor, 
                ((TreeDocumentEditPart)tree.getParent()).getTreeExpectedValuesEditPart()));

            // The nested command needs the view produced by the CreateCommand above, read back
            // through descriptor.getAdapter(Node.class), so it is wrapped in a DeferredCommand
            // instead of being built now.
            if (!element.getChildren().isEmpty() && recursive) {
                command.add(new DeferredCommand("") {
                    @Override
                    protected Command createCommand() {
                        return getExpandHardCollapsedCommand(descriptor.getAdapter(Node.class), tree, domain, true);
                    }
                });
            }
        }
        return command;
    }
}
