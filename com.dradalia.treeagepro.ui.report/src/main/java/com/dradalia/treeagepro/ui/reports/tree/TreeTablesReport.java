/*
 * Shows the tree tables report as text. Each call to getReportWriter creates a new
 * TreeTablesReportWriter from the given report helper for the text viewer superclass to display.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.tree.TreeTablesReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ReportWriterTextReportViewer;

public final class TreeTablesReport extends ReportWriterTextReportViewer {

	public TreeTablesReport() {
		super();
	}

	@Override
	protected ReportWriter getReportWriter(ReportHelper reportHelper) {
		return new TreeTablesReportWriter(reportHelper);
	}
}
