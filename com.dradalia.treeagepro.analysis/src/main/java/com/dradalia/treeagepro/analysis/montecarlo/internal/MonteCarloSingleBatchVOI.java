/*
 * Runs a two-level value-of-information simulation. Each outer iteration reseeds the generator,
 * draws the outer sample, then runs numInnerSamples inner iterations. Each inner iteration
 * reseeds, redraws the inner-loop distributions and evaluates either trials or expected values.
 * The nested seeder builds each seed from parentOrigSeed and the current outer, inner, trial and
 * parallel-set counters. After the inner loop, that outer iteration's output is divided by the
 * inner count.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.core.util.SeedingUtil;
import com.dradalia.treeagepro.util.math.MyRandGen;

/**
 * Single-batch Monte Carlo simulation with an outer VOI sample loop around the inner samples.
 *
 */
public class MonteCarloSingleBatchVOI extends MonteCarloSingleBatch {

	/**
	 * Reseeds the inherited generator rg in place rather than keeping a generator of its own.
	 */
	private final MonteVOIAdvancedSeed monteSeed = new MonteVOIAdvancedSeed(this, rg, keyTable);



	public static final class MonteVOIAdvancedSeed extends MonteCarloSingleBatch.MonteAdvancedSeed {

		public MonteVOIAdvancedSeed(MonteCarloSingleBatch batchProcessor, MyRandGen rg, IdentifierTables keyTable) {
			super(batchProcessor, rg, keyTable);
		}

		/**
		 * Builds the inner-iteration seed from the outer and inner counters and also records it in
		 * sampleSeed when that variable exists.
		 */
		void seedVOIInnerSample() {
			int seed = SeedingUtil.calculate2ndOrderSeed(parentOrigSeed,
					rCurVOISample.getValueRawInt(), rCurSample.getValueRawInt(), batchProcessor.batchParams.basicParams.stabilize2ndOrder());
			rg.seed(seed);
			if(sampleSeed != null) sampleSeed.setValueRawInt(seed);
		}

		/**
		 * Uses only the outer counter, so every inner iteration of one outer iteration starts from
		 * the same outer seed lineage.
		 */
		void seedVOISample() {
			int seed = SeedingUtil.calculate3rdOrderSeed(parentOrigSeed,
					rCurVOISample.getValueRawInt());
			rg.seed(seed);
			if(voiSeed != null) voiSeed.setValueRawInt(seed);
		}

		/**
		 * The parallel-set counter feeds the seed only when parallel trials are on; otherwise 0 is
		 * passed.
		 */
		@Override
		public void seedTrialWalk(Integer walkNum) {
			int parallelTrialNum = batchProcessor.batchParams.basicParams.isDoParallelTrials() ? rCurParallelSet.getValueRawInt() : 0;
			int seed = SeedingUtil.calculate1stOrderSeed(parentOrigSeed,
					rCurVOISample.getValueRawInt(), rCurSample.getValueRawInt(), rCurTrial.getValueRawInt(),
					batchProcessor.batchParams.basicParams.stabilize2ndOrder(), batchProcessor.batchParams.basicParams.stabilize1stOrder(), parallelTrialNum);
			rg.seed(seed);
			if(trialSeed != null) trialSeed.setValueRawInt(seed);
		}

		/**
		 * Same inputs as seedTrialWalk plus the stabilizeStrategies setting and the strategy
		 * index.
		 */
		@Override
		public void seedStrategy(int strategyIndex, Integer walkNum) {
			int parallelTrialNum = batchProcessor.batchParams.basicParams.isDoParallelTrials() ? rCurParallelSet.getValueRawInt() : 0;
			int seed = SeedingUtil.calculateStrategySeed(parentOrigSeed,
					rCurVOISample.getValueRawInt(), rCurSample.getValueRawInt(), rCurTrial.getValueRawInt(),
					batchProcessor.batchParams.basicParams.stabilize2ndOrder(), batchProcessor.batchParams.basicParams.stabilize1stOrder(), parallelTrialNum,
					batchProcessor.batchParams.basicParams.stabilizeStrategies(), strategyIndex);
			rg.seed(seed);
			if(strategySeed != null) strategySeed.setValueRawInt(seed);
		}
	}



	public MonteCarloSingleBatchVOI(MonteCarloProcessor parent) {
		super(parent);
	}

	@Override
	public void run(Integer walkNum) {
		super.run(walkNum);

    	int voiLoop;
		int curLoop = 0;

    	for (voiLoop = 0; voiLoop < numSamples; voiLoop++) {
    		if (processor.isStop()) {
    			monteSamplingUtil.deleteSample();
    			return;
    		}
        	// Read before any reseeding and passed to the trial runners as the current outer
        	// sample number.
        	int curVoiStrategySample = rCurVOISample.getValueRawInt();

    		monteSeed.seedVOISample();
        	tgc.reset();

        	// Prepare the outer sample if needed
        	monteSamplingUtil.prepVOIFirstLevelSample();
        	if(!calcRequirements.isError()) {

				batchParams.getMonteCarloSpecialProperties().preInfoSampleEval();

				// Restarts the inner counter each outer iteration, so inner seeds see 0 to
				// numInnerSamples-1 while rCurVOISample keeps rising.
				rCurSample.setValueRawInt(0);
				for(curLoop = 0;curLoop < numInnerSamples && !calcRequirements.isError();curLoop++) {

					monteSeed.seedVOIInnerSample();
					tgc.reset();
					tgc.initTrackers();
					monteSamplingUtil.prepVOINextLevelSample();
					if (reevaluateDownstream) {
						mc.reevaluateDecision(calcRequirements, false);
					}
					// A stop request or failed reevaluation cancels the processor and leaves the
					// inner loop, and the error flag then skips the combining step.
					if (calcRequirements.isError() || processor.isStop()) {
						processor.cancel();
						break;
					}

					batchParams.getMonteCarloSpecialProperties().preSampleEval();

					calcDiscountingRates();

					if(batchParams.basicParams.isDo1stOrder()) {
						if(batchParams.getNumParallelTrials() > 0) {
							localRunParallelTrials(monteSeed, voiLoop, curVoiStrategySample, curLoop, walkNum);
						} else {
							localRunTrials(monteSeed, voiLoop, curVoiStrategySample, curLoop, walkNum);
						}
					} else {
						if(mc.getMonitor() != null && mc.getMonitor().isCanceled()) {
							return;
						}

						localRunEV(voiLoop);
					}
					if (!calcRequirements.isError()) {
						batchParams.getMonteCarloSpecialProperties().postSampleEval();
					}

					rCurSample.incr();
				}

				if (!calcRequirements.isError()) {
					// Combine the data for this outer state
					processor.getOutput().getData().divideAll(voiLoop, numInnerSamples);
					processor.getOutput().getData().divideDistributionsAll(voiLoop, numInnerSamples);

					batchParams.getMonteCarloSpecialProperties().postInfoSampleEval();
				}
    		} else {
    			// A failed outer sample cancels the processor, but the outer counter below still
    			// advances.
    			processor.cancel();
    		}

    		rCurVOISample.incr();
    	}

    	// Sampling globals are restored and observers notified only when no error occurred.
    	if (!calcRequirements.isError()) {

    		monteSamplingUtil.deleteSample();

    		monteMaster.notifyObservers(numSamples);
    	}
	}
}
