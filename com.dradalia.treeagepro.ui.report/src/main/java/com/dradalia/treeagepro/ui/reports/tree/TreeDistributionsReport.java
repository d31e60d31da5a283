/*
 * Shows the tree distributions report as text. Each call to getReportWriter creates a new
 * TreeDistributionsReportWriter from the given report helper, and the text viewer superclass
 * displays its output.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.tree.TreeDistributionsReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ReportWriterTextReportViewer;

public final class TreeDistributionsReport extends ReportWriterTextReportViewer {

	public TreeDistributionsReport() {
		super();
	}

	@Override
	protected ReportWriter getReportWriter(ReportHelper reportHelper) {
		return new TreeDistributionsReportWriter(reportHelper);
	}
}
