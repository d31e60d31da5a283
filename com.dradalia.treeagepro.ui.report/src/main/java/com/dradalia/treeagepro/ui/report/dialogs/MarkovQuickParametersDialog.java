/*
 * Markov quick report options with one checkbox for collapsing tunnel temporary states. On OK its
 * value is stored as "true" or "false" under "collapseTemps". All design parameters are then
 * copied into the data provider parameters.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Dialog box to choose parameters for displaying Markov reports
 */
public class MarkovQuickParametersDialog extends MarkovBaseParametersDialog
{

	private Button collapseTemps;

	@Override
	protected String getText() {
		return Messages.dlg_MarkovQuickParametersDialog_MarkovQuickReportOptions;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Builds on the parent's dialog area and nests a one-column composite that fills it.
		Composite container = (Composite) super.createDialogArea(parent);

		Composite sepMarkovControls = new Composite(container, SWT.NONE);
		sepMarkovControls.setLayout(new GridLayout());
		sepMarkovControls.setLayoutData(new GridData(GridData.FILL_BOTH));

		collapseTemps = DialogUtilities
				.createCheckBox(sepMarkovControls, Messages.dlg_MarkovQuickParametersDialog_CollapseTunnelTemporaryStates, 0, true);

		return container;
	}

	@Override
	protected void okPressed()
	{
		// This must run before the copy below, or the data provider would not receive the checkbox
		// value.
		addParameter("collapseTemps", collapseTemps);
		// All report design parameters are also passed to the data provider.
		getReportParameters().getDataProviderParameters().putAll(getReportParameters().getReportDesignParameters());
		super.okPressed();
	}

}
