// Stand-in for GMF's IGlobalActionContext: where and on what a global action (copy, paste, print...) runs
package org.eclipse.gmf.runtime.common.ui.services.action.global;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public interface IGlobalActionContext {

	IWorkbenchPart getActivePart();

	ISelection getSelection();

	String getLabel();

	String getActionId();
}
