package com.dradalia.treeagepro.ui.editors.diagram.actions.define;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;

public class DefineTrackerContributionItem extends CompoundContributionItem
		implements ISelectionListener {

	DefineMenuManager defineMenuManager;

	/**
	 * The page is captured once, from the window that is active when the item is created.
	 */
	private final IWorkbenchPage workbenchPage = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage();

	/**
	 * @see org.eclipse.ui.actions.CompoundContributionItem#getContributionItems()
	 *      Returns the items of a new tracker define menu built for the
	 *      current page
	 */
	@Override
	protected IContributionItem[] getContributionItems() {
		// The menu is rebuilt each time its items are requested, so the manager from the previous
		// build is disposed first.
		if (defineMenuManager != null) {
			defineMenuManager.dispose();
		}

		// The selection listener lets this item dispose itself as soon as the selection changes.
		workbenchPage.addSelectionListener(this);
		
		defineMenuManager = new DefineMenuManager(workbenchPage, "defineTrackerMenu");

		return defineMenuManager.getItems();
	}
	

	/**
	 * @see org.eclipse.ui.actions.CompoundContributionItem#dispose() Handle
	 *      dispose of listener
	 */
	@Override
	public void dispose() {
		if (defineMenuManager != null) {
			defineMenuManager.dispose();
			defineMenuManager = null;
		}
		// Runs only while the page still has a window. Once the window is gone, neither
		// super.dispose() nor the listener removal runs.
		if (workbenchPage.getWorkbenchWindow() != null) {
			super.dispose();
			workbenchPage.removeSelectionListener(this);
		}
	}
	

	/**
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
	 *      org.eclipse.jface.viewers.ISelection) Use selectionChanged to
	 *      notify contribution item it is no longer needed
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// A selection change makes the built items stale, so the item disposes itself.
		dispose();
	}

}
