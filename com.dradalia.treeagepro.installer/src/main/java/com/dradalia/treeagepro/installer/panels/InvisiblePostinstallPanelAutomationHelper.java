/*
 * Gives automated installs the same post-install work as the GUI panel: runAutomated calls
 * InvisiblePostinstallPanel.doJob, which also launches the program because the data is not
 * GUIInstallData. The other two methods do nothing.
 */
package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Overrides;
import com.izforge.izpack.installer.automation.PanelAutomation;

public class InvisiblePostinstallPanelAutomationHelper implements PanelAutomation {

	@Override
	public void createInstallationRecord(InstallData installData, IXMLElement panelRoot) {
		// do nothing
	}

	@Override
	public void runAutomated(InstallData installData, IXMLElement panelRoot) {
		InvisiblePostinstallPanel.doJob(installData);
	}

	@Override
	public void processOptions(InstallData installData, Overrides overrides) {
		// do nothing
	}

}
