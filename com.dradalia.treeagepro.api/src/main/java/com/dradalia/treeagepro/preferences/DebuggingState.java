/*
 * Holds debug filtering settings: a mode number plus four optional ranges, for trials, samples,
 * VOI samples and Markov stages, each with an on/off flag and start/end bounds. Only the mode can
 * change after construction; all other fields are fixed by one of the three constructors. Callers
 * filter with the isDebug...Valid methods. Each returns true for every index when its range flag
 * is off, and otherwise checks the index against its bounds.
 */
package com.dradalia.treeagepro.preferences;

public class DebuggingState {
    /**
     * Mode number. isGlobalDebug reports true for 1 and isSelectedDebug for 2. Any other value,
     * including the default 0, makes both false. It is the only non-final field and is changed
     * through setGlobalDebug.
     */
    private int globalDebug;
    private final boolean trialsDebug;
    private final int trialsDebugStart;
    private final int trialsDebugEnd;
    private final boolean samplesDebug;
    private final int samplesDebugStart;
    private final int samplesDebugEnd;
    private final boolean voiSamplesDebug;
    private final int voiSamplesDebugStart;
    private final int voiSamplesDebugEnd;
    private final boolean markovStagesDebug;
    private final int markovStagesDebugStart;
    private final int markovStagesDebugEnd;

    public DebuggingState(int globalDebug, boolean trialsDebug, int trialsDebugStart, int trialsDebugEnd, boolean samplesDebug, int samplesDebugStart, int samplesDebugEnd, boolean voiSamplesDebug, int voiSamplesDebugStart, int voiSamplesDebugEnd, boolean markovStagesDebug, int markovStagesDebugStart, int markovStagesDebugEnd) {
        this.globalDebug = globalDebug;
        this.trialsDebug = trialsDebug;
        this.trialsDebugStart = trialsDebugStart;
        this.trialsDebugEnd = trialsDebugEnd;
        this.samplesDebug = samplesDebug;
        this.samplesDebugStart = samplesDebugStart;
        this.samplesDebugEnd = samplesDebugEnd;
        this.voiSamplesDebug = voiSamplesDebug;
        this.voiSamplesDebugStart = voiSamplesDebugStart;
        this.voiSamplesDebugEnd = voiSamplesDebugEnd;
        this.markovStagesDebug = markovStagesDebug;
        this.markovStagesDebugStart = markovStagesDebugStart;
        this.markovStagesDebugEnd = markovStagesDebugEnd;
    }

    /**
     * Copies every field by value, so a later setGlobalDebug on either object leaves the other
     * unchanged.
     */
    public DebuggingState(DebuggingState other) {
        this(other.globalDebug, other.trialsDebug, other.trialsDebugStart, other.trialsDebugEnd, other.samplesDebug, other.samplesDebugStart, other.samplesDebugEnd, other.voiSamplesDebug, other.voiSamplesDebugStart, other.voiSamplesDebugEnd, other.markovStagesDebug, other.markovStagesDebugStart, other.markovStagesDebugEnd);

    }

    /**
     * All flags are off and all bounds are zero. Each isDebug...Valid method therefore accepts
     * every index, and the mode reports neither global nor selected.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public DebuggingState() {
        globalDebug = 0;
        trialsDebug = false;
        trialsDebugStart = 0;
        trialsDebugEnd = 0;
        samplesDebug = false;
        samplesDebugStart = 0;
        samplesDebugEnd = 0;
        voiSamplesDebug = false;
        voiSamplesDebugStart = 0;
        voiSamplesDebugEnd = 0;
        markovStagesDebug = false;
        markovStagesDebugStart = 0;
        markovStagesDebugEnd = 0;
    }

    @SuppressWarnings("unused")
    public boolean isGlobalDebug() {
        return globalDebug == 1;
    }

    @SuppressWarnings("unused")
    public boolean isSelectedDebug() {
        return globalDebug == 2;
    }

    @SuppressWarnings("unused")
    public boolean isGlobalOrSelectedDebug() {
        return isGlobalDebug() || isSelectedDebug();
    }

    public int getGlobalDebug() {
        return globalDebug;
    }

    public void setGlobalDebug(int globalDebug) {
        this.globalDebug = globalDebug;
    }

    public boolean isTrialsDebug() {
        return trialsDebug;
    }

    @SuppressWarnings("unused")
    public int getTrialsDebugStart() {
        return trialsDebugStart;
    }

    @SuppressWarnings("unused")
    public int getTrialsDebugEnd() {
        return trialsDebugEnd;
    }

    @SuppressWarnings("unused")
    public boolean isSamplesDebug() {
        return samplesDebug;
    }

    @SuppressWarnings("unused")
    public int getSamplesDebugStart() {
        return samplesDebugStart;
    }

    @SuppressWarnings("unused")
    public int getSamplesDebugEnd() {
        return samplesDebugEnd;
    }

    @SuppressWarnings("unused")
    public boolean isVoiSamplesDebug() {
        return voiSamplesDebug;
    }

    @SuppressWarnings("unused")
    public int getVoiSamplesDebugStart() {
        return voiSamplesDebugStart;
    }

    @SuppressWarnings("unused")
    public int getVoiSamplesDebugEnd() {
        return voiSamplesDebugEnd;
    }

    @SuppressWarnings("unused")
    public boolean isMarkovStagesDebug() {
        return markovStagesDebug;
    }

    @SuppressWarnings("unused")
    public int getMarkovStagesDebugStart() {
        return markovStagesDebugStart;
    }

    @SuppressWarnings("unused")
    public int getMarkovStagesDebugEnd() {
        return markovStagesDebugEnd;
    }

    /**
     * Start and end are compared as 1-based while trial numbers arrive 0-based, so both bounds are
     * shifted down by one and are inclusive. With start 3 and end 5, trials 2, 3 and 4 pass. If
     * start is greater than end, no trial passes while the flag is on.
     */
    public boolean isDebugTrialValid(int trial) {
        if (!isTrialsDebug()) {
            return true;
        }
        return trial >= getTrialsDebugStart() - 1 && trial <= getTrialsDebugEnd() - 1;
    }

    /**
     * Uses the same 1-based to 0-based shift as trials, so start 1 and end 1 admit only sample 0.
     */
    public boolean isDebugSampleValid(int sample) {
        if (!isSamplesDebug()) {
            return true;
        }
        return sample >= getSamplesDebugStart() - 1 && sample <= getSamplesDebugEnd() - 1;
    }

    /**
     * Same shifted, inclusive check as trials and samples, applied to the VOI sample range.
     */
    public boolean isDebugVoiSampleValid(int voiSample) {
        if (!isVoiSamplesDebug()) {
            return true;
        }
        return voiSample >= getVoiSamplesDebugStart() - 1 && voiSample <= getVoiSamplesDebugEnd() - 1;
    }

    /**
     * Unlike the other three filters, stage bounds are compared without shifting, so start 1 and
     * end 2 admit stages 1 and 2 only.
     */
    public boolean isDebugStageValid(int stage) {
        if (!isMarkovStagesDebug()) {
            return true;
        }
        return stage >= getMarkovStagesDebugStart() && stage <= getMarkovStagesDebugEnd();
    }
}
