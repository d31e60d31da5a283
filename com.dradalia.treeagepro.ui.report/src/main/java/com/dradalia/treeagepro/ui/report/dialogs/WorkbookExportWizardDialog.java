/*
 * Hosts the workbook export wizard with a 500 by 400 minimum page size and its own help context.
 * Each page change calls onChange on the page before the new one, so any page reached as a
 * previous page must implement IUpdatablePage for the cast to hold. Finish is enabled only on the
 * description page, and only once that page is complete.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.ui.dialogs.IUpdatablePage;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class WorkbookExportWizardDialog extends WizardDialog {

	public WorkbookExportWizardDialog(Shell parentShell) {
		super(parentShell, new WorkbookExportWizard());
		setMinimumPageSize(500, 400);
		addPageChangedListener(event -> {
			if ((getCurrentPage() != null) && (getCurrentPage().getPreviousPage() != null)) {
				((IUpdatablePage) getCurrentPage().getPreviousPage()).onChange();
			}
		});
		setHelpAvailable(true);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, ViewsHelpContants.HELP_PREFIX + "WorkbookExportWizard");
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// Deferred so the resize, pack and layout run after the initial bounds are applied,
		// letting the dialog area fit its content.
		getDialogArea().getShell().getDisplay().asyncExec(() -> {
			getDialogArea().getShell().notifyListeners(SWT.Resize, new Event());
			getDialogArea().pack(true);
			getDialogArea().requestLayout();
		});
	}

	@Override
	public void updateButtons() {
		super.updateButtons();
		WizardPage currentPage = (WizardPage) getSelectedPage();
		Button finishButton = getButton(IDialogConstants.FINISH_ID);
		// Finish is enabled or disabled here after super.updateButtons, so this rule overrides the
		// wizard's own completion logic on every page.
		if (currentPage instanceof WorkbookExportWizard.DescriptionPage) {
			getButton(IDialogConstants.FINISH_ID).setEnabled(currentPage.isPageComplete());
		} else {
			finishButton.setEnabled(false);
		}
		getShell().setText("Workbook Export Wizard");
	}
}
