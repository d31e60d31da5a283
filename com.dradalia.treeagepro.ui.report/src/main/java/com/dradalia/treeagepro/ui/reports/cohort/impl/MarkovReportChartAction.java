package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportAction;

import org.eclipse.ui.IWorkbenchPage;

/**
 * Adds nothing to ReportAction. The constructor takes the display text before the report id.
 */
public class MarkovReportChartAction extends ReportAction {
	public MarkovReportChartAction(String text, String reportId, IWorkbenchPage parentPage, IReportContextEditorInput<?> editorInput) {
		super(text, reportId, parentPage, editorInput);
	}
}
