/*
 * Runs one Monte Carlo batch over a tree node and writes expected values per trial or per sample
 * into the processor's output. The constructor caches the processor, batch parameters, shared
 * random generator, identifier tables and the trial, sample, VOI and parallel-set counter
 * keywords; subclasses call run to refresh the counts, then drive localRunTrials,
 * localRunParallelTrials or localRunEV. Those methods reset the shared tree globals cache before
 * evaluating and advance the counter keywords, which MonteAdvancedSeed subclasses read to reseed
 * the generator before each walk and strategy. With non-negative sub and inner-sample indices,
 * results collect in temporary data and are scaled and copied into one output row.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.dradalia.treeagepro.analysis.markov.microsimulation.ParallelTrialSet;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.MonteMaster;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.requirements.CalcRequirementsData;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;
import com.dradalia.treeagepro.util.math.MyRandGen;

import java.util.List;

/**
 * Parent Monte Carlo batch-runner.  Nearly all the Monte Carlo specific stuff is here.
 * 
 * @see AnalysisBatch
 * 
 */
public abstract class MonteCarloSingleBatch extends AnalysisBatch {
	/**
	 * Sampling helper created per batch; the constructor also stores it in simInfoData, so the
	 * batch and the simulation info hold the same instance.
	 */
	public MonteSamplingUtil monteSamplingUtil;

	/**
	 * Seeding strategy for a run: the constructor copies the batch's counter and seed keywords and
	 * original seed, and subclasses combine them into a seed for the shared generator before each
	 * random walk and each strategy evaluation.
	 */
	public static abstract class MonteAdvancedSeed {
		protected final TreeSpecialKeywordInt rCurTrial, rCurSample, rCurVOISample, rCurParallelSet, strategySeed,
				trialSeed, sampleSeed, voiSeed;
		protected final CalcRequirementsData.SimulationInfoCalcReqs simInfoData;
		protected final MyRandGen rg;
		protected final int numInnerSamples, numTrials, parentOrigSeed;

		final MonteCarloSingleBatch batchProcessor;

		public MonteAdvancedSeed(MonteCarloSingleBatch batchProc, MyRandGen rg, IdentifierTables keyTable) {
			this.rg = rg;
			this.batchProcessor = batchProc;
			simInfoData = batchProc.simInfoData;

			rCurTrial = keyTable.curTrial;
			rCurSample = keyTable.curSample;
			rCurVOISample = keyTable.curVOI;
			rCurParallelSet = keyTable.curParallelTrialSet;
			parentOrigSeed = batchProc.batchParams.basicParams.getOrigSeed();
			// At least 1, even when first-order trials are off and the batch's own count is 0.
			numTrials = Math.max(1, batchProc.numTrials);
			numInnerSamples = batchProc.numInnerSamples;

			// Subclasses null-check these before writing the seed they used, so a keyword table
			// may lack any of them.
			strategySeed = (TreeSpecialKeywordInt) keyTable.getKeyword("_strategy_seed");
			trialSeed = (TreeSpecialKeywordInt) keyTable.getKeyword("_trial_seed");
			sampleSeed = (TreeSpecialKeywordInt) keyTable.getKeyword("_sample_seed");
			voiSeed = (TreeSpecialKeywordInt) keyTable.getKeyword("_voi_seed");
		}

		public abstract void seedTrialWalk(Integer sensIndex);

		public abstract void seedStrategy(int strategyIdx, Integer sensIndex);
	}

	// Cached references used throughout the batch run.
	protected final MonteCarlo mc;
	protected final TreeGlobalsCache tgc;
	protected final CalcRequirementsData.SimulationInfoCalcReqs simInfoData;
	protected final IdentifierTables keyTable;
	protected final TreeSpecialKeywordInt rCurTrial, rCurSample, rCurVOISample, rCurParallelSet;
	protected int numInnerSamples, numSamples, numTrials;
	protected final boolean reevaluateDownstream;
	protected final MonteCarloProcessor processor;
	protected final MonteMaster monteMaster;
	protected final MonteBatchParams batchParams;
	protected final MyRandGen rg;

