/*
 * Declares preference keys for console output and per-range debug tracing, and registers their
 * defaults through PrefConst.putDefault in setDefaults. The trials, samples, VOI samples and
 * Markov stages areas each have a boolean switch plus start and end keys, all defaulting to off
 * with a range of 0 to 0. INTERNAL_CALCULATIONS is the only key here given no default.
 */
package com.dradalia.treeagepro.preferences;

/**
 * DebuggingPrefs Eclipse preferences
 */
public final class DebuggingPrefs {
    public static final String ERRORS_WARNINGS_AND_NOTES = "errorsWarningsAndNotes";

    public static final String TEXT_ONLY_ANALYSIS_OUTPUTS = "textOnlyAnalysisOutputs";

    public static final String INTERNAL_CALCULATIONS = "internalCalculations";

    public static final String CLEAR_CONSOLE_BEFORE_ANALYSIS = "clearConsoleBeforeAnalysis";

    public static final String LIMIT_CONSOLE_OUTPUT = "limitConsoleOutput";

    public static final String CONSOLE_BUFFER_SIZE = "consoleBufferSize";

    /**
     * Stored as an int rather than a boolean, holding one of the three codes that follow:
     * GLOBAL_DEBUG_OFF (0), GLOBAL_DEBUG_ON (1) or GLOBAL_DEBUG_SELECTED (2).
     */
    public static final String GLOBAL_DEBUG = "globalDebug";//$NON-NLS-1$

    public static final int GLOBAL_DEBUG_ON = 1;

    public static final int GLOBAL_DEBUG_OFF = 0;

    public static final int GLOBAL_DEBUG_SELECTED = 2;

    public static final String TRIALS_DEBUG = "trialsDebug";//$NON-NLS-1$

    public static final String TRIALS_DEBUG_START = "trialsDebugStart"; //$NON-NLS-1$

    public static final String TRIALS_DEBUG_END = "trialsDebugEnd";//$NON-NLS-1$

    public static final String SAMPLES_DEBUG = "samplesDebug";//$NON-NLS-1$

    public static final String SAMPLES_DEBUG_START = "samplesDebugStart";//$NON-NLS-1$

    public static final String SAMPLES_DEBUG_END = "samplesDebugEnd";//$NON-NLS-1$

    public static final String VOI_SAMPLES_DEBUG = "voiSamplesDebug";//$NON-NLS-1$

    public static final String VOI_SAMPLES_DEBUG_START = "voiSamplesDebugStart";//$NON-NLS-1$

    public static final String VOI_SAMPLES_DEBUG_END = "voiSamplesDebugEnd";//$NON-NLS-1$

    public static final String MARKOV_STAGES_DEBUG = "markovStagesDebug";//$NON-NLS-1$

    public static final String MARKOV_STAGES_DEBUG_START = "markovStagesDebugStart";//$NON-NLS-1$

    public static final String MARKOV_STAGES_DEBUG_END = "markovStagesDebugEnd";//$NON-NLS-1$

    /**
     * Package-private registration. Console clearing defaults to on and output limiting to off,
     * with a buffer size of 1000000. Global debug defaults to GLOBAL_DEBUG_OFF, and every range
     * switch to false with start and end at 0.
     */
    static void setDefaults() {
        PrefConst.putDefault(ERRORS_WARNINGS_AND_NOTES, false);
        PrefConst.putDefault(TEXT_ONLY_ANALYSIS_OUTPUTS, false);
        PrefConst.putDefault(CLEAR_CONSOLE_BEFORE_ANALYSIS, true);
        PrefConst.putDefault(LIMIT_CONSOLE_OUTPUT, false);
        PrefConst.putDefault(CONSOLE_BUFFER_SIZE, 1000000);
        PrefConst.putDefault(GLOBAL_DEBUG, GLOBAL_DEBUG_OFF);
        PrefConst.putDefault(TRIALS_DEBUG, false);
        PrefConst.putDefault(TRIALS_DEBUG_START, 0);
        PrefConst.putDefault(TRIALS_DEBUG_END, 0);
        PrefConst.putDefault(SAMPLES_DEBUG, false);
        PrefConst.putDefault(SAMPLES_DEBUG_START, 0);
        PrefConst.putDefault(SAMPLES_DEBUG_END, 0);
        PrefConst.putDefault(VOI_SAMPLES_DEBUG, false);
        PrefConst.putDefault(VOI_SAMPLES_DEBUG_START, 0);
        PrefConst.putDefault(VOI_SAMPLES_DEBUG_END, 0);
        PrefConst.putDefault(MARKOV_STAGES_DEBUG, false);
        PrefConst.putDefault(MARKOV_STAGES_DEBUG_START, 0);
        PrefConst.putDefault(MARKOV_STAGES_DEBUG_END, 0);
    }
}
