// Stand-in for GMF's IGlobalActionHandlerContext: what a global action handler is looked up for
package org.eclipse.gmf.runtime.common.ui.services.action.global;

import org.eclipse.ui.IWorkbenchPart;

public interface IGlobalActionHandlerContext {

	IWorkbenchPart getActivePart();

	String getActionId();

	Class getElementType();

	boolean isCompatible();
}