	/**
	 * Order matters here: simInfoData must be fetched before the sampling helper is attached to it
	 * and the original seed set, and mc must be read from monteMaster before the
	 * downstream-reevaluation flag is taken from its user params.
	 */
	public MonteCarloSingleBatch(MonteCarloProcessor monteMasterProcessor) {
		super(monteMasterProcessor.getCalcRequirements(), monteMasterProcessor.getBatchParams().getNode());
		this.processor = monteMasterProcessor;
		this.monteMaster = monteMasterProcessor.getAnalysisMaster();
		this.batchParams = monteMasterProcessor.getBatchParams();
		this.rg = monteMasterProcessor.getRandGen();

		this.simInfoData = calcRequirements.getSimInfoData();
		monteSamplingUtil = new MonteSamplingUtil(monteMasterProcessor);
		simInfoData.monteSamplingUtil = monteSamplingUtil;
		simInfoData.setOrigSeed(batchParams.basicParams.getOrigSeed());

		mc = this.monteMaster.parentMonteCarlo;
		this.debugPaneUserInfo = new DebugPaneSimulationInfo(calcRequirements);
		tgc = calcRequirements.getTreeGlobalsCachePreCalc();
		keyTable = tgc.getIdentifierTables();

		rCurTrial = keyTable.curTrial;
		rCurSample = keyTable.curSample;
		rCurVOISample = keyTable.curVOI;
		rCurParallelSet = keyTable.curParallelTrialSet;
		reevaluateDownstream = mc.getUserParams().getBasic().reevaluateDownstream();

		numSamples = batchParams.basicParams.getNumSamples();
		numInnerSamples = batchParams.basicParams.getNumInnerSamples();
		// Zero when first-order trials are off, which makes the trial loop in localRunTrials run
		// no iterations.
		numTrials = (batchParams.basicParams.isDo1stOrder() ? batchParams.basicParams.getNumTrials() : 0);
	}

	/**
	 * Special run command for PSA sensitivity - need to set a few specific things ahead of a run.
	 */
	public void runSensitivityBatch(Integer sensIndex) {
		// Seed behavior is prepared and earlier output cleared before the counters are reset, so
		// every sensitivity index starts from trial 0 and parallel set 0 with empty data, and the
		// seeds derived from these counters start from the same point.
		getAnalysisProcessor().prepareBatchSeedBehavior();
		getAnalysisProcessor().getOutput().getData().clear();

		// Reset the trial and parallel set counters before the run.
		IdentifierTables idtables = calcRequirements.getTreeGlobalsCachePreCalc().getIdentifierTables();
		idtables.curTrial.setValueRawInt(0);
		idtables.curParallelTrialSet.setValueRawInt(0);
		run(sensIndex);
	}

	public void run(Integer sensIndex) {
		// Rereads the counts at run time instead of relying on the constructor's copy; this base
		// version evaluates nothing, so subclasses call it first and then do the work.
		numSamples = batchParams.basicParams.getNumSamples();
		numInnerSamples = batchParams.basicParams.getNumInnerSamples();
		numTrials = (batchParams.basicParams.isDo1stOrder() ? batchParams.basicParams.getNumTrials() : 0);
	}

	/**
	 * Evaluates expected values without random walks, once per call, and writes them to outputRow
	 * of the main data; on a pre-evaluation error the processor is cancelled and postTrialEval is
	 * skipped.
	 */
	protected void localRunEV(final int outputRow) {
		batchParams.getMonteCarloSpecialProperties().preTrialEval();
		if (calcRequirements.isError()) {
			processor.cancel();
			return;
		}
		tgc.initTrackers();
		// For a decision node each strategy child not marked excluded gets its own subtree
		// evaluation; any other node is evaluated as a whole.
		if (node.isDecis()) {
			for (IAnalysisNodeProxy child : node.getKids()) {
				if (!child.getTreeNodeMaster().isStrategyExcluded()) {
					((AnalysisNode) child).calcSubtreeEVs(calcRequirements);
				}
			}
		} else {
			node.calcSubtreeEVs(calcRequirements);
		}
		MonteCarloOutput output = processor.getOutput();
		// Adds the node cache's values at outputRow of the main data, then counts one unit of
		// progress.
		output.add(output.getData(), 0, outputRow, batchParams, nodeCache, true, false);
		processor.increment(1);
		batchParams.getMonteCarloSpecialProperties().postTrialEval();
	}

