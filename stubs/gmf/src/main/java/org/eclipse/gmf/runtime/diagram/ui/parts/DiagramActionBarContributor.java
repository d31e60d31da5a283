// Stand-in for GMF's DiagramActionBarContributor: the action bar contributor of diagram editors: sets the global actions (undo, redo,
// cut, copy, paste, delete, select all, print) of the active diagram editor
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalActionManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

public abstract class DiagramActionBarContributor extends EditorActionBarContributor {
	private IEditorPart activeEditor;

	protected abstract Class getEditorClass();

	protected abstract String getEditorId();

	@Override
	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);
		if (targetEditor == activeEditor) {
			return;
		}
		if (activeEditor != null) {
			GlobalActionManager.getInstance().unSetGlobalActionHandlers(getActionBars(), activeEditor);
		}
		activeEditor = targetEditor;
		if (targetEditor != null && getEditorClass().isInstance(targetEditor)) {
			GlobalActionManager.getInstance().setGlobalActionHandlers(getActionBars(), targetEditor);
		}
	}

	@Override
	public void dispose() {
		if (activeEditor != null && getActionBars() != null) {
			GlobalActionManager.getInstance().unSetGlobalActionHandlers(getActionBars(), activeEditor);
		}
		activeEditor = null;
		super.dispose();
	}
}
