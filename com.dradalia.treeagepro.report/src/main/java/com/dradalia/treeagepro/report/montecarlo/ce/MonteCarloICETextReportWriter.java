/*
 * Defines the per-iteration ICE text sheet: its rows come from the shared ICE text query built
 * from the report helper, and its headers combine the cost and effectiveness names from the tree
 * preferences with each strategy's label.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.Map;

public class MonteCarloICETextReportWriter extends JDBCReportWriter {

	public MonteCarloICETextReportWriter(ReportHelper reportHelper) {
		super(reportHelper);
	} 

	@Override
	protected String getQuery(ReportHelper reportHelper) {
		return MonteCarloReportCommon.getICETextQuery(reportHelper);
	}

	@Override
	public String[] getColNames() {
		Map<Integer, NodeInfo> strategies = getStrategiesMap();

		// Comparator and baseline must be present in the helper parameters, because the cast value
		// unboxes to int and a missing entry throws NullPointerException.
		int comparator = (Integer) reportHelper.getParameters().get("comparator");
		int baseline = (Integer) reportHelper.getParameters().get("baseline");

		TreePreferencesCache prefCache = reportHelper.getTreePreferences();
		String costName = prefCache.getCostName(false);
		String effName = prefCache.getEffName(false);

		
		// For both cost and effectiveness, the comparator header comes before the baseline header.
		return new String[]{
				"Iteration",
				MonteCarloReportCommon.getHeader(costName, comparator, strategies, false),
				MonteCarloReportCommon.getHeader(costName, baseline, strategies, false),
				MonteCarloReportCommon.getHeader(effName, comparator, strategies, false),
				MonteCarloReportCommon.getHeader(effName, baseline, strategies, false),
				"Incr. " + costName,
				"Incr. " + effName
		}; 
	}

	@Override
	public String getSheetName() {
		return "Monte Carlo ICE Scatterplot";
	}

}
