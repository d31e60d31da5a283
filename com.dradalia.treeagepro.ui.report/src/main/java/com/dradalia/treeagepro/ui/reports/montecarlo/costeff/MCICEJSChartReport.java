/*
 * Overrides the inherited chart report's data step, building its strategy list from shared
 * cost-effectiveness helpers.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.report.rankings.CERankingsStrategies;
import com.dradalia.treeagepro.ui.reports.costeff.CostEffectReportCommon;
import com.dradalia.treeagepro.ui.reports.costeff.ICEJSChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.List;

public class MCICEJSChartReport extends ICEJSChartReport {

	@Override
	protected List<CERankingsStrategies.CERankingsStrategy> extractCEData(ReportHelper helper) {
		// The same helper feeds both steps: extraction runs first, then filling works on that
		// extracted data.
		return CostEffectReportCommon.fillCostEffData(CostEffectReportCommon.extractData(helper), helper);
	}
}
