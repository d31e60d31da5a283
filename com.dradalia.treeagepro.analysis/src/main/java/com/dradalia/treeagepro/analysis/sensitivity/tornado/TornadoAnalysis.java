/*
 * Sets up a one-way tornado sensitivity analysis and hands the work to a TornadoMaster.
 * initUserAnalysisParams reads the report's data-provider map and builds a TornadoFullUserParams.
 * interpretParams then records how many sensitivity dimensions exist. That count is what
 * getNumFinalOutputs gives the master for its progress totals. createAnalysisMaster passes the
 * tree proxy, threading flag and Monte Carlo master held by the base class to a new master.
 */
package com.dradalia.treeagepro.analysis.sensitivity.tornado;

import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityFullUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.TornadoBasicUserParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.Map;

/** Main class for running a tornado diagram sensitivity analysis*/
public final class TornadoAnalysis extends SensitivityAnalysis
{
	public TornadoAnalysis(AnalysisNode analysisNode, ReportParameters reportParams, boolean threaded, MonteCarlo monteCarlo)
	{
		super(analysisNode, reportParams, threaded, monteCarlo);
	}
	
	@Override
	protected TornadoFullUserParams initUserAnalysisParams()
	{
		@SuppressWarnings("unchecked")
		final Map<String, Object> params = reportParams.getDataProviderParameters();
		final AnalysisNode analysisNode = getAnalysisNode();
		final TreeDocumentProxy proxy = analysisNode.getTreeDocumentProxy();
		final TornadoVariableUtil util;

		// Fails before anything is read from the map when the tree defines no variables.
		if (proxy.getTreeDocument().getVariables().size() == 0)
			throw new RuntimeException("Need to define variables for sensitivity analysis.");
		// The value is unboxed into an int, so a missing "variablesNum" entry throws a
		// NullPointerException here.
		final int numVariables = (Integer) params.get("variablesNum");
		util = new TornadoVariableUtil(analysisNode, params, numVariables);
		/*
		 * Get the user-provided tornado sensitivity analysis parameters
		 */
		final TornadoFullUserParams userParams = TornadoFullUserParams.createFullUserParams(
			analysisNode, util, reportParams.getIntParam("numTrials"),
			reportParams.getBooleanParam("runMicrosimulation"));

		// The thread count is only overridden when the user asked to set it explicitly; otherwise
		// the params keep their default.
		if (reportParams.getBooleanParam("setNumberOfThreads"))
			userParams.setNumThreads(reportParams.getIntParam("numberOfThreads"));

		/*
		 * Check if the user selected to extend the bars of the tornado
		 */
		userParams.setExtendBars((Boolean)params.get("extendBars"));
		
		// The cost-effectiveness settings are read only for CE trees. A missing money-scale or
		// net-benefit flag counts as false, while willingnessToPay is passed on unchanged, even
		// when it is null.
		if (proxy.getPreferences().isCE())
		{
			final Boolean isNetBenefits = (Boolean)params.get("isNetBenefits");
			final Boolean monetaryScale = (Boolean)params.get("monetaryScale");
			final Double willingnessToPay =
				(Double)params.get("willingnessToPay");

			userParams.setMoneyScale((monetaryScale != null) && monetaryScale);
			userParams.setWillingnessToPay(willingnessToPay);
			userParams.setNetBenefitRange((isNetBenefits != null) && isNetBenefits);
		}
		return userParams;
	}
	
	@Override
	public boolean interpretParams(final SensitivityFullUserParams params)
	{
		final TornadoBasicUserParams bparams = (TornadoBasicUserParams) params.getBasic();

		// The count is set before the base call, so getNumFinalOutputs is ready once
		// interpretation finishes. It counts every dimension, including empty padding ones.
		numOutputs = bparams.getSensVariableUtil().sensitivityDimensions.size();
		return super.interpretParams(params);
	}

	@Override
	protected TornadoMaster createAnalysisMaster()
	{
		return new TornadoMaster(this, getTreeDocumentProxy(), threaded, getMonteMaster());
	}
	
	@Override
	public int getNumFinalOutputs()
	{
		return numOutputs;
	}
	
	@Override
	public TornadoFullUserParams getUserParams()
	{
		return (TornadoFullUserParams)super.getUserParams();
	}

	/**
	 * Stays zero until interpretParams has run.
	 */
	private int numOutputs;
}
