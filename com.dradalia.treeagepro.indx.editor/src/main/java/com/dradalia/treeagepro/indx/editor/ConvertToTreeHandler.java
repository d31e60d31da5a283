/*
 * Runs a ConvertToTreeAction built on the workbench's active editor each time the command
 * executes, returning null.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.indx.editor.action.ConvertToTreeAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class ConvertToTreeHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        
        // A new action is made on every execution, so it acts on whichever editor is active at
        // that moment.
        ConvertToTreeAction action =
            new ConvertToTreeAction(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
        action.run();
        
        return null;
        
    }

}
