package com.dradalia.treeagepro.ui.editors.util;

import com.google.common.base.Optional;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDiagramDocument;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

public final class DiagramUtil {

    private DiagramUtil() {
    }

    /**
     * Returns {@code true} if save remaining tree nodes is allowed.
     * Checks against top-parent node nodes count only.
     *
     * @param ep top-parent node. If null the active root is used.
     * @return true if save remaining tree nodes is allowed, absent if not determinable
     */
    public static Optional<Boolean> getSaveRemainingNodesAllowed(TreeNodeEditPart ep) {
        if (ep == null) {
            ep = EditorsUtil.getActiveTreeDiagramRootNode();
            if (ep == null) {
                return Optional.absent();
            }
        }
        // The license value is read as an optional node limit. The numeric key is passed as it
        // stands. If no value is present, the answer is absent rather than true.
        @SuppressWarnings("unchecked")
        Optional<Integer> opt = (Optional<Integer>) LicenseManager.get(161233789);
        if (!opt.isPresent()) {
            return Optional.absent();
        }

        // asSet holds at most one element, so this loop runs once when the limit is present.
        for (Integer maxNodesAllowed : opt.asSet()) {
            // Counting stops near the limit. The count is only good for telling whether the limit
            // is exceeded.
            int nodeCount = getNodeCount(ep, maxNodesAllowed);
            if (nodeCount > maxNodesAllowed) {
                return Optional.of(false);
            }
        }
        return Optional.of(true);
    }

    /**
     * Returns {@code true} if adding remaining tree nodes is allowed.
     * Checks against top-parent node nodes count adjusted by remainingNodes parameter.
     *
     * @param ep             top-parent node. If null the active root is used.
     * @param remainingNodes subtracted from max allowed nodes number.
     * @return true if more nodes allowed, absent if not determinable
     */
    public static Optional<Boolean> getRemainingNodesAllowed(TreeNodeEditPart ep, int remainingNodes) {
        if (ep == null) {
            ep = EditorsUtil.getActiveTreeDiagramRootNode();
            if (ep == null) {
                return Optional.absent();
            }
        }
        @SuppressWarnings("unchecked")
        Optional<Integer> opt = (Optional<Integer>) LicenseManager.get(1043119942);
        if (!opt.isPresent()) {
            return Optional.absent();
        }

        for (Integer maxNodesAllowed : opt.asSet()) {
            // The limit is reduced by remainingNodes. With limit 100 and remainingNodes 10, the
            // answer is true only while the count is at most 90. If remainingNodes is larger than
            // the limit, the bound is negative and the result is false.
            int nodeCount = getNodeCount(ep, maxNodesAllowed - remainingNodes);
            if (nodeCount > (maxNodesAllowed - remainingNodes)) {
                return Optional.of(false);
            }
        }
        return Optional.of(true);
    }

    /**
     * Returns number of node total for the active root tree of the document.
     * Counting will be interrupted if tree size exceeds maxNodesAllowed. In this case result number will be incorrect.
     *
     * @param ep               tree node of the document
     * @param maxNodesAllowed  limit for counting
     * @return number of nodes total
     */
    private static int getNodeCount(TreeNodeEditPart ep, int maxNodesAllowed) {
        // Counts the whole active root tree of ep's document, not the subtree under ep. The 1
        // counts the root itself and matches offset 1.
        return 1 + getSubtreeCount(ep.getSemanticNode().getDocument().getActiveRootNode(), 1, maxNodesAllowed);
    }

    /**
     * Returns count of node for parent.
     * Counting will be interrupted if tree size exceeds maxNodesAllowed. In this case result number will be incorrect.
     *
     * @param parent    parent tree node
     * @param offset    counting level where parent is located
     * @param maxNodes  limit for counting
     * @return number of child nodes bound for subtree
     */
    private static int getSubtreeCount(TreeNode parent, int offset, int maxNodes) {
        int count = 0;
        for (TreeNode treeNode : parent.getChildren()) {
            count++;
            // The check uses offset plus what this call has counted. Nested calls get the same
            // offset, not the running total. Example with max 2 and a root with three leaf
            // children: the count is 1 (not over), then 2 (1+2 > 2, stop). This returns 2, so the
            // total is 3 and exceeds the limit.
            if (offset + count > maxNodes) {
                break;
            }
            // The child's descendants are added to this level's count. The child itself was
            // already counted above.
            count += getSubtreeCount(treeNode, offset, maxNodes);
        }
        return count;
    }

