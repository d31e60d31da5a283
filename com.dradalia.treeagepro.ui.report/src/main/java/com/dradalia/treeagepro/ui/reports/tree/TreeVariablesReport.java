/*
 * Shows the tree variables report as text. Each call to getReportWriter creates a new
 * TreeVariablesReportWriter from the given report helper for the text viewer superclass to
 * display.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.tree.TreeVariablesReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ReportWriterTextReportViewer;

public final class TreeVariablesReport extends ReportWriterTextReportViewer {

	public TreeVariablesReport() {
		super();
	}

	@Override
	protected ReportWriter getReportWriter(ReportHelper reportHelper) {
		return new TreeVariablesReportWriter(reportHelper);
	}
}
