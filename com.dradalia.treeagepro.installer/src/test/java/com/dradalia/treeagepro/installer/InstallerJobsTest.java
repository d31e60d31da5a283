/*
 * Tests that drive the shipped installer end to end. A static setup compiles one installer jar
 * around a tiny program. Each test then starts a fresh JVM running that jar's installer, updater
 * or uninstaller against its own folder under the shared temp directory. An automated-install
 * record supplies the path and licence answers, and the test checks the files the process left
 * behind.
 */
package com.dradalia.treeagepro.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The installer's jobs, run as the program is shipped: an installer jar compiled from src/main/izpack/install.xml
 * around a small built program, started in its own JVM.
 */
class InstallerJobsTest {

	/**
	 * The path is relative to both the program folder and an install folder; the jar holds only
	 * plain text, which is enough to check that it gets copied.
	 */
	private static final String PLUGIN = "plugins/com.dradalia.treeagepro.usage-1.0.0.jar";

	@TempDir
	static Path work;

	private static Path installer;

	/**
	 * Builds the installer once for all tests. The seeded config.ini has no tpnls line, so a tpnls
	 * line found later was written by the install.
	 */
	@BeforeAll
	static void compileInstaller() throws Exception {
		Path program = work.resolve("program");
		Files.createDirectories(program.resolve("plugins"));
		Files.writeString(program.resolve(PLUGIN), "bundle");
		Files.createDirectories(program.resolve("configuration"));
		Files.writeString(program.resolve("configuration/config.ini"), "osgi.bundles=reference:file:com.dradalia.treeagepro.usage-1.0.0.jar\n");
		installer = InstallerBuild.build(program, work.resolve("installer.jar"));
	}

	@Test
	void automatedInstallWritesProgramLauncherIniAndNetworkLicenceClient() throws Exception {
		Path dir = work.resolve("DradaLiaPro");
		java(null, "-jar", installer.toString(), record(dir, "licence-host").toString());

		assertTrue(Files.isRegularFile(dir.resolve(PLUGIN)));
		assertEquals(List.of("-data", "@user.home/dradalia-workspace", "-consoleLog", "-vmargs", "-Xmx1024m"),
				Files.readAllLines(dir.resolve("DradaLiaPro.ini")));
		// The post-install step appends "\r\ntpnls=" and the host after the existing text, so only
		// the tail from "\n" on is checked.
		assertTrue(Files.readString(dir.resolve("configuration/config.ini")).endsWith("\ntpnls=licence-host"));
		assertTrue(Files.isRegularFile(dir.resolve("Uninstaller/uninstaller.jar")));
	}

	@Test
	void updaterInstallsOverAnInstallKeepingItsSettings() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the updater shows a window");
		Path dir = work.resolve("DradaLiaPro-update");
		Files.createDirectories(dir.resolve("configuration"));
		Files.createDirectories(dir.resolve("plugins"));
		Files.writeString(dir.resolve("plugins/old-1.0.jar"), "old");
		// These are settings the update must keep: the expected ini below has the same -data, -Xmx
		// and add-in flag, with only -consoleLog added.
		Files.write(dir.resolve("DradaLiaPro.ini"), List.of("-data", "/work/models", "-vmargs", "-Xmx4g",
				"-DdisableExcelAddInInstallationOnStartup=true"));
		Files.writeString(dir.resolve("configuration/config.ini"), "tpnls=old-host\n");

		// A null licence host leaves the record's TLSPathPanel empty, so the old-host line
		// expected afterwards does not come from the record.
		java(null, "-cp", installer.toString(), "com.dradalia.treeagepro.updater.Updater", record(dir, null).toString());

