/*
 * Shows the workbench help for the id given in the command's "contextId" parameter and always
 * returns null.
 */
package com.dradalia.treeagepro.ui.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class OpenHelpContextHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String id = event.getParameter("contextId");
		
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(id);

		return null;
	}

}
