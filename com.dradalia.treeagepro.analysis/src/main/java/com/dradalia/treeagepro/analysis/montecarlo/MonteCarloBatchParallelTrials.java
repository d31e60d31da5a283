/*
 * Runs one task of a parallel-trials batch: the base batch's run goes first, then this task's
 * trials are simulated with an advanced-seed helper. On success the sample is deleted and the
 * shared trial counter advanced, and any exception is recorded as a simulation error and logged
 * instead of rethrown.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloSingleBatch;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloSingleBatch1stOrder;
import com.dradalia.treeagepro.core.util.LoggingUtil;

/**
* A batch of trials run in parallel.
*/
public class MonteCarloBatchParallelTrials extends MonteCarloSingleBatch {
    /**
     * Built once from the inherited generator and key table and reused by every run call.
     */
    private final MonteCarloSingleBatch1stOrder.MonteTrialAdvancedSeed monteSeed;

    public MonteCarloBatchParallelTrials(MonteCarloProcessor threads) {
        super(threads);
        monteSeed = new MonteCarloSingleBatch1stOrder.MonteTrialAdvancedSeed(this, rg, keyTable);
    }

    @Override
    public void run(Integer trialTaskIndex) {
        super.run(trialTaskIndex);
        try {
            localRunParallelTrials(monteSeed, -1, -1, -1, trialTaskIndex);
            // The sample is deleted and the counter advanced only when no error was recorded.
            if (!calcRequirements.isError()) {
                monteSamplingUtil.deleteSample();
                keyTable.curTrial.incrValueRawInt(1);
            }
        } catch (Exception e) {
            calcRequirements.getErrorData().setErrorMessage("Unable to continue simulation.\n\n" + e.getMessage());
            LoggingUtil.getLog().error("", e);
        }
    }
}
