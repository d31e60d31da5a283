/*
 * Flat text report listing every trackers row in iteration order, whatever the parameters.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.report.ReportParameters;

public class MonteCarloAllTrackersFlatTextReport extends
		MonteCarloAllValuesFlatTextReport {

	@Override
	protected String getSQLQuery(ReportParameters parameters) {
		return "select * from TRACKERSVARICOL order by ITERATION";
	}

}
