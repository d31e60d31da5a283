/*
 * Runs the diagram Print action through the GMF global action handler service rather than a local
 * print routine. It looks up the PRINT handler for the active editor and the tree document edit
 * part type, asks that handler for a command, and runs it. Nothing happens if the license check
 * refuses printing, no handler is found, or the command is missing or cannot execute.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.gmf.runtime.common.ui.services.action.global.GlobalActionContext;
import org.eclipse.gmf.runtime.common.ui.services.action.global.GlobalActionHandlerContext;
import org.eclipse.gmf.runtime.common.ui.services.action.global.GlobalActionHandlerService;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionHandler;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Allows print
 */
public class PrintDiagramHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (!LicenseModeUtil.isPrintAllowed(true)) {
			return null;
		}
		IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
		// The lookup is keyed on the active editor, the PRINT action id and TreeDocumentEditPart,
		// so only a handler registered for that element type matches.
		GlobalActionHandlerContext context = new GlobalActionHandlerContext(editorPart, GlobalActionId.PRINT, TreeDocumentEditPart.class, false);

		IGlobalActionHandler globalActionHandler = GlobalActionHandlerService.getInstance().getGlobalActionHandler(context);
		if (globalActionHandler != null) {
			// The command context carries an empty selection and an empty label, reusing only the
			// active part and action id from the lookup context.
			ICommand command = globalActionHandler
					.getCommand(new GlobalActionContext(context.getActivePart(), StructuredSelection.EMPTY, "", context.getActionId()));
			if (command != null && command.canExecute()) {
				// Runs with no progress monitor and no adaptable info, directly rather than
				// through an undoable command stack.
				command.execute(null, null);
			}
		}
		return null;
	}
}
