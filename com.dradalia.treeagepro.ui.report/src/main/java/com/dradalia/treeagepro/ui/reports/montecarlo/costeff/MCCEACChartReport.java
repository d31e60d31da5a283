/*
 * Chart viewer for the Monte Carlo acceptability curve that, on the toolbar pass, adds two report
 * actions to the menu manager after the inherited contributions. The action list is built by a
 * public static method, so the same two reports can be offered elsewhere.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.google.common.collect.ImmutableList;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MCCEACChartReport extends ChartReportViewer {
	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper reportHelper, boolean toolbar) {
		super.makeContributions(toolBarManager,menuManager,parent,reportHelper,toolbar);

		// When toolbar is false, only the inherited contributions are made.
		if(toolbar){
			getActions(reportHelper).forEach(menuManager::add);
		}
	}

	/**
	 * Builds an immutable two-element list: a text report and a combined chart-and-text report.
	 * Both are bound to the active workbench page and the helper's data context input, so an
	 * active workbench window and page must exist when this is called.
	 */
	public static List<IAction> getActions(ReportHelper reportHelper){
		IWorkbenchPage page=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return ImmutableList.of(
			new ReportAction(Messages.CostEffBaseReport_0,"montecarlo-CEAC-text",PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),reportHelper.getDataContextInput()),
			new ReportAction(Messages.cmd_MCCEACChartReport_combined,"montecarlo-CEAC-chart-text", page,reportHelper.getDataContextInput()){
				@Override
				public void run(){
					super.run();
				}
		    }
		);
	}

}
