/*
 * Wraps one distribution sampler as a runnable analysis so it can be sampled and summarized on its
 * own. The constructor builds an inner DistributionAnalysis that finds or creates the sampler's
 * DistSamplerAnalyze and initialises it with the simulation's random generator. It also writes the
 * variate count and a selected variate of 0 into this object's multiVariate and which fields. The
 * inner class reads which for expected values and samples, so setWhichVariate steers it
 * afterwards.
 */
package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.math.MyRandGen;
import com.dradalia.treeagepro.util.math.distributions.DistBeta;
import com.dradalia.treeagepro.util.math.distributions.DistFractile;
import com.dradalia.treeagepro.util.math.distributions.DistUniform;
import com.dradalia.treeagepro.util.math.distributions.Distribution;

import java.util.List;

/**
 *	Analysis parameters for a single distribution, without Monte Carlo settings.
 */
public class DistributionParams extends BaseAnalysisParams
{
	/**
	*	Analysis wrapper that samples a single distribution.
	*/
	public class DistributionAnalysis extends AnalysisBase
	{
		public DistributionAnalysis(DistributionSampler myDist, TreeDocumentProxy tree)
		{
			super();
			// Calculation requirements are built against the analysis node of the tree's
			// distributions root, so sampling runs in that tree's context.
			calcRequirements = createDummyCalcRequirements(tree, TreeNodeProxyUtilities.getAnalysisNode(StructuralUtil.getDistributionsRootNode(tree.getTreeDocument())));
			rootAnalysisNode = tree.getRootAnalysisNode();
			IdentifierTables identifierTables = calcRequirements.getTreeGlobalsCacheCurrent().getIdentifierTables();
			// Reuses the sampler registered in the identifier tables under this distribution's
			// index; the cast expects that entry to be a DistSamplerAnalyze.
			analyze = (DistSamplerAnalyze)identifierTables.getDistributionIndexed( myDist.getIndex());

			if (analyze == null)
				analyze = new DistSamplerAnalyze(myDist, identifierTables.getTables(), calcRequirements, rootAnalysisNode);

			// The generator is kept so setSeed on the enclosing class reseeds the same one that
			// init hands to the sampler.
			randGen = calcRequirements.getSimInfoData().getRandGen();
			analyze.init(randGen);
			multiVariate = analyze.getMultiVar();
			which = 0;
		}

		public AnalysisNode getAnalysisNode()
		{
			return rootAnalysisNode;
		}
		/**
		 * Shares the other instance's requirements, sampler and generator instead of building new
		 * ones, but writes the variate count and a reset which of 0 into the enclosing instance.
		 */
		public DistributionAnalysis(DistributionAnalysis other)
		{
			super();

			calcRequirements = other.calcRequirements;
			rootAnalysisNode = other.rootAnalysisNode;
			analyze = other.analyze;
			randGen = other.randGen;
			multiVariate = other.analyze.getMultiVar();
			which = 0;
		}
		public void prepareGC()
		{
			super.prepareGC();
			calcRequirements.prepareGC();
		}
		public DistSamplerAnalyze getAnalyze()
		{
			return analyze;
		}
		public double getExpectedValue()
		{
			Distribution dist = analyze.getDistribution();
			return dist.expVal(which);
		}
		public Distribution.DistributionRange getRange()
		{
			Distribution dist = analyze.getDistribution();
			// A multivariate distribution has no single range, so callers get null; otherwise the
			// range of variate 0 is returned.
			return dist.multiVariate() > 0 ? null : dist.range(0, false);
		}
		public double getValue()
		{
			try
			{
				// Draws a fresh sample before reading; a failure is passed to ErrorHandler.wrap
				// and the sample array is still read at index which.
				analyze.resample(true);
			}
			catch (Exception e)
			{
				ErrorHandler.wrap(e);
			}
			return analyze.getSamp()[which];
		}
		public CalcRequirements getCalcRequirements()
		{
			return calcRequirements;
		}
		public AnalysisNode getRootAnalysisNode()
		{
			return rootAnalysisNode;
		}
		public MyRandGen getRandGen()
		{
			return randGen;
		}
		//
		// P R I V A T E   M E M B E R S
		//
		private final CalcRequirements calcRequirements;
		private final MyRandGen randGen;
		private final AnalysisNode rootAnalysisNode;
		private DistSamplerAnalyze analyze;
	}

