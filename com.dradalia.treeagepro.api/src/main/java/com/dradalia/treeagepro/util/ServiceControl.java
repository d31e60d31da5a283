/*
 * Manages a system service whose executable, named after the service, is copied from the plugin
 * bundle's res folder into the installation directory. Each action runs that executable with a
 * verb and then reports success by querying the service state again through sc. Commands run
 * synchronously; a failure is logged and yields a null output.
 */
package com.dradalia.treeagepro.util;

import com.google.common.collect.ObjectArrays;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public final class ServiceControl {
	private final Plugin plugin;
	private final String serviceName;
	private final String exe;
	private final File exePath;

	public enum ServiceState {
		ABCENT, INSTALLED, RUNNING
	}

	public ServiceControl(Plugin plugin, String name) {
		this.plugin = plugin;
		this.serviceName = name;
		this.exe = name + ".exe";
		this.exePath = new File(Platform.getInstallLocation().getURL().getFile(), exe);
	}

	/**
	 * Output mentioning STATE means the service exists; RUNNING or START_PENDING counts as
	 * running, anything else as installed. Null output or no STATE gives ABCENT.
	 */
	public static ServiceState getServiceState(String name) {
		var state = exec("sc", "query", name);
		if (state != null && state.contains("STATE") ) {
			if (state.contains("RUNNING") || state.contains("START_PENDING"))
				return ServiceState.RUNNING;
			return ServiceState.INSTALLED;
		}
		return ServiceState.ABCENT;
	}

	public boolean startService() {
		exec(exePath.getAbsolutePath(), "start");
		return getServiceState(serviceName) == ServiceState.RUNNING ? true : false;
	}

	public boolean stopService() {
		exec(exePath.getAbsolutePath(), "stop");
		return getServiceState(serviceName) == ServiceState.INSTALLED ? true : false;
	}

	public boolean installService() {
		if (!copyService())
			return false;
		exec(exePath.getAbsolutePath(), "install");
		return getServiceState(serviceName) == ServiceState.INSTALLED ? true : false;
	}

	public boolean removeService() {
		// The copy result is ignored, so removal still runs against any executable already in
		// place.
		copyService();
		exec(exePath.getAbsolutePath(), "remove");
		return getServiceState(serviceName) == ServiceState.ABCENT ? true : false;
	}

	private boolean copyService() {
		try {
			exePath.createNewFile();
			var res = Resources.asByteSource(plugin.getBundle().getResource("res/" + exe));
			var file = Files.asByteSink(exePath);
			res.copyTo(file);
		} catch (IOException e) {
			LoggingUtil.getLog().error("", e);
			return false;
		}
		return true;
	}

	private static String exec(String what, String... options) {
		try {
			// Standard error is discarded and standard output is read to the end before waitFor,
			// so the process cannot stall on a full output pipe.
			var process = new ProcessBuilder(ObjectArrays.concat(what, options))
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String output;
			try (var reader = process.getInputStream()) {
				output = CharStreams.toString(new InputStreamReader(reader));
			}
			process.waitFor();
			return output;
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			return null;
		}
	}
}
