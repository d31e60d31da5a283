package com.dradalia.treeagepro.ui.editors.diagram.actions.define;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;

public class DefineVariableContributionItem extends CompoundContributionItem implements ISelectionListener {

	private DefineMenuManager defineMenuManager;

	/**
	 * Taken once, from the page of the window active when this item is constructed.
	 */
	private final IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	/*
	 * @see org.eclipse.ui.actions.CompoundContributionItem#getContributionItems
	 * () Returns the items of a new variable define menu built for the current
	 * page
	 */
	@Override
	protected IContributionItem[] getContributionItems() {
		// Items are rebuilt on every request, so the previous manager must be disposed before a
		// new one replaces it.
		if (defineMenuManager != null) {
			defineMenuManager.dispose();
		}

		// Registering here ties the item's lifetime to the current selection.
		workbenchPage.addSelectionListener(this);
		
		defineMenuManager = new DefineMenuManager(workbenchPage, "defineVariableMenu");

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
		// The rest of the dispose work is skipped when the page no longer belongs to a window.
		if (workbenchPage.getWorkbenchWindow() != null) {
			super.dispose();
			workbenchPage.removeSelectionListener(this);
		}
	}

	/**
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.
	 *      IWorkbenchPart, org.eclipse.jface.viewers.ISelection) Use
	 *      selectionChanged to notify contribution item it is no longer needed
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Any new selection invalidates the built items, so the item disposes itself.
		dispose();
	}

}
