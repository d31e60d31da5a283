/*
 * Opens the report editor on a workbench page, either for a model object plus report id or for a
 * ready-made report editor input. A TreeNode gets an AnalysisReportEditorInput and any other
 * EObject an EObjectReportEditorInput, both built with 0L. After opening, prepareGC is called on
 * the analysis context. The no-page overload uses the active page of the active workbench window.
 */
package com.dradalia.treeagepro.ui.reports.util;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.EObjectReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Provides utility methods for opening the report editor
 */
public final class ReportEditorFactory {
	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private ReportEditorFactory() {
	}

	public static void openReportEditor(IWorkbenchPage page, EObject contextObject,
			String reportId) throws PartInitException {
		if (contextObject instanceof TreeNode treeNode) {
			final AnalysisReportEditorInput analysisReportEditorInput = new AnalysisReportEditorInput(
					treeNode, reportId, 0L);
			page.openEditor(analysisReportEditorInput, "com.dradalia.treeagepro.ui.report.editor");
			// prepareGC is called on the input's context object only after the editor has been
			// opened with it.
			analysisReportEditorInput.getContextObject().prepareGC();
		} else {
			page.openEditor(new EObjectReportEditorInput(contextObject, reportId, 0L),
					"com.dradalia.treeagepro.ui.report.editor");
		}
	}

	public static void openReportEditor(IWorkbenchPage page, IReportContextEditorInput<?> analysisReportEditorInput)
			throws PartInitException {
		// A null page falls back to the active page of the active workbench window.
		if (page == null)
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The third argument true activates the opened editor.
		page.openEditor(analysisReportEditorInput, "com.dradalia.treeagepro.ui.report.editor", true);
		// prepareGC runs only when the context object is AnalysisParams; other contexts are left
		// untouched.
		if (analysisReportEditorInput.getContextObject() instanceof AnalysisParams aParams)
			aParams.prepareGC();
	}

	public static void openReportEditor(IReportContextEditorInput<?> analysisReportEditorInput)
			throws PartInitException {
		var page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		openReportEditor(page, analysisReportEditorInput);
	}
}
