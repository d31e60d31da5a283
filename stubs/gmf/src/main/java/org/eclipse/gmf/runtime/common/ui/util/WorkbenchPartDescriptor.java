// Stand-in for GMF's WorkbenchPartDescriptor: a plain IWorkbenchPartDescriptor
package org.eclipse.gmf.runtime.common.ui.util;

import org.eclipse.ui.IWorkbenchPage;

public class WorkbenchPartDescriptor implements IWorkbenchPartDescriptor {
	private final String partId;
	private final Class partClass;
	private final IWorkbenchPage partPage;

	public WorkbenchPartDescriptor(String partId, Class partClass, IWorkbenchPage partPage) {
		this.partId = partId;
		this.partClass = partClass;
		this.partPage = partPage;
	}

	@Override
	public String getPartId() {
		return partId;
	}

	@Override
	public Class getPartClass() {
		return partClass;
	}

	@Override
	public IWorkbenchPage getPartPage() {
		return partPage;
	}
}
