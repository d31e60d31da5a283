// Stand-in for GMF's IWorkbenchPartDescriptor: names a workbench part and the page it is on
package org.eclipse.gmf.runtime.common.ui.util;

import org.eclipse.ui.IWorkbenchPage;

public interface IWorkbenchPartDescriptor {

	String getPartId();

	Class getPartClass();

	IWorkbenchPage getPartPage();
}
