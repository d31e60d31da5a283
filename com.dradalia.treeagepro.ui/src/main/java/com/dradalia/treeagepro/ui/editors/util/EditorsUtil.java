package com.dradalia.treeagepro.ui.editors.util;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;
import com.dradalia.treeagepro.ui.editors.subtree.ExternalSubtreeEditor;
import com.dradalia.treeagepro.ui.editors.tables.TablesEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.List;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditDomain;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.parts.DiagramDocumentEditor;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

public final class EditorsUtil extends CommonEditorsUtil {

    /**
     * Returns null for a null editor or when its page has no reference to it.
     */
    public static String getTopEditorId(IEditorPart editor) {
        String id = null;
        if (editor != null) {
            IWorkbenchPartReference ref = editor.getSite().getPage().getReference(editor);
            if (ref != null) {
                id = ref.getId();
            }
        }
        return id;
    }

    public static boolean isInTreePackageEditor(IEditorPart editor) {
        // Compares the id of the part reference with the multipage tree package editor's id.
        return "com.dradalia.treeagepro.ui.editors.multipage.TreePackageEditor".equals(getTopEditorId(editor));
    }

    public static boolean isActiveTreeDiagramEditor() {
        boolean result = false;
        if (getActiveTreeDiagramEditor() != null) {
            result = true;
        }
        return result;
    }

    public static TreeDiagramEditor getActiveTreeDiagramEditor() {
        IEditorPart activeEditor = getActiveEditor();
        return activeEditor instanceof TreeDiagramEditor ? (TreeDiagramEditor) activeEditor : null;
    }

    /**
     * Null when the active editor is not a tree diagram, there is no active root, or the root has
     * no edit part.
     */
    public static TreeNodeEditPart getActiveTreeDiagramRootNode() {
        if (!(getActiveEditor() instanceof TreeDiagramEditor)) {
            return null;
        }
        final TreeNode rootNode = getTreeDiagramDocument((TreeDiagramEditor) getActiveEditor()).getActiveRootNode();
        if (rootNode == null) {
            return null;
        }
        return getEditPart((TreeDiagramEditor) getActiveEditor(), rootNode);
    }

    /**
     * Returns root node for editor diagram document.
     *
     * @param editor diagram editor
     * @return root edit part
     */
    public static TreeNodeEditPart getTreeDiagramRootNodeEditPart(TreeDiagramEditor editor) {
        final TreeNode rootNode = getTreeDiagramDocument(editor).getActiveRootNode();
        if (rootNode == null) {
            return null;
        }
        return getEditPart(editor, rootNode);
    }

    public static TreeNode getActiveTreeDiagramRootTreeNode() {
        if (!(getActiveEditor() instanceof TreeDiagramEditor)) {
            return null;
        }
        return getTreeDiagramDocument((TreeDiagramEditor) getActiveEditor()).getActiveRootNode();
    }

    /**
     * Returns active document from active editor.
     *
     * @return document or null
     */
    public static TreeDocument getActiveTreeDiagramDocument() {
        if (getActiveEditor() instanceof TreeDiagramEditor) {
            // Casts assume the diagram edit part is a TreeDocumentEditPart. If the view element is
            // not a TreeDocument, the result is null.
            EObject doc = ((TreeDocumentEditPart) ((TreeDiagramEditor) getActiveEditor()).getDiagramEditPart()).getNotationView().getElement();
            if (doc instanceof TreeDocument) {
                return (TreeDocument) doc;
            }
        }
        return null;
    }

    /**
     * Returns document opened in current diagram document.
     *
     * @return document or null if none
     */
    public static TreeDocument getTreeDiagramDocument(TreeDiagramEditor editor) {
        EObject doc = ((TreeDocumentEditPart) editor.getDiagramEditPart()).getNotationView().getElement();
        if (doc instanceof TreeDocument) {
            return (TreeDocument) doc;
        }
        return null;
    }

    /**
     * Returns {@link TreeDocument} of a tables document editor which is currently active.
     *
     * @return A {@code TreeDocument} instance or null if there is no active tables document editor.
     */
    public static TreeDocument getActiveTablesEditorDocument() {
        TreeDocument result = null;
        if (getActiveEditor() instanceof TablesEditor) {
            result = ((TablesEditor) getActiveEditor()).getTreeDocument();
        }
        return result;
    }

    /**
     * Returns preferences for active document tree.
     *
     * @return tree preferences
     */
    public static TreePreferences getActiveEditorTreePreferences() {
        return TreePreferencesRegistry.getTreePreferences(getActiveEditor());
    }

