/*
 * Installs a bundled Java runtime once all packs are unpacked. On Mac OS X it runs tar to unpack a
 * jre.tar.gz archive into Contents/Eclipse under the install path. The archive is looked up in the
 * directory holding this class's code source. On other platforms it copies the directory named by
 * the jre.bundle.path system property into a jre folder in the install path. Any exception from
 * either branch is printed and rethrown as an IzPackException.
 */
package com.dradalia.treeagepro.installer.listeners;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Pack;
import com.izforge.izpack.api.event.AbstractInstallerListener;
import com.izforge.izpack.api.event.ProgressListener;
import com.izforge.izpack.api.exception.IzPackException;
import com.izforge.izpack.util.Platform;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Copies JRE bundle to the installation directory.
 *
 */
public class CopyJreInstallerListener extends AbstractInstallerListener {

  private final InstallData installData;

  public CopyJreInstallerListener(InstallData installData) {
    this.installData = installData;
  }

  @Override
  public void afterPacks(List<Pack> packs, ProgressListener listener) {
    try {
      if (installData.getPlatform()
                     .isA(Platform.Name.MAC_OSX)) {
        // The code source location of this class is turned into a file, and its parent directory
        // is where jre.tar.gz is expected; toURI can throw, which the outer catch wraps.
        File copyDirectoryHere = new File(CopyJreInstallerListener.class.getProtectionDomain()
                                                                        .getCodeSource()
                                                                        .getLocation()
                                                                        .toURI())
                                         .getParentFile();
        File copyThisDirectory = new File(copyDirectoryHere, "jre.tar.gz");
        String[] command = new String[]{
          "tar",
          "-zxf",
          copyThisDirectory.getAbsolutePath(),
          "-C",
          new File(installData.getInstallPath(), "Contents/Eclipse").toString()
        };
        listener.startAction("Unpacking JRE...", 1);
        // Waits for tar to finish so that a non-zero exit status fails the install instead of
        // passing silently.
        int exitCode = Runtime.getRuntime()
                              .exec(command)
                              .waitFor();
        if (exitCode != 0) {
          throw new IzPackException("tar exited with status " + exitCode);
        }
      } else {
        String copyThisDirectory = System.getProperty("jre.bundle.path");
        // A missing or empty property skips the copy without error, as do a source that is not a
        // directory and a missing install directory below.
        if (copyThisDirectory == null || copyThisDirectory.isEmpty()) {
          return;
        }

        File srcDir = new File(copyThisDirectory);
        if (!srcDir.isDirectory()) {
          return;
        }

        File copyHereDirectory = new File(installData.getInstallPath());
        if (!copyHereDirectory.isDirectory()) {
          return;
        }

        listener.startAction("Copying JRE...", 1);
        System.out.println("Copying JRE...");
        FileUtils.copyDirectory(srcDir, new File(copyHereDirectory, "jre"));
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new IzPackException("Failed to install bundled JRE", e);
    }
  }
}
