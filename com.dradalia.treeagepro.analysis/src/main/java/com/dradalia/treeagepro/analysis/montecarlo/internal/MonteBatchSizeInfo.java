/*
 * Works out how many samples or trials each batch of a Monte Carlo run holds and where each batch
 * starts. One MonteBatchStartParameters object is shared by every MonteBatchSizeInfo derived from
 * it, and its next-start counters advance each time a batch is created, so batch starts follow
 * creation order. The first constructor sizes the initial batch from the master's processor count
 * and user parameters. The continuing constructor stamps a batch's start onto its MonteBatchParams
 * and rewrites its counts, and createNextBatchSize copies the size and advances the counters.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteMaster;
import com.dradalia.treeagepro.analysis.threads.AnalysisMaster;

/**
 * This class handles the batch size grouping work produced by MonteMaster.
 */

public final class MonteBatchSizeInfo {

	MonteMaster monteMaster;

	private int batchSize;
	private int numSamples;
	private int numTrials;

	/**
	 * Mutable start counters shared across batches; they begin at zero and only grow by batch
	 * sizes.
	 */
	public static final class MonteBatchStartParameters {
		int nextTrialStart;
		int nextSampleStart;
		int nextParallelTrialSetStart;
		MonteMaster master;

		public MonteBatchStartParameters(MonteMaster master) {
			this.master = master;
		}

	}

	private MonteBatchStartParameters startParameters;

	/**
	 * Creates the initial batch size from the user parameters held by the MonteMaster.
	 */
	public MonteBatchSizeInfo(MonteBatchStartParameters parameters, int maxSuggestedBatchSize) {
		startParameters = parameters;
		monteMaster = parameters.master;

		MonteBasicUserParams basicUserParams = monteMaster.getBasicParams();

		int processors = monteMaster.getNumLocalProcessors();
		// The preferred size is computed first but replaced for single-threaded parallel trials,
		// which use maxSuggestedBatchSize unchanged.
		batchSize = monteMaster.preferredBatchSize(processors, maxSuggestedBatchSize);

		if (monteMaster.getBasicParams().singleThreadedParallelTrials()) {
			// single-threaded parallel trials keep the suggested batch size
			batchSize = maxSuggestedBatchSize;
			numSamples = 0;
			numTrials = batchSize;
		} else {
			// Second-order and VOI runs batch by samples, with numSamples set to the batch size
			// and numTrials set to the full user trial count when first-order is also on, else
			// zero; all other runs batch by trials only.
			if (basicUserParams.isDo2ndOrder()) {

				if (basicUserParams.isDo1stOrder()) {
					numTrials = basicUserParams.getNumTrials();
				} else {
					numTrials = 0;
				}
				numSamples = batchSize;

			} else if (basicUserParams.isDoVOI()) {

				if (basicUserParams.isDo1stOrder()) {
					numTrials = basicUserParams.getNumTrials();
				} else {
					numTrials = 0;
				}

				numSamples = batchSize;
			} else {
				numSamples = 0;
				numTrials = batchSize;
			}
		}
	}

	/**
	 * This constructor setups a batch size from the batch parameters of a continuing batch and advances the start counters.
	 */
	public MonteBatchSizeInfo(MonteBatchStartParameters parameters, AnalysisMaster.BatchContinueParams oldBatchSize,
			int batchSize) {
		startParameters = parameters;
		monteMaster = parameters.master;
		this.batchSize = batchSize;

		MonteBatchParams batchParams = (MonteBatchParams) oldBatchSize.bp;

		numSamples = batchParams.numSamples();
		numTrials = batchParams.numTrials();

		// record this batch's start before advancing the shared start counters
		batchParams.setThisSampleStart(parameters.nextSampleStart);
		// Only the counter for the unit this batch counts advances: with no samples and batch size
		// 50, a batch starting at trial 100 records 100 and moves nextTrialStart to 150.
		if (numSamples > 0)
			parameters.nextSampleStart += batchSize;

		batchParams.setThisTrialStart(parameters.nextTrialStart);
		if (numSamples == 0)
			parameters.nextTrialStart += batchSize;

		// Once a counter is past zero, the batch's counts are overwritten with the batch size, so
		// its MonteBatchParams no longer holds the user totals; parallel sets are resized only for
		// trial batches that use them.
		if (parameters.nextSampleStart > 0) {
			batchParams.basicParams.setNumSamples(batchSize);
		}
		if (parameters.nextTrialStart > 0) {
			batchParams.basicParams.setNumTrials(batchSize);

			if (numSamples == 0 && batchParams.basicParams.getNumParallelSets() > 0) {
				batchParams.basicParams.setNumParallelSets(batchSize);
			}
		}
	}

	public MonteBatchSizeInfo() {
	}

	/**
	 * This method generates the next batch with the same size and advances the shared start counters.
	 */
	public MonteBatchSizeInfo createNextBatchSize() {
		MonteBatchSizeInfo result = new MonteBatchSizeInfo();

		result.monteMaster = monteMaster;
		result.startParameters = startParameters;
		result.batchSize = batchSize;

		result.numSamples = numSamples;
		result.numTrials = numTrials;

		// Same advance rule as the continuing constructor: samples move when the batch counts
		// samples and trials otherwise, and the copy shares the same start counters.
		if (result.numSamples > 0)
			startParameters.nextSampleStart += batchSize;
		if (numSamples == 0)
			startParameters.nextTrialStart += batchSize;

		return result;
	}

	public int getNextTrialStart() {
		return startParameters.nextTrialStart;
	}

	public int getNextSampleStart() {
		return startParameters.nextSampleStart;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public int getNumSamples() {
		return numSamples;
	}

	public void setNumSamples(int numSamples) {
		this.numSamples = numSamples;
	}

	public int getNumTrials() {
		return numTrials;
	}

	public void setNumTrials(int numTrials) {
		this.numTrials = numTrials;
	}
}
