/*
 * Command handler that shows the intro dialog through IntroDialog.show each time the command runs,
 * then returns null.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.intro.IntroDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class IntroDialogHandler extends AbstractHandler {

	public IntroDialogHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IntroDialog.show();
		return null;
	}
}
