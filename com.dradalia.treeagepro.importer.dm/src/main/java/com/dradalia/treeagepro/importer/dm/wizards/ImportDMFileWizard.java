/*
 * Runs a one-page import wizard in which the page collects a file path and three option
 * checkboxes. On finish, the file is first checked by reading its first node line, and only then
 * is an ImportDMTreeJob created with those options. Finish is enabled only while the page reports
 * an existing regular file.
 */
package com.dradalia.treeagepro.importer.dm.wizards;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.importer.dm.convert.DMImportOptions;
import com.dradalia.treeagepro.importer.dm.convert.ImportDMTreeJob;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Import wizard for Decision Maker tree files.
 */
public class ImportDMFileWizard extends Wizard implements IImportWizard {

	private IWorkbenchPage workbenchPage;
	private ImportDMFileWizardPage importPage;

	@Override
	public boolean canFinish() {
		// Relies on importPage, which is set in addPages, so this only works after the pages are
		// added.
		return importPage.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		try {
			String fileName = importPage.getFileName();
			DMImportOptions options = new DMImportOptions(fileName);
			// A null result means no first node line was found. The page then shows an error, and
			// returning false keeps the wizard open so another file can be picked.
			final String re = options.readFirstNodeLine();
			if (re == null) {	// No first node line -> do not import
				importPage.setErrorMessage("File format/contents not recognized as a valid import target.");
				return false;
			}
			options.setUseClones(importPage.useClones());
			options.setTruncate8(importPage.truncate8());
			options.setExplicitHashMark(importPage.useExplicitHashMark());
			new ImportDMTreeJob(options);
		} catch (Exception ex) {
			// Any failure while reading the file or creating the job is logged, and returning
			// false keeps the wizard open.
			LoggingUtil.getLog().error("", ex);
			return false;
		}
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		workbenchPage = workbench.getActiveWorkbenchWindow().getActivePage();
		setWindowTitle("Import Decision Maker Tree");
	}

	@Override
	public void addPages() {
		importPage = new ImportDMFileWizardPage();
		addPage(importPage);
	}

}
