/*
 * Command handler that opens the application preferences dialog, parented to the shell that
 * HandlerUtil reports as active for the triggering command event.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The <code>OpenApplicationPreferencesHandler</code> provides opening preference
 * dialog action.
 * 
 */
public class OpenApplicationPreferencesHandler extends AbstractHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
	 * )
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		new ApplicationPreferencesDialog(HandlerUtil.getActiveShell(event)).open();

		// The handler produces no result value for the command framework.
		return null;
	}

}
