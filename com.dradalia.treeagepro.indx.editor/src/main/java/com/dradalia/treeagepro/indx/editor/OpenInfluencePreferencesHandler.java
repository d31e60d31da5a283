/*
 * Command handler that opens the influence preferences dialog on the event's active shell, backed
 * by a new InfluencePreferencesManager, and returns null as its result.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.indx.editor.dialog.InfluencePreferencesDialog;
import com.dradalia.treeagepro.indx.editor.dialog.InfluencePreferencesManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenInfluencePreferencesHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new InfluencePreferencesDialog(HandlerUtil.getActiveShell(event), new InfluencePreferencesManager()).open();
		return null;
	}

}
