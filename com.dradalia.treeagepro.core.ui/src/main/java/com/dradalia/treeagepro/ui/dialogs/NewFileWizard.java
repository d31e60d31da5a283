/*
 * Provides a workbench new-file wizard that creates a file in a folder derived from the current
 * selection. init resolves the target container, addPages proposes the first free "UntitledN" name
 * and shows the name page, and performFinish checks the name before handing the file to the
 * subclass's onFinish. The container is read by both later steps, so init must run before them; a
 * null container is reported only at finish.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A wizard to create a new file in the selected container.
 * 
 */
public abstract class NewFileWizard extends Wizard implements INewWizard {
    
    private final String pageName;
    private final String pageTitle;
    private final String extension;
    
    private IContainer container;
    private FileNameWizardPage page;

    public NewFileWizard(String windowTitle, String pageName, String pageTitle, String extension) {
        this.pageName = pageName;
        this.pageTitle = pageTitle;
        this.extension = extension;
        setWindowTitle(windowTitle);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // A container is used as is, and a file yields its parent; any other or empty selection
        // leaves container null.
        Object obj = selection.getFirstElement();
        if (obj instanceof IContainer) {
            container = (IContainer)obj;
        } else if (obj instanceof IFile) {
            container = ((IFile)obj).getParent();
        }
    }
    
    @Override
    public void addPages() {
        // With Untitled1 and Untitled2 plus the extension already present, the loop stops at
        // Untitled3; with no container it proposes Untitled1.
        int newFileSequenceNumber = 1;
        while (true) {
            String defaultFileName = "Untitled" + newFileSequenceNumber;
            IFile defaultFile = container == null ? null : container.getFile(new Path(defaultFileName + extension)); 
            if (defaultFile != null && defaultFile.exists()) {
                newFileSequenceNumber++;
            } else {
                page = new FileNameWizardPage(pageName, pageTitle, defaultFileName, extension);
                addPage(page);
                return;
            }
        }
    }

    @Override
    public boolean performFinish() {
        if (container == null) {
            MessageDialog.openError(getShell(), "No folder selected", "Select a project or folder to create the file in");
            return false;
        }
        String fileName = page.getFileName();
        // Only the typed name is lowercased, so "Report" becomes "Report" plus the extension, and
        // "Model.TRE" with extension ".tre" is kept unchanged.
        if (!fileName.toLowerCase().endsWith(extension)) {
            fileName += extension;
        }
        IFile file = container.getFile(new Path(fileName));
        // Returning false keeps the wizard open so the user can enter another name.
        if (file.exists()) {
            MessageDialog.openError(getShell(), "File already exists", "File " + file.getName() + " already exists");
        } else {
            try {
                onFinish(file);
                return true;
            } catch (Exception e) {
                MessageDialog.openError(getShell(), "Error", e.getMessage());
                LoggingUtil.getLog().error("", e);
            }
        }
        return false;
    }
    
    /**
     * Receives a handle to a file that did not exist at the check, and is responsible for creating
     * it.
     */
    protected abstract void onFinish(IFile file) throws Exception;

}
