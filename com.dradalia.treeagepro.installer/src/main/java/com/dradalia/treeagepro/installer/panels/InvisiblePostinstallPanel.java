/*
 * Runs the after-install steps and then hides itself. doJob appends the network host to the ini
 * from getConfigIniLocation, rewrites the ini from getIniLocation using the heap, data and add-in
 * variables, and, on non-Windows systems, widens permissions on the install folder. When the
 * install data is not GUIInstallData, doJob also starts the installed program at once. In the GUI,
 * panelActivate does the same work, skips itself, and ties the launch to the Quit button instead.
 * Any launch needs the launch+tp.app condition.
 */
package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.DefaultNavigator;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.installer.gui.IzPanel;
import com.izforge.izpack.util.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JButton;

public class InvisiblePostinstallPanel extends IzPanel {

	public InvisiblePostinstallPanel(Panel panel, InstallerFrame parent, GUIInstallData installData, Resources resources) {
		super(panel, parent, installData, resources);
	}

	static void doJob(InstallData installData) {
		addTPNLSOption(installData);
		modifyIni(installData);
		chmodInstallDir(installData);
		
		// GUI runs launch through launchOnQuit instead, so only non-GUI install data launches
		// here.
		if (!(installData instanceof GUIInstallData) )
			launch(installData);
	}

	@Override
	public void panelActivate() {
		doJob(installData);
		// skipPanel moves on straight away, so the panel is not left on screen; the Quit hook is
		// attached after the work and the skip.
		parent.skipPanel();
		launchOnQuit();
	}

	/**
	 * Recursively gives owner and group read and write and others read; capital X adds execute
	 * only to directories and to files that are already executable by someone. Output is read to
	 * the end before waitFor, so a full pipe cannot stall the child. Any failure is ignored.
	 */
	private static void chmodInstallDir(InstallData installData) {
		if (installData.getPlatform().isA(Platform.Name.WINDOWS))
			return;
		
		try {
			ProcessBuilder builder = new ProcessBuilder("chmod", "-R", "ug+rwX,o+rX", installData.getInstallPath());
			builder.redirectErrorStream(true);
			Process process = builder.start();
			try (InputStream out = process.getInputStream()) {
				while (out.read() != -1) {
					// nop
				}
				process.waitFor();
			}
		} catch (Exception exception) {
			// Ignore
		}
	}

	/**
	 * Acts only for a network client with a non-empty host, both as recorded by TLSPathPanel. It
	 * reads the whole ini, cuts it at the first "tpnls", and appends a CRLF line tpnls=<host>. For
	 * example, "a=1\r\ntpnls=old\r\nb=2" becomes "a=1\r\n\r\ntpnls=new", so text after the old
	 * entry is not kept.
	 */
	private static void addTPNLSOption(InstallData installData) {
		boolean isNetworkClient = Boolean.parseBoolean(installData.getVariable("tp.networkclient"));
		String tlsHostName = installData.getVariable("tls.host.name");
		if (!isNetworkClient || tlsHostName == null || tlsHostName.isEmpty())
			return;
		
		File iniFile = InstallerHelper.getConfigIniLocation(installData);
		if (!iniFile.exists() || !iniFile.canWrite())
			return;
		
		FileReader reader = null;
		FileWriter writer = null;
		try {
			reader = new FileReader(iniFile);
			// The buffer is sized from the file length in bytes, so the loop ends when the buffer
			// is full or input runs out.
			char[] buffer = new char[(int) iniFile.length()];
			int length = 0;
			int count;
			while (length < buffer.length && (count = reader.read(buffer, length, buffer.length - length)) > 0)
				length += count;
			String config = new String(buffer, 0, length);
			if (config.contains("tpnls")) {
				config = config.substring(0, config.indexOf("tpnls"));
			}
			// The file is opened for overwrite only after it has been read, replacing all of its
			// contents.
			writer = new FileWriter(iniFile, false);
			writer.write(config);
			writer.write("\r\ntpnls=" + tlsHostName);
		} catch (IOException e) {
			// Ignore
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	/**
	 * Writes the variables gathered by saveJVMArgs back into the ini. The add-in disable property
	 * is set to true unless the add-in variable is exactly "true", in which case null is passed.
	 * -Xmx and -data are written only when their variables exist. The JVM argument list is edited
	 * separately and merged back by replaceJVMArgs before saveFile, so the save must come last.
	 * IOExceptions are ignored.
	 */
	private static void modifyIni(InstallData installData) {
		String xmx = installData.getVariable("com.dradalia.treeagepro.xmx");
		String data = installData.getVariable("com.dradalia.treeagepro.data");
		boolean installAddIn = "true".equals(
				installData.getVariable("com.dradalia.treeagepro.install.excel.addin"));
		File iniFile = null;
		try {
			iniFile = InstallerHelper.getIniLocation(installData);
			List<String> lines = InstallerHelper.loadFile(iniFile);
			List<String> jvmArgs = InstallerHelper.getJVMArgs(lines);
			InstallerHelper.setJVMArgsProperty(jvmArgs, "disableExcelAddInInstallationOnStartup",
					installAddIn ? null : "true");
			if (xmx != null) {
				InstallerHelper.setJVMArgsValue(jvmArgs, "-Xmx", xmx);
			}
			if (data != null)
				InstallerHelper.setProgramArg(lines, "-data", data);
			InstallerHelper.replaceJVMArgs(lines, jvmArgs);
			InstallerHelper.saveFile(lines, iniFile);
		} catch (IOException e) {
			// Ignore
		}
	}

	@SuppressWarnings("Duplicates")
	private void launchOnQuit() {
		if (noLaunch(installData))
			return;
		try {
			DefaultNavigator navigator = (DefaultNavigator) parent.getNavigator();
			Method getQuit = navigator.getClass().getDeclaredMethod("getQuit");
			getQuit.setAccessible(true);
			final JButton quit = (JButton) getQuit.invoke(navigator);
			quit.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					if (quit.isEnabled())
						launch(installData);
				}
				
			});
		} catch(Exception e) {
			// failed
			e.printStackTrace();
			// launch it now
			launch(installData);
		}
	}

	@SuppressWarnings("Duplicates")
	private static void launch(final InstallData installData) {
		if (noLaunch(installData))
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String installPath = installData.getInstallPath();
				final String name;
				if (installData.getRules().isConditionTrue("tpi.app"))
					name = "tpi";
				else
					name = "DradaLiaPro";
				
				if (installData.getPlatform().isA(Platform.Name.WINDOWS))
					exec(installPath + "\\" + name + ".exe");
				else if (installData.getPlatform().isA(Platform.Name.MAC_OSX)) {
					// Start through a shell with CFProcessPath unset; the path is passed as $0, not parsed by the shell
					exec("/bin/bash", "-c", "unset CFProcessPath; open -a \"$0\"", installPath + "/Contents/MacOS/" + name);
				}
			}
		}).start();
	}

	/**
	 * The rules engine's launch+tp.app condition alone decides whether any launch happens.
	 */
	private static boolean noLaunch(InstallData installData) {
		return !installData.getRules().isConditionTrue("launch+tp.app");
	}
	
	/**
	 * Start-up errors are printed and dropped, and the started process is not waited for.
	 */
	private static void exec(String... command) {
		try {
			Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
