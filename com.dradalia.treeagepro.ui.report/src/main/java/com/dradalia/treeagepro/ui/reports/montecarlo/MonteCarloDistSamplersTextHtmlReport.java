/*
 * Paged HTML report whose column count is the sum of the multivariate distribution counts taken
 * from the Monte Carlo lists.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.ui.reports.impl.PagedHtmlReport;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class MonteCarloDistSamplersTextHtmlReport extends PagedHtmlReport {

	private MonteCarloReportActionInfo info;
	private int dists;

	@Override
	public void makeContributions(IToolBarManager toolBarManager,
			IContributionManager menuManager, Composite composite,
			ReportHelper helper, boolean init) {
		super.makeContributions(toolBarManager, menuManager, composite, helper, init);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@Override
	protected int getMultiColumns(ReportHelper helper) {
		// Computed on the first call and cached in info and dists, so later calls return the same
		// sum even if given another helper; for example, counts {2, 3} give 5.
		if (info == null) {
			info = new MonteCarloReportActionInfo(helper, getReportDataProviderParameters(helper));
			dists = 0;
			for(int i:info.getMonteLists().getDistsMultiVariate())
				dists += i;
		}
		return dists;
	}

}
