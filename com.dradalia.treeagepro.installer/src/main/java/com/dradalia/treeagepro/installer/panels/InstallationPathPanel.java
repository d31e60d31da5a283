/*
 * Adds checks to an IzPack user-input panel that asks for the install path. On activation it
 * preloads the path from InstallPathHelper. On Next, isValidated records a shared user folder and
 * a configuration-folder flag as install variables. It then accepts the path only if its last
 * element starts with "dradalia" and the folder either does not exist or the user confirms
 * deleting it. For an accepted path, saveJVMArgs copies the heap size, the -data location and the
 * add-in setting from an existing ini file into variables, which
 * InvisiblePostinstallPanel.modifyIni later writes back.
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
import com.izforge.izpack.installer.util.InstallPathHelper;
import com.izforge.izpack.panels.userinput.UserInputPanel;
import com.izforge.izpack.util.Platform;
import com.izforge.izpack.util.PlatformModelMatcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class InstallationPathPanel extends UserInputPanel {

	public InstallationPathPanel(Panel panel, InstallerFrame parent, GUIInstallData installData,
			Resources resources, RulesEngine rules, ObjectFactory factory,
			PlatformModelMatcher platformModelMatcher, Prompt prompt) {
		super(panel, parent, installData, resources, rules, factory, platformModelMatcher, prompt);
	}

	@Override
	public void panelActivate() {
		// A null result leaves the install path that is already set unchanged.
		String path = InstallPathHelper.getPath(installData);
		if (path != null) {
			installData.setInstallPath(path);
		}
		// The path is set before the superclass activation runs, so the superclass sees the
		// updated value.
		super.panelActivate();
	}

	@Override
	public boolean isValidated() {
		super.isValidated();
		// These run on every validation attempt, before the path check, so their variables are set
		// even when the path is then rejected.
		checkUserLoc(installData);
		checkConfig(installData);
		String path = installData.getInstallPath();
		try {
			// A null install path throws here and falls into the catch below, which shows the
			// generic error and returns false.
			File file = new File(path);
			// Only the last path element is checked, ignoring case. "/opt/DradaLiaPro" passes and
			// "/opt/dradalia/pro" fails.
			if (!file.getName().toLowerCase().startsWith("dradalia")) {
	            JOptionPane.showMessageDialog(null, 
	            		installData.getMessages().get("tp.userinput.startswith.error", path),
	            		"Error", JOptionPane.ERROR_MESSAGE);
	            return false;  
			}
			// Warn about existing folder
			boolean result = !file.exists() || confirmDeleteExistingDir(path);
			// Ini settings are copied into variables only for an accepted path.
			if (result)
				saveJVMArgs(installData);
			return result;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, 
					installData.getMessages().get("tp.userinput.error", path),
            		"", JOptionPane.ERROR_MESSAGE);  
		}
		return false;  
	}

	/**
	 * Shows a modal warning whose Continue button stays disabled until the delete checkbox is
	 * ticked. It returns true only when Continue was chosen, so Cancel or closing the window gives
	 * false.
	 */
	private boolean confirmDeleteExistingDir(String path) {
		String message = installData.getMessages().get("tp.userinput.warning", path);
		String[] options = {"Continue", "Cancel"};
        
		JOptionPane optionPane = new JOptionPane(
        		message,
        		JOptionPane.WARNING_MESSAGE,
        		JOptionPane.OK_CANCEL_OPTION,
        		null,
        		options,
        		options[1]);
         
        JDialog dialog = optionPane.createDialog(null, "Warning");
        
        // The option pane's second child is used as the button row, and that row's first child as
        // the Continue button, since options[0] is laid out first.
        Container panel = (Container)optionPane.getComponents()[1];
        final Component okButton = panel.getComponent(0);
        okButton.setEnabled(false);
        final JCheckBox checkBox = new JCheckBox("Delete existing folder");
        // Inserting at index 0 puts the checkbox ahead of the buttons in that row.
        panel.add(checkBox, 0);
        checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButton.setEnabled(checkBox.isSelected());
			}
        });
        
        // setVisible blocks until the modal dialog closes, after which getValue holds the chosen
        // option, or a value that does not match options[0] if the window was closed.
        dialog.setVisible(true);
        dialog.dispose();
        
        return Objects.equals(optionPane.getValue(), options[0]);
	}

	/**
	 * First resets the add-in variable to true, so a false left by an earlier call does not
	 * persist. If the ini file is readable, a present -Xmx value is stored unless it equals 1024m,
	 * ignoring case. A present -data program argument is also stored, and a
	 * disableExcelAddInInstallationOnStartup property equal to true turns the add-in variable back
	 * to false. An IOException keeps whatever was set before it.
	 */
	static void saveJVMArgs(InstallData installData) {
		installData.setVariable("com.dradalia.treeagepro.install.excel.addin", "true");
		File iniFile = InstallerHelper.getIniLocation(installData);
		if (!iniFile.exists() || !iniFile.canRead())
			return;
		try {
			List<String> lines = InstallerHelper.loadFile(iniFile);
			List<String> jvmArgs = InstallerHelper.getJVMArgs(lines);
			String Xmx = InstallerHelper.getValueFromJVMArgs(jvmArgs, "-Xmx");
			if (Xmx != null && !Xmx.equalsIgnoreCase("1024m")) {
				installData.setVariable("com.dradalia.treeagepro.xmx", Xmx);
			}
			String data = InstallerHelper.getProgramArg(lines, "-data");
			if (data != null) 
				installData.setVariable("com.dradalia.treeagepro.data", data);
			if ("true".equalsIgnoreCase(InstallerHelper.getPropertyFromJVMArgs(jvmArgs, "disableExcelAddInInstallationOnStartup")))
				installData.setVariable("com.dradalia.treeagepro.install.excel.addin", "false");
		} catch (IOException e) {
		}
	}

	/**
	 * When getUserLoc gives null, hasUserLoc is set to false and the other three variables are
	 * emptied. Otherwise the folder is created, USERLOC holds its path, and GRANTUSERLOC and
	 * GRANTXPUSERLOC hold icacls and cacls command lines for it. An exception leaves the variables
	 * as they were.
	 */
	public static void checkUserLoc(InstallData installData) {
		try {
			String userLoc = getUserLoc(installData);
			if (userLoc == null) {
				installData.setVariable("hasUserLoc", 			"false");
				installData.setVariable("USERLOC", 				"");
				installData.setVariable("GRANTUSERLOC", 		"");
				installData.setVariable("GRANTXPUSERLOC", 		"");
			} else {
				try {
					// The fallback to user.home/user runs only when mkdirs throws, for example
					// with a SecurityException; a false return keeps the first path.
					new File(userLoc, "").mkdirs();
				} catch (Exception e) {
					userLoc = System.getProperty("user.home", "") + File.separator + "user";
					new File(userLoc, "").mkdirs();
				}
				installData.setVariable("hasUserLoc", 			"true");
				installData.setVariable("USERLOC", 				userLoc);
				installData.setVariable("GRANTUSERLOC", 		"icacls \"" + userLoc + "\" /grant *S-1-5-32-545:(OI)(CI)M");
				installData.setVariable("GRANTXPUSERLOC", 		"%systemroot%/system32/cacls \"" + userLoc + "\" /E /T /P *S-1-5-32-545:C");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when a tlic folder already exists under user.home/user, recording that folder
	 * in USERLOC_OLD and hasUserLocOLD. It also returns null on Windows when neither All Users
	 * folder exists. Otherwise it returns a fixed per-platform shared path: under the first
	 * existing All Users folder on Windows, under /Users/Shared on macOS, and under /var/lib
	 * elsewhere.
	 */
	private static String getUserLoc(InstallData installData) {
		// The OLD variables are reset on every call, so a later call without the old folder
		// reports false.
		installData.setVariable("USERLOC_OLD", "");
		installData.setVariable("hasUserLocOLD", "false");
		String userHome = System.getProperty("user.home", "");
		try {
			File dir = new File(userHome, "user");
			try {
				if (dir.isDirectory()) {
					File dir2 = new File(dir.toString(), "tlic");
					if (dir2.exists()) {
						installData.setVariable("USERLOC_OLD", dir2.toString());
						installData.setVariable("hasUserLocOLD", "true");
						return null;
					}
				}
			} catch (Exception e) {
			}
			if (installData.getPlatform().isA(Platform.Name.WINDOWS)) {
                String path = "c:\\users\\All Users";
                if (new File(path, "").exists()) {
                    return path + "\\DradaLia\\user";
                }
                path = "c:\\Documents and Settings\\All Users";
                if (new File(path, "").exists()) {
                    return path + "\\DradaLia\\user";
                }
				return null;
			}
			if (installData.getPlatform().isA(Platform.Name.MAC_OSX)) {
	            return "/Users/Shared/DradaLia/user";
			}
			return "/var/lib/dradalia/user";
		} catch (Exception e) {
			e.printStackTrace();					
		}
		return null;
	}

	/**
	 * hasConfig ends up true only on Windows when the .eclipse folder under user.home is missing
	 * and cannot be created. Every other outcome, including non-Windows systems, leaves it false;
	 * creating the folder is a side effect.
	 */
	public static void checkConfig(InstallData installData) {
		try {
			installData.setVariable("hasConfig", "false");
			if (!installData.getPlatform().isA(Platform.Name.WINDOWS))
				return;
			String userHome = System.getProperty("user.home", "");
			File dir = new File(userHome, ".eclipse");
			if (!dir.exists() && !dir.mkdirs())
				installData.setVariable("hasConfig", "true");
		} catch (Exception e) {
			e.printStackTrace();					
		}
	}

}
