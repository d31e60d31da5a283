/*
 * Chart viewer for a Monte Carlo cost-effectiveness frontier that keeps the inherited toolbar and
 * menu contributions and stores preference parameters on the helper before the chart data area is
 * filled.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

/**
 * Cost-effectiveness frontier chart report.
 *
 */
public class MonteCarloCEAFrontierReport extends ChartReportViewer {

	

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper helper, boolean forceAction) {
		super.makeContributions(toolBarManager, menuManager, parent, helper, forceAction);
	}

	@Override
	public void fillDataArea(Composite parent, ReportHelper helper) {
			// This runs before the inherited fill, so the parameters are in place when the data
			// area is built.
			putPreferenceParameters(helper);
		super.fillDataArea(parent, helper);
	}
	

}
