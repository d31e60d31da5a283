/*
 * Shows a title-area dialog where the user ticks which model parts (variables, trackers,
 * distributions, tables) to document, and keeps those choices after it closes. The checkboxes are
 * built in createDialogArea, their states are copied into boolean fields in okPressed, and callers
 * read them through the getters once open returns.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CreateModelDocumentationDialog extends TitleAreaDialog {

	private Button btnVars;
	private Button btnTrackers;
	private Button btnDistributions;
	private Button btnTables;

	/**
	 * These snapshot fields are set only when OK is pressed, so after Cancel they all stay false.
	 */
	private boolean variablesSelected = false;

	private boolean trackersSelected = false;
	private boolean distributionsSelected = false;
	private boolean tablesSelected = false;

	public CreateModelDocumentationDialog(Shell parentShell) {
		super(parentShell);
	}

	public boolean isVariablesSelected() {
		return variablesSelected;
	}

	public boolean isTrackersSelected() {
		return trackersSelected;
	}

	public boolean isDistributionsSelected() {
		return distributionsSelected;
	}

	public boolean isTablesSelected() {
		return tablesSelected;
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.dlg_CreateModelDocumentationDialog_winTitle);
		// open() blocks until the dialog closes, so a caller can read the getters straight after
		// it returns.
		this.setBlockOnOpen(true);
		this.setHelpAvailable(true);
	}

	@Override
	protected void okPressed() {
		// Read the selections before super.okPressed(), because that call closes the dialog and
		// disposes the checkboxes.
		variablesSelected = btnVars.getSelection();
		trackersSelected = btnTrackers.getSelection();
		distributionsSelected = btnDistributions.getSelection();
		tablesSelected = btnTables.getSelection();
		super.okPressed();
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// Attach help system
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CreateModelDocumentationDialog.class.getName());

		setTitle(Messages.dlg_CreateModelDocumentationDialog_dlgTitle);
		setMessage(Messages.dlg_CreateModelDocumentationDialog_dlgText);

		// The superclass builds the standard area, and the checkboxes go into a child composite
		// that is returned as this dialog's area.
		final Composite dialogArea = (Composite) super.createDialogArea(parent);
		final Composite topComposite = new Composite(dialogArea, SWT.NONE);

		// Create the layout for the main part
		final GridLayout layout = new GridLayout();
		layout.marginLeft = 10;
		layout.marginTop = 5;

		topComposite.setLayout(layout);
		btnVars = createCheckBox(topComposite, Messages.dlg_CreateModelDocumentationDialog_vars);
		btnTrackers = createCheckBox(topComposite, Messages.dlg_CreateModelDocumentationDialog_trackers);
		btnDistributions = createCheckBox(topComposite, Messages.dlg_CreateModelDocumentationDialog_distributions);
		btnTables = createCheckBox(topComposite, Messages.dlg_CreateModelDocumentationDialog_tables);

		return topComposite;
	}

	/**
	 * Each checkbox fills its row, since the default GridLayout has one column.
	 */
	private Button createCheckBox(final Composite parent, final String text) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}

}
