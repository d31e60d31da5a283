/*
 * Runs one batch of a sensitivity analysis over a grid of up to three nested dimensions. At each
 * grid point it pushes each dimension's current interval value into the tree's variable
 * definitions. It then computes results either as expected values or as a Monte Carlo batch, and
 * adds them to the processor's output, indexed by strategy and the three loop counters. The
 * interval counters are keyword objects that start at positions the batch params give, so a batch
 * can begin partway through the grid. Special keywords are evaluated before and after every point,
 * an error cancels the processor, and the finally block clears the pushed values from all three
 * dimensions.
 */
package com.dradalia.treeagepro.analysis.sensitivity;

import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloSingleBatch;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;
import com.dradalia.treeagepro.util.WrappedException;

public class SensitivitySingleBatchProcessor extends AnalysisBatch {
	final private SensitivityAnalysis sensitivity;
	final protected TreeGlobalsCache tgc;
	protected final int numCalcs3Dim;
	protected final int numCalcs2Dim;
	protected final int numCalcs1Dim;

	protected TreeSpecialKeywordInt rCurInterval1;
	protected TreeSpecialKeywordInt rCurInterval2;
	protected TreeSpecialKeywordInt rCurInterval3;
	private final SensDimension d1;
	private final SensDimension d2;
	private final SensDimension d3;
	private final SensitivityProcessor processor;
	private final SensitivityMaster sensitivityMaster;
	private final SensitivityBatchParams batchParams;
	protected final MonteCarloSingleBatch monteCarloSingleBatch;
	protected final int numTrials;

	public SensitivitySingleBatchProcessor(SensitivityProcessor processor, MonteCarloSingleBatch monteCarloSingleBatch) {
		super(processor.getCalcRequirements(), processor.getBatchParams().getBasicParams().getNode());
		this.processor = processor;
		this.sensitivityMaster = processor.getAnalysisMaster();
		this.batchParams = processor.getBatchParams();
		sensitivity = sensitivityMaster.getParentAnalysis();
		tgc = calcRequirements.getTreeGlobalsCachePreCalc();

		SensVariableUtil svu = batchParams.getBasicParams().getSensVariableUtil();
		d1 = svu.dim(0);
		d2 = svu.dim(1);
		d3 = svu.dim(2);

		// Make the intervals indices that run 1 .. n.
		rCurInterval1 = new TreeSpecialKeywordInt("_INTERVAL_1", batchParams.getNext1WayStart(), true);
		rCurInterval2 = new TreeSpecialKeywordInt("_INTERVAL_2", batchParams.getNext2WayStart(), true);
		rCurInterval3 = new TreeSpecialKeywordInt("_INTERVAL_3", batchParams.getNext3WayStart(), true);

		// Dimensions 3 and 2 fall back to 1 so their loops still run once when unused; dimension 1
		// has no fallback, so zero 1-way calculations means no grid point is computed.
		numCalcs3Dim = batchParams.getNumCalcs3Dim() > 0 ? batchParams.getNumCalcs3Dim() : 1;
		numCalcs2Dim = batchParams.getNumCalcs2Dim() > 0 ? batchParams.getNumCalcs2Dim() : 1;
		numCalcs1Dim = batchParams.getNumCalcs1Dim();
		// Trial count is only taken from the params when first-order trials are requested,
		// otherwise it is 1.
		numTrials = batchParams.getBasicParams().isDo1stOrder() ? batchParams.getBasicParams().getNumTrials() : 1;
		this.monteCarloSingleBatch = monteCarloSingleBatch;
	}

