/*
 * Workbench action that opens the application preferences dialog. It is bound to one workbench
 * window, and dispose clears that link so that any later run does nothing.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchMessages;

public class OpenApplicationPreferencesAction extends Action implements
		ActionFactory.IWorkbenchAction {

	public static final String ID = "editApplicationPreferences"; //$NON-NLS-1$

	private IWorkbenchWindow workbenchWindow;

	/**
	 * Uses the active workbench window; when there is none, the other constructor throws
	 * IllegalArgumentException.
	 */
	public OpenApplicationPreferencesAction() {
		this(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	public OpenApplicationPreferencesAction(final IWorkbenchWindow window) {
		super(WorkbenchMessages.OpenPreferences_text);
		setId("editApplicationPreferences");
		if (window == null) {
			throw new IllegalArgumentException();
		}
		workbenchWindow = window;
		setToolTipText(WorkbenchMessages.OpenPreferences_toolTip);

		// Registers the workbench's standard open-preferences help context for this action.
		window.getWorkbench().getHelpSystem()
				.setHelp(this, "org.eclipse.ui.open_preferences_action_context");
	}

	/*
	 * (non-Javadoc) Method declared on IAction.
	 */
	@Override
	public void run() {
		if (workbenchWindow == null) {
			// action has been disposed
			return;
		}
		// The dialog is parented on the current display's active shell, which needs run to be
		// called on the UI thread, because Display.getCurrent is null on other threads.
		ApplicationPreferencesDialog.open(Display.getCurrent()
				.getActiveShell(), null);
	}

	/*
	 * Method declared on IWorkbenchAction.
	 */
	@Override
	public void dispose() {
		workbenchWindow = null;
	}
}
