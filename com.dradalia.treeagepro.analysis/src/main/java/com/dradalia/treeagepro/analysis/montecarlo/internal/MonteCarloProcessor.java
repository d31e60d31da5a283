/*
 * Runs Monte Carlo batches for one worker thread under a MonteMaster. The constructor sizes the
 * batch from MonteBatchSizeInfo, placing the trial count in either the trials or the parallel
 * sets. runBatchesInternal picks the batch kind: VOI, second-order, parallel trials or
 * first-order. It then loops: it sets the keyword identifiers, seeds this thread's random
 * generator, runs the batch and reports to the master under the master's lock. The loop ends when
 * the master stops it or an error is recorded.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloBatchParallelTrials;
import com.dradalia.treeagepro.analysis.montecarlo.MonteMaster;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.threads.AnalysisMaster;
import com.dradalia.treeagepro.analysis.threads.AnalysisProcessor;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;

public final class MonteCarloProcessor extends AnalysisProcessor {
		private final MonteBatchParams batchParams;
		private final MonteCarloOutput output;
		
		private MonteCarloSingleBatch simulationBatch;
		
		public MonteCarloProcessor(MonteMaster master, int threadIx, MonteBatchSizeInfo batchSizeInfo, boolean hasJustSizeInfoWithoutJob) {
			super(master, threadIx);
			// calcRequirements is the inherited per-thread requirements object set up by the
			// superclass constructor.
			batchParams = new MonteBatchParams(master.parentMonteCarlo, calcRequirements);
			batchParams.setThisTrialStart(batchSizeInfo.getNextTrialStart());
			batchParams.setThisSampleStart(batchSizeInfo.getNextSampleStart());
			// Start positions are always read from batchSizeInfo itself; only the sizes come from
			// the next batch size unless the caller passes size info without a job.
			MonteBatchSizeInfo sizeInfoToAssign = hasJustSizeInfoWithoutJob ? batchSizeInfo : batchSizeInfo.createNextBatchSize();
			batchParams.basicParams.setNumSamples(sizeInfoToAssign.getNumSamples());
			//for parallel trial sets without sampling, the batch trial count is assigned
			//to the parallel sets so they reflect the batch size; otherwise it sets the trials.
			if (batchParams.basicParams.getNumParallelSets() > 0 && batchParams.basicParams.getNumSamples()==0) {
				// Example: with 4 parallel sets, 0 samples and a size info of 10 trials,
				// numParallelSets becomes 10 and numTrials is left unchanged.
				batchParams.basicParams.setNumParallelSets(sizeInfoToAssign.getNumTrials());
			} else {
				batchParams.basicParams.setNumTrials(sizeInfoToAssign.getNumTrials());
			}
			output = new MonteCarloOutput(master.parentMonteCarlo, this, getBatchSize());
		}


		@Override
		public int getBatchSize() {
			// Priority is samples, then parallel sets, then trials; e.g. samples 0, parallel sets
			// 10, trials 500 gives 10.
			return batchParams.numSamples() > 0 ? batchParams.numSamples() :
				batchParams.basicParams.getNumParallelSets() > 0 ? batchParams.basicParams.getNumParallelSets() :
					batchParams.numTrials();
		}
		
		public void cancel() {
			setCancelled(true);
			setStop(true);
		}

		/**
		 * Create a new Monte Carlo Simulation Batch (this batch is only being
		 * used for a partial simulation, only sensitivity, so it's not as
		 * complicated)
		 */
		public MonteCarloSingleBatch prepareMonteSensitivityBatch() {
			// A sensitivity-only batch never uses VOI or second-order sampling, so only parallel
			// trials versus first-order is decided here.
			if (batchParams.getNumParallelTrials()>0) {
				simulationBatch = new MonteCarloBatchParallelTrials(this);
			} else {
				simulationBatch = new MonteCarloSingleBatch1stOrder(this);
			}
			return simulationBatch;
		}
		
		@Override
		protected void runBatchesInternal() {
			incrementsThisBatch = 0;
			final MonteMaster analysisMaster = getAnalysisMaster();
			final IdentifierTables identifierTables = getCalcRequirements().getTreeGlobalsCachePreCalc().getIdentifierTables();
			final TreeSpecialKeywordInt curTrial = identifierTables.curTrial;
			final TreeSpecialKeywordInt curSample = identifierTables.curSample;
			final TreeSpecialKeywordInt curVOI = identifierTables.curVOI;
			final TreeSpecialKeywordInt curParallelTrialSet = identifierTables.curParallelTrialSet;
			final AnalysisMaster.BatchContinueParams batchContinueParams =
				new AnalysisMaster.BatchContinueParams(batchParams);

			
			// VOI is checked before samples, so a VOI run gets the VOI batch even when its sample
			// count is positive.
			if (batchParams.basicParams.isDoVOI()) {
				simulationBatch = new MonteCarloSingleBatchVOI(this);
			} else if ((batchParams.basicParams.getNumSamples() > 0)) {
				simulationBatch = new MonteCarloSingleBatch2ndOrder(this);
			} else {
				if (batchParams.getNumParallelTrials()>0) {
					simulationBatch = new MonteCarloBatchParallelTrials(this);
				} else {
					simulationBatch = new MonteCarloSingleBatch1stOrder(this);
				}
			}
			// Output is zeroed once before the loop, not on each pass.
			output.zeroInit();
			// Each pass resets the special keyword identifiers from the current batch starts so
			// identifier lookups during the run see this batch's position.
			do {
				// initialize curTrial and curSample - required for
				// identifier lookup
				curTrial.setValueRawInt(
					batchParams.basicParams.getNumParallelSets()>0 ? 0 : batchParams.getThisTrialStart());
				// With VOI the sample start counts VOI iterations, so curSample starts at 0 and
				// curVOI takes the start instead.
				curSample.setValueRawInt(
					batchParams.basicParams.isDoVOI() ? 0 : batchParams.getThisSampleStart());
				curVOI.setValueRawInt(batchParams.basicParams.isDoVOI() ?
					batchParams.getThisSampleStart() : 0);
				// With parallel trial sets, the trial start counts sets, so curTrial starts at 0
				// and curParallelTrialSet takes the start.
				curParallelTrialSet.setValueRawInt(
					batchParams.basicParams.getNumParallelSets()>0 ?
						batchParams.getThisTrialStart() : 0);
				runBatchLocal();
				//if we caught an error - notify the observers and exit
				if (getCalcRequirements().isError()) {
					// Locking the master serialises threads; only the first error reaches the
					// master's base requirements, and observers are notified either way.
					synchronized (analysisMaster) {
						if (!analysisMaster.getBaseCalcReq().isError()) {
							analysisMaster.getBaseCalcReq().setError(getCalcRequirements().getErrorData());
						}
						analysisMaster.notifyObservers(Integer.valueOf(0));
					}
				} else {
					try {
						synchronized (analysisMaster) {
							// doneBatch returning true means no more batches, so all processors
							// are stopped; an exception becomes the master's error message, and
							// finally always notifies observers.
							if (analysisMaster.doneBatch(this, batchContinueParams)) {
								analysisMaster.stopProcessors();
							}
						}
					} catch (Exception e) {
						analysisMaster.getBaseCalcReq().setError(e.getMessage());
					} finally {
						analysisMaster.notifyObservers(Integer.valueOf(0));
					}
				}
			} while (batchContinueParams.isKeepGoing() && !getCalcRequirements().isError());
		}
		
		/**
		 * Returns the start index of the batch: the sample start when sampling,
		 * otherwise the trial start.
		 */
		static long getBatchStartIndex(MonteBatchParams batchParams) {
			// Example: 20 samples with sample start 40 gives 40; with 0 samples the trial start is
			// used.
			return (batchParams.basicParams.getNumSamples() > 0) ? batchParams.getThisSampleStart() : batchParams.getThisTrialStart();
		}
		
		private void runBatchLocal() {
			//seed the random generator for this batch before running it
			prepareBatchSeedBehavior();
			try {
				simulationBatch.run(null);
			} catch (RuntimeException e) {
				// The exception message becomes the error message only when no error details were
				// set earlier.
				LoggingUtil.getLog().error("",e);
				if (Strings.isNullOrEmpty(calcRequirements.getErrorData().getErrorDetails())) {
					// if error details weren't set earlier, it means there
					// are
					// no further details to report, which was the likely
					// cause for the general error
					calcRequirements.getErrorData().setErrorMessage(e.getMessage());
				}
			}
		}
		
		void prepareBatchSeedBehavior() {
			final MonteMaster analysisMaster = getAnalysisMaster(); 
			final MonteCarlo parentMonteCarlo = analysisMaster.parentMonteCarlo;
			final int userProvidedSeed = parentMonteCarlo.getUserParams().getBasic().getBatchSeed();
			int seed = userProvidedSeed;
			if (seed == 0) {
				System.err.println("SEED SHOULD NOT BE EQUAL TO 0");
			}
			// With several threads, a full-size batch derives its seed from its start index, so
			// seeds do not depend on thread timing. Example: user seed 7, start 200, batch size
			// 100 gives 7 + 1 + 2 = 10. A smaller final batch reuses the master's last seed.
			if (analysisMaster.getNumThreads()>1) {
				if (analysisMaster.getThisBatchSize(batchParams) < analysisMaster.getInitialBatchSize()) {
					seed = analysisMaster.getLastSeed();
				} else {
					seed = userProvidedSeed + (int) (1 + getBatchStartIndex(batchParams) / analysisMaster.getThisBatchSize(batchParams));
				}
			} else {
				if (analysisMaster.getThisBatchSize(batchParams) < analysisMaster.getInitialBatchSize()) {
					seed = analysisMaster.getLastSeed();
				} else {
					// With one thread, the stored user seed is incremented and written back, so
					// successive full batches use 8, 9, ... from a user seed of 7.
					parentMonteCarlo.getUserParams().getBasic().setBatchSeed(++seed);
				}
			}
			// The chosen seed is recorded in the batch params and applied to this thread's random
			// generator, indexed by threadIx.
			batchParams.basicParams.setBatchSeed(seed);
			analysisMaster.calcReqArray[threadIx].getSimInfoData().getRandGen().seed(seed);
		}

		@Override
		public MonteBatchParams getBatchParams() {
			return batchParams;
		}
		
		@Override
		public MonteMaster getAnalysisMaster() {
			// The cast holds because the constructor receives a MonteMaster and passes it to the
			// superclass.
			return (MonteMaster)super.getAnalysisMaster();
		}
		
		public MonteCarloSingleBatch getSimulationBatch() {
			return simulationBatch;
		}
		
		public MonteCarloOutput getOutput() {
			return output;
		}
	}
