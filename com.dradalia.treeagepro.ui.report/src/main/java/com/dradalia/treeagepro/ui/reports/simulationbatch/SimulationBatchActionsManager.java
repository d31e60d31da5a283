/*
 * Builds the data-report menu entries for a simulation batch result. makeContributions always adds
 * a plain text report. It then reads the strategy names from the Monte Carlo output in the current
 * report parameters. When there are at least two strategies, it adds incremental chart actions:
 * four for cost-effectiveness models and one for simple ones. Each incremental action opens a
 * strategy selection dialog and copies the chosen comparator and baseline, the attribute, the
 * column name and a chart subtitle into the new report's design parameters.
 */
package com.dradalia.treeagepro.ui.reports.simulationbatch;

import com.dradalia.treeagepro.ui.reports.IParametersDialog;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.StrategySelectionDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class SimulationBatchActionsManager {

	private final ReportHelper helper;
	private final IWorkbenchPage page;

	public SimulationBatchActionsManager(ReportHelper helper) {
		this.helper = helper;
		// Read once from the active workbench window at construction, so an active window is
		// needed then; every action built later reuses this page.
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public void makeContributions(IContributionManager menu) {
		String parentMenu = "Data Reports\\?";

		ContributionsHelper.contributeAction(menu, parentMenu,
				AnalysisDatabaseReportAction.createAction("Text Report", "simulation-batch-summary", page, helper));

		MonteCarloOutput out = MonteCarloOutput.getFromReportParameters(
			helper.getDataContextInput().getReportParameters()
		);
		// Names are read for indexes 0 to strategyCt-1, so strategyNames[i] names strategy i; with
		// 3 strategies the array holds 3 names.
		int strategyCt = out.getStrategyCt();
		String[] strategyNames =
			IntStream.range(0, strategyCt).mapToObj(out::getStrategyName).toArray(String[]::new);

		// A comparison needs a comparator and a baseline, so with zero or one strategy only the
		// text report is offered. A model that is neither CE nor simple also gets no incremental
		// entries.
		if (strategyCt > 1) {
			if (helper.isCE()) {
				ContributionsHelper.contributeAction(menu, parentMenu,
						createIncrementalAction(strategyNames, PrefConst.Attributes.INCRCOST, "Incr_Cost"));
				ContributionsHelper.contributeAction(menu, parentMenu,
						createIncrementalAction(strategyNames, PrefConst.Attributes.INCREFF, "Incr_eff"));
				ContributionsHelper.contributeAction(menu, parentMenu,
						createIncrementalAction(strategyNames, PrefConst.Attributes.INMB, "INMB"));
				ContributionsHelper.contributeAction(menu, parentMenu,
						createIncrementalAction(strategyNames, PrefConst.Attributes.ICE, "ICER"));

			} else if (helper.isSimple()) {
				ContributionsHelper.contributeAction(menu, parentMenu,
						createIncrementalAction(strategyNames, PrefConst.Attributes.INCR, "Incr_EV"));
			}
		}
	}

	/**
	 * The attribute picks the payoff label here and the number format in the chart. The column
	 * string is what the incremental query matches against the stored attribute.
	 */
	private ReportAction createIncrementalAction(
		String[] strategies,
		PrefConst.Attributes attribute,
		String column
	) {
		// The menu label is this payoff name followed by an ellipsis, because choosing it opens a
		// dialog.
		String payoffName = helper.getTreePreferences().getPayoffName(attribute);

		return new ParameterizedAnalysisReportAction(
			payoffName + "...",
			"simulation-batch-incremental",
			page,
			helper.getDataContextInput()
			) {
			@Override
			protected ReportParametersDialog getDialog() {
				// Every action gets a new dialog over the same strategy name array captured when
				// the menu was built.
				return new StrategySelectionDialog(strategies, true);
			}

			@Override
			protected void appendReportDesignParameters(IParametersDialog dialog) {
				// The dialog's comparator and baseline are copied unchanged for the query, while
				// the subtitle subtracts one to index the names. So they are treated as 1-based:
				// comparator 2 and baseline 1 with names A and B give "Cost (B vs. A)" when the
				// payoff name is Cost.
				ReportParameters repParam = dialog.getReportParameters();
				int comparator =
					(int) repParam.getReportDesignParameters().get("comparator");
				int baseline =
					(int) repParam.getReportDesignParameters().get("baseline");
				Map<String, Object> parameters = new HashMap<>();
				parameters.put("comparator", comparator);
				parameters.put("baseline", baseline);
				parameters.put("attribute", attribute);
				parameters.put("column", column);
				parameters.put(
					"ChartSubTitle",
					payoffName + " (" + strategies[comparator-1] + " vs. " + strategies[baseline-1]
						+ ")"
				);
				// Merged into the new report's design parameters, where
				// SimulationBatchIncrementalReport reads them back under these same keys.
				getNewParameters().getReportDesignParameters().putAll(parameters);
			}
		};
	}
}
