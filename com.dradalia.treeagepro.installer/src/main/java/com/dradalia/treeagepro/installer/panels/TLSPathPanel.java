/*
 * Decides whether this is a network client and hides the panel outside custom installs. If
 * tp.networkclient is unset, getTPNLSpath defaults it to false with an empty host. It then loads
 * the config ini as a properties file, and when a tpnls key is present it sets the flag to true
 * and the host to that key's value.
 */
package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.factory.ObjectFactory;
import com.izforge.izpack.api.handler.Prompt;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.api.rules.RulesEngine;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.panels.userinput.UserInputPanel;
import com.izforge.izpack.util.PlatformModelMatcher;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class TLSPathPanel extends UserInputPanel {

	public TLSPathPanel(Panel panel, InstallerFrame parent, GUIInstallData installData, Resources resources,
			RulesEngine rules, ObjectFactory objectFactory, PlatformModelMatcher matcher, Prompt prompt) {
		super(panel, parent, installData, resources, rules, objectFactory, matcher, prompt);
	}

	static void doJob(InstallData installData) {
		getTPNLSpath(installData);
	}

	@Override
	public void panelActivate() {
		// The variables are set before the superclass activation runs.
		doJob(installData);
		super.panelActivate();
		if (!installData.getRules().isConditionTrue("tp.installtype.isCustom"))
			parent.skipPanel();
	}

	private static void getTPNLSpath(InstallData installData) {
		// Any non-null value, even "false", stops the ini from being read again.
		if (installData.getVariable("tp.networkclient") != null)
			return; // already determined
		installData.setVariable("tp.networkclient", "false");
		installData.setVariable("tls.host.name", "");
		File iniFile = InstallerHelper.getConfigIniLocation(installData);
		if (!iniFile.exists() || !iniFile.canRead())
			return;
		try (FileReader reader = new FileReader(iniFile)) {
			Properties properties = new Properties();
			properties.load(reader);
			String val = properties.getProperty("tpnls");
			if (val != null) {
				installData.setVariable("tp.networkclient", "true");
				installData.setVariable("tls.host.name", val);
			}
		} catch (IOException e) {
		}
	}
}
