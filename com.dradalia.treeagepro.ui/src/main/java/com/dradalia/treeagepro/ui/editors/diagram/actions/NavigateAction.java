/*
 * Base for command handlers that work with the navigation list. getNavigationSourceProvider looks
 * up the source provider with that id through the active workbench window's ISourceProviderService
 * and casts it to NavigationSourceProvider.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.service.NavigationSourceProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

public abstract class NavigateAction extends AbstractHandler {

	protected NavigationSourceProvider getNavigationSourceProvider() {
		return (NavigationSourceProvider) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow()
				.getService(ISourceProviderService.class)
				.getSourceProvider(
						"com.dradalia.treeagepro.ui.navigationList");
	}

}
