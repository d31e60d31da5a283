/*
 * Detects whether the installation directory can really be written, and restarts the application
 * through a platform-specific elevation launcher when it cannot. The write test creates a marker
 * file under the plugins folder and checks artifacts.xml. On Windows it also treats writes that
 * were redirected to the VirtualStore as a failure. A restart first closes the workbench, then
 * starts a launcher in the installation directory, adds the original command-line arguments, and
 * waits for the launcher to exit.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.osgi.framework.Bundle;

public final class PrivilegeUtils {
   /**
    * This must be assigned elsewhere for a forced close to happen; while it is null, a forced
    * restart falls back to a normal workbench close.
    */
   public static IWorkbenchConfigurer workbenchConfigurer;

   /**
    * Check, if the user has rights to write to the installation location.<br>
    * On Windows, writes redirected to the VirtualStore are not counted as real write access.
    *
    * @return true if the user can write to the installation location
    */
   public static boolean isUserPrivileged() {
      boolean result = false;
      try {
         File location = getInstallationLocation();
         File tmpFile = new File(new File(location, "plugins"), "dradalia_tmp.txt");
         try {
            // createNewFile fails if a marker was left behind, so a successful delete of that file
            // also counts as proof of write access.
            if (tmpFile.createNewFile() || tmpFile.delete()) {
               File artifacts = new File(location, "artifacts.xml");
               result = artifacts.canWrite() || artifacts.createNewFile();
            }
            // On Windows, writes under the Program Files folder can be silently redirected, so a
            // write that seemed to succeed there still needs checking.
            if (result && Platform.getOS().equals(Platform.OS_WIN32)) {
               String programFiles = System.getenv().get("ProgramFiles");
               if (programFiles == null) {
                  programFiles = System.getenv().get("PROGRAMFILES");
               }
               if (programFiles != null && location.getAbsolutePath().startsWith(new File(programFiles).getAbsolutePath())) {
                  String local = System.getenv().get("LOCALAPPDATA");
                  if (local == null) {
                     // Without LOCALAPPDATA the VirtualStore cannot be found, so the earlier write
                     // test is trusted.
                     return true;
                  }
                  File virtualStore = new File(local, "VirtualStore");
                  // substring(3) removes the drive prefix, so "C:\Program Files\App" maps to
                  // VirtualStore\Program Files\App.
                  File vsLocation = new File(virtualStore, location.getAbsolutePath().substring(3));
                  // The marker still exists at this point because the finally block has not run
                  // yet; finding it in the VirtualStore means the write was redirected.
                  if (new File(new File(vsLocation, "plugins"), "dradalia_tmp.txt").exists()) {
                     return false;
                  }
               }
            }
         }
         finally {
            tmpFile.delete();
         }
      }
      catch (Exception e) {
         // Any failure is logged, and the method returns result as it stood when the failure
         // happened.
         LoggingUtil.getLog().info("", e);
      }
      return result;
   }

   /**
    * Closes the workbench normally and restarts it with elevated privileges.
    */
   public static void restartPlatformPrivileged() {
      restartPlatformPrivileged(false);
   }

   /**
    * @param forceClose a flag, that determines, if the close must be forced.
    */
   public static void restartPlatformPrivileged(boolean forceClose) {
      boolean result = true;
      if (forceClose && workbenchConfigurer != null) {
         workbenchConfigurer.emergencyClose();
      }
      else {
         result = PlatformUI.getWorkbench().close();
      }
      // If closing is vetoed, the workbench stays open and no privileged instance is started.
      if (!result) {
         return;
      }
      try {
         ProcessBuilder builder = new ProcessBuilder().directory(getInstallationLocation());
         if (Platform.getOS().equals(Platform.OS_WIN32)) {
            addWindowsCommand(builder);
         }
         else if (Platform.getOS().equals(Platform.OS_MACOSX)) {
            addMacosxCommand(builder);
         }
         else {
            addUnixCommand(builder);
         }
         // The launcher command comes first, and the current session's arguments are passed on to
         // the restarted application.
         Collections.addAll(builder.command(), Platform.getCommandLineArgs());

         Process process = builder.start();
         // This blocks until the launcher process exits, not until the restarted application ends.
         process.waitFor();
      }
      catch (IOException | InterruptedException e) {
         ErrorHandler.wrap(e);
      }
   }

   /**
    * Takes the path part of the install location URL as a file system path.
    */
   private static File getInstallationLocation() {
      return new File(Platform.getInstallLocation().getURL().getPath());
   }

   private static void addWindowsCommand(ProcessBuilder builder) throws IOException {
      File scriptLocation = extractTempResource("/launchers/vista-launch.js", "dradalia_launch", ".js");
      builder.command().add("wscript");
      // Tells wscript to run the extracted file with the JScript engine.
      builder.command().add("//E:jscript");
      builder.command().add(scriptLocation.getAbsolutePath());
      builder.command().add(builder.directory().getAbsolutePath() + "\\treeagepro.exe");
   }

   private static void addMacosxCommand(ProcessBuilder builder) throws IOException {
      File scriptLocation = extractTempResource("/launchers/run-with-privileges-on-osx", "run-with-privileges-on-osx", "");
      scriptLocation.setExecutable(true);
      builder.command().add(scriptLocation.getAbsolutePath());
      builder.command().add(builder.directory().getAbsolutePath() + "/treeagepro.app/Contents/MacOS/treeagepro");
   }

   private static void addUnixCommand(ProcessBuilder builder) {
      // The command runs in a new terminal window so that sudo can prompt for a password.
      Collections.addAll(builder.command(), "xterm", "-title", "DradaLiaPro 2010", "-e",
            "sudo", builder.directory().getAbsolutePath() + "/treeagepro");
   }

   private static File extractTempResource(String path, String prefix, String suffix) throws IOException {
      // createTempFile has already created the file, so the copy below needs REPLACE_EXISTING or
      // it would fail because the target exists.
      File tmpLocation = File.createTempFile(prefix, suffix);
      Bundle bundle = Platform.getBundle("com.dradalia.treeagepro.ui");
      try (InputStream is = FileLocator.openStream(bundle, new Path(path), false)) {
         Files.copy(is, tmpLocation.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      return tmpLocation;
   }

   /**
    * Start-Process with the RunAs verb asks Windows for elevation. The returned Process is the
    * powershell.exe process, not the program it starts.
    */
   public static Process runAsAdminOnWindows(String filePath, List<String> arguments) throws IOException {
      List<String> command = new ArrayList<>();
      command.add("powershell.exe");
      command.add("Start-Process");
      command.add("-FilePath");
      // single quotes are doubled so they stay literal inside the PowerShell string
      command.add("'" + filePath.replace("'", "''") + "'");
      if (!arguments.isEmpty()) {
         // Quoted arguments are joined by commas into one PowerShell array; for example, a and b's
         // become 'a','b''s'.
         String argumentString = arguments.stream().map(s -> "'" + s.replace("'", "''") + "'").collect(Collectors.joining(","));
         command.add("-ArgumentList");
         command.add(argumentString);
      }
      command.add("-verb");
      command.add("RunAs");

      return new ProcessBuilder(command).start();
   }

}
