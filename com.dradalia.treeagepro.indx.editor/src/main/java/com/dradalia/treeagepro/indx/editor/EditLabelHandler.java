/*
 * Starts in-place editing for the first element of the current workbench selection when that
 * element is a node or arc edit part.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.diagram.editor.editpart.BaseNodeEditPart;
import com.dradalia.treeagepro.indx.editor.part.ArcEditPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class EditLabelHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {

        ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
        // Only the first element of a non-empty structured selection is used; a node edit part
        // gets a direct-edit request, an arc edit part gets an open request, and anything else is
        // ignored.
        if (selection instanceof StructuredSelection && ((StructuredSelection) selection).size() != 0) {
            if(((StructuredSelection) selection).getFirstElement() instanceof BaseNodeEditPart){
                ((BaseNodeEditPart) ((StructuredSelection) selection).getFirstElement()).performRequest(new Request(RequestConstants.REQ_DIRECT_EDIT));
            }else if(((StructuredSelection) selection).getFirstElement() instanceof ArcEditPart){
                ((ArcEditPart) ((StructuredSelection) selection).getFirstElement()).performRequest(new Request(RequestConstants.REQ_OPEN));
            }
        }

        return null;
    }
}
