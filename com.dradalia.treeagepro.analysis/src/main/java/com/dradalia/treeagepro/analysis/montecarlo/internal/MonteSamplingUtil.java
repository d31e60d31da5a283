/*
 * Redraws values for a model's distribution samplers during Monte Carlo runs. The processor-based
 * constructor sorts samplers into lists by index: user-sampled, disabled, per-patient and
 * inner-loop EVPPI. It saves the tree cache's global sample type and expected-value flag, then
 * overrides both; deleteSample puts the saved values back, so it must end every run. Each sampling
 * method temporarily sets the global sample type to the user's choice, resamples its list and
 * restores the previous type. Failures are recorded in cr and the err field rather than thrown.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.util.math.MyRandGen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utility class to make Monte-Carlo samples. 
 *
 */
public class MonteSamplingUtil {

	/**
	 * Pairs a sampler with its distribution index, copied once at construction.
	 */
	static final class SamplerSamplingInfo {
		private final DistSamplerAnalyze sampler;
		int index;

		SamplerSamplingInfo(DistSamplerAnalyze sampler) {
			this.sampler = sampler;
			this.index = this.sampler.getDistIndex();
		}

		void resample() {
			// All resampling here passes false as the first argument.
			this.sampler.resample(false);
		}

		void resample(double latinHypercubeVal, boolean useUniformDistribution) {
			this.sampler.resample(false, latinHypercubeVal, useUniformDistribution);
		}

		public DistSamplerAnalyze getSampler() {
			return sampler;
		}
	}

	/**
	 * Null when built by the protected constructor; sampleSamplers, prepVOINextLevelSample and
	 * samplePerPatientSamplers read it through getUserParams.
	 */
	private final MonteCarlo mc;

    protected final AnalysisBase.CalcRequirements cr;
    protected final TreeGlobalsCache tgc;
    protected final AnalysisMemoryPrefs.MonteSampleType sampleType;
    protected final AnalysisMemoryPrefs.MonteSampleType previousSampleType;
    protected final boolean forceCalc;
    protected final boolean previousForceCalc;
    /**
     * Zero makes sampleSamplers do nothing.
     */
    protected final int distCt;
	private final List<SamplerSamplingInfo> patientSamplers, disableSamplers,
			sampleSamplers, evppiInnerLoopSamplers;

    protected final MyRandGen randomGenerator;
	/**
	 * Once set, this flag stays true for the object's lifetime.
	 */
	protected boolean err;

	/**
	 * Sum of getSampCt over the per-patient samplers, or 0, which turns the per-patient methods
	 * into no-ops.
	 */
	protected final int perPatientCt;
	protected final boolean seedEnabled;

	/**
	 * @param cr - The requirements for this calculation
	 */
	protected MonteSamplingUtil(AnalysisBase.CalcRequirements cr, AnalysisMemoryPrefs.MonteSampleType sampleType, AnalysisMemoryPrefs.MonteSampleType previousSampleType,
			boolean forceCalc, boolean previousForceCalc, 
			int perPatientCt, int distCt, boolean seedEnabled) {
		this.mc = null;
		this.cr = cr;
		this.tgc = cr.getTreeGlobalsCachePreCalc();
		this.sampleType = sampleType;
		this.previousSampleType = previousSampleType;
		this.randomGenerator = cr.getSimInfoData().getRandGen();
		this.forceCalc = forceCalc;
		this.previousForceCalc = previousForceCalc;
		this.perPatientCt = perPatientCt;
		this.distCt = distCt;
		this.seedEnabled = seedEnabled;

		//All of these are only used for full sampling and must not be used.
		this.patientSamplers = null;
		this.disableSamplers = null;
		this.sampleSamplers = null;
		this.evppiInnerLoopSamplers = null;
	}

