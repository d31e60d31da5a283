package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.PlatformUI;

/**
 * A {@link Dialog} whose bounds are kept in the dialog settings of the plugin that
 * {@link #getPlugin()} names.
 */
public abstract class PersistableDialog extends Dialog implements IPersistableDialog {

	/**
	 * The dialog is parented on the active workbench window's shell, so a workbench window must be
	 * active when it is created.
	 */
	protected PersistableDialog() {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}

	@Override
	public IDialogSettings getDialogBoundsSettings() {
		// A method inherited from a class wins over an interface default, so the persisted bounds
		// apply only through this explicit delegation.
		return IPersistableDialog.super.getDialogBoundsSettings();
	}
}
