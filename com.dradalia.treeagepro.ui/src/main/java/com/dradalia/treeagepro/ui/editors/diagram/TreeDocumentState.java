/*
 * Keeps two per-editor flags that can block closing the editor, a pin with its own message and a
 * running calibration, and answers canClose from them. Every accessor is synchronized, so a flag
 * set on one thread is seen by the next canClose check.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import org.eclipse.jface.dialogs.MessageDialog;

public class TreeDocumentState {

    private final TreeDiagramEditor editor;

    private volatile boolean calibrationRunning;
    /**
     * Only overwritten by pinEditor; unpinEditor leaves it, so the next pin always supplies a new
     * one.
     */
    private volatile String pinMessage;
    private volatile boolean pinned;

    public TreeDocumentState(TreeDiagramEditor editor) {

        this.editor = editor;
    }

    public synchronized void startCalibration() {
        this.calibrationRunning = true;
    }

    public synchronized void stopCalibration() {
        this.calibrationRunning = false;
    }

    public synchronized boolean isCalibrationRunning() {
        return this.calibrationRunning;
    }

    public synchronized void pinEditor(String message) {
        pinned = true;
        this.pinMessage = message;
    }

    public synchronized void unpinEditor() {
        pinned = false;
    }

    /**
     * A pin wins over a calibration, so only the pin message is shown when both apply. When warn
     * is true a modal SWT dialog opens on the editor's shell, so such calls belong on the UI
     * thread.
     */
    public synchronized boolean canClose(boolean warn) {
        if (pinned) {
            if (warn) {
                MessageDialog.openWarning(editor.getSite().getShell(), "Editor cannot be closed", pinMessage);
            }
            return false;
        } else if (calibrationRunning) {
            if (warn) {
                MessageDialog.openWarning(editor.getSite().getShell(), "Editor cannot be closed",
                        "The model \"" + editor.getTitle()
                                + "\" cannot be closed because is currently being used in the Calibration analysis.\n"
                                + "Cancel the analysis or wait for its completion to be able to close the model.");
            }
            return false;
        } else {
            return true;
        }
    }
}
