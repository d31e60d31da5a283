/*
 * Configures a text report viewer for probability distributions, using a bars-style report writer
 * to produce the content. The viewer formats probability values with the tree's probability number
 * format and marks combined reports in the title.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.probdist.ProbDistTextBarsReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ReportWriterTextReportViewer;

/**
 * Probability labels use the tree preferences' numeric formatting helper; every other key keeps
 * the base label.
 */
public final class ProbDistTextBarsReport extends ReportWriterTextReportViewer {

	@Override
	protected ReportWriter getReportWriter( ReportHelper reportHelper ) {
		return new ProbDistTextBarsReportWriter( reportHelper );
	}

	@Override
	protected String getLabel( String key, Object value, ReportHelper reportHelper ) {
		// The value for "Probability" must be a Double, or the cast throws ClassCastException.
		return key.equals( "Probability" )
				? reportHelper.getTreePreferences().getNumericFormattingHelper().format( ( ( ( Double ) value ) ).doubleValue(),
						reportHelper.getTreePreferences().getProbabilityNF() )
				: super.getLabel( key, value, reportHelper );
	}

	@Override
	public String getTitle( ReportHelper reportHelper ) {
		// Prefixes "Combined " when the boolean report parameter isCombined is true.
		return reportHelper.getDataContextInput().getReportParameters().getBooleanParam( "isCombined" )
				? "Combined " + super.getTitle( reportHelper )
				: super.getTitle( reportHelper );
	}
}
