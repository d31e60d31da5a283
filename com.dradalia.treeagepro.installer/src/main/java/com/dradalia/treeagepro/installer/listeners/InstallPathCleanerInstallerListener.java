/*
 * Clears the install directory before unpacking, and restarts a Windows service afterwards if one
 * was running. beforePacks checks whether this is the tls or tpi application. It stops and removes
 * the matching service through its executable in the install path. If the service was running, it
 * records a START_SERVICE attribute in the install data, then deletes the old install directory.
 * afterPacks reads that attribute and, if it is present, extracts the service executable from a
 * plugin jar, then installs and starts the service. Failures in either phase are only printed, so
 * the install continues.
 */
package com.dradalia.treeagepro.installer.listeners;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Pack;
import com.izforge.izpack.api.event.AbstractInstallerListener;
import com.izforge.izpack.api.event.ProgressListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Cleans installation directory before unpacking.
 */
public class InstallPathCleanerInstallerListener extends AbstractInstallerListener {
  /**
   * Install-data attribute key linking the two phases: removeService sets it only for a running
   * service, and startService checks only whether it is present.
   */
  private static final String START_SERVICE = "startService";
  private final InstallData installData;

  public InstallPathCleanerInstallerListener(InstallData installData) {
    this.installData = installData;
  }

  @Override
  public void beforePacks(List<Pack> packs, ProgressListener listener) {
    try {
      //clean TPI/TLS directory
      File installPath = new File(installData.getInstallPath());
      // Runs before the delete because removeService only acts while the service executable still
      // exists in the install path.
      if (isTLS(installData)) {
        removeService(installData.getInstallPath(), "tls-service", installData);
      } else if (isTPI(installData)) {
        removeService(installData.getInstallPath(), "tpi-service", installData);
      }
      if (installPath.exists()) {
        listener.startAction("Removing install path directory...", 1);
        delete(installPath);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void afterPacks(List<Pack> packs, ProgressListener listener) {
    try {
      //start TPI/TLS service
      if (isTLS(installData)) {
        // The prefix selects the plugin jar whose res/tls-service.exe entry is extracted into the
        // install path.
        startService(installData.getInstallPath(), "tls-service", "com.dradalia.treeagepro.license.server_", installData);
      } else if (isTPI(installData)) {
        startService(installData.getInstallPath(), "tpi-service", "com.dradalia.treeagepro.tpi_", installData);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static boolean isTLS(InstallData installData) {
    return "tls".equals(installData.getVariable("app.type"));
  }

  private static boolean isTPI(InstallData installData) {
    return installData.getRules()
                      .isConditionTrue("tpi.app");
  }

  private static void removeService(String installPath, String name, InstallData installData) throws Exception {
    File exe = new File(installPath, name + ".exe");
    if (exe.exists()) {
      ServiceState state = getServiceState(name);
      // An installed but stopped service is only removed and not flagged, so it is not restarted
      // later; a running one is stopped, removed and flagged; ABSENT does nothing.
      if (state == ServiceState.INSTALLED) {
        exec(installPath + "/" + name, "remove");
      } else if (state == ServiceState.RUNNING) {
        exec(installPath + "/" + name, "stop");
        exec(installPath + "/" + name, "remove");
        installData.setAttribute(START_SERVICE, true);
      }
    }
  }

  private static void startService(String installPath, String serviceName, final String prefix, InstallData installData) throws Exception {
    if (installData.getAttribute(START_SERVICE) != null) {
      File pluginsDir = new File(installPath, "plugins");
      File[] launchJars = pluginsDir.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          return name.startsWith(prefix);
        }
      });

      // When several jars match, the first in listFiles order is used; if none matches, install
      // and start are skipped.
      if (launchJars.length > 0) {
        File launchJar = launchJars[0];
        unzip(launchJar.getAbsolutePath(), serviceName + ".exe", installPath);
        exec(installPath + "/" + serviceName, "install");
        exec(installPath + "/" + serviceName, "start");
      }
    }
  }

  private static ServiceState getServiceState(@SuppressWarnings("SameParameterValue") String serviceName) throws Exception {
    // Any STATE text in the sc query output means the service exists; RUNNING or START_PENDING
    // then counts it as running, and anything else as installed.
    String result = exec("sc", "query", serviceName);
    if (result.contains("STATE")) {
      if (!result.contains("RUNNING") && !result.contains("START_PENDING")) {
        return ServiceState.INSTALLED;
      } else {
        return ServiceState.RUNNING;
      }
    } else {
      return ServiceState.ABSENT;
    }
  }

  /**
   * Waits for the process to end, then returns all of its standard output as one string, because
   * the \A delimiter makes the Scanner yield the whole stream as a single token; no output gives
   * "".
   */
  private static String exec(String... cmd) throws Exception {
    Process process;
    process = Runtime.getRuntime()
                     .exec(cmd);
    process.waitFor();
    try (InputStream inputStream = process.getInputStream()) {
      Scanner s = new Scanner(inputStream).useDelimiter("\\A");
      return s.hasNext() ? s.next() : "";
    }
  }

  /**
   * Deletes depth-first but keeps every file named tlic, in any letter case; a directory is
   * removed only if it is empty after its children are handled, so folders holding a tlic file and
   * their ancestors survive.
   */
  private static void delete(File process) {
    if (process.isDirectory()) {
      for (File file : process.listFiles()) {
        delete(file);
      }
      if (process.list().length == 0) {
        process.delete();
      }
    } else {
      if (!process.getName()
                  .equalsIgnoreCase("tlic")) {
        process.delete();
      }
    }
  }

  private enum ServiceState {
    ABSENT,
    INSTALLED,
    RUNNING
  }

  /**
   * Scans entries until one named res/<fileNameToFind> is found, writes it to
   * destDirPath/fileNameToFind, and stops; for example res/tpi-service.exe becomes
   * <install>/tpi-service.exe. If no entry matches, nothing is written.
   */
  public static void unzip(String zipFilePath, String fileNameToFind, String destDirPath) throws IOException {
    try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath))) {
      ZipEntry entry = zipIn.getNextEntry();
      // iterates over entries in the zip file
      while (entry != null) {
        File filePath = new File(destDirPath, fileNameToFind);
        if (entry.getName()
                 .equals("res/" + fileNameToFind)) {
          extractFile(zipIn, filePath);
          break;
        } else {
          zipIn.closeEntry();
        }
        entry = zipIn.getNextEntry();
      }
    }
  }

  private static void extractFile(ZipInputStream zipIn, File filePath) throws IOException {
    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
      byte[] bytesIn = new byte[4096];
      int read;
      // read returns -1 at the end of the current entry, not of the whole archive, so only the
      // matched entry is copied, in 4096-byte chunks.
      while ((read = zipIn.read(bytesIn)) != -1) {
        bos.write(bytesIn, 0, read);
      }
    }
  }
}
