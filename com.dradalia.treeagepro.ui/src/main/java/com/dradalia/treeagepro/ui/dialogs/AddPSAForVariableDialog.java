package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to cause a new PSA Variable to be created and associated with an existing "Fixed Value"
 * Variable.
 */
public final class AddPSAForVariableDialog extends ConvertVariableDialog
{
	/**
	 *  {@link DistributionType} selected by the user.
	 */
	private DistributionType	distributionType;

	/**
	 * Constructs a new instance for a given parent shell.
	 * 
	 * @param parentShell the parent shell, or <code>null</code> to create a top-level shell
	 */
	public AddPSAForVariableDialog(final Shell parentShell)
	{
		// No list of existing variables is passed to the superclass.
		super(parentShell, null);
	}

	/**
	 * Constructs a new instance for a given parent shell and list of existing Variables.
	 * 
	 * @param parentShell the parent shell.
	 * @param variables the existing variables.
	 */
	public AddPSAForVariableDialog(final Shell parentShell, final List<Variable> variables)
	{
		super(parentShell, variables);
	}

	/**
	 * Null until createOtherControls has built the radio group.
	 */
	public DistributionType getDistributionType()
	{
		return distributionType;
	}

	@Override
	protected void configureShell(final Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.cmd_AddPSAForVariable_label);
	}

	@Override
	protected void createOtherControls(final Composite parent)
	{
		final Label headerLabel = new Label(parent, SWT.NONE);
		headerLabel.setText(Messages.dlg_AddPSAForVariable_headerPrompt);

		createDistributionTypeGroup(parent);

		final Label noteLabel = new Label(parent, SWT.NONE);
		noteLabel.setText(Messages.dlg_AddPSAForVariable_noteLabel);
	}

	/**
	 * Creates the distribution type radio group.
	 * 
	 * @param parent the parent control
	 */
	private void createDistributionTypeGroup(final Composite parent)
	{
		// Matches the first radio button, which is created selected.
		distributionType = DistributionType.BETA;

		final Group distributionTypeGroup = new Group(parent, SWT.NONE);
		distributionTypeGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		distributionTypeGroup.setLayout(new GridLayout(2, false));
		distributionTypeGroup.setText(Messages.dlg_AddPSAForVariable_distributionTypeGroup);

		// Button choices map to types as follows: probability and utility give BETA, cost gives
		// GAMMA, and other gives PERT.
		Button radioButton = DialogUtilities.createRadioButton( distributionTypeGroup, 
																																Messages.dlg_AddPSAForVariable_probabilityButton, true, 1);
		radioButton.addSelectionListener(selects(DistributionType.BETA));
		Label label = new Label(distributionTypeGroup, SWT.NONE);
		label.setText(Messages.dlg_AddPSAForVariable_betaLabel);

		radioButton = DialogUtilities.createRadioButton(distributionTypeGroup, 
																										Messages.dlg_AddPSAForVariable_costButton, false, 1);
		radioButton.addSelectionListener(selects(DistributionType.GAMMA));
		label = new Label(distributionTypeGroup, SWT.NONE);
		label.setText(Messages.dlg_AddPSAForVariable_gammaLabel);

		radioButton = DialogUtilities.createRadioButton(distributionTypeGroup,
																										Messages.dlg_AddPSAForVariable_utilityButton,
																										false,
																										1);
		radioButton.addSelectionListener(selects(DistributionType.BETA));
		label = new Label(distributionTypeGroup, SWT.NONE);
		label.setText(Messages.dlg_AddPSAForVariable_betaLabel);

		radioButton = DialogUtilities.createRadioButton(distributionTypeGroup,
																										Messages.dlg_AddPSAForVariable_otherButton,
																										false,
																										1);
		radioButton.addSelectionListener(selects(DistributionType.PERT));
		label = new Label(distributionTypeGroup, SWT.NONE);
		label.setText(Messages.dlg_AddPSAForVariable_pertLabel);
	}

	/**
	 * Sets the distribution type when the radio button becomes selected; the button that loses the
	 * selection also fires and changes nothing.
	 */
	private SelectionListener selects(final DistributionType type)
	{
		return SelectionListener.widgetSelectedAdapter((final SelectionEvent event) ->
		{
			if (((Button) event.widget).getSelection())
			{
				distributionType = type;
			}
		});
	}
}
