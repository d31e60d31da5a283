/*
 * One worker thread of a tornado analysis. Each processor is created with a TornadoBatchParams
 * sized from the shared SensitivityBatchSizeInfo. runBatchesInternal runs a local batch and
 * reports it to the master, repeating until the continue params stop it or an error appears. Each
 * batch runs in an inner SingleBatchTornadoProcessor, which picks one dimension, steps through its
 * interval values and pushes each one into the variable. For every value it evaluates the pre- and
 * post-iteration keywords and runs either an expected-value pass or Monte Carlo trials, and
 * afterwards it resets the variable.
 */
package com.dradalia.treeagepro.analysis.sensitivity.tornado;

import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloSingleBatch;
import com.dradalia.treeagepro.analysis.reports.sensitivity.tornado.TornadoOutput;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityProcessor;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivitySingleBatchProcessor;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityBatchSizeInfo;
import com.dradalia.treeagepro.analysis.sensitivity.internal.TornadoBasicUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.TornadoBatchParams;
import com.dradalia.treeagepro.analysis.threads.AnalysisMaster;

import java.util.List;
import java.util.stream.IntStream;

import org.eclipse.emf.common.util.WrappedException;

public final class TornadoProcessor extends SensitivityProcessor
{
	public static TornadoProcessor createTornadoProcessor(final TornadoMaster master, int threadNumber,
		final SensitivityBatchSizeInfo sbs, final MonteCarloProcessor monteCarloProcessor)
	{
		final TornadoProcessor p = new TornadoProcessor(master, threadNumber, monteCarloProcessor);

		// The batch params are attached after construction because they take the processor itself
		// as an argument.
		p.setBatchParams(new TornadoBatchParams(p, sbs.createNextBatchSize()));
		return p;
	}
	
	private TornadoProcessor(final TornadoMaster master, int threadNumber, final MonteCarloProcessor monteCarloProcessor)
	{
		super(master, threadNumber, monteCarloProcessor);
	}
	
	@Override
	public int getBatchSize()
	{
		// The size is the count for the highest dimension in use. A positive 3-dimension count
		// wins, then a positive 2-dimension count, otherwise the 1-dimension count.
		if (getBatchParams().getNumCalcs3Dim() > 0)
			return getBatchParams().getNumCalcs3Dim();
		else if (getBatchParams().getNumCalcs2Dim() > 0)
			return getBatchParams().getNumCalcs2Dim();
		else
			return getBatchParams().getNumCalcs1Dim();
	}
	
	/**
	 * This causes all batches for this processor to be run.
	 */
	@Override
	protected void runBatchesInternal()
	{
		final TornadoBasicUserParams uparams = getBatchParams().getBasicParams();

		// Resets the increment count at the start of each run of batches.
		incrementsThisBatch = 0;

		// The same continue object is passed to doneBatch on every pass and then read by the loop
		// condition, so the master decides whether another batch follows.
		final AnalysisMaster.BatchContinueParams cont =
			new AnalysisMaster.BatchContinueParams(getBatchParams());
		
		// Each run gets a fresh per-processor output built from the basic user params.
		output = new TornadoOutput(this, uparams);
		try
		{
			//Main batch loop. 
			do
			{
				runBatchLocal();
				final TornadoMaster parent = getAnalysisMaster();

				if (!calcRequirements.isError())
				{
					// Locking on the master means only one processor thread at a time reports a
					// finished batch.
					synchronized (parent)
					{
						parent.doneBatch(this, cont);
					}
					// Observers are notified after the lock is released.
					getAnalysisMaster().notifyObservers(0);
				}
				else if (calcRequirements.isError())
				{
					synchronized (parent)
					{
						// Only the first error reaches the master's base requirements, so a later
						// thread cannot overwrite it.
						if (!parent.getBaseCalcReq().isError())
							parent.getBaseCalcReq().setError(getCalcRequirements().getErrorData());
					}
				}
			} while (cont.isKeepGoing() && !calcRequirements.isError());
		}
		catch (RuntimeException e)
		{
			// Unchecked exceptions pass through unchanged; checked ones are wrapped in EMF's
			// unchecked WrappedException.
			throw e;
		}
		catch (Exception e)
		{
			throw new WrappedException(e);
		}
	}

