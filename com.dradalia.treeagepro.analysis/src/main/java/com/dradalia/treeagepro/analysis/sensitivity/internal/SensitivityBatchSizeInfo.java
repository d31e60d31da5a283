/*
 * Describes one batch of a sensitivity run: its size, the calculation counts per dimension, the
 * trial count and the 1-based start index of each dimension's parameter values. Batches share one
 * SensitivityBatchStartParameters whose counters are advanced under a lock on the sensitivity
 * master, so each batch claims the next range of the split dimension, which is the highest one
 * with a nonzero count. A first batch is built from the user parameters, later ones by copying
 * through createNextBatchSize, and resumed ones from continue parameters, which are rewritten to
 * match the claimed range.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.treeagepro.analysis.sensitivity.SensitivityBatchParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityMaster;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoMaster;
import com.dradalia.treeagepro.analysis.threads.AnalysisMaster;

public class SensitivityBatchSizeInfo {
	private final SensitivityBatchStartParameters masterStartParameters;
	private int batchSize;
	private int numCalcs1Dim;
	private int numCalcs2Dim;
	private int numCalcs3Dim;
	int numTrials;

	// next (i.e. first for the next batch) sensitivity parameter indexes start at 1
	private int next3WayStart;
	private int next2WayStart;
	private int next1WayStart;
	/***
	 * The Master that spawned this particular analysis
	 */
	private final SensitivityMaster sensitivityMaster;

	/**
	 * Shared cursor of the next unclaimed start index per dimension, so every batch built from one
	 * instance draws from the same counters.
	 */
	public static final class SensitivityBatchStartParameters {
		// next sens indexes to be used as each new batch is started
		int next1WayStartMaster;
		int next2WayStartMaster;
		int next3WayStartMaster;

		SensitivityMaster master;

		public SensitivityBatchStartParameters(SensitivityMaster m) {
			next1WayStartMaster = 1;
			next2WayStartMaster = 1;
			next3WayStartMaster = 1;
			master = m;
		}
	}

	/**
	 * Copies the size and counts from this batch and claims the next range from the shared
	 * counters.
	 */
	public SensitivityBatchSizeInfo createNextBatchSize()
	{
		return new SensitivityBatchSizeInfo(masterStartParameters, this);
	}

	private SensitivityBatchSizeInfo(SensitivityBatchStartParameters master) {
		this.sensitivityMaster = master.master;
		this.masterStartParameters = master;
		next1WayStart = 1;
		next2WayStart = 1;
		next3WayStart = 1;
	}

	public SensitivityBatchSizeInfo(SensitivityBatchStartParameters master, AnalysisMaster.BatchContinueParams continueParams, int expectedBatchSize) {
		this(master);
		this.batchSize = expectedBatchSize;
		// The batch parameters must be SensitivityBatchParams, and any other type fails with
		// ClassCastException.
		SensitivityBatchParams bp = (SensitivityBatchParams) continueParams.bp;
		setNumCalcs3Dim(bp.getNumCalcs3Dim());
		setNumCalcs2Dim(bp.getNumCalcs2Dim());
		setNumCalcs1Dim(bp.getNumCalcs1Dim());
		this.numTrials = bp.numTrials();

		synchronized (sensitivityMaster) {
			if (getNumCalcs3Dim() > 0) {
				updateNext3WayStart();
				// Only the split dimension's count is rewritten to the batch size, and the start
				// indexes of the dimensions that are not split stay at 1.
				bp.getBasicParams().setNumCalcs3Dim(batchSize);
			} else if (getNumCalcs2Dim() > 0) {
				updateNext2WayStart();
				bp.getBasicParams().setNumCalcs2Dim(batchSize);
			} else {
				updateNext1WayStart();
				bp.getBasicParams().setNumCalcs1Dim(batchSize);
			}
		}

		bp.setNext3WayStart(next3WayStart);
		bp.setNext2WayStart(next2WayStart);
		bp.setNext1WayStart(next1WayStart);
	}

	public SensitivityBatchSizeInfo(SensitivityBatchStartParameters masterStartParameters, int batchNumber) {
		this(masterStartParameters);
		if (sensitivityMaster instanceof TornadoMaster) {
			// Tornado analysis always uses a batch size of one
			this.batchSize = 1;
		} else {
			int localNumProcs = sensitivityMaster.getNumLocalProcessors();
			// Non-tornado batches take the master's preferred size for this batch number and the
			// local processor count.
			int prefBatchSize = sensitivityMaster.preferredBatchSize(localNumProcs, batchNumber);
			this.batchSize = prefBatchSize;
		}
		setNumCalcs1Dim(sensitivityMaster.getParentAnalysis().getUserParams().getBasic().getNumCalcs1Dim());
		setNumCalcs2Dim(sensitivityMaster.getParentAnalysis().getUserParams().getBasic().getNumCalcs2Dim());
		setNumCalcs3Dim(sensitivityMaster.getParentAnalysis().getUserParams().getBasic().getNumCalcs3Dim());

		// The outermost requested dimension becomes the batch dimension, checked 3-way first, then
		// 2-way, then 1-way. Its count is replaced by the batch size, its start stays 1, and the
		// shared counters are left untouched.
		synchronized (sensitivityMaster) {
			if (sensitivityMaster.getParentAnalysis().getUserParams().do3Way()) {
				setNumCalcs3Dim(batchSize);
				next3WayStart = 1;
			} else if (sensitivityMaster.getParentAnalysis().getUserParams().do2Way()) {
				setNumCalcs2Dim(batchSize);
				next2WayStart = 1;
			} else {
				setNumCalcs1Dim(batchSize);
				next1WayStart = 1;
			}
		}

		// Trials are carried only when do1stOrder() holds; otherwise numTrials is 0.
		if (sensitivityMaster.getParentAnalysis().getUserParams().do1stOrder()) {
			numTrials = sensitivityMaster.getParentAnalysis().getUserParams().numTrials();
		} else {
			numTrials = 0;
		}
	}

	public SensitivityBatchSizeInfo(SensitivityBatchStartParameters masterStartParameters,
			SensitivityBatchSizeInfo from) {
		this(masterStartParameters);
		batchSize = from.batchSize;
		setNumCalcs1Dim(from.getNumCalcs1Dim());
		setNumCalcs2Dim(from.getNumCalcs2Dim());
		setNumCalcs3Dim(from.getNumCalcs3Dim());
		numTrials = from.numTrials;

		//Now set the next parameter start indexes
		synchronized (sensitivityMaster) {
			// Picks the same split dimension as the source batch from its counts, then claims that
			// dimension's next range.
			if (getNumCalcs3Dim() > 0) {
				updateNext3WayStart();
			} else if (getNumCalcs2Dim() > 0) {
				updateNext2WayStart();
			} else {
				updateNext1WayStart();
			}
		}
	}

	/**
	 * Claims a range: with the shared counter at 1 and batchSize 4, this batch starts at 1 and the
	 * counter moves to 5, so the next batch starts at 5. Callers hold the master's lock around
	 * this call.
	 */
	private void updateNext3WayStart() {
		this.next3WayStart = masterStartParameters.next3WayStartMaster;
		masterStartParameters.next3WayStartMaster += batchSize;
	}

	private void updateNext2WayStart() {
		this.next2WayStart = masterStartParameters.next2WayStartMaster;
		masterStartParameters.next2WayStartMaster += batchSize;
	}

	private void updateNext1WayStart() {
		this.next1WayStart = masterStartParameters.next1WayStartMaster;
		masterStartParameters.next1WayStartMaster += batchSize;
	}

	public int getNext1WayStart() {
		return next1WayStart;
	}

	public int getNext2WayStart() {
		return next2WayStart;
	}

	public int getNext3WayStart() {
		return next3WayStart;
	}

	public void setNumCalcs1Dim(int numCalcs1Dim) {
		this.numCalcs1Dim = numCalcs1Dim;
	}

	public int getNumCalcs1Dim() {
		return numCalcs1Dim;
	}

	public void setNumCalcs2Dim(int numCalcs2Dim) {
		this.numCalcs2Dim = numCalcs2Dim;
	}

	public int getNumCalcs2Dim() {
		return numCalcs2Dim;
	}

	public void setNumCalcs3Dim(int numCalcs3Dim) {
		this.numCalcs3Dim = numCalcs3Dim;
	}

	public int getNumCalcs3Dim() {
		return numCalcs3Dim;
	}

	//The batch size for the batch described by THIS SensitivityBatchSizeInfo object
	public int getBatchSize()
	{
		return batchSize;
	}
}
