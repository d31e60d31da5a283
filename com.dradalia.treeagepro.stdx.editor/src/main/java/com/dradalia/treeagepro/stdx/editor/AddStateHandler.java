/*
 * Adds a state node to the diagram in the active editor, or shows a message instead when a license
 * value is true and the diagram already holds four nodes. Both paths run their command through the
 * editor's command stack.
 */
package com.dradalia.treeagepro.stdx.editor;

import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.stdx.editor.command.AddStateCommand;
import com.dradalia.treeagepro.stdx.editor.command.CreateDialogCommand;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.PlatformUI;

public class AddStateHandler extends AbstractHandler {

  @Override
  public Object execute(final ExecutionEvent event) throws ExecutionException {

    StateDiagramEditor diagramEditor =
        (StateDiagramEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    ContainerView container = (ContainerView) diagramEditor.getModel();

    // The check is >= 4. With 3 existing nodes the state is still added, giving 4. With 4 or more,
    // nothing is added and only the message command runs.
    if ((Boolean) LicenseManager.get(311796087) && container.getNodes().size() >= 4) {
      CreateDialogCommand dialog = new CreateDialogCommand("Trial mode allows no more than 4 states to be created.");
      CommandStack stack = (CommandStack) diagramEditor.getAdapter(CommandStack.class);
      stack.execute(dialog);

      return null;
    }

    // Running the add through the command stack puts it into the editor's undo history.
    AddStateCommand addStateCommand = new AddStateCommand(container);
    CommandStack stack = (CommandStack) diagramEditor.getAdapter(CommandStack.class);
    stack.execute(addStateCommand);

    return null;
  }

}
