/*
 * Base worker for an analysis. start() runs it on a new thread named from its one-based index.
 * run() staggers the start, drives the processor from running through its batches to done, and
 * then schedules a cleanup job. Any Throwable is logged and recorded as an error on the
 * processor's calculation requirements against the master's node. Subclasses must assign
 * analysisProcessor before run() and supply attachToServer.
 */
package com.dradalia.treeagepro.analysis.threads;

import com.dradalia.treeagepro.analysis.remote.DistributedSlave;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AnalysisThread implements Runnable
	{
	protected final int threadIndex;
	protected final AnalysisMaster analysisMaster;

	protected AnalysisProcessor analysisProcessor;

	protected AnalysisThread(AnalysisMaster master, int threadIndex)
		{
		this.analysisMaster = master;
		this.threadIndex = threadIndex;
		}
	
	@Override
	public void run()
		{
		// Sleeps 100 ms per index, so thread 3 waits 300 ms, which spreads out the starts.
		pauseBeforeStart();
		
		try
			{
			analysisProcessor.advanceState(AnalysisProcessor.RunState.STATE_RUNNING);
			runBatchesOnProcessor(true);
			analysisProcessor.advanceState(AnalysisProcessor.RunState.STATE_DONE);
			}
		catch (Throwable t)
			{
            LoggingUtil.getLog().error("", t);
			// On failure the processor is not advanced to the done state.
			analysisProcessor.getCalcRequirements().setError("Unable to complete analysis.", analysisMaster.getNode()); // $TRANSLATE$
			}
		
		// Scheduled on both the success and the failure path.
		Job j = new Job("Cleanup") {
			@Override
			protected IStatus run(IProgressMonitor monitor)
				{
				getAnalysisProcessor().getCalcRequirements().prepareGC();
				return Status.OK_STATUS;
				}
			};
		j.schedule(1000); // start after one second
		}
	
	public void start()
		{
		// Index 0 gives "Analysis Thread #1".
		String threadName = MessageFormat.format("Analysis Thread #{0}", 1 + threadIndex); //$NON-NLS-1$
		new Thread(this, threadName).start();
		}
	
	private void pauseBeforeStart()
		{
		try
			{ Thread.sleep(100 * threadIndex); }
		catch (InterruptedException e)
			{
            LoggingUtil.getLog().error("", e);
			}
		}
	
	protected void runBatchesOnProcessor(boolean selfDestructWhenDone)
		{
		getAnalysisProcessor().runBatches(); // always stops the processor when done
		}
	
	public abstract void attachToServer(String server);
	
	public boolean isError()
		{
		// Reports false when no processor is set.
		return ((getAnalysisProcessor() != null) && getAnalysisProcessor().isError());
		}
	
	public boolean isLocal()
		{ return ((getAnalysisProcessor() != null) && getAnalysisProcessor().local); }
	
	public void selfDestruct()
		{ if (getAnalysisProcessor() != null) getAnalysisProcessor().selfDestruct(); }
	
	public AnalysisProcessor getAnalysisProcessor() { return analysisProcessor; }
	public AnalysisMaster getAnalysisMaster() { return analysisMaster; }

	private DistributedSlave server;
	
	public void setServer(DistributedSlave server) { this.server = server; }
	public DistributedSlave getServer() { return server; }

	/**
	 * Requires analysisProcessor to be set before it is called.
	 */
	public CalculationErrorData getProcessorErrorData() { return getAnalysisProcessor().calcRequirements.getErrorData(); }
	}
