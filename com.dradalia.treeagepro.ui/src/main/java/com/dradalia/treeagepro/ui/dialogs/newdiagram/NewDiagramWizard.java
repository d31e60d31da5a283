/*
 * Creates a decision tree file by copying the first template's content into the chosen file, then
 * opens that file in the tree diagram editor on the active workbench page.
 */
package com.dradalia.treeagepro.ui.dialogs.newdiagram;

import com.dradalia.treeagepro.ui.dialogs.NewFileWizard;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public final class NewDiagramWizard extends NewFileWizard {
    public NewDiagramWizard() {
        super("New Decision Tree", "DiagramNamePage", "Decision Tree Name", ".trex");
    }

    @Override
    protected void onFinish(IFile file) throws Exception {
        // Only the first template option is used; an empty options array throws here, before any
        // file is created.
        URL templateUrl = TemplatesContentProvider.getTemplatesOptions()[0];
        // The template stream closes only after the editor has opened.
        try (InputStream input = templateUrl.openStream()) {
            file.create(input, true, null);

            FileEditorInput editorInput = new FileEditorInput(file);
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            IWorkbenchPage page = window.getActivePage();
            // The final true gives the new editor focus.
            page.openEditor(editorInput, "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor", true);
        }
    }
}
