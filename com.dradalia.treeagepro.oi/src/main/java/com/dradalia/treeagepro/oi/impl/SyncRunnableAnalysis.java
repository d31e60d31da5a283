package com.dradalia.treeagepro.oi.impl;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.Report;
import com.dradalia.treeagepro.oi.Status;

/**
 * Runs analysis in provider thread and fetches results to the current thread.
 * 
 */
public abstract class SyncRunnableAnalysis<E extends Report> implements ITreeProvider.SyncRunnable {

	protected volatile E output;
	
	public SyncRunnableAnalysis(){
	}

	@Override
	public void run() {
		output = createOutput();
	}

	/**
	 * Blocks the caller: hands this runnable to the provider thread, then polls until run() has
	 * produced output whose status is no longer WAITING.
	 */
	public final E run(ITreeProvider treeProvider) {
		treeProvider.runInProviderThread(this);
		waitForOutput();
		return output;
	}

	/**
	 * Creates final output from report and returns it.
	 */
	protected abstract E createOutput();

	public E getOutput() {
		return output;
	}

	/**
	 * Waits until output is available or error is encountered.
	 */
	protected void waitForOutput() {
		while (output == null || output.getStatus() == Status.WAITING) {
			try {
				Thread.sleep(getSleep());
			} catch (InterruptedException e) {
				// Interruption ends the wait early, so the returned output may still be null or
				// WAITING.
				LoggingUtil.getLog().error("", e);
				break;
			}
		}
	}

	/**
	 * Milliseconds that the waitForOutput() is sleeping between the checks for results.
	 * @return default value 100 milliseconds.
	 */
	protected long getSleep() {
		return 100;
	}

}