    /**
     * Saves the cache globals before overriding them so deleteSample can undo the change.
     */
    public MonteSamplingUtil(MonteCarloProcessor rps) {
		mc = rps.getAnalysisMaster().parentMonteCarlo;
		MonteCarloAnalysisParams userParams = mc.getUserParams();
		distCt = userParams.getDistCt();
		cr = rps.getCalcRequirements();
		tgc = cr.getTreeGlobalsCachePreCalc();

		this.randomGenerator = cr.getSimInfoData().getRandGen();
		this.seedEnabled = userParams.getBasic().isSeedEnabled();

		// The table holds this bundle's DistSamplerAnalyze samplers under their base type.
		@SuppressWarnings("unchecked")
		Map<Integer, DistSamplerAnalyze> dists = (Map<Integer, DistSamplerAnalyze>) (Map<Integer, ?>) tgc.getIdentifierTables().getDistributions().getDistributionSamplerIndexedSet();

		//Only sample the user-specified distributions.
		this.sampleSamplers = addSamplersByIndex(dists, mc.getMonteLists().getSampleTheseDistIndexes());
		this.disableSamplers = addSamplersByIndex(dists, mc.getMonteLists().getDisableTheseDistIndexes());

		this.patientSamplers = addSamplersByIndex(dists, mc.getMonteLists().getSampleEachPatientDistIndexes());
		this.evppiInnerLoopSamplers = addSamplersByIndex(dists, getEVPPIInnerLoopIndexes(dists));

    	int perPatientCtProc = 0;
		// The count is kept only when the configured per-patient count matches the list size. With
		// a configured 3 and three samplers of getSampCt 1, 2 and 1, perPatientCt is 4. If only
		// two samplers were found, it is 0.
		if(userParams.getDistCtPerPatient() == this.patientSamplers.size()) {
			for(SamplerSamplingInfo sampler : this.patientSamplers) {
				perPatientCtProc += sampler.getSampler().getSampCt();
			}
		}

		this.perPatientCt = perPatientCtProc;

		this.previousSampleType = tgc.getGSampleDists();
		this.sampleType = userParams.getSampleType();
		tgc.setGSampleDists(this.sampleType);
		
		this.previousForceCalc = tgc.isGMonteCalcEV();
		// Forces expected-value calculation exactly when downstream reevaluation is off.
		this.forceCalc = !userParams.getBasic().reevaluateDownstream();
		tgc.setGMonteCalcEV(this.forceCalc);
	}

	/**
	 * Picks the user-sampled indexes whose rate is SAMPLE2ND_ORDER_PSA and that are not outer-loop
	 * indexes. For sampled indexes {1, 2, 5}, all PSA, with outer list {2}, the result is {1, 5}.
	 * With no outer list, all three are kept. With no sampled list, the array is empty.
	 */
	private int[] getEVPPIInnerLoopIndexes(Map<Integer, DistSamplerAnalyze> dists) {
		List<Integer> list = Lists.newArrayList();

		if(mc.getMonteLists().getSampleTheseDistIndexes() != null) {
			for(int index : mc.getMonteLists().getSampleTheseDistIndexes()) {
				DistSamplerAnalyze sampler = dists.get(index);
				int[] evppiOuterLoopIndexes = mc.getMonteLists().getEVPPIOuterLoopIndexes();
				//Only include if not in the OL list. (also, for now if no OL indexes specified that means use non-static dists only)
				if((sampler.getDistSampler().getSamplingRate() == DistributionSamplingRate.SAMPLE2ND_ORDER_PSA) && (evppiOuterLoopIndexes == null || !Ints.contains(evppiOuterLoopIndexes, index))) {
					list.add(index);
				}
			}
		}
		return Ints.toArray(list);
	}

	/**
	 * Keeps the order of indexes and repeats an entry for a repeated index. A null array gives an
	 * empty list, so later loops simply skip it.
	 */
	private static List<SamplerSamplingInfo> addSamplersByIndex(Map<Integer, DistSamplerAnalyze> allSamplers, int[] indexes) {
		List<SamplerSamplingInfo> samplers = new ArrayList<>();
		if(indexes != null) {
			for(int index : indexes) {
				DistSamplerAnalyze sampler = allSamplers.get(index);
				samplers.add(new SamplerSamplingInfo(sampler));
			}
		}
		return samplers;
	}

	public void deleteSample() {
		tgc.setGSampleDists(previousSampleType);
		tgc.setGMonteCalcEV(previousForceCalc);
	}

    /**
     * Draws the outer sample by resampling the user-sampled and disabled lists, unless sampling is
     * switched off.
     */
    public void prepVOIFirstLevelSample() {
		if(sampleType != AnalysisMemoryPrefs.MonteSampleType.vSampleNone) {
			sampleSamplers();
		}
    }

    public void prepVOINextLevelSample() {
        if (sampleType == AnalysisMemoryPrefs.MonteSampleType.vSampleNone) return;

		AnalysisMemoryPrefs.MonteSampleType tmpSampleType = tgc.getGSampleDists();
		tgc.setGSampleDists(mc.getUserParams().getSampleType());

		// An exception does not stop the loop, so the remaining inner-loop samplers are still
		// resampled.
		for(SamplerSamplingInfo sampler : evppiInnerLoopSamplers) {
			try {
				sampler.resample();
			} catch (Exception e) {
				err = true;
				cr.setError(e.getMessage());
			}
			// When err is set but cr still reports no error, a generic message naming the sampler
			// is recorded instead.
			if(err && !cr.isError()) {
				cr.setError("Sampling error in distribution: " + sampler.getSampler().toString());
			}
		}
		tgc.setGSampleDists(tmpSampleType);
    }

