/*
 * Adds Monte Carlo menu entries to a text report viewer after the base contributions: a strategy
 * key section, followed by the extra payoffs key entries. Both come from a
 * MonteCarloReportActionInfo built from the report's data provider parameters.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.ui.reports.impl.MenuSection;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.TextReportViewer;

import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class MCCostEffEVPIDetailReport extends TextReportViewer {
	@Override
	public void makeContributions(IToolBarManager toolBarManager,
			IContributionManager menuManager, Composite composite,
			ReportHelper helper, boolean init) {
		super.makeContributions(toolBarManager, menuManager, composite, helper, init);
		final Map<String, Object> params = getReportDataProviderParameters(helper);
		MonteCarloReportActionInfo mi = new MonteCarloReportActionInfo(helper, params);
		
		final IContributionItem key[] = mi.getStrategiesKey();
		MenuSection strategyKey = new MenuSection(Messages.dlg_MCCostEffEVPIDetailReport_StrategyKey);
		for(IContributionItem a:key)
			strategyKey.add(a);
		// The strategy section is added before createExtraPayoffsKey runs, so it comes first in
		// the menu.
		menuManager.add(strategyKey);
		mi.createExtraPayoffsKey(menuManager);
	}
}
