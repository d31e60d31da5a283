/*
 * Holds sampling counts and parallel-trial settings set by callers, and writes them into the
 * data-provider map when MCBaseParameters.build calls collectAdditionalOptions.
 */
package com.dradalia.treeagepro.report.parameters;

import com.google.common.base.MoreObjects;

import java.util.Map;

public class MCSamplingParameters extends MCBaseParameters {

    /**
     * The counts are boxed Integers, so an unset value (null) can be told apart from zero.
     */
    private Integer numTrials;
    private Integer numSamples;
    private Integer numInnerSamples;
    private boolean runInParallel;
    private boolean dynamicTrials;
    private Integer numParallelSets;
    private boolean sumTrialSets;

    @Override
    protected void collectAdditionalOptions(Map<String, Object> parameters) {
        // Unset counts become 0 for the checks and entries below.
        int trials = MoreObjects.firstNonNull(numTrials, 0);
        int samples = MoreObjects.firstNonNull(numSamples, 0);
        int inner = MoreObjects.firstNonNull(numInnerSamples, 0);
        // numTrials is written only when set, while numSamples and numInnerSamples are always
        // written, as 0 if unset.
        if (numTrials != null) {
            parameters.put("numTrials", trials);
        }
        parameters.put("numSamples", samples);
        parameters.put("numInnerSamples", inner);
        // The trial flags are written only for a positive trial count. numParallelSets is written
        // only when running in parallel and is null if never set.
        if (trials > 0) {
            if (runInParallel) {
                parameters.put("numParallelSets", numParallelSets);
            }
            parameters.put("doParallelTrials", runInParallel);
            parameters.put("doDynamicTrials", dynamicTrials);
            parameters.put("sumTrialSets", sumTrialSets);
        }
    }

    public Integer getNumTrials() {
        return numTrials;
    }

    public void setNumTrials(Integer numTrials) {
        this.numTrials = numTrials;
    }

    public void setNumSamples(Integer numSamples) {
        this.numSamples = numSamples;
    }

    public Integer getNumInnerSamples() {
        return numInnerSamples;
    }

    public void setNumInnerSamples(Integer numInnerSamples) {
        this.numInnerSamples = numInnerSamples;
    }

    public boolean isRunInParallel() {
        return runInParallel;
    }

    public void setRunInParallel(boolean runInParallel) {
        this.runInParallel = runInParallel;
    }

    public boolean dynamicTrials() {
        return dynamicTrials;
    }

    public void setDynamicTrials(boolean dynamicTrials) {
        this.dynamicTrials = dynamicTrials;
    }

    public void setNumParallelSets(Integer numParallelSets) {
        this.numParallelSets = numParallelSets;
    }

    public void setSumTrialSets(boolean sumTrialSets) {
        this.sumTrialSets = sumTrialSets;
    }

}
