package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.PlatformUI;

/**
 * A {@link PreferenceDialog} over the pages of its manager whose bounds are kept in the dialog
 * settings of the plugin that {@link #getPlugin()} names.
 */
public abstract class PersistablePreferenceDialog extends PreferenceDialog implements IPersistableDialog {

	/**
	 * The dialog is parented on the active workbench window's shell, so a workbench window must be
	 * active when it is created.
	 */
	protected PersistablePreferenceDialog(PreferenceManager manager) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), manager);
	}

	@Override
	public IDialogSettings getDialogBoundsSettings() {
		// A method inherited from a class wins over an interface default, so the persisted bounds
		// apply only through this explicit delegation.
		return IPersistableDialog.super.getDialogBoundsSettings();
	}
}