	/**
	 * Expected value calculations, across a set of parallel trials.
	 */
	protected void localRunParallelTrials(final MonteAdvancedSeed monteSeed, final int outputRow,
			final int parallelSubIndex, final int innerSampleIndex, Integer sensIndex) {
		ParallelTrialSet parallelTrialRunner = new ParallelTrialSet(processor, monteSeed, sensIndex);
		// Nested mode only when both indices are non-negative, as with the second-order caller,
		// which passes 0 and the sample counter; then the parallel-set counter restarts at 0 for
		// this sample.
		int numTrialLoops = parallelSubIndex >= 0 && innerSampleIndex >= 0 ? 1 : 0;
		if (numTrialLoops != 0)
			rCurParallelSet.setValueRawInt(0);
		tgc.runningTrial = true;
		// On a stop the current sample is deleted and nothing is written.
		if (processor.isStop()) {
			monteSamplingUtil.deleteSample();
			return;
		}
		// Clears tree globals and trackers, then draws fresh global sampler values before any
		// trial of the set runs.
		tgc.reset();
		tgc.initTrackers();
		monteSamplingUtil.sampleSamplers();
		if (calcRequirements.isError()) {
			processor.cancel();
			return;
		}
		// Decisions are re-evaluated with the newly sampled values when downstream reevaluation is
		// requested.
		if (reevaluateDownstream)
			mc.reevaluateDecision(calcRequirements, false);

		if (!calcRequirements.isError() && !processor.isStop()) {
			debugPaneUserInfo.next(0); // Update debug pane in background.

			// perform requested # parallel trials
			parallelTrialRunner.run();
			if (!calcRequirements.isError()) {
				if (numTrialLoops != 0) {
					// inner loop completed!
					if ((numInnerSamples == 0) || (innerSampleIndex + 1 == numInnerSamples)) {
						// for the points we reach outer loop, output data:
						MonteCarloOutputRawData output = processor.getOutput().getTemporaryData();
						// Trial totals are divided by numTrials unless trial sets are summed,
						// distributions always are, and both are then divided by the parallel-set
						// count if positive; for example 100 trials in 5 sets with summing off
						// divides totals by 100 and then by 5, 500 in all.
						if (!batchParams.basicParams.isSumTrialSets())
							output.divideAll(0, numTrials);
						output.divideDistributionsAll(0, numTrials);

						int numParallelSets = batchParams.basicParams.getNumParallelSets();
						if (numParallelSets > 0) {
							output.divideAll(0, numParallelSets);
							output.divideDistributionsAll(0, numParallelSets);
						}

						// The temporary row then becomes row outputRow of the main output, and
						// observers are notified with 0.
						processor.getOutput().copySingleRowFromTempOutput(outputRow);
						monteMaster.notifyObservers(0);
					}
				}
			}
		} else {
			processor.cancel();
		}
	}

