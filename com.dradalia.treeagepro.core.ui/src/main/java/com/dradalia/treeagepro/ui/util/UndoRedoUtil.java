/*
 * Adds keyboard undo and redo to a StyledText. It records a snapshot of the caret offset and the
 * full text after each change into an UndoRedo history. It restores a snapshot when the configured
 * undo or redo key stroke is pressed.
 */
package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.UndoRedo;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public final class UndoRedoUtil {

    /**
     * A weak-keyed set, so each control is registered once and its entry goes away when the
     * control becomes unreachable.
     */
    private static final Set<StyledText> CONTROLS = Collections.newSetFromMap(new WeakHashMap<>());

    private UndoRedoUtil() {
    }

    public static void addUndoRedo(StyledText styledText) {
        // A repeat call returns early, so listeners are never attached twice.
        boolean isNew = CONTROLS.add(styledText);
        if (!isNew) {
            return;
        }

        UndoRedo<Pair<Integer, String>> undoRedo = UndoRedo.undoRedo(new Pair<>(styledText.getCaretOffset(), styledText.getText()), 500);
        // A one-element array serves as a mutable flag that both the lambda and the inner class
        // can change.
        boolean ignoreEvent[] = new boolean[1];
        styledText.addExtendedModifyListener(e -> {
            if (ignoreEvent[0]) {
                return;
            }

            undoRedo.add(new Pair<>(styledText.getCaretOffset(), styledText.getText()));
        });

        final KeyStroke undoKeyStroke = KeyStrokeUtil.getUndoKeyStroke();
        final KeyStroke redoKeyStroke = KeyStrokeUtil.getRedoKeyStroke();

        styledText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int code = SWTKeySupport.convertEventToUnmodifiedAccelerator(e);
                KeyStroke stroke = SWTKeySupport.convertAcceleratorToKeyStroke(code);
                if (undoKeyStroke.equals(stroke)) {
                    // A false result means there is nothing to undo, so the text is left
                    // unchanged.
                    if (!undoRedo.undo()) {
                        return;
                    }
                    setState(undoRedo.current());
                } else if (redoKeyStroke.equals(stroke)) {
                    if (!undoRedo.redo()) {
                        return;
                    }
                    setState(undoRedo.current());
                }
            }

            private void setState(Pair<Integer, String> pair) {
                // setText fires the modify listener. The flag stops the restored snapshot from
                // being recorded as a new history entry.
                ignoreEvent[0] = true;
                styledText.setText(pair.right());
                ignoreEvent[0] = false;

                // The caret is set after the text so the offset applies to the restored content.
                styledText.setCaretOffset(pair.left());
            }
        });
    }

}
