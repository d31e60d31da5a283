/*
 * Flat text report listing every row of the distributions table in iteration order, whatever the
 * parameters.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.report.ReportParameters;

public class MonteCarloAllDistributionsFlatTextReport extends
		MonteCarloAllValuesFlatTextReport {

	@Override
	protected String getSQLQuery(ReportParameters parameters) {
		return "select * from DISTRIBUTIONSVARICOL order by ITERATION";
	}

}
