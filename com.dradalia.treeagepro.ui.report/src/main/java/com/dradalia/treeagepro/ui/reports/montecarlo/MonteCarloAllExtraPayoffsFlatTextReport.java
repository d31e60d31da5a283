/*
 * Flat text report of every extra payoffs row in iteration order, whatever the parameters. Its
 * payoffs key comes from createPayoffsKey with false, in place of the base class's extra payoffs
 * key.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;

import org.eclipse.jface.action.IContributionManager;

public class MonteCarloAllExtraPayoffsFlatTextReport extends MonteCarloAllValuesFlatTextReport {

	@Override
	protected String getSQLQuery(ReportParameters parameters) {
		return "select * from EXTRAPAYOFFSVARICOL order by ITERATION";
	}
	@Override
	protected void createPayoffsKey( MonteCarloReportActionInfo mi,
			IContributionManager menuManager) {
		mi.createPayoffsKey(menuManager, false);
	}
}
