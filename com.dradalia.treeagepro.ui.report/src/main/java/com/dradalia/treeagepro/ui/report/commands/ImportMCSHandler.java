/*
 * Command handler that ignores the execution event, hands the whole import to the static
 * ImportOldMCSFileAction.doRun and returns null.
 */
package com.dradalia.treeagepro.ui.report.commands;

import com.dradalia.treeagepro.ui.report.actions.montecarlo.ImportOldMCSFileAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ImportMCSHandler extends AbstractHandler {

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ImportOldMCSFileAction.doRun();
        return null;
    }

}