		assertFalse(Files.exists(dir.resolve("plugins/old-1.0.jar")));
		assertTrue(Files.isRegularFile(dir.resolve(PLUGIN)));
		assertEquals(List.of("-data", "/work/models", "-consoleLog", "-vmargs", "-Xmx4g",
				"-DdisableExcelAddInInstallationOnStartup=true"), Files.readAllLines(dir.resolve("DradaLiaPro.ini")));
		assertTrue(Files.readString(dir.resolve("configuration/config.ini")).endsWith("\ntpnls=old-host"));
	}

	@Test
	void uninstallerRemovesWhatTheInstallWrote() throws Exception {
		Path dir = work.resolve("DradaLiaPro-uninstall");
		// An empty licence host records tp.networkclient as false, so this install writes no tpnls
		// line.
		java(null, "-jar", installer.toString(), record(dir, "").toString());
		assertTrue(Files.isRegularFile(dir.resolve(PLUGIN)));
		// per-user configuration of the product in each user's home (homes are the folders beside user.home)
		Path home = work.resolve("homes/me");
		Path myConfig = Files.createDirectories(home.resolve(".eclipse/com.dradalia.treeagepro.ui.product_1.0.0/x"));
		Path otherConfig = Files.createDirectories(work.resolve("homes/other/eclipse/com.dradalia.treeagepro.ui.product_1.0.0"));
		Path otherProduct = Files.createDirectories(work.resolve("homes/other/.eclipse/org.eclipse.platform_4.33.0"));

		// the relaunched uninstaller process (run from a copy in a temp folder) inherits the environment, not these options
		Path tmp = Files.createDirectories(work.resolve("tmp"));
		java("-Duser.home=" + home + " -Djava.io.tmpdir=" + tmp, "-cp", dir.resolve("Uninstaller/uninstaller.jar").toString(),
				"com.dradalia.treeagepro.uninstaller.Uninstaller", "-c");
		// Removal can finish after the started process exits, so the folder is polled every 100 ms
		// for up to 600 tries, about 60 seconds.
		for (int i = 0; i < 600 && Files.exists(dir); i++) {
			Thread.sleep(100);
		}
		assertFalse(Files.exists(dir));
		assertFalse(Files.exists(myConfig.getParent()));
		assertFalse(Files.exists(otherConfig));
		assertTrue(Files.exists(otherProduct));
	}

	/** An automated-install record for the installer's panels; a null licence host leaves the panel's detection. */
	private static Path record(Path dir, String licenceHost) throws Exception {
		String panels = "com.dradalia.treeagepro.installer.panels.";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AutomatedInstallation langpack=\"eng\">\n");
		xml.append("<" + panels + "InstallationPathPanel id=\"InstallationPathPanel\"><entry key=\"INSTALL_PATH\" value=\"" + dir + "\"/></" + panels + "InstallationPathPanel>\n");
		xml.append("<" + panels + "InstallTypePanel id=\"InstallTypePanel\"><entry key=\"tp.installtype\" value=\"custom\"/><entry key=\"launch\" value=\"false\"/></" + panels + "InstallTypePanel>\n");
		xml.append("<" + panels + "TLSPathPanel id=\"TLSPathPanel\">");
		if (licenceHost != null) {
			// "licence-host" gives tp.networkclient=true, while "" gives false together with an
			// empty host name.
			xml.append("<entry key=\"tp.networkclient\" value=\"" + !licenceHost.isEmpty() + "\"/><entry key=\"tls.host.name\" value=\"" + licenceHost + "\"/>");
		}
		xml.append("</" + panels + "TLSPathPanel>\n");
		xml.append("<" + panels + "InstallPanel id=\"InstallPanel\"/>\n");
		xml.append("<" + panels + "InvisiblePostinstallPanel id=\"InvisiblePostinstallPanel\"/>\n");
		xml.append("</AutomatedInstallation>\n");
		Path file = Files.createTempFile(work, "auto", ".xml");
		Files.writeString(file, xml);
		return file;
	}

	/** Runs java with the arguments; JAVA_TOOL_OPTIONS (if given) reaches the processes it starts too. */
	private static void java(String toolOptions, String... args) throws Exception {
		// Uses the java binary of the JRE running the tests, so each child runs on the same Java.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		command.addAll(List.of(args));
		Path log = Files.createTempFile(work, "java", ".log");
		// Output goes to a log file rather than a pipe, so a chatty child cannot stall on a full
		// buffer, and the log can be shown on failure.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile());
		if (toolOptions != null) {
			builder.environment().put("JAVA_TOOL_OPTIONS", toolOptions);
		}
		Process process = builder.start();
		assertTrue(process.waitFor(120, TimeUnit.SECONDS), "timed out: " + command);
		// The message is a supplier, so the log is read only when the exit code is not 0.
		assertEquals(0, process.exitValue(), () -> command + "\n" + readQuietly(log));
	}

	/**
	 * Returns the exception text instead of throwing, so a missing log still gives a failure
	 * message.
	 */
	private static String readQuietly(Path log) {
		try {
			return Files.readString(log);
		} catch (Exception e) {
			return e.toString();
		}
	}
}