	public DistributionParams(DistributionSampler myDist, TreeDocument myTree)
	{
		super(TreeDocumentProxy.getAdapter(myTree));
		setDistSampler(myDist);
		analysis = new DistributionAnalysis(myDist, getTree());
	}

	public void prepareGC()
	{
		super.prepareGC();
		analysis.prepareGC();
		setDistSampler(null);
	}
	public StoredAnalysisPrefs.AnalysisType getAnalysisType()
	{
		return null;
	}
	public void setSeed(int seed)
	{
		analysis.randGen.seed( seed );
	}
	public String getName()
	{
		return getDistSampler().getNameID();
	}
	public List<DistSampParameter> getDistSamplerParams()
	{
		return getDistSampler().getParams();
	}
	public String getDistSamplerParamsString()
	{
		StringBuilder paramString = new StringBuilder();
		// Joins parameters as "name: value" pairs separated by ", ", e.g. parameters a=1 and b=2
		// give "a: 1, b: 2".
		for (int i = 0; i < getDistSampler().getParams().size(); i++)
		{
			DistSampParameter p = getDistSampler().getParams().get(i) ;
			// The subtype parameter is listed only for beta, uniform and fractile distributions. A
			// separator is added only before a pair, so a skipped subtype leaves no stray comma.
			if( p.getName().equals("subtype")  && analysis != null)
			{
				Distribution dist = analysis.analyze.getDistribution();
				//only these distributions report their subtype
				if (dist instanceof DistBeta || dist instanceof DistUniform || dist instanceof DistFractile)
				{
					if(paramString.length() > 0)
						paramString.append(", ");
					paramString.append(p.getName()).append(": ").append(p.getValue());
				}
			}
			else
			{
				if(paramString.length() > 0)
					paramString.append(", ");
				paramString.append(p.getName()).append(": ").append(p.getValue());
			}
		}
		return paramString.toString();

	}
	public String getDistName()
	{
		return getDistSampler().getNameID();
	}
	public int getDistIndex()
	{
		return getDistSampler().getIndex();
	}
	public double getExpectedValue()
	{
		return  analysis == null ? 0. : analysis.getExpectedValue();
	}
	public Distribution.DistributionRange getRange()
	{
	    try
	    {
	        // A runtime failure while computing the range is logged and reported as null, the same
	        // answer as for a multivariate distribution.
	        return analysis == null ? null : analysis.getRange();
	    }catch (RuntimeException e)
	    {
	        LoggingUtil.getLog().error("", e);
	        return null;
	    }
	}
	public String getDistType()
	{
		return getDistSampler().getType().getName();
	}
	protected AnalysisBase runInternal()
	{
		try
		{
			// Each run draws one new sample and hands back the single analysis object built in the
			// constructor.
			analysis.getAnalyze().resample(true);
		}
		catch (Exception e2)
		{
			ErrorHandler.wrap(e2);
		}
		return analysis;
	}

    @Override
	public void storeNewAnalysisInternal()
	{
	}
	public void setWhichVariate( int var )
	{
		// Indexes above multiVariate fall back to 0, e.g. with multiVariate 2, var 2 stays 2 and
		// var 5 becomes 0.
		which = (var <= multiVariate) ? var : 0;
	}
	public int getMultiVariate()
	{
		return multiVariate;
	}
	private void setDistSampler(DistributionSampler myDist)
	{
		distSampler = myDist;
	}
	private DistributionSampler getDistSampler()
	{
		// After prepareGC clears the field, the sampler is recovered from the analysis object on
		// next use.
		if( distSampler == null )
			distSampler = analysis.analyze.getDistSampler();
		return distSampler;
	}
	//
	//	M E M B E R S
	//

	private DistributionSampler distSampler;
	private final DistributionAnalysis analysis;
	private int multiVariate;
	public int which;
}
