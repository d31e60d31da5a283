/*
 * Runs the auto-arrange action on whichever editor is active when the command fires. A new action
 * is built on each call, and nothing is kept between calls.
 */
package com.dradalia.treeagepro.stdx.editor;

import com.dradalia.treeagepro.stdx.editor.action.AutoArrangeAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for auto arranging the state diagram.
 */
public class AutoArrangeHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    IEditorPart editor =
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    // The action takes the editor as a plain IEditorPart, so no editor-specific cast happens here.
    new AutoArrangeAction(editor).run();
    return null;
  }
}
