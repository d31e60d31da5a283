package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.panels.UserInputPanel;

/**
 * The custom install panel. 
 */
public class InstallTypePanel extends UserInputPanel { 
	
	/**
	 * Panel behaviour is inherited from the user-input panel; this class adds only the static hook
	 * used by unattended installs.
	 */
	public InstallTypePanel(InstallerFrame parent, InstallData idata) {
		super(parent, idata);
	}
	
	public static void doJob(AutomatedInstallData idata) {
	}		
}
