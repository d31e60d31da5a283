package com.dradalia.treeagepro.ui.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Report provider interface
 * 
 * 
 */
public interface TreeElementsReportProvider {

	/**
	 * Open report editor
	 * 
	 * @param page
	 * @param input
	 * @param reportId
	 * @throws PartInitException
	 */
	public void openReportEditor(IWorkbenchPage page, EObject input,
			String reportId) throws PartInitException;
}
