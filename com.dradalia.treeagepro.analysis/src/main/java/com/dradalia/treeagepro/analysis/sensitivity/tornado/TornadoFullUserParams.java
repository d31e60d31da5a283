/*
 * Holds the tornado-specific user settings on top of the shared sensitivity parameters. An
 * instance is built either from an analysis node and variable utility or from stored analysis
 * preferences. It adds an extendBars flag, which it copies into the report parameters. It chooses
 * the stored analysis type from the microsimulation flag and reports the main sensitivity variable
 * of each dimension.
 */
package com.dradalia.treeagepro.analysis.sensitivity.tornado;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityFullUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.analysis.sensitivity.internal.TornadoBasicUserParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/** 
 * Collection of parameters specified by the user for running a tornado
 * sensitivity analysis
 */
public final class TornadoFullUserParams extends SensitivityFullUserParams 
{
	/**
	 * Wraps the node, the variable utility and the Monte Carlo trial count in a
	 * TornadoBasicUserParams; TornadoAnalysis builds its params through this overload.
	 */
	public static TornadoFullUserParams createFullUserParams(final AnalysisNode node,
		final SensVariableUtil util, int mcNumTrials, boolean microsim)
	{
		return new TornadoFullUserParams(new TornadoBasicUserParams(node, util, mcNumTrials), microsim);
	}
	
	/**
	 * Rebuilds the params from saved analysis preferences together with stored Monte Carlo
	 * settings.
	 */
	public static TornadoFullUserParams createFullUserParams(final StoredAnalysisPrefs.StoredAnalysis params,
		final TreeDocumentProxy tree, final SensVariableUtil util, int mcNumTrials,
		boolean microsim, final MonteCarloStoredAnalysisParams mcStoredParams)
	{
		return new TornadoFullUserParams(params, tree, util, mcNumTrials, microsim, mcStoredParams);
	}
	
	public TornadoFullUserParams(final StoredAnalysisPrefs.StoredAnalysis params,
		final TreeDocumentProxy tree, final SensVariableUtil util, int mcNumTrials,
		boolean microsim, final MonteCarloStoredAnalysisParams mcStoredParams)
	{	
		super(params, tree, util, mcNumTrials, microsim, mcStoredParams);
	}

	public TornadoFullUserParams(final TornadoBasicUserParams basic, boolean runMicro)
	{
		super(basic, runMicro);
	}
	
	@Override
	public ReportParameters getAbstractReportParameters()
	{
		final ReportParameters params = super.getAbstractReportParameters();

		// The flag goes into both the data-provider and the report-design maps, so the data and
		// the chart layout see the same setting.
		params.putDataProviderParameter("extendBars", isExtendBars());
		params.putReportDesignParameter("extendBars", isExtendBars());
		return params;
	}

	@Override
	public StoredAnalysisPrefs.AnalysisType getAnalysisType()
	{
		// Microsimulation runs are stored under their own analysis type, so they are kept apart
		// from expected-value tornado runs.
		return runMicrosimulation() ? StoredAnalysisPrefs.AnalysisType.ATORNADOMICRO
			: StoredAnalysisPrefs.AnalysisType.ATORNADO;
	}

	@Override
	protected List<SensVar> getSensVars()
	{
		// A dimension with no main variable gives null and is filtered out. For example, three
		// dimensions where only two have a ranged variable give a two-element list. The result of
		// Stream.toList is unmodifiable.
		final List<SensDimension> dims = getBasic().getSensVariableUtil().sensitivityDimensions;

		final Stream<SensVar> mainSensVars = dims.stream().map(SensDimension::getMainSensVar).filter(Objects::nonNull);

		return mainSensVars.toList();
	}

	public void setExtendBars(boolean extendBars)
	{
		this.extendBars = extendBars;
	}
	
	public boolean isExtendBars()
	{
		return extendBars;
	}

	@Override
	public boolean isCE()
	{
		// Reads the CE setting from the tree's preferences on every call instead of storing a
		// copy.
		return tree.getPreferences().isCE();
	}

	@Override
	public TornadoBasicUserParams getBasic()
	{
		return (TornadoBasicUserParams)basic;
	}

	/**
	 * False unless setExtendBars is called.
	 */
	private boolean extendBars;
}
