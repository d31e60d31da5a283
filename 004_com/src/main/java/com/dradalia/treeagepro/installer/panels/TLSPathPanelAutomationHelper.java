package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.exception.InstallerException;
import com.izforge.izpack.panels.userinput.UserInputPanelAutomationHelper;

public class TLSPathPanelAutomationHelper extends UserInputPanelAutomationHelper {

	@Override
	public void runAutomated(InstallData installData, IXMLElement panelRoot)
			throws InstallerException {
		// Detection runs before the superclass applies the stored input, the same order as in the
		// GUI.
		TLSPathPanel.doJob(installData);
		super.runAutomated(installData, panelRoot);
	}
}
