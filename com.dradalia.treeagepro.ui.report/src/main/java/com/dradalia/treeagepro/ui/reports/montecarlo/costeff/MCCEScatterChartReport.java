/*
 * Chart viewer for the Monte Carlo cost-effectiveness scatter plot. On every contributions call,
 * toolbar or not, it adds a reports group marker and a text-report action to the menu. It also
 * loads preference parameters into the helper before the inherited data area is filled.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MCCEScatterChartReport extends ChartReportViewer {
	/**
	 * Report id handed to the action that opens the scatter text report.
	 */
	public static final String MONTECARLO_CE_SCATTER_TEXT = "montecarlo-CE-scatter-text";

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper reportHelper, boolean toolbar) {
		super.makeContributions(toolBarManager,menuManager,parent,reportHelper,toolbar);
		reportHelper.getDataContextInput();
		// The group marker is added after the inherited contributions, so the text action is
		// placed after it.
		menuManager.add(new GroupMarker(Messages.dlg_MCCEScatterChartReport_Reports));
		IWorkbenchPage page=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		menuManager.add(AnalysisDatabaseReportAction.createAction(Messages.cmd_MCCEScatterChartReport_TextReport, MONTECARLO_CE_SCATTER_TEXT, page, reportHelper));
	}

	@Override
	public void fillDataArea(Composite parent, ReportHelper reportHelper) {
		// Preference parameters are put first so that the inherited fill already sees them.
		putPreferenceParameters(reportHelper);
		super.fillDataArea(parent,reportHelper);

	}

}
