/*
 * Closes projects by running the global closeProject action that the Project Navigator view
 * registers in its action bars. Both execute and isEnabled find that view on the active page by
 * its id and fetch the action from it, so the handler works only while the navigator exists.
 * isEnabled first makes the action recompute its enablement from its own selection, and execute
 * runs the action only when it reports itself enabled.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.views.ProjectNavigator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CloseResourceAction;

public class CloseProjectHandler extends AbstractProjectHandler {

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IViewPart npView = getProjectNavigatorView();
			if (npView == null) {
				return null;
			}

			// run the close action
			IAction closeAction = getCloseAction(npView);
			if (closeAction != null && closeAction.isEnabled()) {
				closeAction.run();
			}

		} catch (Exception e) {
			// Any failure, including an error in the view lookup or a cast, is logged with an
			// empty message, and the command still returns null.
			LoggingUtil.getLog().error("", e);
		}
		return null;
	}

	private IViewPart getProjectNavigatorView() {
		// find the Project Navigator
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWindow == null) {
			return null;
		}
		IWorkbenchPage activePage = activeWindow.getActivePage();
		if (activePage == null) {
			return null;
		}
		
		for (IViewReference view : activePage.getViewReferences()) {
			if (view.getId().equalsIgnoreCase("com.dradalia.treeagepro.ui.views.ProjectNavigator")) { //$NON-NLS-1$
				// Passing false does not restore the view, so a navigator that is listed but not
				// yet created yields null and the handler is disabled.
				return view.getView(false);
			}
		}
		return null;
	}

	private IAction getCloseAction(IViewPart npView) {
		// The view found under the navigator id is cast to ProjectNavigator, and the action may be
		// null if none is registered under closeProject.
		return ((ProjectNavigator) npView).getCommonViewer().getCommonNavigator().getViewSite().getActionBars()
				.getGlobalActionHandler("closeProject"); //$NON-NLS-1$
	}

	@Override
	protected boolean getEnableCondition() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		// find the Project Navigator
		IViewPart npView = getProjectNavigatorView();
		if (npView == null) {
			return false;
		}

		// refresh the close action's enablement from its current selection
		IAction closeAction = getCloseAction(npView);
		if (closeAction == null) {
			return false;
		}
		((CloseResourceAction) closeAction).selectionChanged(((CloseResourceAction) closeAction).getStructuredSelection());
		return closeAction != null && closeAction.isEnabled();
	}
}
