/*
 * Text report viewer for Monte Carlo acceptability output: it builds its writer from the helper
 * and formats willingness-to-pay labels through the helper, leaving every other label to the
 * inherited formatting.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MCAcceptabilityReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ReportWriterTextReportViewer;

public final class MCAcceptabilityReport extends ReportWriterTextReportViewer {

	@Override
	protected ReportWriter getReportWriter(ReportHelper reportHelper) {
		return new MCAcceptabilityReportWriter(reportHelper);
	}

	@Override
	protected String getLabel(String values, Object parameterValue, ReportHelper reportHelper) {
		// Only this exact, case-sensitive column name is special-cased, and the cast requires its
		// value to be a Double.
		if(values.equals("Willingness-to-Pay")){
			Double dValue = (Double)parameterValue;
			return reportHelper.formatWTP(dValue);
		}
		return super.getLabel(values, parameterValue, reportHelper);
	}


}
