package com.dradalia.treeagepro.ui.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBookView;

/**
 * A page book view with a help context: F1 on the view and the Help button of its tool bar show
 * the context the subclass names.
 */
public abstract class PageBookViewWithHelp extends PageBookView {

	/**
	 * @return the full help context id (see ViewsHelpContants)
	 */
	protected abstract String getHelpContextId();

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		String helpContextId = getHelpContextId();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getPageBook(), helpContextId);
		getViewSite().getActionBars().getToolBarManager().add(new ViewHelpAction(helpContextId));
	}
}
