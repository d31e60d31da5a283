/*
 * Chart viewer for the Monte Carlo incremental cost-effectiveness scatter plot. After the
 * inherited contributions, its menu gains a reports group, a scatter text report action and an ICE
 * report action. The ICE action is a data action configured from the current input's report design
 * parameters: willingness to pay, the iteration range and the inversion flag are packed into a
 * parameters object. The nested action class supplies the ICE chart and the rich parameters dialog
 * that this object feeds.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCostEffNMBChart;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteICEReport;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloCostEffDataAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MCICEScatterChartReport extends ChartReportViewer {
	/**
	 * Name of the group marker that separates the report actions from the inherited contributions.
	 */
	private static final String REPORTS = "Reports";
	/**
	 * Report id given to the ICE report action.
	 */
	private static final String MONTECARLO_ICE_REPORT_TEXT = "montecarlo-ICE-report-text";


	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager,
	                              Composite parent, ReportHelper reportHelper, boolean toolbar) {
		super.makeContributions(toolBarManager, menuManager, parent, reportHelper, toolbar);
		menuManager.add(new GroupMarker(REPORTS));
		menuManager.add(createTextReportAction(reportHelper));
		menuManager.add(createICEReportAction(reportHelper));
	}

	/**
	 * Creates the scatter text report action on the active workbench page, so a workbench window
	 * must be active when this is called.
	 */
	static protected IAction createTextReportAction(ReportHelper helper){
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return AnalysisDatabaseReportAction.createAction(Messages.cmd_MCICEScatterChartReport_TextReport, "montecarlo-ICE-scatter-text", page, helper);
	}

	static protected IAction createICEReportAction(ReportHelper reportHelper){
		IReportContextEditorInput<AnalysisParams> dataContextInput = reportHelper.getDataContextInput();
		// The design parameters serve both as the action's report-specific settings and as the
		// source of the values read below.
		Map<String, Object> reportDesignParams = reportHelper.getDataContextInput().getReportParameters().getReportDesignParameters();
		// The initial parameters are passed as null, and the design parameters are passed as the
		// report-specific ones.
		MonteCarloCostEffDataAction reporAction = new MonteCarloICEReportDataAction(null, reportDesignParams, Messages.cmd_MCICEScatterChartReport_ICE_Report, MONTECARLO_ICE_REPORT_TEXT, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), dataContextInput);
		// The casts require these keys to hold a Double and Integers; an absent key yields null,
		// which is passed on as is.
		Double wtp = (Double) reportDesignParams.get("willingnessToPay");
		Integer startIter = (Integer) reportDesignParams.get("startIteration");
		Integer endIter = (Integer) reportDesignParams.get("endIteration");
		// Only willingness to pay and the iteration range come from the design parameters; the two
		// other numeric arguments are fixed at zero.
		MonteCEParametersData data = new MonteCEParametersData(reportHelper.getTreePreferences(), wtp, 0.0, 0.0, startIter, endIter, null);
		data.setInvertEff((Boolean) reportDesignParams.get("invertIncrementalEff"));

		reporAction.setData(data);
		return reporAction;

	}

	/**
	 * Cost-effectiveness data action for the ICE report. It supplies an ICE report as its chart
	 * and an ICE-mode rich parameters dialog, and both read the action's parameter data.
	 */
	static public class MonteCarloICEReportDataAction extends MonteCarloCostEffDataAction {
		public MonteCarloICEReportDataAction(
			Map<String, Object> initialParameters,
			Map<String, Object> reportSpecificParams,
			String label, String reportId,
			IWorkbenchPage page,
			IReportContextEditorInput<AnalysisParams> input) {
			// The first superclass argument is always null here, since this constructor does not
			// accept one.
			super(null, initialParameters, reportSpecificParams, label, reportId, page, input);
		}

		@Override
		protected MonteCostEffNMBChart getChart() {
			// Builds the ICE report from the new and current databases, the input's report design
			// parameters and the action's parameter data.
			return new MonteICEReport(getNewDB(), getCurrentDB(), this.input.getReportParameters().getReportDesignParameters(), data);
		}

		@Override
		protected ReportParametersDialog getDialog() {
			// Opens the dialog with the ICE parameter set, no optional extra value and the
			// localized ICE report title.
			return new MonteCarloRichParametersDialog(
				MonteCarloRichParametersDialog.ICE_PARAMS,
				data, Optional.empty(),
				Messages.dlg_MonteCarloICEReportParametersDialog_MonteCarloICEReport);
		}
	}


}
