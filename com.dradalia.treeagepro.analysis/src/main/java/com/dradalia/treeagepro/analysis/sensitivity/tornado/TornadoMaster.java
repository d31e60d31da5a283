/*
 * Coordinates the worker threads of a tornado run. preGo prepares the processors and, for
 * microsimulation, one Monte Carlo processor per thread. It then sets the progress totals from the
 * parent analysis's output count, sizes the batches and creates a TornadoProcessor per thread.
 * Each processor's batch size is added to the pending count. cancelBatch stores a copy of a failed
 * batch and subtracts its size from pending, and createOutput builds the combined TornadoOutput.
 */
package com.dradalia.treeagepro.analysis.sensitivity.tornado;

import com.dradalia.treeagepro.analysis.montecarlo.MonteMaster;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.reports.sensitivity.tornado.TornadoOutput;
import com.dradalia.treeagepro.analysis.requirements.AnalysisBatchParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityMaster;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityBatchSizeInfo;
import com.dradalia.treeagepro.analysis.sensitivity.internal.TornadoBasicUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.TornadoBatchParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.List;

/** Handles the analysis threads for a tornado diagram analysis*/
public final class TornadoMaster extends SensitivityMaster
{
	public TornadoMaster(SensitivityAnalysis parentAnalysis,
		final TreeDocumentProxy tree, boolean threaded, final MonteMaster monteMaster)
	{
		super(parentAnalysis, tree, threaded, monteMaster);
	}
	
	@Override
	public void preGo()
	{
		try
		{
			// When preparation fails, the method returns with no counters set and no processors
			// added.
			if (!prepareProcessors())
			{
				return;
			}

			// For microsimulation, get the MonteCarloProcessors
			final List<MonteCarloProcessor> monteCarloProcessors = (monteMaster == null) ? null :
				monteMaster.prepareMonteSensitivityProcessors(getNumThreads(), this);
			
			/*
			 * This determines how many calculations it will take to generate all
			 * the results of this analysis. It is used to give the user a meter
			 * so that they can see the status of their analysis.
			 */
			this.totalOutputQuantitiesNeeded = getParentAnalysis().getNumFinalOutputs();
			// Both counters start at zero, so the progress meter measures only this run.
			this.totalOutputQuantitiesDone = 0;
			setTotalOutputQuantitiesPending(0);
			
			// The batch-size info is built once from the start parameters and the total output
			// count. Each processor then draws its own batch size from this same object.
			final SensitivityBatchSizeInfo sbs = new SensitivityBatchSizeInfo(startParameters, 
					totalOutputQuantitiesNeeded);
			setInitialBatchSize(sbs.getBatchSize());
			setupOutput();

			//this ensures that there is always at least one processor
			int numThreads = Math.max(1, getNumThreads());

			// Processor i gets thread index i and, for microsimulation, the Monte Carlo processor
			// at the same index.
			for (int i = 0; i < numThreads; i++)
			{
				final TornadoProcessor processor =
					TornadoProcessor.createTornadoProcessor(this, i, sbs,
						(monteCarloProcessors == null) ? null : monteCarloProcessors.get(i));
		
				processors.add(processor);
				// Pending grows by each processor's batch size; for example, three processors with
				// batches of 4, 4 and 2 leave pending at 10.
				setTotalOutputQuantitiesPending(getTotalOutputQuantitiesPending() + processor.getBatchSize());
			}
		}
		catch (Exception e)
		{
			LoggingUtil.getLog().error("", e);
			// Only the first error message is kept, so later failures do not overwrite the
			// original cause.
			if (!getParentAnalysis().isError())
				getParentAnalysis().getErrorData().setErrorMessage("Error staring analysis: " + e.getMessage());
		}
	}

	@Override
	protected TornadoOutput createOutput()
	{
		final TornadoAnalysis analysis = getParentAnalysis();
		final TornadoBasicUserParams bparams = analysis.getUserParams().getBasic();

		return new TornadoOutput(analysis, baseCalcReq, bparams);
	}
	
	@Override
	protected void cancelBatch(AnalysisBatchParams pending)
	{
		// Locking on the failed-batch list means cancels from several processor threads update the
		// list and the pending count together.
		synchronized (failedBatchParams)
		{
			final int size = getThisBatchSize(pending);
			final TornadoBatchParams copy = new TornadoBatchParams();

			copy.copyFrom(pending);
			failedBatchParams.add(copy);
			// The cancelled batch's size leaves the pending total, so the progress figures stay
			// consistent.
			setTotalOutputQuantitiesPending(getTotalOutputQuantitiesPending() - size);
		}
	}
	
	@Override
	public TornadoAnalysis getParentAnalysis()
	{
		return (TornadoAnalysis)parentAnalysis;
	}
}