	protected void runBatchNWay() {
		try {
			// loop on "dimension" 3
			for (int r = 0; r < numCalcs3Dim; r++) {
				// set the iteration variable *3 if we are in fact using it
				if (d3.getIntervals() > 0) {
					d3.pushIntoVariable(calcRequirements, rCurInterval3.getValueRawInt());
				}
				// Only the first pass of the outer loop keeps the batch's starting value for the
				// dimension-2 counter. Example: with a 2-way start of 3, r=0 runs from interval 3,
				// and r=1 restarts at 1.
				if (r > 0) {
					rCurInterval2.setValueRawInt(1);
				}

				// loop on dimension two
				for (int m = 0; m < numCalcs2Dim; m++) {
					// set the iteration variable *2 if we are in fact using it
					if (d2.getIntervals() > 0) {
						d2.pushIntoVariable(calcRequirements, rCurInterval2.getValueRawInt());
					}

					// The dimension-1 counter keeps its batch start only at the very first point
					// (m=0, r=0); every later row restarts at 1.
					if (m > 0 || r > 0) {
						rCurInterval1.setValueRawInt(1);
					}

					// loop on (or just do once for) dimension one
					for (int n = 0; n < numCalcs1Dim; n++) {

						// This break leaves only the innermost loop, so the outer counters still
						// advance and their dimensions are still pushed.
						if (calcRequirements.isError()) {
							break;
						}
						d1.pushIntoVariable(calcRequirements, rCurInterval1.getValueRawInt());
						// A stop returns without the final notification, but the finally block
						// still resets the variables.
						if (processor.isStop()) {
							return;
						}

						if (calcRequirements.isError()) {
							processor.cancel();
						} else {
							// Globals cache and trackers are reset around the pre-iteration
							// keywords, so each grid point starts from fresh state.
							tgc.reset();
							// evaluate all parsed special keyword expressions
							processor.getKeywords().evaluatePreSensIter();
							if (calcRequirements.isError()) {
								processor.cancel();
								return;
							}
							tgc.initTrackers();

							// re-initialize distributions for every run
							calcRequirements.getTreeGlobalsCacheCurrent().getIdentifierTables().initDistributions();

							// A null Monte Carlo batch selects expected-value mode; otherwise the
							// trials for this point are run.
							if (monteCarloSingleBatch == null) {
								localRunEV(n, m, r);
							} else {
								localRunTrials(n, m, r);
							}
							// evaluate all parsed special keyword expressions
							processor.getKeywords().evaluatePostSensIter();
							if (calcRequirements.isError()) {
								processor.cancel();
								return;
							}
							// Progress is reported once per completed grid point, both to
							// observers and to the processor's counter.
							sensitivityMaster.notifyObservers(1);
							processor.increment(1);
						}

						rCurInterval1.incr();
					}

					rCurInterval2.incr();
				}

				rCurInterval3.incr();
			}

			// The completion notification (0) is only sent when the whole grid finished without
			// error.
			if (!calcRequirements.isError()) {
				sensitivityMaster.notifyObservers(0);
			}
		} catch (WrappedException e) {
			throw e;
		} catch (Exception e) {
			throw new WrappedException(e);
		} finally {
			d1.resetVariable(calcRequirements);
			d2.resetVariable(calcRequirements);
			d3.resetVariable(calcRequirements);
		}
	}

	/**
	 * Computes discounting rates, then evaluates subtree expected values. For a decision node,
	 * each child not marked as an excluded strategy is evaluated, and nodeCache is added under a
	 * running index that skips excluded children. Example: with children A, excluded B and C, A
	 * gets 0 and C gets 1. Any other node is evaluated as a whole and stored at index 0.
	 */
	protected void localRunEV(final int n, final int m, final int r) {
		AnalysisUtilities.calculateDiscountingRates(node, calcRequirements, null, null, null);
		if (node.isDecis()) {
			int index = 0;
			for (IAnalysisNodeProxy node : node.getKids()) {
				if (node.getTreeNodeMaster().isStrategyExcluded()) {
					continue;
				}
				AnalysisNode nextChild = (AnalysisNode) node;
				nextChild.calcSubtreeEVs(calcRequirements);
				processor.output.addIn(index, n, m, r, nodeCache);
				index++;
			}
		} else {
			node.calcSubtreeEVs(calcRequirements);
			processor.output.addIn(0, n, m, r, nodeCache);
		}
	}

	/**
	 * Runs the Monte Carlo batch numbered by the current dimension-1 interval and reads that
	 * batch's raw output. Results are combined into one set only when trial sets are summed and
	 * there is at most one parallel set.
	 */
	protected void localRunTrials(final int n, final int m, final int r) {
		final int batchNo = getSensitivityIteration();
		LoggingUtil.getLog().debug("{}", batchNo);
		monteCarloSingleBatch.runSensitivityBatch(batchNo);
		final MonteCarloOutput results = monteCarloSingleBatch.getAnalysisProcessor().getOutput();
		final MonteCarloOutputRawData resultsData = results.getData();
		final MonteBasicUserParams params = results.getBasicParams();
		final boolean combinedForeverNode = params.isSumTrialSets() && params.getNumParallelSets() <= 1;

		if (node.isDecis()) {
			int index = 0;
			for (IAnalysisNodeProxy node : node.getKids()) {
				if (node.getTreeNodeMaster().isStrategyExcluded()) {
					continue;
				}
				// The same raw data is passed for every strategy; only the compacted strategy
				// index differs.
				processor.output.addIn(index, n, m, r, resultsData, combinedForeverNode);
				index++;
			}
		} else {
			processor.output.addIn(0, n, m, r, resultsData, combinedForeverNode);
		}
	}

	/**
	 * The batch number is the 1-based dimension-1 interval value, not the loop index n.
	 */
	protected int getSensitivityIteration() {
		return rCurInterval1.getValueRawInt();

	}

	@Override
	public SensitivityProcessor getAnalysisProcessor() {
		return processor;
	}

}
