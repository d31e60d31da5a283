/*
 * Replays a user-input panel during unattended installs, first letting TLSPathPanel.doJob act on
 * the shared install data and only then handing the recorded panel input to the inherited
 * automated handling.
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

public class TLSPathPanelAutomationHelper extends UserInputPanelAutomationHelper {

	/**
	 * Passes every collaborator unchanged to the superclass; this class keeps no state of its own.
	 */
	public TLSPathPanelAutomationHelper(Panel panel, Resources resources, ObjectFactory factory,
			PlatformModelMatcher matcher, InstallData installData) {
		super(panel, resources, factory, matcher, installData);
	}

	@Override
	public void runAutomated(InstallData installData, IXMLElement panelRoot)
			throws InstallerException {
		// Detection runs before the superclass applies the stored input, the same order as in the
		// GUI.
		TLSPathPanel.doJob(installData);
		super.runAutomated(installData, panelRoot);
	}
}
