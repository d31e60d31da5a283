/*
 * Command handler that brings the tree diagram editor behind the active analysis report to the
 * front. Enablement and execution both look that editor up again through getTreeDiagramEditorRef,
 * which follows the active report editor's input to its tree diagram editor and then finds it
 * among the active page's editor references. When no reference is found, the command is disabled
 * and execute does nothing.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public final class GoToTreeHandler extends AbstractHandler {
	@Override
	public boolean isEnabled() {
		// Recomputed on every query, so enablement tracks whichever editor is active at that
		// moment.
		return getTreeDiagramEditorRef() != null;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorReference treeDiagramEditorRef = getTreeDiagramEditorRef();
		if (treeDiagramEditorRef != null) {
			CommonEditorsUtil.getActivePage().showEditor(treeDiagramEditorRef);
		}
		return null;
	}

	// Finds the open editor reference of the tree behind the active analysis report.
	private static IEditorReference getTreeDiagramEditorRef() {
		IEditorPart activeEditor = CommonEditorsUtil.getActiveEditor();
		if (activeEditor instanceof ReportEditor) {
			IEditorInput editorInput = ((ReportEditor) activeEditor).getEditorInput();
			if (editorInput instanceof AnalysisReportEditorInput) {
				IEditorPart treeDiagramEditor = ((AnalysisReportEditorInput) editorInput).getTreeDiagramEditor();
				if (treeDiagramEditor instanceof TreeDiagramEditor) {
					TreeDiagramEditor editor = (TreeDiagramEditor) treeDiagramEditor;
					for (IEditorReference reference : CommonEditorsUtil.getActivePage().getEditorReferences()) {
						// getEditor(false) does not restore an editor, so a reference whose editor
						// is not yet restored returns null and never matches; the match is by
						// identity.
						if (editor == reference.getEditor(false)) {
							return reference;
						}
					}
				}
			}
		}
		return null;
	}
}
