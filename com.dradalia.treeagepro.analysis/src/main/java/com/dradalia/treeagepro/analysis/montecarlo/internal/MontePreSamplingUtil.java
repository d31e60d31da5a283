package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.MyRandGen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.WrappedException;

/**
 * This is a modifed version of the {@link MonteSamplingUtil} that registers all distributions in the 
 * constructor and resamples them together in {@link #preSample(boolean, int[])}.  This allows us to sample all nodes once per iteration, before propagation
 * instead of having to propagate for each node/patient in-place.
 *
 */
public class MontePreSamplingUtil extends MonteSamplingUtil {

	/**
	 * One entry for every distribution in the indexed set, filled by the constructor and never
	 * changed afterwards.
	 */
	private final List<SamplerSamplingInfo> allSamplers = new ArrayList<>();

	/**
	 * Resamples the distributions listed by the indexes passed to this method.  This method should be called
	 * before every decision tree propagation, as each call to "resample" will replace the current sampled value
	 * from the previous iteration.
	 */
	public void preSample(boolean isVOIloop, int[] sampleTheseDistIndexes) {

		//Set the sampling flags on every sampler before any of them is resampled.
		for(SamplerSamplingInfo sampler : allSamplers) {
			// Every sampler is cleared first, so flags from the previous call never carry over. A
			// null index list leaves all samplers unflagged.
			sampler.getSampler().setSampling(false);
			sampler.getSampler().setVOISampling(false);
			if(sampleTheseDistIndexes != null) {
				for(int distIdx : sampleTheseDistIndexes) {
					if(sampler.index == distIdx) {
						sampler.getSampler().setSampling(true);
						sampler.getSampler().setVOISampling(isVOIloop);
						break;
					}
				}
			}
		}

		// sample all of the distribution nodes
		for(SamplerSamplingInfo sampler : allSamplers) {
			try {
				// resample is called on every registered sampler, whether it is listed or not.
				sampler.resample();
			} catch (Exception e) {
				throw new WrappedException("Unable to sample distribution: Dist(" + sampler.index + ")\n\n" + StringUtil.nz(e.getMessage()), e);
			}

		}
	}

	/**
	 * @param sampleTheseDistIndexes - list of distributions that should be sampled. 
	 */
	public double[][] generateLatinHypercubeSamples(int maxSamples,  int[] sampleTheseDistIndexes, MyRandGen rg) {

		if(sampleTheseDistIndexes == null) {
			return null;
		}

		int latinHypercubeIndex = 0;
		// A listed index counts only when its distribution uses the 2nd-order PSA rate. An index
		// listed twice counts twice.
		for(SamplerSamplingInfo sampler : allSamplers) {//Count the distributions that need a latin hypercube column.
			for(int distIdx : sampleTheseDistIndexes) {
				if(sampler.index == distIdx) {
					if(sampler.getSampler().getDistSampler().getSamplingRate() == DistributionSamplingRate.SAMPLE2ND_ORDER_PSA) {
						latinHypercubeIndex++;
					}
				}
			}
		}
		// When no listed distribution uses the PSA rate, no matrix is built.
		if(latinHypercubeIndex == 0) {
			return null;
		}

		// For example, 1000 samples with 3 PSA distributions gives 1000 rows and 3 columns.
		return MathUtils.latinHypercube(maxSamples, latinHypercubeIndex, rg);
	}

	public MontePreSamplingUtil(AnalysisBase.CalcRequirements cr) {
		// This constructor leaves mc and the sampler lists null. Only methods that read neither
		// may be used on this subclass.
		super(cr, AnalysisMemoryPrefs.MonteSampleType.vSampleAll, AnalysisMemoryPrefs.MonteSampleType.vSampleNone, false, false, 0,
				cr.getTreeGlobalsCachePreCalc().getIdentifierTables().getDistributions().getDistributionSamplerIndexedSet().size(), false);

		//Register all of the samplers.
		for(var entry : tgc.getIdentifierTables().getDistributions().getDistributionSamplerIndexedSet().entrySet()) {
			allSamplers.add(new SamplerSamplingInfo((DistSamplerAnalyze) entry.getValue()));
		}
	}
}
