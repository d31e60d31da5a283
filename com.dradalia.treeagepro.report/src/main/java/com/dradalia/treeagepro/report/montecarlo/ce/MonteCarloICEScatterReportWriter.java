/*
 * Defines the Monte Carlo ICE scatterplot summary sheet: its rows come from the shared ICE scatter
 * query, and it has seven fixed headers, except that the incremental cost and effectiveness
 * headers take their names from the tree preferences.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.report.util.ReportHelper;

public class MonteCarloICEScatterReportWriter extends JDBCReportWriter {

	public MonteCarloICEScatterReportWriter(ReportHelper reportHelper) {
		super(reportHelper);
	}
 
	@Override
	protected String getQuery(ReportHelper reportHelper) {
		return MonteCarloReportCommon.getICEScatterQuery();
	}

	@Override
	public String[] getColNames() {
		return new String[] {
				"Component",
				"Quadrant",
				"Incr. " + reportHelper.getTreePreferences().getCostName(false),
				"Incr. " + reportHelper.getTreePreferences().getEffName(false),
				"Frequency",
				"ICER",
				"Proportion"
		};
	}
	
	@Override
	public String getSheetName() {
		return "Monte Carlo ICE Scatterplot";
	}

}