    /**
     * Returns preferences for document host.
     *
     * @return preferences associated with the host's editor or null
     */
    public static TreePreferences getTreePreferences(EditPolicy policy) {
        // Null for no policy, no host, or a host whose viewer is not in a DiagramEditDomain.
        if (policy == null || policy.getHost() == null) {
            return null;
        }
        EditDomain domain = policy.getHost().getViewer().getEditDomain();
        if (!(domain instanceof DiagramEditDomain)) {
            return null;
        }
        return TreePreferencesRegistry.getTreePreferences(((DiagramEditDomain) domain).getEditorPart());
    }

    /**
     * Returns preferences for document host.
     *
     * @return preferences associated with document or an active editor
     */
    public static TreePreferences getTreePreferences(EditPart part) {
        // Fallback order: the edit domain's editor, then the document behind the diagram contents,
        // then the active editor.
        RootEditPart rootEditPart = part == null ? null : part.getRoot();
        if (rootEditPart == null) {
            return null;
        }
        EditDomain domain = rootEditPart.getViewer().getEditDomain();
        if (domain instanceof DiagramEditDomain) {
            return TreePreferencesRegistry.getTreePreferences(((DiagramEditDomain) domain).getEditorPart());
        }

        // Preferences associated with the tree document of the diagram
        try {
            // Any failure here (non-diagram contents, null model, a non-document element) falls
            // through to the active editor.
            TreeDocument document = (TreeDocument) ((Diagram) rootEditPart.getContents().getModel()).getElement();
            return TreePreferencesRegistry.getTreePreferences(document);
        } catch (Exception ex) {/*NOP*/}

        // At this point we assume active editor (if any) is the best fit
        return getActiveEditorTreePreferences();
    }

    /**
     * Gets a tree node currently selected in the active tree diagram editor.
     *
     * @return selected tree node or null if no node selected or if active editor is not tree diagram editor
     */
    public static TreeNode getActiveEditorSelectedNode() {
        IEditorPart editor = getActiveEditor();
        if (editor instanceof TreeDiagramEditor) {
            // Uses the focus edit part only, not the whole selection, and only when it is a tree
            // node part.
            EditPart ep = ((TreeDiagramEditor) editor).getDiagramEditPart().getViewer().getFocusEditPart();
            if (ep instanceof TreeNodeEditPart) {
                return (TreeNode) ((View) ep.getModel()).getElement();
            }
        } else if (editor instanceof ExternalSubtreeEditor) {
            ISelection sel = ((ExternalSubtreeEditor) editor).getSelectionProvider().getSelection();
            // Only the first element of the selection is returned.
            if (sel != null && !sel.isEmpty() && sel instanceof StructuredSelection) {
                return (TreeNode) ((StructuredSelection) sel).getFirstElement();
            }
        }
        return null;
    }

    /**
     * Scrolls and selects error tree node.
     *
     * @param exData exception data
     */
    public static void revealErrorNode(CalculationErrorData exData) {
        // Assumes the active editor has preferences. The node path is used only when
        // "hideSuppressCloneCopies" is off; otherwise the primary error node is used.
        boolean useNodePath = !TreePreferencesRegistry.getTreePreferences(getActiveEditor()).getBoolean("hideSuppressCloneCopies");
        final List<?> nodePath = exData.getFirstNodeTreePath();
        try {
            // Any exception while revealing is ignored, so revealing is best effort.
            if (useNodePath && nodePath != null) {
                TreeNodeEditPart node = TreeEditUtil.getTreeNodeByPath((List<Integer>) nodePath, getActiveTreeDiagramRootNode(), true);
                IDiagramGraphicalViewer viewer = getActiveTreeDiagramEditor().getDiagramGraphicalViewer();
                revealTreeNode(node, viewer);
            } else {
                final TreeNode errorNode = exData.getErrorNodePrimary();
                if (errorNode != null) {
                    revealTreeNodeInActiveEditor(errorNode);
                }
            }
        } catch (Exception ex) {
            // NOP
        }
    }

    /**
     * Reveals tree node in active editor if it is tree diagram editor.
     *
     * @param node node to reveal
     * @return edit part of the node or null if not found
     */
    public static TreeNodeEditPart revealTreeNodeInActiveEditor(TreeNode node) {
        final TreeDiagramEditor editor = getActiveTreeDiagramEditor();
        // getEditPart returns null for a null editor, so a non-diagram active editor yields null.
        final TreeNodeEditPart ep = getEditPart(editor, node);
        if (ep != null) {
            IDiagramGraphicalViewer viewer = editor.getDiagramGraphicalViewer();
            revealTreeNode(ep, viewer);
        }
        return ep;
    }

