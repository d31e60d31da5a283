/*
 * Drives the probability-distribution data report, using report id "montecarlo-probdist" and main
 * text report "montecarlo-main-text-CE". The dialog is a rich Monte Carlo parameters dialog in its
 * WTP_STRATEGY mode, fed with the stored parameter data and optional strategy names.
 * transformReportData computes the distribution statistics over the current and new databases. It
 * then publishes the target input's data provider parameters to ProbDistHistogramBuilder.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.graph.histogram.ProbDistHistogramBuilder;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloProbDistChart;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.util.Collections;
import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloProbDistDataAction extends MonteCarloDataAction
{
	/**
	 * Handed to the parameters dialog each time getDialog is called, together with strategies.
	 */
	private final MonteCEParametersData data;
	private final Optional<String[]> strategies;

	public MonteCarloProbDistDataAction(MonteCEParametersData data, Optional<String[]> strategies,
			IWorkbenchPage page, IReportContextEditorInput<AnalysisParams> editorInput, String text, boolean hasNewDB)
	{
		// Passes no provider parameters and an empty design map, so the dialog supplies the report
		// settings.
		super(null, Collections.<String, Object>emptyMap(), text, "montecarlo-probdist", page, editorInput);

		this.data = data;
		this.strategies = strategies;
	}

	@Override
	protected String getMainTextReportID()
	{
		return "montecarlo-main-text-CE";
	}

	@Override
	protected ReportParametersDialog getDialog()
	{
		return new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.WTP_STRATEGY, data, strategies);
	}

	@Override
	protected boolean transformReportData() throws Exception
	{
		// The chart reads the design parameters from input, but the histogram settings on the
		// following lines come from targetEditorInput.
		final MonteCarloProbDistChart probDistChart = new MonteCarloProbDistChart(getCurrentDB(), getNewDB(), input.getReportParameters().getReportDesignParameters());
		probDistChart.calcProbDistStats();

		ProbDistHistogramBuilder.setGlobalDataProviderParameters(targetEditorInput.getReportParameters()
				.getDataProviderParameters());
		// Always reports success, so any failure can reach the caller only as a thrown exception.
		return true;
	}
}