	/**
	 * Expected value calculations, across trials each with a new random walk through the tree.
	 */
	protected void localRunTrials(final MonteAdvancedSeed monteSeed, final int outputRow, final int parallelSubIndex,
			final int innerSampleIndex, Integer sensIndex) {
		// Direct mode when both indices are negative, as the first-order runner passes -1 and -1:
		// each trial writes its own row of the main data. Otherwise trials accumulate into
		// temporary data row 0 and the trial counter restarts at 0.
		int numTrialLoops = parallelSubIndex < 0 && innerSampleIndex < 0 ? 0 : 1;
		MonteCarloOutputRawData output = numTrialLoops != 0 ? processor.getOutput().getTemporaryData()
				: processor.getOutput().getData();
		if (numTrialLoops != 0) {
			rCurTrial.setValueRawInt(0);
		}

		// Discount rates are set once, before any trial runs.
		calcDiscountingRates();
		// Stops on an error, a processor stop or a cancelled monitor; the monitor may be absent.
		for (int curTrial = 0; curTrial < numTrials && !calcRequirements.isError() && !processor.isStop()
				&& !(mc.getMonitor() != null && mc.getMonitor().isCanceled()); ++curTrial) {
			// Read from the trial counter keyword rather than curTrial, because that counter is
			// not reset here in direct mode and so can be ahead of curTrial.
			int actualTrial = rCurTrial.getValueRawInt();

			tgc.reset();
			tgc.initTrackers();

			if (numTrialLoops == 0) { // If not doing parallel trials, seed trial walk, sample global samplers, and
										// reevaluate decisions.
				monteSeed.seedTrialWalk(sensIndex);
				monteSamplingUtil.sampleSamplers();
				// The error stays set, so after continue the loop condition ends the loop.
				if (calcRequirements.isError()) {
					processor.cancel();
					continue;
				}
				if (reevaluateDownstream)
					mc.reevaluateDecision(calcRequirements, false); // Get possibly new payoffs for every walk.

				if (calcRequirements.isError() || processor.isStop()) {
					processor.cancel();
					break;
				}
				debugPaneUserInfo.next(actualTrial); // Update debug pane in background.
			}
			// Per-patient samplers get their own seeded draw, and the walk is reseeded again
			// afterwards so its random stream begins from the trial seed no matter how many
			// numbers the samplers consumed.
			if (monteSamplingUtil.perPatientCt > 0) {
				monteSeed.seedTrialWalk(sensIndex);
				monteSamplingUtil.samplePerPatientSamplers();
			}
			if (calcRequirements.isError()) {
				processor.cancel();
				break;
			}
			// perform actual walk & payoff summation
			monteSeed.seedTrialWalk(sensIndex);
			batchParams.getMonteCarloSpecialProperties().preTrialEval();
			// Nested mode always writes row 0 of temporary data; direct mode writes outputRow +
			// curTrial, so with outputRow 0 the fourth trial lands in row 3.
			int useRow = numTrialLoops != 0 ? 0 : outputRow + curTrial;
			// The parent's store is computed and copied into the parent node, when both exist,
			// before payoffs below are gathered.
			EVStore parentEvStore = node.calculateParentsStore(calcRequirements, false);
			if (parentEvStore != null && node.getParentNode() != null) {
				// Copy the calculated store into the parent node.
				node.getParentNode().getEVStore().set(parentEvStore);
			}
			// Decision node: each non-excluded strategy is evaluated on the same trial and
			// reseeded by its position in the non-excluded list, so index 0 is the first kept
			// child; for any other node the seed uses its one-based strategy index minus 1, or 0
			// when it has none.
			if (isDecis) {
				node.calculateLocalMontePayoffs(this); // gather current payoffs in strategies
				List kids = getNonExcludedStrategies(node).toList();

				for (int curStrat = 0; curStrat < kids.size() && !calcRequirements.isError(); ++curStrat) {
					monteSeed.seedStrategy(curStrat, sensIndex);
					AnalysisNodeImpl curStratNode = (AnalysisNodeImpl) kids.get(curStrat);
					// Reset previous - do not do for first strategy becase we already initted tgc trackers outside
					// this.
					if (curStrat > 0)
						tgc.initTrackers();

					// Tracker actions run on the decision node before each strategy's value is
					// taken.
					doTrackerActions(node);

					EVStore thisEvStore = curStratNode.getMonteVal(this);
					// A strategy without a value leaves its cache slot untouched and adds no
					// trackers.
					if (thisEvStore != null) {
						nodeCache[curStrat].getEVStore().set(thisEvStore);
						processor.getOutput().addTrackers(output, curStrat, useRow);
					}
				}
				// Progress advances by kidCt, not by the size of the non-excluded list.
				processor.increment(kidCt);
			} else {
				// Seed strategy for this trial.
				monteSeed.seedStrategy((StructuralUtil.getStrategyIndex(node.getTreeNodeFacade()).orElse(1)) - 1,
						sensIndex);
				tgc.initTrackers();
				EVStore thisEvStore = node.getMonteVal(this);
				// continue skips postTrialEval, the output add and rCurTrial.incr, so the counter
				// keyword does not advance for this trial while curTrial does.
				if (thisEvStore == null) {
					continue; // No value for this trial
				}
				nodeCache[0].getEVStore().set(thisEvStore);
				processor.increment(1);
				processor.getOutput().addTrackers(output, 0, useRow);
			}
			// Only error-free trials get postTrialEval and are added to the output row.
			if (!calcRequirements.isError()) {
				batchParams.getMonteCarloSpecialProperties().postTrialEval();
				processor.getOutput().add(output, 0, useRow, batchParams, nodeCache, false, false);
			}
			// Advancing the counter changes the seed the next trial walk derives from it.
			rCurTrial.incr();
		}
		// Direct mode reports completion of the whole trial loop here; in nested mode notification
		// is left to the caller.
		if (numTrialLoops == 0) {
			monteMaster.notifyObservers(Integer.valueOf(numTrials));
		}

		if (!calcRequirements.isError() && numTrialLoops != 0) {
			// inner loop completed!
			if ((numInnerSamples == 0) || (innerSampleIndex + 1 == numInnerSamples)) {
				// Same scaling as in localRunParallelTrials without the parallel-set step: 50
				// trials with summing off divide totals by 50, and distributions are divided
				// either way.
				if (!processor.getOutput().getBasicParams().isSumTrialSets())
					output.divideAll(0, numTrials);
				output.divideDistributionsAll(0, numTrials);
				processor.getOutput().copySingleRowFromTempOutput(outputRow);
			}
		}

	}

	public CalcRequirementsData.SimulationInfoCalcReqs getSimInfoData() {
		return simInfoData;
	}

	@Override
	public MonteCarloProcessor getAnalysisProcessor() {
		return processor;
	}

	/**
	 * Check discounting rates - determine which one to use and possibly use discount rate in chance nodes
	 */
	protected void calcDiscountingRates() {
		// Delegates with the node, the requirements, the Monte Carlo lists and the VOI sample and
		// sample counter keywords.
		AnalysisUtilities.calculateDiscountingRates(node, calcRequirements, mc.getMonteCarloOutput().getMonteLists(),
				rCurVOISample, rCurSample);
	}

} // class MonteCarloSingleBatch
