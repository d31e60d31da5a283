package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.ui.report.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.reports.IParametersDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Base for Monte Carlo parameter dialogs. It combines ValidatedDialog with the parameters-dialog
 * contract.
 */
public abstract class MonteCarloParametersDialog extends ValidatedDialog
             						       implements IParametersDialog
{
	public MonteCarloParametersDialog(Shell parent)
	{
		super(parent);
	}
}
