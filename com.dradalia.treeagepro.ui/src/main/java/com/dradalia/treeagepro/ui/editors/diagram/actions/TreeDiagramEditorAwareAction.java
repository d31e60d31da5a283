/*
 * Base for GMF action handlers that work on the tree diagram editor rather than on GMF diagram
 * requests. The handler binds to the given part when it is a tree diagram editor, otherwise to the
 * page's active editor if that is one, and reads selection from that editor's viewer. Enablement
 * needs only a diagram edit part, and subclasses run GEF commands through execute, which applies
 * the licence check and the diagram command stack.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramCommandStack;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Provide some different implementation to the standard GMF Diagram
 */
public abstract class TreeDiagramEditorAwareAction extends AbstractActionHandler {

    public TreeDiagramEditorAwareAction(IWorkbenchPage page) {
        super(page);
    }

    public TreeDiagramEditorAwareAction(IWorkbenchPart editorPart) {
        super(editorPart);
    }

    @Override
    protected void setWorkbenchPart(IWorkbenchPart part) {
        if (part instanceof TreeDiagramEditor)
            super.setWorkbenchPart(part);
        else {
            // Falls back to the page's active editor; a null part, null page or non-tree editor
            // leaves the handler bound to null.
            IWorkbenchPage page = part == null ? null : part.getSite().getPage();
            IEditorPart activeEditor = page == null ? null : page.getActiveEditor();
            IWorkbenchPart workbenchPart = activeEditor instanceof TreeDiagramEditor ? activeEditor : null;

            super.setWorkbenchPart(workbenchPart);
        }
    }

    @Override
    protected ISelection getSelection() {
        IWorkbenchPart part = getWorkbenchPart();
        if (part instanceof TreeDiagramEditor) {
            ISelection selection = ((TreeDiagramEditor) part).getDiagramGraphicalViewer().getSelection();
            return selection != null ? selection : StructuredSelection.EMPTY;
        } else
            return super.getSelection();
    }

    @Override
    public void refresh() {
        IWorkbenchPart workbenchPart = getWorkbenchPart();
        // Selection is not consulted; the handler is enabled whenever its editor has a diagram
        // edit part.
        setEnabled(workbenchPart instanceof TreeDiagramEditor
                && ((TreeDiagramEditor) workbenchPart).getDiagramEditPart() != null);
    }

    /**
     * Final, so every subclass goes through the same guards; a null or non-executable command is
     * skipped silently.
     */
    protected final void execute(Command command, IProgressMonitor monitor) {

        if (command == null || !command.canExecute())
            return;

        // Without a DiagramCommandStack adapter the command is dropped without a message.
        if (getDiagramCommandStack() != null) {
            // When the demo-mode check returns true the command is not executed.
            if (LicenseModeUtil.isDemoModeMessage(true))
                return;
            getDiagramCommandStack().execute(command, monitor);
        }
    }

    protected DiagramCommandStack getDiagramCommandStack() {
        // Expects a bound workbench part; only a DiagramCommandStack, which accepts a progress
        // monitor, is returned, any other adapter gives null.
        Object command = getWorkbenchPart().getAdapter(CommandStack.class);
        return (command instanceof DiagramCommandStack) ? (DiagramCommandStack) command : null;
    }
}