    /**
     * Copies stored values back into each sampler's sample array in list order, reading multiVar
     * consecutive slots per sampler. Two samplers with multiVar 1 and 3 starting at address 10
     * read slot 10, then slots 11 to 13.
     */
    public void overridePerPatientSamplersCache(double[] samplerVals, int samplerAddress) {
		if(perPatientCt > 0) {
			for(SamplerSamplingInfo sampler : patientSamplers) {
				int multiVar = sampler.getSampler().getMultiVar();
				for(int i=0;i<multiVar;i++) {
					sampler.getSampler().getSamp()[i] = samplerVals[samplerAddress++];
				}
			}
		}
    }

    /**
     * Writes samples in the same slot layout that overridePerPatientSamplersCache reads, so the
     * two calls must use matching addresses.
     */
    public boolean samplePerPatientSamplersCache(double[] outVals, int samplerAddress) {
		if(perPatientCt > 0) {
			// This local flag shadows the field, so errors here leave the field untouched.
			boolean err = false;
			for(SamplerSamplingInfo sampler : patientSamplers) {
				try {
					sampler.resample();
				} catch (Exception e) {
					err = true;
				}
				if(err && !cr.isError()) {
					cr.setError("Error sampling distribution: " + sampler.getSampler().toString());
					break;
				}

				int multiVar = sampler.getSampler().getMultiVar();
				for(int i=0;i<multiVar;i++) {
					outVals[samplerAddress++] = sampler.getSampler().getSamp()[i];
				}
			}
		}
		// Returns false whenever cr holds an error, even one recorded before this call.
		return !cr.isError();
    }

    public int countPerPatientSamplers() {
        return perPatientCt;
    }

    /**
     * Update the new, per-patient samples (each patient may have different values) from stochastic distributions
     */
    void samplePerPatientSamplers() {
		if(perPatientCt > 0) {
			AnalysisMemoryPrefs.MonteSampleType tmpSampleType = tgc.getGSampleDists();
			tgc.setGSampleDists(mc.getUserParams().getSampleType());
			for(SamplerSamplingInfo sampler : patientSamplers) {
				try {
					sampler.resample();
				} catch (Exception e) {
					err = true;
					cr.setError(e.getMessage());
				}
				if(err && !cr.isError()) {
					cr.setError("Error sampling distribution: " + sampler.getSampler().toString(), (TreeNode) null);
				}
			}
			
			tgc.setGSampleDists(tmpSampleType);
		}
    }

    /**
     * Update the samplers used in the model from the stochastic distributions
     */
    public void sampleSamplers() {
        sampleSamplers(false, -1);
    }
    
    /**
     * The hypercube column advances only for PSA-rate samplers, so column k belongs to the k-th
     * PSA sampler in list order. The row comes from latinHypercubeRowIndex. The first exception
     * stops the loop.
     */
    public void sampleSamplers(boolean useLatinHypercube, int latinHypercubeRowIndex) {
    	if(distCt > 0) {
			AnalysisMemoryPrefs.MonteSampleType tmpSampleType = this.tgc.getGSampleDists();
			this.tgc.setGSampleDists(mc.getUserParams().getSampleType());

			int latinHypercubeIndex = 0;
			for(SamplerSamplingInfo sampler : sampleSamplers) {
				try {
					if(useLatinHypercube && (sampler.sampler.getDistSampler().getSamplingRate() == DistributionSamplingRate.SAMPLE2ND_ORDER_PSA)) {
						sampler.resample(mc.getLatinHypercubeSamples()[latinHypercubeRowIndex][latinHypercubeIndex++], mc.getBasicParams().latinHypercubeUseUniformShape());
					} else {
						sampler.resample();
					}
				} catch (Exception e) {
					err = true;
					cr.setError(e.getMessage());
					break;
				}
			}

			// Restored before the disabled list, so disabled samplers resample under the previous
			// global sample type.
			this.tgc.setGSampleDists(tmpSampleType);

			for(SamplerSamplingInfo sampler : disableSamplers) {
				try {
					sampler.resample();
				} catch (Exception e) {
					err = true;
					cr.setError(e.getMessage(), (TreeNode) null);
				}
				if(err && !cr.isError()) {
					cr.setError("Error sampling distribution: " + sampler.getSampler().toString(), (TreeNode) null);
				}
			}
    	}
    }

    public boolean isSeedEnabled() {
        return seedEnabled;
    }

	public MyRandGen getRandomGenerator() {
		return randomGenerator;
	}
}