	//One-way sensitivity, within-thread batch run
	@Override
	protected void runBatchLocal()
	{
		// A new single-batch processor is made for every batch. It is given the Monte Carlo single
		// batch that its null check later uses to choose between expected value and trials.
		final SingleBatchTornadoProcessor processor = new SingleBatchTornadoProcessor(this, prepareMonteSingleBatch());

		processor.runBatchNWay();
	}

	private final class SingleBatchTornadoProcessor extends SensitivitySingleBatchProcessor
	{
		public SingleBatchTornadoProcessor(final TornadoProcessor parent, MonteCarloSingleBatch monteCarloSingleBatch)
		{
			super(parent, monteCarloSingleBatch);
			// The dimensions list comes from the batch's variable utility, so dimension numbers
			// mean the same thing in every processor.
			tornadoVariableUtil = TornadoProcessor.this.getBatchParams().getBasicParams().getSensVariableUtil();
			dimensions = tornadoVariableUtil.sensitivityDimensions;
		}

		@Override
		protected void runBatchNWay()
		{
			try
			{
				// rCurInterval2 selects the dimension, counting from 1, while rCurInterval1 holds
				// the interval value pushed on each pass.
				int varNumberForOutputs = rCurInterval2.getValueRawInt();

				//varNumberForOutputs counts from 1, so subtract 1 to get the dimension index

				dim = dimensions.get(varNumberForOutputs - 1);

				// The loop runs numIters + 1 times; a dimension with 4 intervals gives five
				// evaluations, with iter1 from 0 to 4.
				int numIters = dim.getIntervals();
				//Iterate over the intervals 0..numIters inclusive

				for (int iter1 = 0; iter1 <= numIters; iter1++)
				{
					if (TornadoProcessor.this.isStop())
						return;

					// An error already present cancels the processor and skips the rest of this
					// pass.
					if (calcRequirements.isError())
					{
						TornadoProcessor.this.cancel();
						continue;
					}
					//Push the value of the selected variable into the table
					dim.pushIntoVariable(calcRequirements, rCurInterval1.getValueRawInt());

					// Per pass, the order is: reset the cache, evaluate the pre-iteration
					// keywords, init the trackers and distributions, run, then evaluate the
					// post-iteration keywords.
					tgc.reset();

					getAnalysisProcessor().getKeywords().evaluatePreSensIter();
					if (calcRequirements.isError())
					{
						TornadoProcessor.this.cancel();
						return;
					}
					tgc.initTrackers();
					calcRequirements.getTreeGlobalsCacheCurrent().getIdentifierTables().initDistributions();
					// With no Monte Carlo batch the pass is an expected-value run; otherwise it
					// runs trials.
					if(monteCarloSingleBatch == null)
						localRunEV(iter1, 0, 0);
					else
						localRunTrials(iter1, 0, 0);

					getAnalysisProcessor().getKeywords().evaluatePostSensIter();
					if (calcRequirements.isError())
					{
						TornadoProcessor.this.cancel();
						return;
					}

					// Moves to the next interval value before the next pass.
					rCurInterval1.incr();

					if (!calcRequirements.isError())
						TornadoProcessor.this.getAnalysisMaster().notifyObservers(1);
				}
			}
			finally
			{
				// The finally block puts the variable back even after a stop or an error return.
				dim.resetVariable(calcRequirements);
			}
		}
		
		private SensDimension dim;
		/**
		 * Gives a flat index across all dimensions: the (intervals + 1) counts of the earlier
		 * dimensions plus the current interval. For example, with intervals 4, 2 and 0, dimension
		 * 2 at interval 1 gives 5 + 1 = 6, and dimension 3 at interval 0 gives 5 + 3 + 0 = 8.
		 */
		@Override
		protected int getSensitivityIteration()
		{
			return IntStream.range(0, rCurInterval2.getValueRawInt() - 1)
					.map(index -> (dimensions.get(index).getIntervals() + 1))
					.sum() + rCurInterval1.getValueRawInt();
		}
		private final SensVariableUtil tornadoVariableUtil;
		private final List<SensDimension> dimensions;
	}
	
	@Override
	public TornadoBatchParams getBatchParams()
	{
		// Casts the shared batch params to the tornado type that createTornadoProcessor sets.
		return (TornadoBatchParams)sensitivityBatchParams;
	}
	
	@Override
	public TornadoMaster getAnalysisMaster()
	{
		return (TornadoMaster)super.getAnalysisMaster();
	}
}
