/*
 * Flat text viewer for Monte Carlo cost-effectiveness values. After the inherited toolbar and menu
 * contributions, it looks up the active workbench page and builds a MonteCarloReportActionInfo
 * from the helper and its data provider parameters.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.TextReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Flat text report of all Monte Carlo cost-effectiveness values.
 *
 */
public class MonteCarloCEAllValuesFlatTextReport extends TextReportViewer {
	

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper helper, boolean forceAction) {
		super.makeContributions(toolBarManager, menuManager, parent, helper, forceAction);
		// This call needs an active workbench window, because getActiveWorkbenchWindow returns
		// null when none is active.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		new MonteCarloReportActionInfo(helper, getReportDataProviderParameters(helper));

	}
	
}
