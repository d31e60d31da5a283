/*
 * Flat text report listing every simulation results row in iteration order, whatever the
 * parameters.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.report.ReportParameters;

public class MonteCarloAllExpectedValuesFlatTextReport extends MonteCarloAllValuesFlatTextReport {

	@Override
	protected String getSQLQuery(ReportParameters parameters) {
		return "select * from SIMULATIONRESULTSVARICOL order by ITERATION";
	}

}
