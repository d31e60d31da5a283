/*
 * Wizard that creates a new influence diagram file with the .indx extension: it creates the file
 * empty and then passes it to CreateDiagramHandler.createDiagram.
 */
package com.dradalia.treeagepro.indx.editor.dialog;

import com.dradalia.treeagepro.indx.editor.CreateDiagramHandler;
import com.dradalia.treeagepro.ui.dialogs.NewFileWizard;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;

public final class NewInfluenceDiagramWizard extends NewFileWizard {

    public NewInfluenceDiagramWizard() {
        super("New Influence Diagram", "DiagramNamePage", "Influence Diagram Name", ".indx");
    }

    @Override
    protected void onFinish(final IFile file) throws Exception {
        // The file starts with zero bytes; true is IFile.create's force flag, and null means no
        // progress monitor.
        file.create(new ByteArrayInputStream(new byte[0]), true, null);
        CreateDiagramHandler.createDiagram(file);
    }
}
