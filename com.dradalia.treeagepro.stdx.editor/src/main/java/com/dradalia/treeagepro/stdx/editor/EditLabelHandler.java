/*
 * Serves two commands. For the nodeIndex command it runs the editor's OpenNode action. For any
 * other command id it takes the first selected element and sends it a direct-edit request if it is
 * a state node, or an open request if it is an arc. The action registry comes from the active
 * editor as an adapter, and the selection comes from the workbench window's selection service.
 */
package com.dradalia.treeagepro.stdx.editor;

import com.dradalia.treeagepro.stdx.editor.action.OpenNodeAction;
import com.dradalia.treeagepro.stdx.editor.part.ArcEditPart;
import com.dradalia.treeagepro.stdx.editor.part.StateNodeEditPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for the contextual menu's edit label option.
 */
public class EditLabelHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    final IEditorPart editor =
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();

    // The registry is used only in the nodeIndex branch. The cast there requires the action
    // registered under "OpenNode" to be an OpenNodeAction.
    final ActionRegistry actionRegistry = editor.getAdapter(ActionRegistry.class);

    if (event.getCommand().getId().equals("com.dradalia.treeagepro.stdx.editor.command.nodeIndex")) {

      final OpenNodeAction action = (OpenNodeAction) actionRegistry.getAction("OpenNode");
      action.run();
    }

    else {
      final ISelection iSelection =
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();

      // An empty or non-structured selection does nothing. When several items are selected, only
      // the first one is looked at.
      if (iSelection instanceof StructuredSelection && ((StructuredSelection) iSelection).size() != 0) {

        // State nodes get REQ_DIRECT_EDIT and arcs get REQ_OPEN. A first element of any other type
        // is ignored.
        if (((StructuredSelection) iSelection).getFirstElement() instanceof StateNodeEditPart) {
          ((StateNodeEditPart) ((StructuredSelection) iSelection).getFirstElement())
              .performRequest(new Request(RequestConstants.REQ_DIRECT_EDIT));

        } else if (((StructuredSelection) iSelection).getFirstElement() instanceof ArcEditPart) {
          ((ArcEditPart) ((StructuredSelection) iSelection).getFirstElement()).performRequest(new Request(
              RequestConstants.REQ_OPEN));
        }
      }
    }
    return null;
  }

}
