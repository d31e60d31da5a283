/*
 * Presents a tree document in the explorer with one child, the root node view from
 * TreeViewUtil.getRoot, or none when that is null. While active it listens through the diagram
 * event broker to the document's active root node, the active subtree view and that view's first
 * source edge, and deactivate removes the same listeners. A change to the document roots rebuilds
 * every listener, a change to the subtree view's source edges rebuilds only the edge listener, and
 * a new edge target refreshes only the children.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.TreeViewUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TreeContainerEditPart;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;

/**
 * DradaLiaPro explorer editpart holding the root tree of the document.
 */
public class TreeDocumentExplorerEditPart extends TreeContainerEditPart {
    /**
     * Holds the active root seen at attach time, so the same object is unregistered later even if
     * the document's active root has changed since.
     */
    private TreeNode activeSubtree;
    private View activeSubtreeView;
    /**
     * First source edge of activeSubtreeView, or null when that view is null or has no source
     * edges.
     */
    private Edge rootRef;

    /**
     * Constructor.
     *
     * @param model the document view
     */
    public TreeDocumentExplorerEditPart(Object model) {
        super(model);
    }

    @Override
    public void activate() {
        super.activate();
        attachActiveSubtreeListener();
    }

    @Override
    public void deactivate() {
        detachActiveSubtreeListener();
        super.deactivate();
    }

    @Override
    protected List getModelChildren() {
        // return root tree only
        Node rootNode = TreeViewUtil.getRoot(getNotationView());
        return rootNode == null ? Collections.EMPTY_LIST : Collections.singletonList(rootNode);
    }

    private void attachActiveSubtreeListener() {
    	activeSubtree = ((TreeDocument) getSemanticElement()).getActiveRootNode();
    	if (activeSubtree != null)
    		getDiagramEventBroker().addNotificationListener(activeSubtree, this);
        activeSubtreeView = TreeViewUtil.getActiveSubtree(getNotationView());
        if(activeSubtreeView != null) {
            getDiagramEventBroker().addNotificationListener(activeSubtreeView, this);
        }

        attachRootListener();
    }

    private void attachRootListener() {
        // attach listener to the first source edge of the active subtree view
        if (activeSubtreeView != null && !activeSubtreeView.getSourceEdges().isEmpty()) {
            // Only index 0 is watched; when the source edges change, the handler re-picks
            // whichever edge is then first.
            rootRef = (Edge) activeSubtreeView.getSourceEdges().get(0);
            getDiagramEventBroker().addNotificationListener(rootRef, this);
        }
    }

    private void detachActiveSubtreeListener() {
        // Each field is set to null after its listener is removed, so a repeated detach does
        // nothing.
        detachRootListener();
        if (activeSubtree != null)
        	getDiagramEventBroker().removeNotificationListener(activeSubtree, this);
        activeSubtree = null;
        if(activeSubtreeView != null) {
            getDiagramEventBroker().removeNotificationListener(activeSubtreeView, this);
        }
        activeSubtreeView = null;
    }

    private void detachRootListener() {
        if (rootRef != null)
            getDiagramEventBroker().removeNotificationListener(rootRef, this);
        rootRef = null;
    }

    @Override
    protected void handleNotificationEvent(Notification notification) {
        Object feature = notification.getFeature();
        if (TreePackage.Literals.TREE_DOCUMENT__ROOTS.equals(feature)) {
            // full refresh when document roots changed
            detachActiveSubtreeListener();
            attachActiveSubtreeListener();
            refresh();
        } else if (notification.getNotifier() == activeSubtreeView && NotationPackage.eINSTANCE.getView_SourceEdges().equals(feature)) {
            // full refresh when source edges of the active subtree changed
            detachRootListener();
            attachRootListener();
            refresh();
        } else if (notification.getNotifier() == rootRef && NotationPackage.eINSTANCE.getEdge_Target().equals(feature)) {
            // refresh only children when the root edge target changed
            refreshChildren();
        } else {
            // Any other notification, including a target change on an edge other than rootRef,
            // goes to the inherited handling.
            super.handleNotificationEvent(notification);
        }
    }
}
