/*
 * Supplies the workbench with its own cool bar and tool bar managers in place of the stock ones.
 * The workbench asks this factory for the window cool bar, window tool bars and view tool bars,
 * and each request builds a new DradaLia manager with fixed SWT styles. Tool bar contribution
 * items are plain ToolBarContributionItem2 instances tied to the given parent manager.
 */
package com.dradalia.treeagepro.app;

import com.dradalia.treeagepro.app.presentations.ContributionItemListPolicy;
import com.dradalia.treeagepro.app.presentations.DradaLiaCoolBarManager;
import com.dradalia.treeagepro.app.presentations.DradaLiaToolBarManager;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.internal.provisional.action.ICoolBarManager2;
import org.eclipse.jface.internal.provisional.action.IToolBarContributionItem;
import org.eclipse.jface.internal.provisional.action.IToolBarManager2;
import org.eclipse.jface.internal.provisional.action.ToolBarContributionItem2;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.provisional.presentations.IActionBarPresentationFactory;
import org.eclipse.ui.presentations.WorkbenchPresentationFactory;

/**
 * Supplies DradaLia cool bar and tool bar managers to the workbench in place of the default ones.
 */
public class DefaultPresentationFactory extends WorkbenchPresentationFactory implements IActionBarPresentationFactory {
	/**
	 * The cool bar is flat, and its ContributionItemListPolicy is built from the two id patterns
	 * "treeagepro.*" and "group.editor".
	 */
	@Override
	public ICoolBarManager2 createCoolBarManager() {
		return new DradaLiaCoolBarManager(SWT.FLAT, new ContributionItemListPolicy(new String[] { "treeagepro.*",
				"group.editor" }));
	}

	@Override
	public IToolBarContributionItem createToolBarContributionItem(IToolBarManager parent, String id) {
		return new ToolBarContributionItem2(parent, id);
	}

	/**
	 * Returns the perspective id of the active page, or null when there is no active workbench
	 * window or that window has no active page.
	 */
	private String getActivePerspectiveId() {
		// make sure there is an active workbench window
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		// get active page (can be null)
		IWorkbenchPage currentPage = window.getActivePage();
		if (currentPage == null) {
			return null;
		}
		return currentPage.getPerspective().getId();
	}

	/**
	 * SWT.RIGHT puts each tool item's text to the right of its image instead of below it.
	 */
	@Override
	public IToolBarManager2 createToolBarManager() {
		return new DradaLiaToolBarManager(SWT.FLAT | SWT.RIGHT);
	}

	/**
	 * View tool bars also get SWT.WRAP, so their items move onto further rows when the bar is too
	 * narrow to hold them.
	 */
	@Override
	public IToolBarManager2 createViewToolBarManager() {
		return new DradaLiaToolBarManager(SWT.FLAT | SWT.RIGHT | SWT.WRAP);
	}
}
