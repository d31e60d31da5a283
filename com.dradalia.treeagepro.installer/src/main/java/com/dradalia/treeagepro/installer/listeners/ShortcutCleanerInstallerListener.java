package com.dradalia.treeagepro.installer.listeners;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Pack;
import com.izforge.izpack.api.event.AbstractInstallerListener;
import com.izforge.izpack.api.event.ProgressListener;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Cleans up the shortcuts left by a previous installation.
 */
public class ShortcutCleanerInstallerListener extends AbstractInstallerListener {

  private static final String REGQUERY_UTIL = "reg query "
                                              + "\"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v ";
  private static final String COMMON_REGQUERY_UTIL = "reg query "
                                                     + "\"HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\""
                                                     + " /v ";
  private static final String REGSTR_TOKEN = "REG_SZ";

  private final InstallData installData;

  public ShortcutCleanerInstallerListener(InstallData installData) {
    this.installData = installData;
  }

  @Override
  public void beforePacks(List<Pack> packs, ProgressListener listener) {
    // Runs only when the tp.app condition holds.
    if (!installData.getRules()
                    .isConditionTrue("tp.app")) {
      return;
    }

    // Look for old shortcuts
    String sDesktopPath = getExplorerRegistryValue("Desktop");
    String sProgramsPath = getExplorerRegistryValue("Programs");
    String sCommonDesktopPath = getCommonExplorerRegistryValue("Common Desktop");
    String sCommonProgramsPath = getCommonExplorerRegistryValue("Common Programs");

    // Any lookup may return null. The delete helpers swallow the resulting exception from new
    // File(null), so a missing folder is simply skipped.
    listener.startAction("Removing old shortcuts...", 1);

    // Delete old shortcuts
    deleteShortcutFromDesktop(sDesktopPath);
    deleteShortcutFromDesktop(sCommonDesktopPath);
    deleteDradaLiaFromStartMenu(sProgramsPath);
    deleteDradaLiaFromStartMenu(sCommonProgramsPath);
  }

  private static void deleteShortcutFromDesktop(String sDesktopPath) {
    try {
      deleteShortcutIfExists(new File(sDesktopPath), "DradaLia Pro.lnk");
    } catch (Exception ignored) {
    }
  }

  private static void deleteDradaLiaFromStartMenu(String sProgramsPath) {
    try {
      File programsDir = new File(sProgramsPath);
      // Removes the whole DradaLia\TreeAge Pro Start menu folder, not only a single shortcut.
      delete(new File(programsDir, "DradaLia\\DradaLia Pro"));
    } catch (Exception ignored) {
    }
  }


  private static void deleteShortcutIfExists(File desktopDir, String shortcutName) {
    File shortcut = new File(desktopDir, shortcutName);
    if (shortcut.isFile()) {
      shortcut.delete();
    }
  }

  /**
   * Unlike the install path cleaner, this keeps no files and always attempts to delete the
   * directory itself.
   */
  private static void delete(File process) {
    if (process.isDirectory()) {
      for (File file : process.listFiles()) {
        delete(file);
      }
      process.delete();
    } else if (process.isFile()) {
      process.delete();
    }
  }

  /**
   * Get the value of a user specific value from the explorer.
   *
   * @return The result or null on any error.
   */
  private static String getExplorerRegistryValue(String s) {
    return getRegistryValue(REGQUERY_UTIL + "\"" + s + "\"");
  }

  /**
   * Get the value of a common value from the explorer.
   *
   * @return The result or null on any error.
   */
  private static String getCommonExplorerRegistryValue(String s) {
    return getRegistryValue(COMMON_REGQUERY_UTIL + "\"" + s + "\"");
  }

  /**
   * Get the value from a given path from the registry using <code>reg query</code>.
   *
   * @return The result or null on any error.
   */
  private static String getRegistryValue(String commandLine) {
    Process process = null;
    try {
      // Execute our process.
      process = Runtime.getRuntime()
                               .exec(commandLine);
      StreamReader reader = new StreamReader(process.getInputStream());
      reader.run(); // Call the run() method directly because the input stream is connected with the process
      // Output is drained before waiting, so the child cannot stall on a full pipe.
      process.waitFor();
      String result = reader.getResult();

      // Get the requested result
      int ix = result.indexOf(REGSTR_TOKEN);
      if (ix == -1) {
        return null;
      }
      return result.substring(ix + REGSTR_TOKEN.length())
                   .trim();
    } catch (Exception e) {
      // Ignore.
    } finally {
      if (process != null) {
        closeQuietly(process.getInputStream());
        closeQuietly(process.getErrorStream());
        closeQuietly(process.getOutputStream());
        process.destroy();
      }
    }
    return null;
  }

  private static void closeQuietly(Closeable c) {
    try {
      c.close();
    } catch (IOException ignored) {
    }
  }

  /**
   * Helper class - reads a stream and stores it for later retrieval.
   */
  private static final class StreamReader {
    private final InputStream is;
    private final StringWriter sw;

    private StreamReader(InputStream is) {
      this.is = is;
      sw = new StringWriter();
    }

    /**
     * Reads until end of stream. A read error ends it early but keeps what was already read.
     */
    public void run() {
      try {
        int c;
        // Decoded with the Windows code page (native.encoding), not the JVM default, which is UTF-8.
        InputStreamReader in = new InputStreamReader(is, Charset.forName(System.getProperty("native.encoding")));
        while ((c = in.read()) != -1) {
          sw.write(c);
        }
      } catch (IOException ignored) {
      }
    }

    private String getResult() {
      return sw.toString();
    }
  }
}
