/*
 * Action for the ICE scatterplot report, built on the cost-effectiveness data action. createAction
 * prepares defaults and a copy of the parameters data with a bounded iteration range. getDialog
 * offers the ICER parameters together with the strategy names, and getChart adds the ellipse
 * parameter table after the normal chart run.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCostEffNMBChart;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportAction;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MonteCarloICEDataAction extends MonteCarloCostEffDataAction {

	
	private final String [] strategies;
	private final static String REPORT_ID = "montecarlo-ICE-scatter-chart";
	
	public MonteCarloICEDataAction(MonteCEParametersData data, Map<String, Object> defaultParameters, String [] strategies,
			IWorkbenchPage workbenchPage, IReportContextEditorInput<AnalysisParams> editorInput) {
		super(data, null, defaultParameters, "ICE Scatterplot...", REPORT_ID, workbenchPage, editorInput);
		this.strategies = strategies;
	}



	/**
	 * Default parameters: WTP and the invert flag come from data; estimated differences are off,
	 * the percentile is 0.95, points are limited to 100000, and an empty map is stored under the
	 * report id key.
	 */
	public static ReportAction createAction(MonteCEParametersData data, String [] strategies, 
			IReportContextEditorInput<AnalysisParams> editorInput)
	{
		Map<String, Object> defaultParameters = new HashMap<String, Object>();
		defaultParameters.put("willingnessToPay", data.getWillingnessToPay());
		defaultParameters.put("useEstimatedDifferences", false);
		defaultParameters.put("percentile95", 0.95);
		defaultParameters.put("percentileX", 0);
		defaultParameters.put("limitPoints", 100000);
		defaultParameters.put("invertIncrementalEff", data.isInvertEff());
		defaultParameters.put(REPORT_ID, new HashMap<>());
		
		MonteCEParametersData copy = data.copy();
		
		// The copy's iteration range is capped at 1000 inclusive: start 1 and end 5000 become end
		// 1000, while a range of 1000 or fewer iterations is kept.
		if (copy.getEndIteration()-copy.getStartIteration()>999)
			copy.setEndIteration(copy.getStartIteration()+999);
				
		// The action is bound to the active page of the active workbench window.
		IWorkbenchPage win = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return new MonteCarloICEDataAction(copy, defaultParameters, strategies, win, editorInput);
	}
	
	@Override
	protected ReportParametersDialog getDialog() {
		return new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.ICER_PARAMS, data, Optional.of(strategies));
	}

	@Override
	protected MonteCostEffNMBChart getChart() {
		// In this anonymous subclass, copyICEEllipseParamsTable runs only after super.run()
		// completes without throwing.
		return new MonteCostEffNMBChart( getNewDB(), getCurrentDB(), getNewParameters().getDataProviderParameters(), data){
			
			@Override
			public void run() throws Exception {
				super.run();
				copyICEEllipseParamsTable();

			}
		};
	}

}
