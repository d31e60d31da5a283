/*
 * Opens the preferences wizard dialog for the tree document of the active editor, and does nothing
 * when that editor is not a tree diagram editor. The dialog is parented on the active shell of the
 * workbench display.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.PreferencesWizardDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class CalculationWizardHandler extends AbstractHandler {

	public static final String COMMAND_ID = "com.dradalia.treeagepro.ui.command.outcomesWizard"; //$NON-NLS-1$
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editorPart = CommonEditorsUtil.getActiveEditor();
		// This test also covers a null active editor, and in both cases the command ends without
		// showing a dialog.
		if (!(editorPart instanceof TreeDiagramEditor)) {
			return null;
		}
		
		TreeDocument document = editorPart.getAdapter(TreeDocument.class);

		PreferencesWizardDialog dlg = new PreferencesWizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), document);
		dlg.open();
		
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		// Enablement does not depend on the active editor, so the check in execute decides whether
		// anything happens.
		return true;
	}
}
