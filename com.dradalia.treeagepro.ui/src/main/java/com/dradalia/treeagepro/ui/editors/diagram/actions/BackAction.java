/*
 * Steps back through the navigation source provider's history, enabled only while that provider
 * reports it can go back.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class BackAction extends NavigateAction {

	@Override
	public boolean isEnabled() {
		return getNavigationSourceProvider().canGoBack();
	}

	@Override
	public Object execute(ExecutionEvent ev) throws ExecutionException {
		getNavigationSourceProvider().back();

		return null;
	}

}
