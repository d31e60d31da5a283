/*
 * Packs the platform's .log files and the usage data file into log.zip inside a folder the user
 * picks. It then opens that folder, shows instructions and launches a mailto link. Any error
 * raised after the folder is chosen is logged and shown in an error dialog, and the command still
 * returns null.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.usage.UsageDataCollector;

import java.awt.Desktop;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CreateErrorLogFileHandler extends AbstractHandler {
  private static class SendingFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
      return pathname.getName().endsWith(".log");
    }
  }

  /**
   * Encodes a value for the mailto link. Null becomes empty, and URLEncoder's plus signs become
   * %20 so spaces survive in the mail client; "Error log" becomes Error%20log.
   */
  private static String enc(String s) {
    if (s == null) {
      s = "";
    }
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }
  
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IPath logPath = Platform.getLogFileLocation();

    // Every .log file is taken from the folder holding the platform log, not only the platform log
    // itself.
    IPath trimmed = logPath.removeLastSegments(1);
    File logFolder = trimmed.toFile();
    SendingFileFilter fileFilter = new SendingFileFilter();
    File[] logfiles = logFolder.listFiles(fileFilter);
    Shell currShell =
        PlatformUI.getWorkbench()
          .getActiveWorkbenchWindow()
          .getShell();
      DirectoryDialog dialog =
          new DirectoryDialog(
              currShell,
              SWT.SAVE);
      dialog.setText(
          "Select folder to save output file to.");

    // the dialog returns null when cancelled
    String folder = dialog.open();
    if (folder == null) {
      return null;
    }
    Path path = Path.of(folder);
    try {
        // Files.newOutputStream truncates an existing log.zip in that folder.
        Path logZip = path.resolve("log.zip");
        try(var fOut = Files.newOutputStream(logZip);
          var bOut = new BufferedOutputStream(fOut);
          var zOut = new ZipOutputStream(bOut)) {
        for(File logfile : logfiles) {
          zipDataFile(zOut, logfile.toPath(), logfile.getName());
        }
        var usageDataFile = UsageDataCollector.findUsageDataFile();
        if (usageDataFile != null) {
          // The usage data file is stored under the entry name errorl.log, whatever its own name
          // is.
          zipDataFile(zOut, usageDataFile.toPath(), "errorl.log");
        }
      }
      // Runs after the try-with-resources has closed the zip, so the archive is complete when the
      // folder opens.
      Desktop.getDesktop().open(path.toFile());
      MessageDialog.openInformation(currShell, "instructions", "Please send \"log.zip\" file from folder you selected to support@example.com");
        
      Program.launch(
    	        "mailto:"
    	            + enc("support@example.com")
    	            + "?subject=" + enc("Error log" )
    	            + "&attachment=" + enc( logZip.toFile().getAbsolutePath()));
    } catch (Exception e) {
      // Failures are logged and shown to the user; the command still returns null.
      LoggingUtil.getLog().error("", e);
      MessageDialog.openError(currShell, "Error", "Could not create or send \"log.zip\": " + e.getMessage());
    }
    return null;
  }

  /**
   * Paths that are not regular files add no entry. Each file is read fully into memory before it
   * is written.
   */
  private static void zipDataFile(ZipOutputStream zOut, Path logFile, String name) throws IOException {
    if (Files.isRegularFile(logFile)) {
      zOut.putNextEntry(new ZipEntry(name));
      zOut.write(Files.readAllBytes(logFile));
    }
  }
}
