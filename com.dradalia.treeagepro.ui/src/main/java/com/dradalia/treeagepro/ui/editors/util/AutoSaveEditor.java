package com.dradalia.treeagepro.ui.editors.util;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementors can save their content silently.
 */
public interface AutoSaveEditor {
    
    /**
     * Does Auto-Save.
     */
    void doAutoSave(final IProgressMonitor monitor);

}
