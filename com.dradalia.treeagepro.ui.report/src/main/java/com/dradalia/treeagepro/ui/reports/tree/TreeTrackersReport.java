/*
 * Shows the tree trackers report as text. Each call to getReportWriter creates a new
 * TreeTrackersReportWriter from the given report helper for the text viewer superclass to display.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.tree.TreeTrackersReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ReportWriterTextReportViewer;

public final class TreeTrackersReport extends ReportWriterTextReportViewer {

	public TreeTrackersReport() {
		super();
	}

	@Override
	protected ReportWriter getReportWriter(ReportHelper reportHelper) {
		return new TreeTrackersReportWriter(reportHelper);
	}
}
