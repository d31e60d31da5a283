package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.ui.report.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.reports.IParametersDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Base for Monte Carlo parameter dialogs. It combines ValidatedDialog with the parameters-dialog
 * contract typed to AnalysisParams.
 */
public abstract class MonteCarloParametersDialog extends ValidatedDialog
             						       implements IParametersDialog<AnalysisParams>
{
	public MonteCarloParametersDialog(Shell parent)
	{
		super(parent);
	}
}
