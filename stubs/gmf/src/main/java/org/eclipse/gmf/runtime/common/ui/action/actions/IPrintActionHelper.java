// Stand-in for GMF's IPrintActionHelper: prints what a workbench part shows
package org.eclipse.gmf.runtime.common.ui.action.actions;

import org.eclipse.ui.IWorkbenchPart;

public interface IPrintActionHelper {

	void printWithoutPrintPreview(IWorkbenchPart workbenchPart);
}
