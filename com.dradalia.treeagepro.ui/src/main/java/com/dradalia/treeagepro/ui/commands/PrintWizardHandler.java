/*
 * Opens the print/export wizard dialog on the workbench's active shell. It runs only when the
 * active editor is a tree diagram editor and the license check permits printing; otherwise the
 * command returns without doing anything.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.dialogs.PrintExportWizardDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * Handles Print Wizard dialog
 */
public class PrintWizardHandler extends AbstractHandler {

	public static final String COMMAND_ID = "com.dradalia.treeagepro.ui.file.printWizard";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The editor type is checked first, so the license check is never reached for other
		// editors.
		if (!(CommonEditorsUtil.getActiveEditor() instanceof TreeDiagramEditor)) return null;

		if (!LicenseModeUtil.isPrintAllowed(true)) {
			return null;
		}

		final PrintExportWizardDialog printExportWizardDialog = new PrintExportWizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
		printExportWizardDialog.open();

		return null;
	}

	/**
	 * Always enabled, so the command stays available even when execute would do nothing.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}
}
