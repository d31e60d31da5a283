// Stand-in for GMF's GlobalActionContext: a plain IGlobalActionContext
package org.eclipse.gmf.runtime.common.ui.services.action.global;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public class GlobalActionContext implements IGlobalActionContext {
	private final IWorkbenchPart activePart;
	private final ISelection selection;
	private final String label;
	private final String actionId;

	public GlobalActionContext(IWorkbenchPart activePart, ISelection selection, String label, String actionId) {
		this.activePart = activePart;
		this.selection = selection;
		this.label = label;
		this.actionId = actionId;
	}

	@Override
	public IWorkbenchPart getActivePart() {
		return activePart;
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getActionId() {
		return actionId;
	}
}
