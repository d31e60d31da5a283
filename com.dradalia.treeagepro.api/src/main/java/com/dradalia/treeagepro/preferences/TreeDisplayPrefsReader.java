/*
 * Copies debugging, console-output and debug-pane display preferences from the preference cache
 * into fields. setToDefault seeds them, and read overwrites them from stored keys. The debugging
 * state is built from the cache by a utility and can be replaced through its setter.
 */
package com.dradalia.treeagepro.preferences;

public final class TreeDisplayPrefsReader extends TreePrefsReader {
    public byte compressClones;
    public byte showColumns;
    public boolean showErrorsInDebugPane;
    public boolean showResultsInDebugPane;
    private DebuggingState debuggingState;
    public boolean clearConsoleBeforeAnalysis;
    public boolean limitConsoleOutput;
    public int consoleBufferSize;

    @Override
    protected void read(String name) {
        debuggingState = TreePreferencesUtils.createDebuggingState(getPrefSetCache());
        clearConsoleBeforeAnalysis = getBoolean("clearConsoleBeforeAnalysis");
        limitConsoleOutput = getBoolean("limitConsoleOutput");
        consoleBufferSize = getIntegerPref("consoleBufferSize");
        showErrorsInDebugPane = getBoolean("errorsWarningsAndNotes");
        showResultsInDebugPane = getBoolean("textOnlyAnalysisOutputs");
        // The stored boolean becomes the byte 1 or 0.
        showColumns = (byte) (getBoolean("showTerminalColumn") ? 1 : 0);
    }

    public DebuggingState getDebuggingState() {
        return debuggingState;
    }

    public void setDebuggingState(DebuggingState debuggingState) {
        this.debuggingState = debuggingState;
    }

    @Override
    protected void setToDefault() {
        // read never assigns compressClones, so this default stays until code elsewhere sets it.
        compressClones = 0;
        showColumns = 0;
        showErrorsInDebugPane = false;
        showResultsInDebugPane = false;
        debuggingState = new DebuggingState();
        clearConsoleBeforeAnalysis = true;
        limitConsoleOutput = false;
        consoleBufferSize = 0;
    }
}
