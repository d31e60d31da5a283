// Stand-in for GMF's GlobalActionHandlerContext: a plain IGlobalActionHandlerContext
package org.eclipse.gmf.runtime.common.ui.services.action.global;

import org.eclipse.ui.IWorkbenchPart;

public class GlobalActionHandlerContext implements IGlobalActionHandlerContext {
	private final IWorkbenchPart activePart;
	private final String actionId;
	private final Class elementType;
	private final boolean compatible;

	public GlobalActionHandlerContext(IWorkbenchPart activePart, String actionId, Class elementType, boolean compatible) {
		this.activePart = activePart;
		this.actionId = actionId;
		this.elementType = elementType;
		this.compatible = compatible;
	}

	@Override
	public IWorkbenchPart getActivePart() {
		return activePart;
	}

	@Override
	public String getActionId() {
		return actionId;
	}

	@Override
	public Class getElementType() {
		return elementType;
	}

	@Override
	public boolean isCompatible() {
		return compatible;
	}
}
