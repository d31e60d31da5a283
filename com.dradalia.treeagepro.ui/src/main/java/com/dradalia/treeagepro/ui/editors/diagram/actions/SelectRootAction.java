/*
 * Selects and reveals the root node of the active tree diagram. Enablement looks at the
 * workbench's active editor: either a TreeDiagramEditor for which EditorsUtil reports a root node
 * edit part, or any ExternalSubtreeEditor. When run, the action uses the part it was built with,
 * or else the page's active editor. For a diagram editor it clears the selection, flushes the
 * viewer, then selects and reveals the root; for an external subtree editor it does nothing.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.subtree.ExternalSubtreeEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action to select a tree's root node.
 */
public class SelectRootAction extends TreeDiagramEditorAwareAction
{
    /**
     * Action id that both constructors set.
     */
    public static final String ID = "selectRoot"; //$NON-NLS-1$

    /**
     * Creates a new SelectRootAction.
     */
    public SelectRootAction(IWorkbenchPage page)
    {
        super(page);
        setId(ID);
        setText(Messages.cmd_SelectRootAction_selectRoot);
    }

    /**
     * Creates a new SelectRootAction.
     */
    public SelectRootAction(IWorkbenchPart part)
    {
        super(part);
        setId(ID);
        setText(Messages.cmd_SelectRootAction_selectRoot);
    }

    /**
     * Refresh the state of the action.
     */
    public void refresh()
    {
        setEnabled(calculateEnabled());
    }

    /**
     * An ExternalSubtreeEditor enables the action with no further check. A diagram editor enables
     * it only when a root node edit part is found. Any other editor, or none, gives false.
     */
    protected boolean calculateEnabled()
    {
        IEditorPart editor = CommonEditorsUtil.getActiveEditor();
        if (editor instanceof TreeDiagramEditor)
        {
            TreeNodeEditPart rootEditPart = EditorsUtil.getActiveTreeDiagramRootNode();
            if (rootEditPart != null)
            {
                return true;
            }
        }
        else if (editor instanceof ExternalSubtreeEditor)
        {
            return true;
        }
        return false;
    }

    protected void doRun(IProgressMonitor progressMonitor)
    {
        TreeNodeEditPart rootObject = null;
        IWorkbenchPart workbenchPart = getWorkbenchPart();
        // With no bound part, the page's active editor stands in. If that is also null, neither
        // branch below matches and the run does nothing.
        if (workbenchPart == null)
        {
            workbenchPart = getWorkbenchPage().getActiveEditor();
        }

        if (workbenchPart instanceof TreeDiagramEditor)
        {
            TreeDiagramEditor editor = (TreeDiagramEditor) workbenchPart;
            rootObject = EditorsUtil.getActiveTreeDiagramRootNode();
            // Without a root node, the current selection is left untouched.
            if (rootObject == null)
                return;

            // If clearing the selection throws, the run stops before the root is selected, so the
            // earlier selection may remain.
            try
            {
                editor.getDiagramGraphicalViewer().deselectAll();
            }
            catch (Exception e)
            {
                // deselection failed; give up quietly
                return;
            }

            // Flush all pending tasks.
            editor.getDiagramGraphicalViewer().flush();

            // The earlier deselectAll makes the root the sole selection. It is selected, scrolled
            // into view, then selected once more.
            editor.getDiagramGraphicalViewer().select(rootObject);
            editor.getDiagramGraphicalViewer().reveal(rootObject);
            editor.getDiagramGraphicalViewer().select(rootObject);
        }
        else if (workbenchPart instanceof ExternalSubtreeEditor)
        {
        }
    }
}
