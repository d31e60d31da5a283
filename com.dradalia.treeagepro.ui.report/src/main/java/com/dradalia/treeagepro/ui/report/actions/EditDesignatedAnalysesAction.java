/*
 * Opens the web-sharing options dialog for the document of the active tree diagram editor.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.editors.diagram.actions.TreeDiagramEditorAwareAction;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.report.dialogs.websharing.WebSharingOptionsDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

public final class EditDesignatedAnalysesAction extends TreeDiagramEditorAwareAction {

	public EditDesignatedAnalysesAction(IWorkbenchPage activePage) {
		super(activePage);
	}

	@Override
	protected void doRun(IProgressMonitor monitor) {
		// The document is looked up when the action runs, so it follows whichever tree diagram
		// editor is active at that moment.
		TreeDocument document = EditorsUtil.getActiveTreeDiagramDocument();
		new WebSharingOptionsDialog(document).open();
	}
}
