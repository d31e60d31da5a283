/*
 * Builds the cost-effectiveness chart report and its menu of actions that re-render it.
 * fillDataArea seeds the two display flags in the helper's parameter map, and makeContributions
 * reads them back to label each action and to pass them on to the report that action opens, with
 * one flag flipped or both kept. The willingness-to-pay action asks for a value, then
 * getWTPLineProperties picks the undominated strategy the WTP line is drawn for, and both go into
 * the same parameter map before the report runs. Both flags must be in that map before
 * makeContributions runs, since it unboxes them.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import com.google.common.collect.ImmutableList;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;
import com.dradalia.treeagepro.util.math.MathUtils;

import io.atlassian.fugue.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class CostEffectChartODAReport extends ChartReportViewer {

	/**
	 * Menu action that asks for a willingness-to-pay value and reopens the chart with a WTP line;
	 * the display flags and the strategy list are fixed when the action is built.
	 */
	public static final class WTPReportAction extends ReportAction {
		private final boolean hideExt;
		private final boolean hideDom;
		private final ReportHelper helper;
		private final List<CERankingsStrategies.CERankingsStrategy> costEffList;

		public WTPReportAction(String reportId, IWorkbenchPage page, boolean hideExt, boolean hideDom,
				ReportHelper helper, List<CERankingsStrategies.CERankingsStrategy> costEffList) {
			super("Add WTP to Graph", reportId, page, helper.getDataContextInput());
			this.hideExt = hideExt;
			this.hideDom = hideDom;
			this.helper = helper;
			this.costEffList = costEffList;
		}

		public void run() {
			// The dialog starts from the saved willingness-to-pay preference.
			final String pref = TreePreferencesUtils.getPref(helper.getTreePreferences(),
					"willingnessToPay");
			InputDialog dlg = new InputDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					"Willingness-to-pay", "Enter value: ", pref, input -> {
				// A non-null message marks the input invalid, so the dialog cannot be confirmed
				// with text the preferences cannot parse.
				if (helper.getTreePreferences().parseDouble(input) == null) {
					return "Wrong value";
				} else {
					return null;
				}
			});
			// On cancel nothing is written to the parameters and no report opens.
			if (dlg.open() == Window.CANCEL) {
				return;
			}
			String WTPValue = dlg.getValue();

			helper.getParameters().put(HIDE_EXT_DOM, hideExt);
			helper.getParameters().put(HIDE_DOM_HIGHLIGHT, hideDom);
			// The validator has already accepted this text, so the parse yields a number here.
			double WTP = helper.getTreePreferences().parseDouble(WTPValue);
			// With no undominated strategy nothing is written for the line, so any WTP entries
			// already in the map stay, and the report still runs.
			getWTPLineProperties(costEffList, WTP)
					.ifPresent(lineStrategy -> {
						helper.getParameters().put("WTPLINESTRATEGY", lineStrategy.left().name());
						helper.getParameters().put("willingnessToPay", lineStrategy.right());
					});
			super.run();
		}
	}

	public static final String HIDE_EXT_DOM = "hideExtDom";
	public static final String HIDE_DOM_HIGHLIGHT = "hideDomHighlight";

	@Override
	public void fillDataArea(Composite composite, ReportHelper helper) {
		// Checked before putPreferenceParameters so that, for a tree with no saved settings, the
		// defaults below are written over whatever that call sets.
		final boolean prefsExist = getPrefsCache(helper) != null;

		putPreferenceParameters(helper);   // sets parameters based on last saved (or default) Preferences

		if (!prefsExist) {
			// This is the FIRST TIME with this tree and there aren't any previously saved settings
			// Use the default settings as specified below.
			helper.getParameters().put(HIDE_EXT_DOM, true);
			helper.getParameters().put(HIDE_DOM_HIGHLIGHT, false);
		}

		super.fillDataArea(composite, helper);
	}

	@Override
	public void makeContributions(IToolBarManager toolBar, IContributionManager menu, Composite composite,
			ReportHelper helper, boolean createToolbar) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// Each label names what clicking will do: while extended dominance is hidden, the action
		// offers to show it.
		final boolean hideExt = (boolean) helper.getParameters().get(HIDE_EXT_DOM);
		final String ONLY_UND = hideExt ? Messages.cmd_CostEffectChartReport_showExtDom : Messages.cmd_CostEffectChartReport_hideExtDom;

		final boolean hideDom = (boolean) helper.getParameters().get(HIDE_DOM_HIGHLIGHT);
		final String HIGHLIGHT_UND = hideDom ? "Highlight Dominated" : "Un-highlight Dominated";
		
		super.makeContributions(toolBar, menu, composite, helper, createToolbar);

		if (createToolbar) {
			final String reportId = helper.getDataContextInput().getReportId();
			final String invertedSuffix = "-inv";
			// For a report id ending in "-inv", the two toggles reopen the same inverted chart and
			// the inversion action opens the plain one, labelled "Uninverted"; for "cost-effect"
			// it is the reverse, labelled "Inverted".
			final String isInverted = reportId.endsWith(invertedSuffix) ? invertedSuffix : "";
			final String notInverted = reportId.endsWith(invertedSuffix) ? "" : invertedSuffix;
			final String uninverted = "Uninverted";
			final String inverted = "Inverted";
			// Add the rankings action, the toggle buttons and the inversion switch
			menu.add(new ReportAction(Messages.CostEffBaseReport_0, "cost-effect-rankings", page, helper.getDataContextInput()));
			// Flips only the extended-dominance flag and keeps the highlight flag as it was when
			// this menu was built.
			menu.add(new ReportAction(ONLY_UND, "cost-effect" + isInverted, page, helper.getDataContextInput()) {
				@Override
				public void run() {
					helper.getParameters().put(HIDE_EXT_DOM, !hideExt);
					helper.getParameters().put(HIDE_DOM_HIGHLIGHT, hideDom);
					super.run();
				}
			});
			// Flips only the highlight flag and keeps the other one.
			menu.add(new ReportAction(HIGHLIGHT_UND, "cost-effect" + isInverted, page, helper.getDataContextInput()) {
				@Override
				public void run() {
					helper.getParameters().put(HIDE_EXT_DOM, hideExt);
					helper.getParameters().put(HIDE_DOM_HIGHLIGHT, !hideDom);
					super.run();
				}
			});
			// Keeps both flags and switches between the plain and inverted report ids.
			menu.add(new ReportAction(reportId.endsWith(invertedSuffix) ? uninverted : inverted, "cost-effect" + notInverted, page, helper.getDataContextInput()) {
				@Override
				public void run() {
					helper.getParameters().put(HIDE_EXT_DOM, hideExt);
					helper.getParameters().put(HIDE_DOM_HIGHLIGHT, hideDom);
					super.run();
				}
			});
			
			// The strategy list is built and copied once, when the toolbar is made; the WTP action
			// works on this snapshot on every run.
			final ImmutableList<CERankingsStrategies.CERankingsStrategy> costEffList = ImmutableList.copyOf(
					CostEffectReportCommon.fillCostEffData(CostEffectReportCommon.extractData(helper), helper));
			menu.add(new WTPReportAction("cost-effect-wtp", page, hideExt, hideDom, helper, costEffList));
		}

	}

	/**
	 * Get the strategy and willingness-to-pay (WTP) to draw the WTP line for.
	 *
	 * @param sortedCEs All strategies sorted by Cost-effectiveness.
	 * @param wtp       Willingness-to-pay
	 * @return An empty Optional if there is no undominated strategies to draw, otherwise -- a pair (strategy, WTP).
	 */
	public static Optional<Pair<CERankingsStrategies.CERankingsStrategy, Double>>
	getWTPLineProperties(Collection<CERankingsStrategies.CERankingsStrategy> sortedCEs, double wtp) {
		// Only strategies whose subset is "undominated", in any letter case, are candidates, kept
		// in input order for now.
		List<CERankingsStrategies.CERankingsStrategy> undominatedList = new ArrayList<>();
		for (CERankingsStrategies.CERankingsStrategy cERankingsStrategy : sortedCEs) {
			if (cERankingsStrategy.subset().equalsIgnoreCase("undominated")) {
				undominatedList.add(cERankingsStrategy);
			}
		}

		if (undominatedList.size() == 0) {
			return Optional.empty();
		}

		// With a WTP of exactly zero neither branch below runs, so the first undominated strategy
		// in input order is returned.
		CERankingsStrategies.CERankingsStrategy uti = undominatedList.get(0); // UTI - undominated with max NMB

		double maxNMB = MathUtils.simpleNMB(uti.cost(), uti.eff(), wtp);

		// For a positive WTP every candidate is checked in ascending cost order and the highest
		// NMB wins; because the test is >=, ties go to the later, costlier one, e.g. candidates
		// costing 10 and 20 with equal NMB yield the one costing 20.
		if (wtp > 0.0) {
			undominatedList.sort(Comparator.comparingDouble(CERankingsStrategies.CERankingsStrategy::cost));
			for (CERankingsStrategies.CERankingsStrategy u : undominatedList) {
				double nmb = MathUtils.simpleNMB(u.cost(), u.eff(), wtp);
				if (nmb >= maxNMB) {
					uti = u;
					maxNMB = nmb;
				}
			}
		} else if (wtp < 0.0) {
			// Basically not negative slope, but less than previous slope of wtp
			undominatedList.sort(Comparator.comparingDouble(CERankingsStrategies.CERankingsStrategy::costEff));
			// For a negative WTP the candidate with the lowest cost-effectiveness value is taken,
			// with no NMB comparison.
			uti = undominatedList.get(0);
		}

		// The WTP is returned unchanged beside the chosen strategy.
		final Pair<CERankingsStrategies.CERankingsStrategy, Double> result = Pair.pair(uti, wtp);

		return Optional.of(result);
	}
}
