/*
 * Fills a report supplied at construction rather than creating one. createOutput runs
 * doCalculation under the report's lock, turns any exception into a failed status and message,
 * records the elapsed time and wakes one thread waiting on that report.
 */
package com.dradalia.treeagepro.oi.impl;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.oi.Report;
import com.dradalia.treeagepro.oi.Status;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.WrappedException;

/**
 * Standard implementation of analysis running in provider thread.
 * Should be used carefully.
 *
 */
public abstract class SyncRunnableSimpleAnalysis extends SyncRunnableAnalysis<Report> {

	private final TreeNode treeNode;
	
	protected SyncRunnableSimpleAnalysis(Report report, TreeNode node) {
		super();
		// Setting output here makes it non-null before run, so the base class wait loop ends only
		// once the report's status leaves WAITING.
		this.output = report;
		this.treeNode = node;
	}

	/**
	 * Execute analysis which will fill the report passed to the constructor.
	 * @throws Exception
	 */
	protected abstract void doCalculation() throws Exception;
	

	@Override
	public final Report createOutput() {
		// notify must be called while holding the report's monitor, or it throws
		// IllegalMonitorStateException. A null report fails here.
		synchronized (output) {
			long startTime = System.currentTimeMillis();
			CalculationErrorData errorData = null;
			try {
				doCalculation();
			} catch (WrappedException.WrappedNodeException e) {
				errorData = e.getErrorData();
			} catch (Exception e) {
				errorData = new CalculationErrorData(e.getMessage());
			}
			// Status and message change only when the error data says isError, so the report keeps
			// its own status otherwise.
			if (errorData != null && errorData.isError()) {
				output.setStatus(Status.ANALYSIS_FAILED);
				output.setMessage(errorData.getErrorDetails());
			}
			// The +1 keeps the value at least 1: a run finishing within the same millisecond
			// records 1.
			output.setCalcTime((System.currentTimeMillis() - startTime) + 1);
			output.notify();
			return output;
		}
	}

	public TreeNode getTreeNode() {
		return treeNode;
	}

}
