/*
 * Fills the menu of an HTML summary report. After the base contributions it adds an action that
 * opens the EVPI/EVPPI detail report, then a strategy key section and the extra payoffs key, both
 * built from the data provider parameters.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.impl.MenuSection;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.HtmlReportViewer;

import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MCCostEffEVPISummaryReport extends HtmlReportViewer {
	@Override
	public void makeContributions(IToolBarManager toolBarManager,
			IContributionManager menuManager, Composite composite,
			ReportHelper helper, boolean init) {
		super.makeContributions(toolBarManager, menuManager, composite, helper, init);
		// Needs an active workbench window with an active page; the page is handed to the detail
		// action.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The string "montecarlo-EVPI-text-CE" selects the detail report this entry opens.
		menuManager.add( AnalysisDatabaseReportAction.createAction("EVPI\\EVPPI Details", "montecarlo-EVPI-text-CE", 
				page, helper));
		final Map<String, Object> params = getReportDataProviderParameters(helper);
		MonteCarloReportActionInfo mi = new MonteCarloReportActionInfo(helper, params);
		
		final IContributionItem key[] = mi.getStrategiesKey();
		MenuSection strategyKey = new MenuSection(Messages.dlg_MCCostEffEVPISummaryReport_StrategyKey);
		for(IContributionItem a:key)
			strategyKey.add(a);
		menuManager.add(strategyKey);
		mi.createExtraPayoffsKey(menuManager);
	}
}
