/*
 * Text viewer for the CE acceptability report, backed by its report writer; values under the
 * "Willingness-to-Pay" key are formatted with the helper's WTP format and all other keys use the
 * default labels.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MCAcceptabilityTextReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ReportWriterTextReportViewer;

public final class MCAcceptabilityTextReport extends ReportWriterTextReportViewer {
	@Override
	protected ReportWriter getReportWriter(ReportHelper helper) {
		return new MCAcceptabilityTextReportWriter(helper);
	}

	/**
	 * The cast unboxes obj as a Double, so a non-Double value under the WTP key throws
	 * ClassCastException.
	 */
	@Override
	protected String getLabel(String key, Object obj, ReportHelper helper) {
		return key.equals("Willingness-to-Pay") ?
				helper.formatWTP((double)obj) : super.getLabel(key, obj, helper);
	}
}
