/*
 * Implements TreeElementsReportProvider by opening the report editor for a tree element. A
 * TreeNode gets an AnalysisReportEditorInput and any other EObject an EObjectReportEditorInput,
 * both built with 0L. Both inputs are opened in the same report editor.
 */
package com.dradalia.treeagepro.ui.reports.util;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.EObjectReportEditorInput;
import com.dradalia.treeagepro.ui.util.TreeElementsReportProvider;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class TreeElementsReportFactory implements TreeElementsReportProvider {

	@Override
	public void openReportEditor(IWorkbenchPage page, EObject treeElement, String reportID) throws PartInitException {
		final IEditorInput reportEditorInput;
		// The input type depends only on whether the element is a TreeNode; the report id is
		// passed through unchanged.
		if (treeElement instanceof TreeNode treeNode)
			reportEditorInput = new AnalysisReportEditorInput(treeNode, reportID, 0L);
		else
			reportEditorInput = new EObjectReportEditorInput(treeElement, reportID, 0L);
		page.openEditor(reportEditorInput, "com.dradalia.treeagepro.ui.report.editor");
	}
}
