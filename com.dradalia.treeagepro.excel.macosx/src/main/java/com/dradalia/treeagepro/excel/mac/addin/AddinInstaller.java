/*
 * Installs a bundled add-in file into the spreadsheet application's library folder on macOS by
 * running AppleScript through osascript on a background thread. InstallerThread queries the
 * library path, disables the add-in, copies the file, re-enables it and saves the folder in user
 * preferences. Progress reaches the wizard log through logMessage, and the shared running flag
 * blocks concurrent runs and lets a cancel stop the work.
 */
package com.dradalia.treeagepro.excel.mac.addin;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.excel.mac.Activator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public final class AddinInstaller {

	private static final String EXCEL_LIBRARY_PATH = "ExcelLibraryPath";
	private static final String TPADDIN_XLAM = "tpaddin.xlam";
	private static final String EXCEL_ID = "com.microsoft.Excel";
	private static final String FINDER_ID = "com.apple.Finder";

	/**
	 * Guarded by this object's monitor; read by both the UI and installer threads and cleared by a
	 * wizard cancel.
	 */
	private boolean running = false;
	private Display display;
	private AddinInstallerWizard.InstallerPage instPage;

	public void run(Display display, AddinInstallerWizard.InstallerPage page) {
		// A call during an active run, or without a display or page, does nothing.
		if (isRunning() || display == null || page == null) {
			return;
		}
		setRunning(true);
		this.display = display;
		this.instPage = page;
		try {
			new InstallerThread().start();
		} catch (Exception e) {
			instPage.getLog().append(e.getMessage() + '\n');
		}
	}

	/**
	 * Posts the line asynchronously to the UI thread; lines are dropped once running is false or
	 * the display is gone, and the log is checked again inside the runnable because the page may
	 * close before it executes.
	 */
	private synchronized void logMessage(final String msg) {
		if (isRunning() && this.display != null && !this.display.isDisposed()) {
			this.display.asyncExec(() -> {
				Text log = AddinInstaller.this.instPage.getLog();
				if (!log.isDisposed()) {
					log.append(msg + '\n');
				}
			});
		}
	}

	/**
	 * Indicates whether the process is running or not
	 *
	 * @return true if the process is running, else - false
	 */
	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void setRunning(boolean running) {
		this.running = running;
	}

	private final class InstallerThread extends Thread {

		/**
		 * syncExec blocks the installer thread until the page has shown the outcome and marked
		 * itself complete.
		 */
		private void finish(boolean success) {
			display.syncExec(() -> instPage.finish(success));
		}

		@Override
		public void run() {
			try {
				install();
				finish(true);
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
				finish(false);
			}
		}

		private static String tell(String id, String script) throws IOException {
			return tell("tell application id \"" + id + "\" to " + script);
		}

		private static String tell(String script) throws IOException {
			LoggingUtil.getLog().info(script);
			String res = runScript(script);
			LoggingUtil.getLog().info("Result: {}", res);
			return res;
		}

		/**
		 * True only when the folder exists and lacks the add-in file; an empty path or any script
		 * failure yields false, so no early copy happens.
		 */
		private static boolean isAddinLibraryMissing(String libPath) {
			if (Strings.isNullOrEmpty(libPath)) {
				return false;
			}
			LoggingUtil.getLog().info("AppleScript Engine: checking Excel library folder");
			//@formatter:off
			String script = "set destination to POSIX file \"" + libPath + "\" as alias\n"
					+ "tell application id \"" + FINDER_ID + "\""
					+ " to return ((exists folder destination) and (not (exists file \"" + TPADDIN_XLAM + "\" of folder destination))) as string";
			//@formatter:on
			try {
				return Boolean.parseBoolean(runScript(script));
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
			return false;
		}

		private static String runScript(String script) throws IOException {
			return SystemUtils.runSimpleProcess(new String[] { "osascript", "-e", script }).trim();
		}

		private void install() throws Exception {
			boolean copyFile = true;
			String addinLibPath = "";
			Preferences pref = Preferences.userRoot();
			// A folder saved by an earlier successful run is checked first: if it lost the add-in,
			// the file is copied there now and copyFile is cleared.
			if (pref.nodeExists("DradaLia")) {
				Preferences dradaLiaPref = pref.node("DradaLia");
				addinLibPath = toPosixPath(dradaLiaPref.get(EXCEL_LIBRARY_PATH, ""));
				if (isAddinLibraryMissing(addinLibPath)) {
					copyAddinFile(addinLibPath);
					copyFile = false;
				}
			}
			logMessage("Getting location of the Excel library folder...");
			String libPath = toPosixPath(tell("tell application id \"" + EXCEL_ID + "\"\r\n"
					+ " set a to library path\r\n" + " set p to POSIX path of a\r\n" + "end tell"));

			// The add-in is switched off and the application quit before the file is replaced.
			tell(EXCEL_ID, "make new workbook");
			tell(EXCEL_ID, "set installed of add ins whose name is \"" + TPADDIN_XLAM + "\" to false");
			tell(EXCEL_ID, "quit");

			// A missing folder throws, so run() reports failure through finish(false).
			if (new File(libPath).exists()) {
				logMessage("The Excel Addins library path taken");
			} else {
				logMessage("Cannot get the library path");
				throw new IOException("Cannot get the library path");
			}
			// After a cancel, returning here skips copying and enabling, yet run() still calls
			// finish(true) because nothing was thrown.
			if (!AddinInstaller.this.isRunning()) {
				return;
			}
			// Copies unless the early copy already went to this same folder.
			if (copyFile || !addinLibPath.equals(libPath)) {
				copyAddinFile(libPath);
			}
			tell(FINDER_ID, "open POSIX file \"" + libPath + "\"");
			logMessage("The Add-In is installed");

			tell(EXCEL_ID, "make new workbook");
			tell(EXCEL_ID, "set installed of add ins whose name is \"" + TPADDIN_XLAM + "\" to true");
			logMessage("The Add-In is enabled");
			// Saved only after enabling succeeds, so the next run's early check uses the last
			// working folder.
			pref.node("DradaLia").put(EXCEL_LIBRARY_PATH, libPath);
		}

		/**
		 * Turns a colon-separated path into a POSIX one under /Volumes, e.g. ":Disk:Lib:" becomes
		 * "/Volumes/Disk/Lib/"; any other input is returned unchanged.
		 */
		private static String toPosixPath(String libPath) {
			if (libPath.startsWith(":")) {
				return "/Volumes" + libPath.replace(":", "/");
			}
			return libPath;
		}

		/**
		 * Extracts the add-in from the plug-in bundle into a temporary file, then has the file
		 * manager duplicate it into libPath, replacing an existing copy.
		 */
		private void copyAddinFile(String libPath) throws CoreException, IOException {
			logMessage("Copying the Add-In to the Office library folder...");
			String addinPath = ResourcesManager.getInstance().createTempFile(TPADDIN_XLAM, null).getRawLocation()
					.toString();
			try (InputStream source = FileLocator.openStream(Activator.getPlugin().getBundle(),
					new Path(TPADDIN_XLAM), false)) {
				Files.copy(source, Paths.get(addinPath), StandardCopyOption.REPLACE_EXISTING);
			}
			tell(FINDER_ID, "duplicate file (POSIX file \"" + addinPath + "\") to POSIX file (\"" + libPath
					+ "\") with replacing");
		}
	}
}
