/*
 * Coordinates a batched Monte Carlo run for its parent MonteCarlo. preGo sets the thread count
 * through the base class, sizes batches, derives a seed, creates the shared output and adds one
 * MonteCarloProcessor per thread, recording their batch sizes as pending. As batches finish,
 * retrieveData records the completed range and copies that batch's rows into the shared output.
 * Errors are written into the base calculation requirements and read back through the parent.
 * prepareMonteSensitivityProcessors instead takes thread state from a SensitivityMaster and gives
 * every processor the whole run as a single batch.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteBatchParams;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteBatchSizeInfo;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloAnalysisParams;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.requirements.AnalysisBatchParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityMaster;
import com.dradalia.treeagepro.analysis.threads.AnalysisMaster;
import com.dradalia.treeagepro.analysis.threads.AnalysisProcessor;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonteMaster extends AnalysisMaster {

	public final MonteCarlo parentMonteCarlo;

	private final MonteBatchSizeInfo.MonteBatchStartParameters startParameters = new MonteBatchSizeInfo.MonteBatchStartParameters(
			this);
	/**
	 * Stays -1 unless the user's batch seed is positive, in which case preGo sets it.
	 */
	private int lastSeed;

	public MonteMaster(MonteCarlo parentAnalysis, TreeDocumentProxy td,
			boolean finished, boolean threadedAnalysis) {
		super(parentAnalysis, td, threadedAnalysis);
		this.parentMonteCarlo = parentAnalysis;
		this.finished = finished;
		this.lastSeed = -1;
	}

	@Override
	public void notifyObservers(Object arg) {
		setChanged();
		super.notifyObservers(arg);
	}

	@Override
	protected void setError(CalculationErrorData err) {
		getBaseCalcReq().getErrorData().setErrorMessage(err.getErrorDetails());
		getBaseCalcReq().getErrorData().getErrorNodes()
				.addAll(err.getErrorNodes());
	}

	@Override
	public MonteCarlo getParentAnalysis() {
		return parentMonteCarlo;
	}

	/**
	 * Example: threaded, argument 0, user setting 16, 8 processors and 5 outputs give min(16,8)=8,
	 * then min(8,5)=5. Without threading the count is 0. A circle link or the single-thread
	 * parallel-trials option keeps it at 1.
	 */
	@Override
	protected void setNumThreads(int numThreads) {
		if (!threaded) {
			nThreads = 0;
			return;
		}
		this.nThreads = 1;
		checkDynamicLinks();
		if (td.usesCircleLink()) {
			return;
		}
		if (getBasicParams().singleThreadedParallelTrials()) {
			return;
		}
		if (numThreads > 0) {
			this.nThreads = numThreads;
		} else {
			numThreads = getUserParams().getNumThreads();
			if (numThreads > 0) {
				this.nThreads = Math.min(numThreads,
						SystemUtils.numberOfProcessors());
			} else {
				this.nThreads = SystemUtils.numberOfProcessors();
			}
		}
		this.nThreads = Math.min(this.nThreads,
				parentMonteCarlo.getNumFinalOutputs());
	}

	private MonteCarloAnalysisParams getUserParams() {
		return parentMonteCarlo.getUserParams();
	}

	public MonteBasicUserParams getBasicParams() {
		return parentMonteCarlo.getBasicParams();
	}

	@Override
	public AnalysisNode getNode() {
		return parentMonteCarlo.getUserParams().getNode();
	}

	@Override
	protected void retrieveData(AnalysisProcessor threadCalc,
			int batchStartNum, int batchSize) {
		// recombinePts is the same list as completedBatches, and it is sorted again after each
		// addition.
		List<BatchComplete> recombinePts = completedBatches;
		recombinePts.add(new BatchComplete(batchStartNum, batchStartNum
				+ batchSize));

		Collections.sort(recombinePts);

		// The completed range is still recorded when self-destructing, but no rows are copied.
		if (selfDestruct) {
			return;
		}

		MonteCarloProcessor copyFrom = (MonteCarloProcessor) threadCalc;

		// The batch's rows land at batchStartNum through batchStartNum + batchSize - 1 in the
		// shared output.
		parentMonteCarlo.getMonteCarloOutput().copyRowsFrom(batchStartNum,
				batchSize, copyFrom.getOutput());

	}

	@Override
	protected void getBatchSizeInfo(BatchContinueParams batchParams,
			int firstBatchSize) {
		// Only the constructor's effects on its arguments matter here; the new object is not kept.
		new MonteBatchSizeInfo(startParameters, batchParams, firstBatchSize);
	}

	@Override
	public int getThisBatchSize(AnalysisBatchParams batchParams) {
		return ((MonteBatchParams) batchParams).getThisBatchSize();
	}

	@SuppressWarnings("unchecked")
	public List<MonteCarloProcessor> prepareMonteSensitivityProcessors(
			int nThreads, SensitivityMaster sensMaster) {

		this.nThreads = nThreads;
		this.tlsArray = sensMaster.tlsArray;
		this.calcReqArray = sensMaster.calcReqArray;
		this.numLocalProcessors = nThreads;

		totalOutputQuantitiesNeeded = parentMonteCarlo.getNumFinalOutputs();
		MonteBatchSizeInfo threadBatchSizeInfo = new MonteBatchSizeInfo(
				startParameters, totalOutputQuantitiesNeeded);
		// One batch covers all outputs with no samples, so each processor gets the whole run.
		threadBatchSizeInfo.setBatchSize(totalOutputQuantitiesNeeded);
		threadBatchSizeInfo.setNumTrials(totalOutputQuantitiesNeeded);
		threadBatchSizeInfo.setNumSamples(0);

		this.processors = new ArrayList<AnalysisProcessor>();

		for (int i = 0; i < nThreads; i++) {
			addProcessor(threadBatchSizeInfo, i, true);
		}

		// The output is created after the processors, sized by totalOutputQuantitiesNeeded.
		setupMonteCarloOutput();

		// addProcessor makes a MonteCarloProcessor for each thread.
		return (List<MonteCarloProcessor>) (List<?>) this.processors;
	}

	@Override
	public void preGo() {
		try {
			// When processors cannot be prepared, nothing below runs and no output is created.
			if (!prepareProcessors())
				return;

			totalOutputQuantitiesNeeded = parentMonteCarlo
					.getNumFinalOutputs();
			totalOutputQuantitiesDone = 0;
			setTotalOutputQuantitiesPending(0);

			MonteBatchSizeInfo threadBatchSizeInfo = new MonteBatchSizeInfo(
					startParameters, totalOutputQuantitiesNeeded);
			setInitialBatchSize(threadBatchSizeInfo.getBatchSize());

			if (parentMonteCarlo.getUserParams().getBasic().getBatchSeed() > 0) {
				// Integer division. Example: 1000 outputs, batch size 100 and batch seed 7 give
				// 1000/100 + 1 + 7 + 1 = 19.
				lastSeed = totalOutputQuantitiesNeeded / getInitialBatchSize()
						+ 1
						+ parentMonteCarlo.getUserParams().getBasic()
								.getBatchSeed() + 1;
			}
			setupMonteCarloOutput();

			if (LoggingUtil.getLog().isDebugEnabled())
				LoggingUtil
						.getLog()
						.debug("Running Monte Carlo analysis: {} iterations, {} parallel executors (threads), {} iterations per batch",
								totalOutputQuantitiesNeeded, getNumThreads(),
								threadBatchSizeInfo.getBatchSize());
			// Creates at least one processor even when no threading leaves the count at 0.
			int numProcessorsNeeded = Math.max(1, getNumThreads());

			for (int i = 0; i < numProcessorsNeeded; i++) {
				AnalysisProcessor processor = addProcessor(
						threadBatchSizeInfo, i, false);
				setTotalOutputQuantitiesPending(getTotalOutputQuantitiesPending()
						+ processor.getBatchSize());
			}

		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			if (!parentMonteCarlo.isError())
				parentMonteCarlo.getErrorData().setErrorMessage(
						"Error staring analysis: " + e.getMessage());
		}

	}

	private AnalysisProcessor addProcessor(
			MonteBatchSizeInfo threadBatchSizeInfo, int index,
			boolean isSensProcessor) {
		AnalysisProcessor processor = new MonteCarloProcessor(this, index,
				threadBatchSizeInfo, isSensProcessor);
		this.processors.add(processor);
		return processor;
	}

	@Override
	protected boolean isError() {
		return parentMonteCarlo.isError();
	}

	private void setupMonteCarloOutput() {
		MonteCarloOutput monteCarloOutput = new MonteCarloOutput(
				parentMonteCarlo, baseCalcReq, totalOutputQuantitiesNeeded,
				storeRawDataOnDisk(), false);
		parentMonteCarlo.setMonteCarloOutput(monteCarloOutput);
	}

	protected boolean storeRawDataOnDisk() {
		// Defaults to true when the preference is unset.
		return ApplicationPrefs.getBoolean("storeRawDataOnDisk", true);
	}

	@Override
	public synchronized void cancelBatch(AnalysisBatchParams batch) {
		int thisBatchStart = batch.getThisBatchStart();
		int thisBatchSize = getThisBatchSize(batch);

		System.out.printf("Cancel Batch: %d - %d\n", thisBatchStart,
				thisBatchStart + thisBatchSize);

		failedBatchParams.add(new MonteBatchParams((MonteBatchParams) batch));
	}

	public AnalysisBase.CalcRequirements getBaseCalcReq() {
		return baseCalcReq;
	}

	public int getLastSeed() {
		return lastSeed;
	}

	@Override
	protected void setupConsole() {
		parentMonteCarlo.setupConsole();
	}

}
