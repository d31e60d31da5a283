/*
 * Limits GMF cross-reference tracking to chosen model objects. Both ways of attaching the adapter,
 * addAdapter and setTarget, first pass the notifier through isProcessible. A rejected notifier is
 * skipped silently, so it is neither adapted nor made the target.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.gmf.runtime.emf.core.util.CrossReferenceAdapter;
import org.eclipse.gmf.runtime.notation.Connector;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;

final class TreeCrossReferenceAdapter extends CrossReferenceAdapter {

    @Override
    protected void addAdapter(Notifier notifier) {

        if (isProcessible(notifier)) {
            super.addAdapter(notifier);
        }
    }

    @Override
    public void setTarget(Notifier notifier) {

        if (isProcessible(notifier)) {
            super.setTarget(notifier);
        }
    }

    /**
     * Semantic, diagram, or file objects; node views of the listed decoration types are skipped
     */
    private static boolean isProcessible(Notifier notifier) {

        // Tree nodes, documents, diagram resources, diagrams and connectors are always accepted.
        // Any notifier of another kind that is not a Node is rejected.
        if (notifier instanceof TreeNode || notifier instanceof TreeDocument
                || notifier instanceof TreeDiagramResource || notifier instanceof Diagram
                || notifier instanceof Connector) {
            return true;
        }

        if (!(notifier instanceof Node node)) {
            return false;
        }

        String type = node.getType();

        // Node views of these seven types are rejected. A Node of any other type is accepted,
        // including one whose type is null.
        if ("TreeNode_Label".equals(type) || "TreeNode_Probability".equals(type)
                || "TreeNode_CommentsFlag".equals(type) || "Description".equals(type)
                || "TreeNode_Variables".equals(type) || "TreeNode_Collapser".equals(type)
                || "TreeNode_CloneMasterIndex".equals(type)) {
            return false;
        }

        return true;
    }
}
