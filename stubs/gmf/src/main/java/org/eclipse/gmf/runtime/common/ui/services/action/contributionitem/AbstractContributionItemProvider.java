// Stand-in for GMF's AbstractContributionItemProvider: makes the actions and menus that popup menu contributions name by id
package org.eclipse.gmf.runtime.common.ui.services.action.contributionitem;

import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.ui.util.IWorkbenchPartDescriptor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

public abstract class AbstractContributionItemProvider extends AbstractProvider {

	protected IAction createAction(String actionId, IWorkbenchPartDescriptor partDescriptor) {
		return null;
	}

	protected IMenuManager createMenuManager(String menuId, IWorkbenchPartDescriptor partDescriptor) {
		return new MenuManager(menuId, menuId);
	}

	@Override
	public boolean provides(IOperation operation) {
		return true;
	}

	/** Entry point of the contribution service. */
	public IAction getAction(String actionId, IWorkbenchPartDescriptor partDescriptor) {
		return createAction(actionId, partDescriptor);
	}

	public IMenuManager getMenuManager(String menuId, IWorkbenchPartDescriptor partDescriptor) {
		return createMenuManager(menuId, partDescriptor);
	}
}