    /**
     * Select tree nodes in the diagram.
     *
     * @param treeTreeEditPart tree edit part
     * @param nodes            to select
     */
    public static void selectTreeNodes(final TreeDocumentTreeEditPart treeTreeEditPart, TreeNode... nodes) {
        // Nothing to select, or no tree edit part: do nothing.
        if (nodes.length == 0 || treeTreeEditPart == null) {
            return;
        }
        TreeDocumentEditPart documentEditPart = (TreeDocumentEditPart) treeTreeEditPart.getParent();
        Diagram diagram = documentEditPart.getDiagramView();
        Collection<Node> notationalNodes = new ArrayList<>();
        for (TreeNode node : nodes) {
            // A node with no original view yields null here. The overload below skips nulls.
            notationalNodes.add(TreeViewUtil.findOriginalNode(diagram, node));
        }
        selectTreeNodes(documentEditPart.getViewer(), notationalNodes, false);
    }

    /**
     * Select tree nodes in the viewer.
     *
     * @param viewer       edit parts viewer
     * @param modelObjects to select
     * @param directEdit   whether to start direct edit on the first selected part
     * @return first selected edit part or null if none
     */
    public static EditPart selectTreeNodes(final EditPartViewer viewer, Collection<?> modelObjects, boolean directEdit) {
        // Model objects without a registered edit part in the viewer are silently dropped.
        final List<EditPart> editParts = new ArrayList<>(1);
        Map<?, ?> epr = viewer.getEditPartRegistry();
        for (Object elem : modelObjects) {
            Node tree = null;
            if (elem instanceof Node) {
                tree = (Node) elem;
            } else if (elem instanceof IAdaptable) {
                tree = TreeViewUtil.getNode(((IAdaptable) elem).getAdapter(View.class));
            }
            if (tree != null) {
                EditPart editPart = (EditPart) epr.get(tree);
                if (editPart != null) {
                    editParts.add(editPart);
                }
            }
        }
        if (!editParts.isEmpty()) {
            // Display.getCurrent() is null off the UI thread, so this must be called on the UI
            // thread. There syncExec runs the block before returning.
            Display.getCurrent().syncExec(new Runnable() {
                @Override public void run() {
                    viewer.deselectAll();
                    viewer.setSelection(new StructuredSelection(editParts));
                    if (!viewer.getControl().isFocusControl() && !viewer.getControl().isDisposed()) {
                        viewer.getControl().setFocus();
                    }
                    EditPart ep = editParts.get(0);
                    // Only an active part is flushed, edited and revealed. Flushing first brings
                    // the viewer up to date before direct edit and reveal.
                    if (ep.isActive()) {
                        ep.getViewer().flush();
                        if (directEdit) {
                            ep.performRequest(new Request("direct edit"));
                        }
                        ep.getViewer().reveal(ep);
                    }
                }
            });
            // The first collected part, which also receives the direct edit request.
            return editParts.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns false when the part has no notation node.
     */
    public static boolean isMarkovNode(TreeNodeEditPart editPart) {
        Node node = editPart.getNotationNode();
        if (node != null) {
            // The node's element is assumed to be a TreeNode.
            return MarkovStructuralUtil.isMarkovNode((TreeNode) node.getElement());
        }
        return false;
    }

    public static boolean isDESNode(TreeNodeEditPart editPart) {
        Node node = editPart.getNotationNode();
        if (node != null) {
            return ((TreeNode) node.getElement()).getNodeSubtype() == NodeSubtype.DES_NODE;
        }
        return false;
    }

    /**
     * A null target, or a target without a notation node, counts as no violation.
     */
    public static boolean isNodeRestrictionViolated(NodeType nodeType, NodeSubtype nodeSubtype, TreeNodeEditPart target) {
        if (target == null) {
            return false;
        }
        final Node node = target.getNotationNode();
        if (node != null) {
            if (!SemanticUtil.isChildNodeAllowed(nodeType, nodeSubtype, (TreeNode) node.getElement())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isClonesRestrictionViolated(TreeNodeEditPart target, TreeNodeEditPart child) {
        // Only a clone root can break the clone restriction.
        if (!SemanticUtil.isCloneRoot(child.getSemanticNode())) {
            return false;
        }
        int attachToCloneMaster = child.getSemanticNode().getAttachToCloneMaster();
        return isClonesRestrictionViolated(target, attachToCloneMaster);
    }

    public static boolean isClonesRestrictionViolated(TreeNodeEditPart target, int attachToCloneMaster) {
        // Walks from target up through its parents. It is a violation if target or any ancestor
        // has the clone master index the child attaches to.
        for (TreeNodeEditPart ep = target; ep != null; ep = ep.getSemantic().getParent()) { // upside direction
            int cloneMasterIndex = ep.getSemanticNode().getCloneMasterIndex();
            if (cloneMasterIndex == attachToCloneMaster) {
                return true;
            }
            // For a part inside a clone, every clone root from the document's clones graph is also
            // searched, and the search below each one is recursive.
            if (cloneMasterIndex != 0) { // target is located in clone
                // check downside direction from clonemaster
                for (TreeNodeEditPart master : ep.getSemantic().getDocument().getClonesGraph().getCloneRoots(ep)) {
                    if (isClonesRestrictionViolated(master, attachToCloneMaster)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns {@code true} if tree is Markov.
     *
     * @param editPart tree node
     * @return true if is Markov tree
     */
    public static boolean isOnMarkovTree(TreeNodeEditPart editPart) {
        if (editPart == null) {
            return false;
        }
        final Node node = editPart.getNotationNode();
        return node != null && MarkovStructuralUtil.isOnMarkovSubtree((TreeNode) node.getElement());
    }

    /**
     * Returns {@code true} if tree is DES.
     *
     * @param editPart tree node
     * @return true if is DES tree
     */
    public static boolean isOnDESTree(TreeNodeEditPart editPart) {
        if (editPart == null) {
            return false;
        }
        final Node node = editPart.getNotationNode();
        return node != null && MarkovStructuralUtil.isOnDESSubtree((TreeNode) node.getElement());
    }

    public static boolean isOnPureMarkovTree(TreeNodeEditPart editPart) {
        if (editPart == null) {
            return false;
        }
        final Node node = editPart.getNotationNode();
        return node != null && MarkovStructuralUtil.isOnPureMarkovSubtree((TreeNode) node.getElement());
    }

    /**
     * Returns registered edit part for view.
     *
     * @param view notation element
     * @return edit part
     */
    public static EditPart getEditPart(View view) {
        TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(view);
        // Lookup works only when the broker for the domain is a DiagramEventBrokerEx. Otherwise,
        // or without a domain, the result is null.
        if (domain != null && DiagramEventBroker.getInstance(domain) instanceof DiagramEventBrokerEx) {
            Collection<?> set = ((DiagramEventBrokerEx) DiagramEventBroker.getInstance(domain)).getAllListeners(view);
            for (Object listener : set) {
                // Identity check: the listener must be the edit part whose model is this exact
                // view.
                if (listener instanceof EditPart && ((EditPart) listener).getModel() == view) {
                    return (EditPart) listener;
                }
            }
        }
        return null;
    }

    /**
     * Perform extra work on new tree document creation.
     *
     * @param documentEditor diagram document
     * @param monitor        progress monitor
     */
    public static void setupDiagram(IDiagramDocument documentEditor, IProgressMonitor monitor) {
        Diagram diagram = documentEditor.getDiagram();
        // Assumes the diagram has a "TreeDocument_Tree" child. Without it, the next line throws.
        Node documentNode = ViewUtil.getChildBySemanticHint(diagram, "TreeDocument_Tree");
        final TreeDocument treeDocument = (TreeDocument) documentNode.getElement();
        // Document setup and the tables node insertion run in one transaction.
        EMFUtil.doInTransaction(treeDocument, true, () -> {

            SemanticUtil.setupDocument(treeDocument);

            // add tree tables to diagram
            if (ViewUtil.getChildBySemanticHint(diagram, "TreeTables") == null) {
                Node tableNode = NotationFactory.eINSTANCE.createNode();
                tableNode.setType("TreeTables");
                diagram.insertChild(tableNode);
            }
        });
    }
}
