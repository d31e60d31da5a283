package com.dradalia.treeagepro.excel.addin;

import com.dradalia.treeagepro.excel.Activator;
import com.dradalia.treeagepro.excel.l10n.InstallerMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class AddinInstaller
{
  private boolean running;
  private Display display;
  private AddinInstallerWizard.InstallerPage instPage;

  public AddinInstaller()
  {
  }

  /**
   * Ignored while a run is in progress or without a display or page. Starts two threads: one runs
   * the installer script, the other tails its log file and reports to the page.
   */
  public void run(Display display, AddinInstallerWizard.InstallerPage instPage)
  {
    if(isRunning() || display == null || instPage == null)
      return;

    setRunning(true);

    File bundleDir = null;
    Path logFile = null;
    try
    {
      bundleDir = FileLocator.getBundleFile(Activator.getPlugin().getBundle());
      // Timestamped name so each run gets a fresh log in the bundle directory. The reader waits
      // until this file appears.
      logFile = bundleDir.toPath().resolve("install" + System.currentTimeMillis() + ".log");
   }
    catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }

    this.display = display;
    this.instPage = instPage;

    try
    {
      new InstallerThread(bundleDir, logFile).start();
      new ReaderThread(logFile).start();
    }
    catch(Exception e)
    {
      this.instPage.getLog().append(e.getMessage() + "\n");
    }
  }

  /**
   * Hands the message to the UI thread. It is dropped if the display or the log widget is already
   * disposed.
   */
  private synchronized void logMessage(final String msg)
  {
    if(display == null || display.isDisposed())
      return;

    display.asyncExec(new Runnable()
    {
      public void run()
      {
        Text log = instPage.getLog();
        if(!log.isDisposed())
          log.append(msg + "\n");
      }
    });
  }

  public synchronized boolean isRunning()
  {
    return running;
  }

  public synchronized void setRunning(boolean b)
  {
    running = b;
  }

  /**
   * syncExec blocks the reader thread until the page has shown the result.
   */
  private void finish(final boolean success)
  {
    setRunning(false);
    display.syncExec(new Runnable()
    {
      public void run()
      {
        instPage.finish(success);
      }
    });
  }

  final class InstallerThread extends Thread
  {
    private final File bundleDir;
    private final Path logFile;

    InstallerThread(File bundleDir, Path logFile)
    {
      this.bundleDir = bundleDir;
      this.logFile = logFile;
    }

    @Override
    public void run()
    {
      try
      {
        install();
      }
      catch(Exception e)
      {
        logMessage(e.getLocalizedMessage());
        setRunning(false);
      }
    }

    private void install() throws Exception
    {
      File installerScr = new File(bundleDir, hasUAC() ? "runas.js" : "install-addin.js");

      // Batch mode, JScript engine; the log file name is passed as an argument, relative to
      // bundleDir.
      ProcessBuilder pb = new ProcessBuilder("cscript.exe", installerScr.getAbsolutePath(),
          "//B", "//E:javascript", logFile.getFileName().toString());

      pb.directory(bundleDir);

      int result = pb.start().waitFor();

      // A nonzero exit is reported in the log; it does not call finish.
      if(result != 0)
      {
        throw new Exception("Cannot start installation, error code: " + result);
      }
    }

    /**
     * True unless os.name exactly matches one of the listed names; then the runas.js script is
     * used.
     */
    private boolean hasUAC()
    {
      final List<String> oldOSList = Arrays.asList("Windows 95", "Windows 98",
         "Windows Me", "Windows NT", "Windows 2000", "Windows XP", "Windows 2003");
       
       return !oldOSList.contains(System.getProperty("os.name"));
    }
  }

  final class ReaderThread extends Thread
  {
    private final Path logFile;

    ReaderThread(Path logFile)
    {
      this.logFile = logFile;
    }

    @Override
    public void run()
    {
      boolean normalExit = false, failed = false;
      
      try
      {
        // Polls every 200 ms until the log file exists. It stops without reading anything if the
        // run was cancelled first.
        while(true)
        {
          if(!Files.notExists(logFile))
          {
            try(BufferedReader reader = Files.newBufferedReader(logFile))
            {
              String line = null;

              // Clearing the running flag (Cancel) ends the tail. At end of file it sleeps and
              // retries, because the installer may still be writing.
              while(isRunning())
              {
                line = reader.readLine();
                if(line == null)
                {
                  Thread.sleep(200);
                  continue;
                }

                if(line.equals("quit"))  // end of installer output
                  break;

                // Lines starting "err." or "Error:" mark the run as failed, except err.unregDll,
                // which is only shown.
                if((line.startsWith("err.") || line.startsWith("Error:")) && !line.equalsIgnoreCase("err.unregDll"))
                {
                  failed = true;
                }

                logMessage(InstallerMessages.getString(line));
              }

              // Reached both on "quit" and when running is cleared mid-read.
              normalExit = "quit".equals(line);

              break;
            }
          }
          else if(!isRunning())
          {
            // user has clicked "Cancel"
            break;
          }

          Thread.sleep(200);
        }
      }
      catch(Exception e)
      {
        logMessage(e.getLocalizedMessage());
      }
      finally
      {
        // Always reports back, so the page becomes complete even after an exception.
        finish(normalExit && !failed);
      }
    }
  }
}
