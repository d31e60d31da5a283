/*
 * Eclipse import wizard with a single ImportOldFileWizardPage. The workbench calls init first to
 * set the window title, then addPages creates the page, and canFinish simply mirrors that page's
 * completion state.
 */
package com.dradalia.treeagepro.ui.wizards;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A wizard for importing an older DradaLia file
 */
public class ImportOldFileWizard extends Wizard implements IImportWizard
{

	private ImportOldFileWizardPage importPage;

	private IWorkbenchPage workbenchPage;

	public boolean canFinish()
	{
		// Relies on addPages having run first, since importPage is null until then.
		return importPage.isPageComplete();
	}

	public boolean performFinish()
	{
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		workbenchPage = workbench.getActiveWorkbenchWindow().getActivePage();
		setWindowTitle(Messages.cmd_ImportOldFileWizard_ImportDradaLiaPro2008File);
	}

	@Override
	public void addPages()
	{
		importPage = new ImportOldFileWizardPage();
		addPage(importPage);
	}

}