    /**
     * Expands parents of the tree node edit part, selects it via viewer and reveals it.
     */
    private static void revealTreeNode(TreeNodeEditPart ep, IDiagramGraphicalViewer viewer) {
        // Order matters: clear the selection, expand collapsed parents, select, then reveal later.
        viewer.deselectAll();

        final Command cmd = ep.getCommand(new Request("expand_parents"));
        // The expansion runs on the diagram's command stack.
        ep.getDiagramEditDomain().getDiagramCommandStack().execute(cmd);

        viewer.select(ep);
        final IDiagramGraphicalViewer dgv = viewer;
        // Reveal is deferred to a later UI event so the expansion is applied first.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                dgv.reveal(ep);
            }
        });
    }

    /**
     * Gets edit part for node from tree of diagram document opened in editor.
     *
     * @param editor diagram document editor
     * @param node   tree node
     * @return edit part or null
     */
    public static TreeNodeEditPart getEditPart(DiagramDocumentEditor editor, TreeNode node) {
        if (editor == null) {
            return null;
        }
        // Only the original view of the node is looked up. Returns null when the diagram has none.
        Node notationNode = TreeViewUtil.findOriginalNode(editor.getDiagram(), node);
        if (notationNode == null) {
            return null;
        }
        // The registered part is assumed to be a TreeNodeEditPart.
        return (TreeNodeEditPart) editor.getDiagramGraphicalViewer().getEditPartRegistry().get(notationNode);
    }

    /**
     * Returns document edit part from active tree diagram editor.
     *
     * @return treeDocumentEditPart if diagram opened in an active editor
     **/
    public static TreeDocumentEditPart getActiveTreeDocumentEditPart() {
        TreeDocumentEditPart treeDocumentEditPart = null;
        IEditorPart editor = getActiveEditor();
        if (editor instanceof TreeDiagramEditor) {
            treeDocumentEditPart = (TreeDocumentEditPart) ((TreeDiagramEditor) editor).getDiagramEditPart();
        }
        return treeDocumentEditPart;
    }

    /**
     * Returns tree edit part from tree diagram in active editor.
     *
     * @return treeEditPart or null
     **/
    public static TreeDocumentTreeEditPart getActiveTreeEditPart() {
        TreeDocumentEditPart treeDocumentEditPart = getActiveTreeDocumentEditPart();
        return treeDocumentEditPart == null ? null : treeDocumentEditPart.getTreeDocumentEditPart();
    }

    /**
     * Gets tree tree edit part from diagram editor.
     *
     * @param editor tree diagram editor
     * @return treeEditPart of the document
     **/
    public static TreeDocumentTreeEditPart getTreeEditPart(TreeDiagramEditor editor) {
        return ((TreeDocumentEditPart) editor.getDiagramEditPart()).getTreeDocumentEditPart();
    }

    /**
     * Finds diagram editor opened for a document.
     *
     * @param document tree document
     * @return optional editor
     **/
    public static Optional<TreeDiagramEditor> findDiagramEditor(TreeDocument document) {
        IEditorReference[] references = getActivePage().getEditorReferences();
        for (IEditorReference ref : references) {
            // false: editors that have not been instantiated are not restored, so they are
            // skipped.
            IEditorPart editor = ref.getEditor(false);
            // Identity comparison: the editor must show this exact document instance.
            if (editor instanceof TreeDiagramEditor && getTreeDiagramDocument((TreeDiagramEditor) editor) == document) {
                return Optional.of((TreeDiagramEditor) editor);
            }
        }
        return Optional.empty();
    }

    /**
     * Visits the active root tree. The result is the parent of the first visited part found in
     * sourceList. It is empty with no active diagram, no match, or when the matched part has no
     * parent.
     */
    public static Optional<TreeNodeEditPart> findTopParentNodeFor(List<TreeNodeEditPart> sourceList) {

        class TopParentNodeFinder extends EditPartVisitor {
            Optional<TreeNodeEditPart> topParentNode = Optional.empty();
            private boolean found = false;

            @Override
            public boolean aboutVisit(TreeNodeEditPart treeNode, TreeNodeEditPart parent, int level, int index) {
                // Once a match is found, returning false prunes every remaining branch.
                if (found) {
                    return false;
                }
                if (sourceList.contains(treeNode)) {
                    topParentNode = Optional.ofNullable(parent);
                    found = true;
                    return false;
                }
                return true;
            }
        }

        TopParentNodeFinder finder = new TopParentNodeFinder();
        TreeNodeEditPart rootEditPart = EditorsUtil.getActiveTreeDiagramRootNode();
        if (rootEditPart != null) {
            rootEditPart.accept(finder);
        }
        return finder.topParentNode;
    }

    /**
     * Executes the task asynchronously on the display of the current thread.
     *
     * @param task code to be executed on the UI thread
     */
    public static void asyncExec(Runnable task) {
        // Display.getCurrent() is null off the UI thread, so callers must already be on it.
        Display.getCurrent().asyncExec(task);
    }
}
