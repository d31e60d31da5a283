package com.dradalia.treeagepro.ui.editors.util;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;

/**
 * Implements pinning mechanism for editors.
 */
public class EditorsPinner {
    /**
     * Weak keys let an editor that is never unpinned still be garbage-collected instead of being
     * held by this static map.
     */
    private static Map<IEditorPart, String> pinnedEditors   = new WeakHashMap<>();

    /**
     * Prevent editor closing. On close attempt warning with message will be shown.
     * There is one message per editor, no reference counting: pinning again replaces the message.
     * Close prevention is removed by {@link #unpinEditor(IEditorPart)}.
     * 
     * @param editorPart editor to pin
     * @param message warning text shown on close attempt
     */
    public static void pinEditor(IEditorPart editorPart, String message) {
        pinnedEditors.put(editorPart, message);
    }

    /**
     * Allow editor close.
     * 
     * @param editorPart editor to unpin
     */
    public static void unpinEditor(IEditorPart editorPart) {
        pinnedEditors.remove(editorPart);
    }

    /**
     * Check whether editor can be closed taking into account editor pinning.
     * 
     * @param editorPart editor to check
     * @param showMessage whether to show the pin warning if the editor is pinned
     * @return false if the editor is pinned, true otherwise
     */
    public static boolean canClose(IEditorPart editorPart, boolean showMessage) {
        // containsKey rather than a null check on get, so a pin registered with a null message
        // still blocks closing.
        if (pinnedEditors.containsKey(editorPart)) {
            if (showMessage) {
                MessageDialog.openWarning(editorPart.getSite().getShell(), 
                                          "Editor cannot be closed",
                                          pinnedEditors.get(editorPart));
            }
            // Returns false whether or not the warning was shown.
            return false;
        }
        return true;
    }

}
