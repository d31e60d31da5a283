/*
 * Adds report-switching actions and keys to the menu of a Monte Carlo distribution chart. It
 * offers bar and raw text reports, a statistics report and a histogram redo action, all bound to
 * the same editor input and active page. Unless the no_keys_legend parameter is Boolean true, it
 * then appends a strategy key section and the extra payoffs key.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.impl.MenuSection;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloProbDistAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MCDistributionChartReport extends ChartReportViewer {
	@Override
	public void makeContributions(final IToolBarManager toolBarManager,	final IContributionManager menuManager, final Composite composite,
			final ReportHelper helper, final boolean init) {
		super.makeContributions(toolBarManager, menuManager, composite, helper, init);
		final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		Map<String, Object> params = null;
		// A copy, so these actions never write into the helper's own map; the bar, raw and redo
		// actions all share this single copy.
		params = Maps.newHashMap(helper.getParameters());
		IReportContextEditorInput input = helper.getDataContextInput();
		menuManager.add(new ParameterizedAnalysisReportAction(null, params, 	Messages.cmd_MCDistributionChartReport_TextReport+ " (Bars)", "montecarlo-probdist-text", page, input));
		menuManager.add(new ParameterizedAnalysisReportAction(null, params, 	Messages.cmd_MCDistributionChartReport_TextReport+ " (Raw)", "montecarlo-probdist-text-raw", page, input));
		// Unlike the other actions, the statistics action gets the helper's parameter map itself,
		// in both argument positions.
		menuManager.add(new ParameterizedAnalysisReportAction(helper.getParameters(), helper.getParameters(), 	Messages.cmd_MCDistributionChartReport_StatsReport, "montecarlo-probdist-stats", page, input));
		menuManager.add(new MonteCarloProbDistAction.Dist(ImmutableMap.of("PROB_DIST_REDO", true), params, Messages.cmd_MCDistributionChartReport_RedoHistogram, "montecarlo-probdist", page, input));
		// Only a Boolean TRUE stops here; a missing key, false, or the string "true" still builds
		// the keys.
		if (Boolean.TRUE.equals(params.get("no_keys_legend")))
			return;
		MonteCarloReportActionInfo mi = new MonteCarloReportActionInfo(helper, input.getReportParameters().getDataProviderParameters());
		final IContributionItem[] items = mi.getStrategiesKey();
		MenuSection strategyKey = new MenuSection(Messages.dlg_MCDistributionChartReport_StategyKey);
		for (IContributionItem item : items)
			strategyKey.add(item);
		menuManager.add(strategyKey);
		mi.createExtraPayoffsKey(menuManager);
	}

}
