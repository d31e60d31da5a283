/*
 * Prepares a probability-distribution report by writing shared settings into
 * ProbDistHistogramBuilder before the superclass runs. setParameters publishes the tree
 * preferences first and then delegates. getEditorInput publishes the data provider parameters of
 * whichever input the superclass builds. The nested Dist variant also loads distribution sampler
 * EVs from the Monte Carlo output before it runs the report.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStats;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.histogram.ProbDistHistogramBuilder;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;

import java.util.Map;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloProbDistAction extends ParameterizedAnalysisReportAction
{
	public MonteCarloProbDistAction(Map<String, Object> prov, Map<String, Object> des, String text, String id,
			IWorkbenchPage page, IReportContextEditorInput<AnalysisParams> editorInput)
	{
		super(prov, des, text, id, page, editorInput);
	}

	@Override
	protected boolean setParameters()
	{
		// The builder receives the tree preferences before the superclass applies its own
		// parameters, and the superclass result is returned unchanged.
		ProbDistHistogramBuilder.setGlobalReportParameters(editorInput.getTreePreferences());

		return super.setParameters();
	}

	@Override
	protected AnalysisReportEditorInput getEditorInput()
	{
		AnalysisReportEditorInput input = super.getEditorInput();

		// The data provider parameters exist only on the input the superclass returns, so they can
		// be published only after that call.
		ProbDistHistogramBuilder.setGlobalDataProviderParameters(input.getReportParameters().getDataProviderParameters());

		return input;
	}

	public static class Dist extends MonteCarloProbDistAction
	{
		public Dist(Map<String, Object> prov, Map<String, Object> des, String text, String id,
				IWorkbenchPage page, IReportContextEditorInput<AnalysisParams> editorInput)
		{
			super(prov, des, text, id, page, editorInput);
		}

		@Override
		public void run()
		{
			// Loads the distribution sampler EVs before the report runs
			try
			{
				MonteCarloOutput mcOutput = MonteCarloOutput.getFromReportParameters(editorInput.getReportParameters());
				MonteCarloStats.getDistributionSamplerEVs(mcOutput.getDataManager());
				// super.run sits inside the try, so when reading the output or loading the EVs
				// throws, the report does not run and the exception is only logged.
				super.run();
			}
			catch (Exception e)
			{
				LoggingUtil.getLog().error("", e);
			}
		}
	}
}
