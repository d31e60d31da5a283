/*
 * One-way sensitivity setup dialog: passes 1 to the shared setup dialog's constructor and sets its
 * own localized title after the parent configures the shell.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.swt.widgets.Shell;

/**
 * One-way sensitivity Analysis dialog
 */
public class OneWayDialog extends SensitivityAnalysisSetupDialog
{

	public OneWayDialog(Shell parentShell)
	{
		super(parentShell, 1);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Messages.dlg_OneWayDialog_OWSensitivitySetup);
	}

}
