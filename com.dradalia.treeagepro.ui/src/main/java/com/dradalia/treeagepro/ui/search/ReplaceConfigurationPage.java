/*
 * Supplies the single input page of the replace wizard. It shows the refactoring's search string
 * read-only and lets the user type a replacement or pick an earlier one. It copies the typed text
 * into the ReplaceRefactoring whenever the wizard may move on or the page's visibility changes, so
 * the refactoring holds the current text before its conditions are checked.
 */
package com.dradalia.treeagepro.ui.search;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.search.internal.ui.SearchMessages;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Class for the replace configuration page of the dialog.
 * 
 */

public class ReplaceConfigurationPage extends UserInputWizardPage {

	/**
	 * Same section and key as FindReplacePanel, so the history of replacement strings is shared.
	 */
	private static final String	SETTINGS_GROUP							= "ReplaceDialog2";						//$NON-NLS-1$
	private static final String	SETTINGS_REPLACE_WITH					= "replace_with";							//$NON-NLS-1$

	private final ReplaceRefactoring	fReplaceRefactoring;
	private Combo				fTextField;
	private Label				fStatusLabel;

	/**
	 * The string is the page name the wizard uses to identify this page.
	 */
	public ReplaceConfigurationPage(ReplaceRefactoring replaceRefactoring) {
		super("ReplaceConfigurationPage"); //$NON-NLS-1$

		fReplaceRefactoring = replaceRefactoring;
	}

	@Override
	public void createControl(Composite parent) {

		final Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(new GridLayout());

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 100;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		result.setLayoutData(gd);
		
		// Replaces the single-column layout above with two columns: label on the left, field on
		// the right.
		result.setLayout(new GridLayout(2, false));

		Label replaceLabel = new Label(result, SWT.NONE);
		replaceLabel.setText(SearchMessages.ReplaceConfigurationPage_replace_label);
		Text info = new Text(result, SWT.BORDER | SWT.READ_ONLY);
		info.setText(fReplaceRefactoring.getSearchString());
		info.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label withLabel = new Label(result, SWT.NONE);
		withLabel.setText(SearchMessages.ReplaceConfigurationPage_with_label);
		fTextField = new Combo(result, SWT.DROP_DOWN);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fTextField.setLayoutData(gd);
		fTextField.setFocus();

		fTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// An empty status has OK severity, so every edit marks the page complete; the text
				// itself is validated later, in checkInitialConditions.
				RefactoringStatus state = new RefactoringStatus();
				setPageComplete(state);
			}
		});
		IDialogSettings dialogSettings = SearchPlugin.getDefault().getDialogSettings();
		IDialogSettings searchSettings = dialogSettings.getSection(SETTINGS_GROUP); //$NON-NLS-1$
		if (searchSettings != null) {
			String[] previousSearches = searchSettings.getArray(SETTINGS_REPLACE_WITH); //$NON-NLS-1$
			if (previousSearches != null) {
				fTextField.setItems(previousSearches);
				fTextField.select(0);
			}
		}

		new Label(result, SWT.NONE); // filler
		fStatusLabel = new Label(result, SWT.NONE);
		fStatusLabel.setLayoutData((gd = new GridData(GridData.FILL_HORIZONTAL)));
		gd.verticalAlignment = SWT.BOTTOM;
		gd.horizontalSpan = 2;

		// setControl must run before getControl is used for the help context below.
		setControl(result);

		Dialog.applyDialogFont(result);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "org.eclipse.search.replace_dialog_context"); //$NON-NLS-1$
	}

	@Override
	public boolean canFlipToNextPage() {
		// Pushes the current text before the wizard leaves the page, so the preview and the
		// condition checks use it.
		fReplaceRefactoring.setReplaceString(fTextField.getText());
		return super.canFlipToNextPage();
	}

	@Override
	public void setVisible(boolean visible) {
		// Also runs when the page is hidden, which keeps the refactoring in step if the wizard
		// finishes from this page without flipping; createControl must already have run.
		fReplaceRefactoring.setReplaceString(fTextField.getText());
		super.setVisible(visible);
	}

}
