/*
 * Applies tree-specific rules to the editor's selection. Mixed selections are trimmed to tree node
 * parts, clearing the selection briefly toggles the first selectable node, and selectSubtree
 * selects every descendant of a node with its first child as primary. A stored subtree root
 * records the last subtree selection and is cleared by any ordinary appendSelection call.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeDiagramScrollingGraphicalViewer;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.SelectionManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class TreeSelectionManager extends SelectionManager {

    private final TreeDiagramEditor editor;

    /**
     * Set by selectSubtree and cleared by the public appendSelection, so it stays set only until
     * the user adds to the selection another way.
     */
    private TreeNodeEditPart selectedSubtreeRoot;

    TreeSelectionManager(TreeDiagramEditor editor) {
        this.editor = editor;
    }

    @Override
    public void setSelection(ISelection selection) {
        // Elements that are not tree node parts are dropped only when the selection mixes both
        // kinds; a selection made wholly of one kind passes through unchanged.
        if (selection instanceof StructuredSelection) {
            StructuredSelection ssel = (StructuredSelection) selection;
            if (!selection.isEmpty()) {
                Iterator<?> iter = ssel.iterator();
                ArrayList<Object> nonConnectionEPs = new ArrayList<Object>();

                while (iter.hasNext()) {
                    Object element = iter.next();
                    if (element instanceof TreeNodeEditPart) {
                        nonConnectionEPs.add(element);
                    }
                }
                if (nonConnectionEPs.size() > 0 && nonConnectionEPs.size() < ssel.size()) {
                    selection = new StructuredSelection(nonConnectionEPs);
                    // This trimmed path returns before the help update below.
                    super.setSelection(selection);
                    return;
                }
            }
        }

        super.setSelection(selection);
        try {
            editor.setHelp();
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    @Override
    public void deselectAll() {

        TreeNodeEditPart focus = null;

        // Assumes the current selection is a StructuredSelection; the first selectable tree node
        // found is remembered before the selection is cleared.
        Iterator<?> it = ((StructuredSelection) getSelection()).iterator();

        while (focus == null && it.hasNext()) {
            Object node = it.next();
            if (node instanceof TreeNodeEditPart && ((TreeNodeEditPart) node).isSelectable()) {
                focus = (TreeNodeEditPart) node;
            }
        }
        super.deselectAll();
        if (focus != null) {
            // After clearing, that node is set to primary and then back to none, so it goes
            // through a primary-selection change while ending unselected.
            focus.setSelected(EditPart.SELECTED_PRIMARY);
            focus.setSelected(EditPart.SELECTED_NONE);
        }

    }

    @Override
    public void appendSelection(EditPart object) {
        setSelectedSubtreeRoot(null);
        super.appendSelection(object);
    }

    @Override
    public void deselect(EditPart part) {
        super.deselect(part);
    }

    /**
     * With secondary false the part is marked selected and added through the viewer's
     * addToSelectionEx with its subtree-selecting flag raised around the call; this requires the
     * viewer to be a TreeDiagramScrollingGraphicalViewer.
     */
    private void appendSelection(TreeNodeEditPart subtreeRoot, boolean secondary) {

        if (secondary) {
            appendSelection(subtreeRoot);
        } else {
            subtreeRoot.setSubtreeSelecting(true);
            subtreeRoot.setSelected(EditPart.SELECTED);
            ((TreeDiagramScrollingGraphicalViewer) getViewer()).addToSelectionEx(subtreeRoot);
            subtreeRoot.setSubtreeSelecting(false);
        }
    }

    /**
     * Stores the root first; the visitor uses the private appendSelection overload and the final
     * step calls super, so neither path reaches the public override that would clear the root
     * again.
     */
    public void selectSubtree(final TreeNodeEditPart subtreeRoot) {
        setSelectedSubtreeRoot(subtreeRoot);

        deselectAll();
        // Walk the subtree and set every entry except the root as secondary
        // selection
        subtreeRoot.accept(new EditPartVisitor() {

            public void visit(TreeNodeEditPart ep) {
                // The subtree root itself is left unselected.
                if (ep != subtreeRoot) {
                    appendSelection(ep, false);
                }
            }
        });

        // Set the first child of the root as the primary selection
        List<?> rootChildren = subtreeRoot.getSemantic().getChildren();

        if (!rootChildren.isEmpty()) {
            // Appending through the inherited manager makes this child the primary selection; a
            // root with no children ends with only secondary selections.
            super.appendSelection((EditPart) rootChildren.get(0));
        }

    }

    public void setSelectedSubtreeRoot(TreeNodeEditPart root) {
        selectedSubtreeRoot = root;
    }

    public TreeNodeEditPart getSelectedSubtreeRoot() {
        return selectedSubtreeRoot;
    }
}
