/*
 * Runs the install-path panel's follow-up steps in unattended installs. Once the inherited
 * handling has applied the panel's input, it copies settings from any existing launcher ini and
 * then sets the user-location and configuration-folder variables.
 */
package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.factory.ObjectFactory;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.api.exception.InstallerException;
import com.izforge.izpack.panels.userinput.UserInputPanelAutomationHelper;
import com.izforge.izpack.util.PlatformModelMatcher;

public class InstallationPathPanelAutomationHelper extends UserInputPanelAutomationHelper {

	public InstallationPathPanelAutomationHelper(Panel panel, Resources resources, ObjectFactory factory,
			PlatformModelMatcher matcher, InstallData installData) {
		super(panel, resources, factory, matcher, installData);
	}

	@Override
	public void runAutomated(InstallData installData, IXMLElement panelRoot) throws InstallerException {
		// Mirrors the GUI validation without the name check or delete prompt. It runs after the
		// superclass has applied the panel's input.
		super.runAutomated(installData, panelRoot);
		// Unlike the GUI path, settings are read from an existing ini on every run, with no
		// acceptance check first. The three calls set separate variables, so their order does not
		// change the result.
		InstallationPathPanel.saveJVMArgs(installData);
		InstallationPathPanel.checkUserLoc(installData);
		InstallationPathPanel.checkConfig(installData);
	}
}
