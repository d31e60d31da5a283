/*
 * Chart viewer for Monte Carlo cost-effectiveness output. Its toolbar menu offers a rankings text
 * report, toggles for hiding extended dominance and highlighting dominated strategies, a switch
 * between the plain and inverted chart, and a willingness-to-pay chart. The two display flags live
 * in the helper's parameter map. fillDataArea seeds them when they are absent, and each chart
 * action writes both flags back before opening its target report, so the current state carries
 * over.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.google.common.collect.ImmutableList;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.costeff.CostEffectChartODAReport;
import com.dradalia.treeagepro.ui.reports.costeff.CostEffectReportCommon;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class MCCostEffectChartReport extends ChartReportViewer {

	private static final String MONTECARLO_COST_EFFECT_CHART = "montecarlo-cost-effect-chart";

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper reportHelper, boolean toolbar) {
		super.makeContributions(toolBarManager,menuManager,parent,reportHelper,toolbar);
		if(toolbar) {

			// The report id picks the variant. For an id ending in -inv, suffix is -inv and
			// inverseSuffix is empty, so the toggles reopen the inverted chart and the invert
			// action opens the plain one. For any other id it is the reverse.
			final String INVERSE_SUFFIX = "-inv";
			String reportId = reportHelper.getDataContextInput().getReportId();
			String suffix = reportId.endsWith(INVERSE_SUFFIX) ? INVERSE_SUFFIX : "";
			String inverseSuffix = reportId.endsWith(INVERSE_SUFFIX) ? "" : INVERSE_SUFFIX;

			IWorkbenchPage page=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			menuManager.add(new ReportAction(
				"Text Report","montecarlo-cost-effect-rankings",PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),reportHelper.getDataContextInput()));

			// Unboxing requires both flags to be in the map already; fillDataArea puts them there
			// when hideExtDom is missing.
			boolean hideExtDom = (Boolean) reportHelper.getParameters().get("hideExtDom");
			String hideExtText = hideExtDom ? Messages.cmd_MCCostEffectChartReport_showExtDom : Messages.cmd_MCCostEffectChartReport_hideExtDom;
			boolean hideDomHighlight = (Boolean) reportHelper.getParameters().get("hideDomHighlight");
			// The label names what a click does: when highlighting is currently hidden, the action
			// offers to highlight.
			String domHighlightText = hideDomHighlight ? "Highlight Dominated" : "Un-highlight Dominated";

			menuManager.add(new ReportAction(
					hideExtText, MONTECARLO_COST_EFFECT_CHART+suffix, page, reportHelper.getDataContextInput()){
					@Override
					public void run(){
						// Only the extended-dominance flag is flipped, and the highlight flag is
						// kept, so the reopened chart differs in that one setting.
						reportHelper.getParameters().put("hideExtDom", !hideExtDom);
						reportHelper.getParameters().put("hideDomHighlight", hideDomHighlight);
						super.run();
					}
				});

			menuManager.add(new ReportAction(
				domHighlightText,MONTECARLO_COST_EFFECT_CHART+suffix,page,reportHelper.getDataContextInput()){
				@Override
				public void run(){
					reportHelper.getParameters().put("hideExtDom", hideExtDom);
					// Mirror of the previous action: only the highlight flag is flipped.
					reportHelper.getParameters().put("hideDomHighlight", !hideDomHighlight);
					super.run();
				}
			});

			final String invertText = reportId.endsWith("-inv") ? "Uninverted" : "Inverted";

			menuManager.add(new ReportAction(
				invertText,MONTECARLO_COST_EFFECT_CHART+inverseSuffix, page,reportHelper.getDataContextInput()){
				@Override
				public void run(){
					// Both flags are written unchanged, so switching orientation keeps the current
					// display settings.
					reportHelper.getParameters().put("hideExtDom", hideExtDom);
					reportHelper.getParameters().put("hideDomHighlight", hideDomHighlight);
					super.run();
				}
			});

			// The cost-effectiveness data is computed once, while the menu is built. An immutable
			// copy of it is handed to the willingness-to-pay action.
			final ImmutableList costEffData = ImmutableList.copyOf(CostEffectReportCommon.fillCostEffData(
				CostEffectReportCommon.extractData(reportHelper),
				reportHelper
			));

			menuManager.add(new CostEffectChartODAReport.WTPReportAction("montecarlo-cost-effect-wtpchart", page, hideExtDom, hideDomHighlight, reportHelper, costEffData));
		}
	}

	@Override
	public void fillDataArea(Composite parent, ReportHelper reportHelper) {
		putPreferenceParameters(reportHelper);
		// Defaults apply only when hideExtDom is absent: extended dominance is hidden and
		// dominated strategies are not highlighted. An existing hideExtDom leaves both values
		// untouched.
		if(reportHelper.getParameters().get("hideExtDom") == null){
			reportHelper.getParameters().put("hideExtDom", true);
			reportHelper.getParameters().put("hideDomHighlight", false);
		}
		super.fillDataArea(parent,reportHelper);

	}
}
