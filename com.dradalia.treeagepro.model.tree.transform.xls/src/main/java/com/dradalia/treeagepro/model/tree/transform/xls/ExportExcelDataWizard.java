/*
 * Exports the tree model open in the active editor to an Excel workbook that the user names and
 * places through a new-file page. addPages builds that page and proposes a name taken from the
 * editor's file. performFinish turns the page's workspace folder into a disk path and passes it to
 * export. export loads the model from disk, fills a workbook copied from a template in the
 * plug-in, stores it and opens it. The workspace is then refreshed so that it sees the new file.
 */
package com.dradalia.treeagepro.model.tree.transform.xls;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.model.tree.transform.xls.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResourceFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

/**
 * Wizard of exporting to Excel.
 */
public class ExportExcelDataWizard extends BasicNewFileResourceWizard implements
		IExportWizard {

	/**
	 * Created in addPages and read in performFinish, so pages must be added before Finish; it
	 * supplies both the target folder and the file name.
	 */
	protected WizardNewFileCreationPage exportPage = null;

	/**
	 * Joined with TEMPLATE_FILENAME to give "/templates/template.xls", a path inside this
	 * plug-in's bundle.
	 */
	private static final String TEMPLATES_PATH = "/templates/"; //$NON-NLS$
	private static final String TEMPLATE_FILENAME = "template.xls"; //$NON-NLS$
	/**
	 * MessageFormat pattern where {0} is the editor file's base name, e.g. "model" gives
	 * "model.xls".
	 */
	private static final String FMT_DOC_NAME = "{0}.xls"; //$NON-NLS$

	public ExportExcelDataWizard() {
		setWindowTitle(Messages.ExportExcelDataWizard_windowTitle);
	}

	// When the Finish button is clicked, the Excel report is exported from
	// the active editor's file.
	@Override
	public boolean performFinish() {
		// The page's container path is relative to the workspace, so it is appended to the root's
		// disk location, e.g. root /ws and container /proj/out give /ws/proj/out.
		IWorkspaceRoot workspacePathRoot = ResourcesPlugin.getWorkspace()
				.getRoot();
		try {
			// Report is exported to the selected folder.
			export(workspacePathRoot.getLocation().append(
					exportPage.getContainerFullPath()), exportPage.getFileName());
			// The workbook was written with java.io rather than the workspace API, so only that
			// file is refreshed (depth zero) for the workspace to notice it.
			workspacePathRoot.getFile(exportPage.getContainerFullPath().append(
					exportPage.getFileName())).refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (Exception e) {
			// Any failure keeps the wizard open and shows the exception text on the page, because
			// returning false stops the dialog from closing.
			exportPage.setErrorMessage(e.toString());
			return false;
		}

		return true;
	}

	/**
	 * Null when no editor with a file input is active. Only the last extension is dropped, and not
	 * a leading dot: "model.trex" gives "model.xls", "a.b.c" gives "a.b.xls", ".hidden" gives
	 * ".hidden.xls".
	 */
	private String getFileName() {
		IEditorPart editor = getActiveEditor();
		if (editor == null || !(editor.getEditorInput() instanceof IFileEditorInput)) {
			return null;
		}
		String result = ((IFileEditorInput) editor.getEditorInput())
				.getFile().getName();
		if (result.lastIndexOf(".") > 0) {//$NON-NLS-1$
			result = result.substring(0, result.lastIndexOf("."));//$NON-NLS-1$
		}
		return MessageFormat.format(FMT_DOC_NAME, new Object[] { result });
	}

	/**
	 * Returns the active Eclipse editor.
	 */
	private IEditorPart getActiveEditor() {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// With no active window, the first open window is used instead; null results only when no
		// window is open or the chosen window has no active page.
		if (window == null) {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
					.getWorkbenchWindows();
			if (windows.length == 0) {
				return null;
			}
			window = windows[0];
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return null;
		}
		return page.getActiveEditor();
	}

	/**
	 * Loads the file at an OS path as a tree diagram resource and returns its first root object as
	 * a TreeDocument; a null monitor just skips progress reporting.
	 */
	private TreeDocument openDocument(final String filename,
			IProgressMonitor monitor) {

		if (monitor != null) {
			monitor.subTask(Messages.ExportExcelDataWizard_monitorSubTask);
		}

		TreeDiagramResourceFactory trf = new TreeDiagramResourceFactory();
		final URI uri = URI.createFileURI(filename);
		TreeDiagramResource resource = trf.createResource(uri);

		try {
			resource.load(GMFResourceFactory.getDefaultLoadOptions());
		} catch (IOException e) {
			ErrorHandler.wrap(e);
		}

		if (monitor != null) {
			monitor.worked(1);
		}
		return (TreeDocument) resource.getContents().get(0);
	}

	private File export(IPath p, String f) {
		try {
			File xls = null;
			// The model comes from the editor file's saved contents on disk, so the active editor
			// must still have a file input when Finish runs.
			final TreeDocument document = openDocument(
					((IFileEditorInput) getActiveEditor().getEditorInput())
							.getFile().getLocation().toOSString(), null);
			IPath p4i = new Path(TEMPLATES_PATH + TEMPLATE_FILENAME);
			// false disables path variable substitution, so the template path is used exactly as
			// written.
			InputStream is = FileLocator.openStream(Activator.getDefault()
					.getBundle(), p4i, false);
			File xlst = null;
			xls = p.append(f).toFile();
			// If the file already exists, createNewFile returns false rather than failing, and the
			// export goes on.
			xls.createNewFile();
			// The template stream is the base and xls the destination; nothing reaches the file
			// until store is called after every section is written.
			ExcelWriter w = new ExcelWriter(is, xls);
			w.writeVariables(document, null);
			w.writeTreeStructure(document);
			w.writeTrackers(document, null);
			w.writeDistributions(document);
			// Calls writeTable once per table, in list order; a document without tables writes
			// none.
			for (Iterator i = document.getTables().iterator(); i.hasNext();) {
				w.writeTable((Table) i.next());
			}
			w.store();

			// Open the file in Excel (or the associated application)
			w.openInExcel();
			return xls;
		} catch (IOException e) {
			ErrorHandler.wrap(e);
		} catch (CoreException e) {
			ErrorHandler.wrap(e);
		}
		return null;
	}

	/**
	 * See interface method.
	 * 
	 * @see IWizard#addPages()
	 */
	@Override
	public void addPages() {
		// getSelection returns the selection saved by init, which lets the page preset the target
		// folder.
		exportPage = new WizardNewFileCreationPage(
				Messages.ExportExcelDataWizard_exportWizardPage, getSelection());
		exportPage
				.setTitle(Messages.ExportExcelDataWizard_exportWizardPageTitle);
		exportPage
				.setDescription(Messages.ExportExcelDataWizard_exportWizardPageDescription);
		// The page adds ".xls" to a typed name that lacks it.
		exportPage.setFileExtension("xls");
		// Default the XLS file name to that of the active editor's file, if any
		exportPage.setFileName(getFileName());
		addPage(exportPage);
	}

	/**
	 * See interface method.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// super.init saves the workbench and selection and sets its own window title, so this
		// wizard's title is applied again afterwards.
		super.init(workbench, selection);
		this.setWindowTitle(Messages.ExportExcelDataWizard_windowTitle);
	}
}
