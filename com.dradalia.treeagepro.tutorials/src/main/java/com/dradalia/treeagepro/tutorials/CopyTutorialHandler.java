/*
 * Command handler that runs the tutorial copy dialog flow in TutorialWizard and returns its
 * result, which is null.
 */
package com.dradalia.treeagepro.tutorials;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CopyTutorialHandler extends AbstractHandler {
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        return new TutorialWizard().getFileContents();
    }
}
