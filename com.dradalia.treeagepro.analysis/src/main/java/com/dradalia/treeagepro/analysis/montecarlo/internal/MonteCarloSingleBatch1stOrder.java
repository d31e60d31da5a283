/*
 * Runs first-order trials only: run refreshes the counts, marks the tree globals as running a
 * trial and calls localRunTrials in direct mode, while MonteTrialAdvancedSeed derives each walk
 * and strategy seed from the original seed, the trial counter and the parallel set.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.core.util.SeedingUtil;
import com.dradalia.treeagepro.util.math.MyRandGen;

/**
 * First-order (trial) Monte Carlo batch-runner.
 * 
 * @see MonteCarloSingleBatch
 */
public class MonteCarloSingleBatch1stOrder extends MonteCarloSingleBatch {

	/**
	 * The field initializer runs after the superclass constructor returns, so rg, keyTable and the
	 * batch's numTrials it reads are already set.
	 */
	private final MonteTrialAdvancedSeed monteSeed = new MonteTrialAdvancedSeed(this, rg, keyTable);

	public static final class MonteTrialAdvancedSeed extends MonteAdvancedSeed {
		public MonteTrialAdvancedSeed(MonteCarloSingleBatch monteSingleBatch1stOrder, MyRandGen rg,
				IdentifierTables keyTable) {
			super(monteSingleBatch1stOrder, rg, keyTable);
		}

		// Set seed for upcoming new random walk.
		@Override
		public void seedTrialWalk(Integer sensIndex) {
			// The parallel set counts only when parallel trials are on, else 0; with a sensitivity
			// index the seed also uses that index and the stabilize-sensitivity flag. The seed is
			// written to the trial seed keyword when that keyword exists.
			int curParallelTrialSet = batchProcessor.batchParams.basicParams.isDoParallelTrials()
					? rCurParallelSet.getValueRawInt()
					: 0;
			int seed;
			if (sensIndex == null)
				seed = SeedingUtil.calculate1stOrderSeed(parentOrigSeed, rCurTrial.getValueRawInt(),
						curParallelTrialSet);
			else
				seed = SeedingUtil.calculate1stOrderSeed(parentOrigSeed, sensIndex.intValue(),
						rCurTrial.getValueRawInt(), batchProcessor.batchParams.basicParams.stabilizeSensitivity(),
						curParallelTrialSet);
			rg.seed(seed);
			if (trialSeed != null)
				trialSeed.setValueRawInt(seed);
		}

		@Override
		public void seedStrategy(int strategyIndex, Integer sensIndex) {
			// Same inputs as seedTrialWalk plus the strategy index and the stabilize-strategies
			// flag; the result goes to the strategy seed keyword when present.
			int curParallelTrialSet = batchProcessor.batchParams.basicParams.isDoParallelTrials()
					? rCurParallelSet.getValueRawInt()
					: 0;
			int seed;
			if (sensIndex == null)
				seed = SeedingUtil.calculateStrategySeed(parentOrigSeed, rCurTrial.getValueRawInt(), curParallelTrialSet,
						batchProcessor.batchParams.basicParams.stabilizeStrategies(), strategyIndex);
			else
				seed = SeedingUtil.calculateStrategySeed(parentOrigSeed, sensIndex.intValue(),
						rCurTrial.getValueRawInt(), batchProcessor.batchParams.basicParams.stabilizeSensitivity(),
						curParallelTrialSet, batchProcessor.batchParams.basicParams.stabilizeStrategies(),
						strategyIndex);
			rg.seed(seed);
			if (strategySeed != null)
				strategySeed.setValueRawInt(seed);
		}
	}

	public MonteCarloSingleBatch1stOrder(MonteCarloProcessor monteMasterProcessor) {
		super(monteMasterProcessor);
	}

	@Override
	public void run(Integer sensIndex) {
		super.run(sensIndex);
		tgc.runningTrial = true;
		// Indices -1 and -1 select direct mode, so with outputRow 0 trial i writes output row i.
		localRunTrials(monteSeed, 0, -1, -1, sensIndex); // If not doing parallel trials, we will add row data with each
															// trial.
	}

} // class MonteCarloSingleBatch1stOrder
