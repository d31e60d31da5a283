/*
 * Configures a text report viewer that lists raw probability distribution data through a raw-style
 * report writer. Three probability keys (plain, cumulative and inverse cumulative) are formatted
 * with the tree's probability number format. The title gains a "Combined " prefix when the
 * isCombined parameter is set.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.probdist.ProbDistTextRawReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ReportWriterTextReportViewer;

public final class ProbDistTextRawReport extends ReportWriterTextReportViewer {

	@Override
	protected ReportWriter getReportWriter( ReportHelper reportHelper ) {
		return new ProbDistTextRawReportWriter( reportHelper );
	}

	@Override
	protected String getLabel( String key, Object value, ReportHelper reportHelper ) {
		// Each of the three probability keys must carry a Double value, or the cast throws. All
		// other keys use the base label.
		if ( key.equals( "Probability" ) || key.equals( "Cumulative Probability" )
				|| key.equals( "Inverse Cumulative Probability" ) ) {
			TreePreferencesCache treePreferences = reportHelper.getTreePreferences();
			return treePreferences.getNumericFormattingHelper().format( ( ( Double ) value ), treePreferences.getProbabilityNF() );
		}
		return super.getLabel( key, value, reportHelper );
	}

	@Override
	public String getTitle( ReportHelper reportHelper ) {
		// Same title rule as the bars report: "Combined " is prepended only when isCombined is
		// true.
		return reportHelper.getDataContextInput().getReportParameters().getBooleanParam( "isCombined" )
				? "Combined " + super.getTitle( reportHelper )
				: super.getTitle( reportHelper );
	}
}
