package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.Properties;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

/*
 * An implementation of the IIntroAction interface that displays the help
 * for the context given by the "context" parameter.
 */
public class ShowHelpAction implements IIntroAction {
	public ShowHelpAction() {}

	/**
	 * Does nothing when the workbench is not running; any failure while displaying help is logged
	 * rather than thrown to the intro page.
	 */
	public void run(IIntroSite site, Properties params) {
		if (PlatformUI.isWorkbenchRunning()) {
			try {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(params.getProperty("context"));
			} catch (Exception ex) {
				LoggingUtil.getLog().error("", ex);
			}
		}
	}
}
