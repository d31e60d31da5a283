/*
 * Supplies a NodeIDReportWriter built from the report helper, so the inherited text viewer renders
 * that writer's output. No other behaviour is added.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.tree.NodeIDReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ReportWriterTextReportViewer;

public final class NodeIDReport extends ReportWriterTextReportViewer {

    @Override
    protected ReportWriter getReportWriter(final ReportHelper reportHelper) {
        return new NodeIDReportWriter(reportHelper);
    }
}
