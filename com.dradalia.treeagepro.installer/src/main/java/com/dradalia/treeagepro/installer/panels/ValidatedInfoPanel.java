/*
 * Gates leaving an IzPack HTML info panel on two checks. On macOS it compares the OS version
 * against 10.7. When the installer condition tp.app holds, it runs a bundled JavaScript through
 * cscript.exe to see whether treeagepro.exe is running. panelValidated calls validateOSVersion
 * first and returns false at once if that fails; only then does the process check run, and a hit
 * sets errorMessage and shows a proceed-or-cancel dialog. The process check first writes
 * process.js from the installer resources to the temp directory, and getStringContent collects the
 * script's output.
 */
package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.installer.DataValidator;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.core.resource.ResourceManager;
import com.izforge.izpack.gui.log.Log;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.panels.htmlhello.HTMLHelloPanel;
import com.izforge.izpack.util.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

public class ValidatedInfoPanel extends HTMLHelloPanel {

	private String errorMessage;

	/**
	 * The constructor.
	 * 
	 * @param panel
	 *            The panel meta data.
	 * @param parent
	 *            The parent window.
	 * @param installData
	 *            The installation data.
	 */
	public ValidatedInfoPanel(Panel panel, InstallerFrame parent, GUIInstallData installData, Resources resources, Log log) {
		super(panel, parent, installData, resources, log);
	}

	@Override
	public boolean panelValidated() {
		// Check OS version if is Mac OSX
		if (!validateOSVersion()) {
			return false;
		}

		// Check if app is running.
		DataValidator.Status status = DataValidator.Status.OK;
		// The running-process check is done only when tp.app is true; otherwise status stays OK
		// and the panel passes.
		if (installData.getRules().isConditionTrue("tp.app")) {
			if (checkProcessLaunched("treeagepro.exe", false)) {
				errorMessage = installData.getMessages().get("err.initial.title") + "\n\n  \u2022  " + installData.getMessages().get("err.treeagepro.launched") + "\n";
				status = DataValidator.Status.ERROR;
			}
		}

		if (status != DataValidator.Status.OK) {
			Object[] options = { installData.getMessages().get("button.text.proceed.anyway"), installData.getMessages().get("button.text.cancel") };
			int n = JOptionPane.showOptionDialog(null, installData.getMessages().get(errorMessage), "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
				options, options[0]);

			// Proceed anyway is option 0, which JOptionPane reports as YES_OPTION (0); Cancel (1)
			// or closing the dialog (-1) keeps the user on this panel.
			return (n == JOptionPane.YES_OPTION);
		}
		return true;
	}

	private boolean validateOSVersion() {
		if (installData.getPlatform().isA(Platform.Name.MAC_OSX)) {
			InstallerHelper.Version version = InstallerHelper.getOSVersion();
			// An empty version skips the check, so an OS version that can't be read passes; a
			// version such as 10.6 compares below 10.7 and shows the dialog.
			if (!version.equals(InstallerHelper.Version.emptyVersion)) {
				if (version.compareTo(InstallerHelper.Version.valueOf("10.7")) < 0) {
					Object[] options = { "OK", installData.getMessages().get("button.text.proceed.anyway") };
					String message = "You Mac OS X version is unsupported. " + "DradaLia Pro only supports Mac OS X 10.7 or higher. " + "Upgrade your OS or use DradaLia Pro 2017 R2.0";
					int n = JOptionPane.showOptionDialog(null, message, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);

					// OK is option 0 (YES_OPTION) and fails validation; Proceed anyway (1) or
					// closing the dialog returns true and lets panelValidated go on to the process
					// check.
					return (n != JOptionPane.YES_OPTION);
				}
			}
		}
		return true;
	}

	private String getStringContent(InputStream inputStream) throws IOException {
		StringBuilder sb = new StringBuilder();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
			for (String line; (line = br.readLine()) != null; ) {
				// Lines are joined with \n and no trailing newline is kept, so a script that
				// prints 0 and a line break yields exactly "0".
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(line);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true only when cscript exits with 0 and prints something other than "0". Any
	 * exception counts as not running. The script is written to the temp directory before it is
	 * run.
	 */
	private boolean checkProcessLaunched(String processName, boolean silent) {
		try {
			final String fileName = "process.js";
			final String tempPath = System.getProperty("java.io.tmpdir");
			String js = new ResourceManager().getString(fileName);
			String jsPath = tempPath + fileName;

			// If the resource is missing, nothing is written and cscript is still pointed at
			// jsPath.
			if (js != null) {
				File jsFile = new File(jsPath);
				jsFile.createNewFile();

				try (FileWriter fileWriter = new FileWriter(jsPath, false)) {
					fileWriter.write(js);
				}
			}

			Process process = new ProcessBuilder("cscript.exe", "//E:javascript", "//Nologo", jsPath, processName, "check").start();

			boolean result = false;
			// A non-zero exit code leaves result false without reading the output.
			if (process.waitFor() == 0) {
				String inputString = this.getStringContent(process.getInputStream());
				result = !inputString.equals("0");
			}

			return result;
		} catch (Exception e) {
			return false;
		}
	}
}
