/*
 * Opens the state preferences dialog on the shell that is active for the triggering event. Each
 * call creates a new preferences manager, and the handler keeps no state of its own.
 */
package com.dradalia.treeagepro.stdx.editor;

import com.dradalia.treeagepro.stdx.editor.dialog.StatePreferencesDialog;
import com.dradalia.treeagepro.stdx.editor.dialog.StatePreferencesManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenStatePreferencesHandler extends AbstractHandler {

  public Object execute(final ExecutionEvent event) throws ExecutionException {
    // HandlerUtil reads the shell from the event's application context rather than from the
    // workbench window.
    final StatePreferencesDialog statePreferencesDialog =
        new StatePreferencesDialog(HandlerUtil.getActiveShell(event), new StatePreferencesManager());
    statePreferencesDialog.open();
    return null;
  }

}
