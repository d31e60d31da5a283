package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportAction;

import org.eclipse.ui.IWorkbenchPage;

/**
 * Adds nothing to ReportAction. The constructor takes the link name before the display name.
 */
public class MarkovReportChartAction extends ReportAction {
	public MarkovReportChartAction(String linkName, String displayName, IWorkbenchPage parentPage, IReportContextEditorInput<?> editorInput) {
		super(linkName, displayName, parentPage, editorInput);
	}
}
