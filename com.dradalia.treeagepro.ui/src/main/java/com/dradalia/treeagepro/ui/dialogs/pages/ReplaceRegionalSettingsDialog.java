/*
 * Chooses a separator substitution and applies it to every parseable string of a tree document as
 * a single undoable command. The user picks one of four radio buttons: swap periods and commas,
 * periods to commas only, commas to periods only, or custom pairs taken from a table editor. On
 * OK, replace builds an ordered list of from/to pairs and runs a transactional command through the
 * workbench operation history. Custom pairs first pass through cleanCustomStrings, which routes
 * mutual swaps through placeholders. Undo applies the pairs in reverse order with each pair's
 * direction exchanged.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.widgets.TableEditor;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class ReplaceRegionalSettingsDialog extends Dialog
{

	/**
	 * These string values are stored as the radio buttons' data, one for each inversion method.
	 */
	public static final String INVERSION_METHOD = "inversionMethod"; //$NON-NLS-1$
	public static final String V_CUSTOM_INVERSION = "cCustomInversion"; //$NON-NLS-1$
	public static final String V_FROM_COMMA_TO_PERIOD = "vFromCommaToPeriod"; //$NON-NLS-1$
	public static final String V_FROM_PERIOD_TO_COMMA = "vFromPeriodToComma"; //$NON-NLS-1$
	public static final String V_PERIODS_AND_COMMAS = "vInvertPeriodsAndCommas"; //$NON-NLS-1$

	private Group groupInv;
	private TableEditor tableEditor;
	private Button radio1, radio2, radio3, radio4;

	private final TreeDocumentImpl tree;

	public ReplaceRegionalSettingsDialog(Shell parentShell, TreeDocumentImpl tree)
	{
		super(parentShell);
		this.tree = tree;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.dlg_ReplaceRegionalSettingsPage_ReplaceRegionalSettings);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		parent.setLayout(new GridLayout(2, false));

		// minimumWidth is set after the GridData is attached; because it is the same object, the
		// value still applies at layout time.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gd);
		gd.minimumWidth = 250;

		groupInv = DialogUtilities
				.createLittleGroup(parent, Messages.dlg_ReplaceRegionalSettingsPage_InversionMethod);

		radio1 = DialogUtilities
				.createRadioButton(groupInv, Messages.dlg_ReplaceRegionalSettingsPage_InvertPeriodsAndCommas, true, 2);
		radio2 = DialogUtilities
				.createRadioButton(groupInv, Messages.dlg_ReplaceRegionalSettingsPage_FromPeriodToCommaOnly, false, 2);
		radio3 = DialogUtilities
				.createRadioButton(groupInv, Messages.dlg_ReplaceRegionalSettingsPage_FromCommatoperiodOnly, false, 2);
		radio4 = DialogUtilities
				.createRadioButton(groupInv, Messages.dlg_ReplaceRegionalSettingsPage_Custom, false, 2);

		radio1.setData(V_PERIODS_AND_COMMAS);
		radio2.setData(V_FROM_PERIOD_TO_COMMA);
		radio3.setData(V_FROM_COMMA_TO_PERIOD);
		radio4.setData(V_CUSTOM_INVERSION);

		// table editor
		tableEditor = new TableEditor(groupInv);

		// Each selection change of the custom button passes its new state to the table editor.
		radio4.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				tableEditor.disableAllControls(radio4.getSelection());
			}
		});

		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK is labelled Proceed and Cancel is labelled Close; only Proceed triggers a
		// replacement.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.PROCEED_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void okPressed()
	{
		// replace runs before super.okPressed closes the dialog, so getShell is still usable for
		// the error box.
		replace();
		super.okPressed();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	private void replace()
	{
		// Pairs are applied in list order, each one over the whole document, so a later pair sees
		// the output of the earlier ones.
		final ArrayList<String[]> customStrings = new ArrayList<>();

		if (radio2.getSelection())
		{
			customStrings.add(new String[] { ".", "," } );
		} else if (radio3.getSelection())
		{
			customStrings.add(new String[] { ",", "." } );
		} else if (radio1.getSelection())
		{
			// A direct swap would merge the two symbols, so the placeholder is used: "1,234.5"
			// becomes "1,234@@#@5", then "1.234@@#@5", then "1.234,5".
			String temp = "@@#@"; //$NON-NLS-1$ intermediate placeholder for the swap
			customStrings.add(new String[] { ".", temp } );
			customStrings.add(new String[] { ",", "." } );
			customStrings.add(new String[] { temp, "," } );
		} else
		{
			for (TableEditor.TableItemData item : tableEditor.getItems())
			{
				customStrings.add(new String[] { item.getName(), item.getValue() } );
			}
			cleanCustomStrings(customStrings);
		}

		// An empty list, such as an empty custom table, runs no command.
		if (customStrings.size() > 0)
		{
			TransactionalEditingDomain domain = LicenseModeUtil.getEditingDomain(tree);

			try
			{
				AbstractTransactionalCommand splitCommand = new AbstractTransactionalCommand(
					domain, "Replace Separators", Collections.EMPTY_LIST) //$NON-NLS-1$
				{
					@Override
					protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
					{
						// Order matters here because of placeholder chains like the one built for
						// the swap.
						for (String[] customString : customStrings)
						{
							tree.getDocumentParseablesAdapter()
								.replaceStringInParseable(customString[0], customString[1]);
						}

						return CommandResult.newOKCommandResult();
					}

					@Override
					public boolean canUndo()
					{
						return true;
					}

					@Override
					public boolean canRedo()
					{
						return true;
					}

					@Override
					protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
					{
						// Undoing the swap list replaces "," with the placeholder, then "." with
						// ",", then the placeholder with ".", which restores "1,234.5".
						ArrayList<String[]> reversedCustomStrings = new ArrayList<>(customStrings);

						Collections.reverse(reversedCustomStrings);
						for (String[] customString : reversedCustomStrings)
						{
							tree.getDocumentParseablesAdapter()
								.replaceStringInParseable(customString[1], customString[0]);
						}

						return Status.OK_STATUS;
					}

					@Override
					protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
					{
						// Redo simply re-runs the forward pass; the CommandResult it returns is
						// discarded.
						doExecuteWithResult(monitor, info);

						return Status.OK_STATUS;
					}
				};

				IStatus status = null;
				try
				{
					// An ExecutionException is turned into an error status, so that both failure
					// kinds reach the same error dialog.
					status = OperationHistoryFactory.getOperationHistory().execute(splitCommand, null, null);
				} catch (ExecutionException e)
				{
					status = new Status(IStatus.ERROR,
							"com.dradalia.treeagepro.ui",
							e.getLocalizedMessage(), e);
				}

				if (!status.isOK())
				{
					MessageDialog.openError(getShell(), "Separator Replacement Error", status.getMessage());

				}
			} catch (Exception e)
			{
				LoggingUtil.getLog().error("", e);
			}

		}

	}

	static void cleanCustomStrings(ArrayList<String[]> customStrings)
	{
		int intermCount = 0, size = customStrings.size();

		String temp = "@@#@"; //$NON-NLS-1$ intermediate placeholder for swapped pairs

		for (int i = 0; i < size; i++)
		{
			String vS = customStrings.get(i)[0].toUpperCase();
			String vD = customStrings.get(i)[1].toUpperCase();

			for (int j = i + 1; j < size; j++)
			{
				String wS = customStrings.get(j)[0].toUpperCase();
				String wD = customStrings.get(j)[1].toUpperCase();

				if (wS.equals(vD) && vS.equals(wD))
				{
					intermCount++;
					String intermediary = temp + intermCount;

					// Re-reads the target in its original case, so the appended pair restores the
					// text exactly as the user entered it.
					vD = customStrings.get(i)[1];

					customStrings.get(i)[1] = intermediary;
					customStrings.add(new String[] { intermediary, vD } );
				}
			}
		}
	}

	private void setUseCustomRegionalSettings()
	{
		tableEditor.disableAllControls(radio4.getSelection());

	}
}
