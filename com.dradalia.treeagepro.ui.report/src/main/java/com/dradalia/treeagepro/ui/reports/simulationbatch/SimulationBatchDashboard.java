/*
 * Dashboard viewer for a simulation batch result. fillDataArea builds a scrolling main area, adds
 * a summary header, then adds the main report body. Last, it sets the scroll minimum height from
 * the content's computed size. The header reads the trial, sample and batch-size counts from the
 * report parameters and derives an analysis type label with a help tooltip. Clipboard and Excel
 * export are reported as unsupported, and menu entries are handed to
 * SimulationBatchActionsManager.
 */
package com.dradalia.treeagepro.ui.reports.simulationbatch;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.IReportViewer;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SimulationBatchDashboard implements IReportViewer {
	@Override
	public void fillDataArea(Composite dataArea, ReportHelper dataContextHelper) {
		dataArea.setLayout(GridLayoutFactory.fillDefaults().create());
		dataArea.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		ScrolledComposite scrolled = ReportDashboardUtil.createScrolledComposite(dataArea, true);
		Composite main = ReportDashboardUtil.createMainComposite(scrolled, 1);

		addTopComposite(main, dataContextHelper);
		new SimulationBatchMainReport(main, scrolled, dataContextHelper);

		// Runs after both children exist; measuring earlier would give a height without the report
		// body, and the lower part could not be scrolled to.
		scrolled.setMinHeight(scrolled.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
	}

	private void addTopComposite(Composite mainComposite, ReportHelper helper) {
		// Two columns: the left holds batch size, confidence and calculation method, and the right
		// holds the analysis type and the positive counts.
		Composite top = ReportDashboardUtil.createTopComposite(mainComposite, 2);
		Composite left = ReportDashboardUtil.createInfoComposite(top);
		Composite right = ReportDashboardUtil.createInfoComposite(top);

		ReportParameters repParam = helper.getDataContextInput().getReportParameters();
		int trials = repParam.getIntParam("numTrials");
		int samples = repParam.getIntParam("numInnerSamples");
		int vppiSamples = repParam.getIntParam("numSamples");
		String batchSize = Integer.toString(repParam.getIntParam("simulatoinBatchSize"));

		ReportDashboardUtil.createLabelPair(left, "Simulation Batch size:", batchSize);
		ReportDashboardUtil.createLabelPair(left, "Confidence level:", "95%");

		// Checked in order: any VOI sample count means EVPPI; otherwise trials without inner
		// samples mean Microsimulation; otherwise PSA, or PSA + Microsim when trials are present
		// too. For example, trials=1000 with samples=0 gives Microsimulation, and trials=1000 with
		// samples=100 gives PSA + Microsim.
		String analysisType, tooltip;
		if (vppiSamples > 0) {
			analysisType = "EVPPI";
			tooltip = "PSA analysis where the impact of 1 or more sampled parameter\ndistributions are isolated from the impact of other such distributions.";
			if (trials > 0) {
				tooltip += "\nModel calculations generated via Microsimulation.";
			}
		} else if (trials > 0 && samples == 0) {
			analysisType = "Microsimulation";
			tooltip = "Microsimulation results reflect individual runs through the model.\n"
				+ "This is a single model analysis where results are reflected in the overall mean values.\n"
				+ "Variance represents different outcomes among individual runs.";
		} else {
			tooltip = "PSA results reflect the impact of sampled parameter uncertainties on the model results.\n"
				+ "Means represent averages from multiple model calculations.\n"
				+ "Variance represents differences among model calculations with different inputs.";
			if (trials == 0) {
				analysisType = "PSA";
			} else {
				analysisType = "PSA + Microsim";
				tooltip += "\nModel calculations generated via Microsimulation.";
			}

		}

		new Label(right, SWT.NONE).setText("Analysis type:");
		DialogUtilities.createLabelWithHelp(right, analysisType, tooltip);

		// Each count is listed only when above zero, so a PSA run with no trials shows Samples but
		// no Trials.
		if (vppiSamples > 0) {
			ReportDashboardUtil.createLabelPair(right, "VOI Samples:", Integer.toString(vppiSamples));
		}
		if (samples > 0) {
			ReportDashboardUtil.createLabelPair(right, "Samples:", Integer.toString(samples));
		}
		if (trials > 0) {
			ReportDashboardUtil.createLabelPair(right, "Trials:", Integer.toString(trials));
		}

		TreePreferencesCache prefs = helper.getTreePreferences();
		if (helper.isCE()) {
			// When the willingness-to-pay preference does not parse as a number, 0.0 is formatted
			// and shown instead.
			double wtp = MathUtils.tryParseNumber(prefs.get("willingnessToPay")).orElse(0.0);
			ReportDashboardUtil.createLabelPair(
				left,
				"Calculation Method:",
				"Cost-Effectiveness"
			);
			ReportDashboardUtil.createLabelPair(left, "WTP:", helper.formatWTP(wtp));
		} else {
			// Outside cost-effectiveness, the method title comes from the tree preferences, and no
			// WTP row is added.
			ReportDashboardUtil.createLabelPair(
				left,
				"Calculation Method:",
				TreePreferencesUtils.getCalculationMethod(prefs).getTitle()
			);
		}
	}

	@Override
	public boolean copyToClipboardSupported() {
		return false;
	}

	@Override
	public boolean exportToExcelSupported() {
		return false;
	}

	@Override
	public void copyToClipboard(Clipboard clipboard, ReportHelper helper) { }

	@Override
	public void makeContributions(
		IToolBarManager toolBarManager,
		IContributionManager menuManager,
		Composite dataArea,
		ReportHelper helper,
		boolean showContextMenuExtras
	) {
		// A new manager is built on each call, so its actions use the page active at that moment.
		new SimulationBatchActionsManager(helper).makeContributions(menuManager);
	}
}
