/*
 * Command handler that opens or activates the workbench view whose id arrives in the command
 * parameter viewID. A PartInitException is logged and not rethrown.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;

/**
 * The <code>ShowViewHandler</code> shows view identified by id which comes in the
 * <code>viewID</code> parameter.
 * 
 */
public class ShowViewHandler extends AbstractHandler {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
	 * )
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The parameter is cast to String, so the command must pass the view id as a string
		// object.
		String viewID = (String) event.getObjectParameterForExecution("viewID");
		try {
			EditorsUtil.getActivePage().showView(viewID);
		} catch (PartInitException e) {
			// The error is logged with an empty message, and execution still returns null, so the
			// command does not fail.
			LoggingUtil.getLog().error("", e);
		}
		return null;
	}
}
