/*
 * Runs the project navigator's "openProject" global action as a command and enables the command
 * only while that action is enabled. The navigator is found by id among the active page's view
 * references without creating it. execute logs any exception and always returns null.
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
import org.eclipse.ui.actions.OpenResourceAction;
import org.eclipse.ui.navigator.CommonViewer;

public class OpenProjectHandler extends AbstractProjectHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IViewPart view = getProjectNavigatorView();
			if (view == null)
				return null;
			IAction action = getOpenAction(view);
			if (action == null || !action.isEnabled())
				return null;
			action.run();
		} catch (Exception ex) {
			LoggingUtil.getLog().error("", ex);
		}
		return null;
	}

	/**
	 * Returns null when there is no active window or page, or when the navigator is not open.
	 * getView(false) does not restore a view that was never created.
	 */
	private IViewPart getProjectNavigatorView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (window == null)
			return null;
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return null;
		IViewReference[] references = page.getViewReferences();
		for (IViewReference reference : references) {
			// The id is compared without regard to case, and the first match wins.
			if (reference.getId().equalsIgnoreCase(
					"com.dradalia.treeagepro.ui.views.ProjectNavigator")) {
				return reference.getView(false);
			}
		}
		return null;
	}

	private IAction getOpenAction(IViewPart view) {
		// The view is assumed to be a ProjectNavigator, and its handler is looked up under the
		// "openProject" id.
		ProjectNavigator projectNavigator = (ProjectNavigator) view;
		CommonViewer viewer = projectNavigator.getCommonViewer();
		return viewer.getCommonNavigator().getViewSite().getActionBars().getGlobalActionHandler("openProject");
	}

	@Override
	protected boolean getEnableCondition() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		IViewPart view = getProjectNavigatorView();
		if (view == null)
			return false;
		IAction action = getOpenAction(view);
		if (action == null)
			return false;
		((OpenResourceAction)action).selectionChanged(((OpenResourceAction)action).getStructuredSelection());
		if (!action.isEnabled())
			return false;
		return true;
	}
}
