/*
 * Action labelled Help with the workbench's link-to-help image; running it opens help for the
 * stored context id while a busy cursor is shown.
 */
package com.dradalia.treeagepro.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.PlatformUI;

public final class ViewHelpAction extends Action {

	private String helpContextId;

	public ViewHelpAction() {
		super("Help", PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_LCL_LINKTO_HELP")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ViewHelpAction(final String helpContextId) {
		this();
		this.helpContextId = helpContextId;
	}

	/**
	 * Lets one action be reused for another help topic; the id is read each time run is called.
	 */
	public void setHelpContextId(final String contextId) {
		helpContextId = contextId;
	}

	@Override
	public void run() {
		BusyIndicator.showWhile(null, () -> PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpContextId));
	}

}
