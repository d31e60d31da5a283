/*
 * At workbench startup, when no default Java VM is set, scans the install location for a directory
 * named "jre" and registers it as the default standard VM. Any exception is logged instead of
 * being propagated.
 */
package com.dradalia.treeagepro.jdt;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;
import org.eclipse.ui.IStartup;

public final class StartupActivator implements IStartup {

	@Override
	public void earlyStartup() {
		try {
			IVMInstall vmInstall = JavaRuntime.getDefaultVMInstall();
			// An existing default is left untouched, so the scan runs only when none is
			// configured.
			if (vmInstall != null) {
				return;
			}
			File treeagepro = new File(Platform.getInstallLocation().getURL().getPath());
			File[] files = treeagepro.listFiles();
			File jreFolder = null;
			for (File file : files) {
				if (file.isDirectory() == false) {
					continue;
				}
				if (file.getName().equals("jre")) {
					jreFolder = file;
				}
			}
			if (jreFolder != null && jreFolder.isDirectory()) {
				IVMInstallType vmInstallType = JavaRuntime
						.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType");

				// The current time in milliseconds serves as the new VM's id.
				String id = Long.toString(System.currentTimeMillis());

				VMStandin vmStandin = new VMStandin(vmInstallType, id);

				vmStandin.setName(jreFolder.getName());
				vmStandin.setInstallLocation(jreFolder);

				// Turns the standin into a registered VM before it is made the default. The null
				// argument passes no progress monitor.
				JavaRuntime.setDefaultVMInstall(vmStandin.convertToRealVM(), null);
			}

		} catch (Exception e) {
			// Failures are logged with an empty message, and startup carries on.
			LoggingUtil.getLog().error("", e);
		}
	}
}
