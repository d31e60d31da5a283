/*
 * A custom installer panel that behaves as the standard IzPack user-input panel, plus a static
 * hook that the automated-install helper calls after replaying recorded input.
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

/**
 * The custom install panel. 
 */
public class InstallTypePanel extends UserInputPanel { 
	
	/**
	 * Passes every collaborator straight to UserInputPanel; nothing here is overridden.
	 */
	public InstallTypePanel(Panel panel, InstallerFrame parent, GUIInstallData installData, Resources resources,
			RulesEngine rules, ObjectFactory objectFactory, PlatformModelMatcher matcher, Prompt prompt) {
		super(panel, parent, installData, resources, rules, objectFactory, matcher, prompt);
	}
	
	/**
	 * Its body is empty, so a call changes nothing; being static, it can be called without
	 * building a panel.
	 */
	public static void doJob(InstallData idata) {
	}		
}
