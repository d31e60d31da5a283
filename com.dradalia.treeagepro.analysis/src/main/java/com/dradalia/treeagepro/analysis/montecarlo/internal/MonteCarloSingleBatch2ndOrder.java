/*
 * Runs probabilistic sensitivity samples: for each sample, run seeds the generator from the sample
 * counter, redraws the global samplers, optionally re-evaluates decisions, then evaluates the
 * sample by nested first-order trials, parallel or plain, or by a single expected-value pass, and
 * advances the sample counter. MontePSAAdvancedSeed derives sample, walk and strategy seeds from
 * the original seed and the sample counter, adding the trial counter and parallel set for walks
 * and strategies.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.core.util.SeedingUtil;
import com.dradalia.treeagepro.util.math.MyRandGen;

/**
 * Second-order (PSA sample) Monte Carlo batch-runner.
 * 
 * @see MonteCarloSingleBatch
 */
public class MonteCarloSingleBatch2ndOrder extends MonteCarloSingleBatch {

	/**
	 * The field initializer runs after the superclass constructor returns, so rg and keyTable are
	 * already set.
	 */
	private final MontePSAAdvancedSeed monteSeed = new MontePSAAdvancedSeed(this, rg, keyTable);

	public static final class MontePSAAdvancedSeed extends MonteAdvancedSeed {
		public MontePSAAdvancedSeed(MonteCarloSingleBatch monteSingleBatch2ndOrder, MyRandGen rg,
				IdentifierTables keyTable) {
			super(monteSingleBatch2ndOrder, rg, keyTable);
		}

		/**
		 * The seed depends only on the original seed and the current sample counter, and is
		 * written to the sample seed keyword if present.
		 */
		void seedPSASample() {
			int seed = SeedingUtil.calculate2ndOrderSeed(parentOrigSeed, rCurSample.getValueRawInt());
			rg.seed(seed);
			if (sampleSeed != null)
				sampleSeed.setValueRawInt(seed);
		}

		@Override
		public void seedTrialWalk(Integer sensIndex) {
			// Ignores sensIndex; the walk seed combines the sample and trial counters with the
			// stabilize-first-order flag and the parallel set.
			int curParallelTrialSet = batchProcessor.batchParams.basicParams.isDoParallelTrials()
					? rCurParallelSet.getValueRawInt()
					: 0;
			int seed = SeedingUtil.calculate1stOrderSeed(parentOrigSeed, rCurSample.getValueRawInt(),
					rCurTrial.getValueRawInt(), batchProcessor.batchParams.basicParams.stabilize1stOrder(),
					curParallelTrialSet);
			rg.seed(seed);
			if (trialSeed != null)
				trialSeed.setValueRawInt(seed);
		}

		@Override
		public void seedStrategy(int strategyIndex, Integer sensIndex) {
			int curParallelTrialSet = batchProcessor.batchParams.basicParams.isDoParallelTrials()
					? rCurParallelSet.getValueRawInt()
					: 0;
			int seed = SeedingUtil.calculateStrategySeed(parentOrigSeed, rCurSample.getValueRawInt(),
					rCurTrial.getValueRawInt(), batchProcessor.batchParams.basicParams.stabilize1stOrder(),
					curParallelTrialSet, batchProcessor.batchParams.basicParams.stabilizeStrategies(), strategyIndex);
			rg.seed(seed);
			if (strategySeed != null)
				strategySeed.setValueRawInt(seed);
		}
	}

	public MonteCarloSingleBatch2ndOrder(MonteCarloProcessor monteMasterProcessor) {
		super(monteMasterProcessor);
	}

	@Override
	public void run(Integer sensIndex) {
		super.run(sensIndex);

		for (int psaSample = 0; psaSample < numSamples && !calcRequirements.isError(); ++psaSample) {
			// A stop discards the current sample and returns without notifying observers.
			if (processor.isStop()) {
				monteSamplingUtil.deleteSample();
				return;
			}
			// PSA processing.
			monteSeed.seedPSASample(); // seed for PSA sampling
			tgc.reset();
			tgc.initTrackers();
			// Counter value before this sample's increment; it is passed as the inner-sample
			// index, so the trial methods emit the row when it equals numInnerSamples - 1 or
			// numInnerSamples is 0.
			int previousPSASample = rCurSample.getValueRawInt();
			// The preserve flag is set only when Latin hypercube samples exist and this is not a
			// sensitivity run.
			boolean preserveGlobalSamplers = mc.getLatinHypercubeSamples() != null && sensIndex == null;
			monteSamplingUtil.sampleSamplers(preserveGlobalSamplers, previousPSASample);
			if (calcRequirements.isError()) {
				processor.cancel();
				// The counter still advances, but the error ends the loop through its condition.
				rCurSample.incr();
				continue;
			}

			batchParams.getMonteCarloSpecialProperties().preSampleEval();
			if (reevaluateDownstream)
				mc.reevaluateDecision(calcRequirements, false);
			if (calcRequirements.isError() || processor.isStop()) {
				processor.cancel();
				break;
			}

			// Always 0, so together with previousPSASample the trial methods run in nested mode
			// and write row psaSample from temporary data.
			int curParallelTrialSet = 0;

			calcDiscountingRates();
			if (batchParams.basicParams.isDo1stOrder()) {
				if (batchParams.getNumParallelTrials() > 0) {
					localRunParallelTrials(monteSeed, psaSample, curParallelTrialSet, previousPSASample, sensIndex);
				} else {
					localRunTrials(monteSeed, psaSample, curParallelTrialSet, previousPSASample, sensIndex);
				}
			} else {
				// Use simple calculation of weighted issue values.
				localRunEV(psaSample);
			}
			if (!calcRequirements.isError())
				batchParams.getMonteCarloSpecialProperties().postSampleEval();
			rCurSample.incr();
		} // for each PSA sample
		// The final sample is deleted and observers are told the sample count only when the run
		// ended without error.
		if (!calcRequirements.isError()) {
			monteSamplingUtil.deleteSample();
			monteMaster.notifyObservers(Integer.valueOf(numSamples));
		}
	}

} // class MonteCarloSingleBatch2ndOrder
