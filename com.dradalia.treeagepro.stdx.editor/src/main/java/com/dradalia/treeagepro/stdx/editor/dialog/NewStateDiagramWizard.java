/*
 * Wizard that, on finish, creates the chosen file with no content and then hands it to
 * CreateDiagramHandler.createDiagram.
 */
package com.dradalia.treeagepro.stdx.editor.dialog;

import com.dradalia.treeagepro.stdx.editor.CreateDiagramHandler;
import com.dradalia.treeagepro.ui.dialogs.NewFileWizard;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;

public final class NewStateDiagramWizard extends NewFileWizard {

	public NewStateDiagramWizard() {
		super("New State Transition Diagram", "DiagramNamePage", "State Transition Diagram Name", ".stdx");
	}

	@Override
	protected void onFinish(IFile file) throws Exception {
		// The true flag forces creation when the resource is out of sync; any exception propagates
		// to the wizard.
		file.create(new ByteArrayInputStream(new byte[] {}), true, null);
		CreateDiagramHandler.createDiagram(file);
	}
	
}
