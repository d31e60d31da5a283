package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and rewrites the launcher ini file. Lines after the "-vmargs" line are the JVM arguments.
 */
final class EclipseIniHelper
{

  private EclipseIniHelper()
  {
  }

  /**
   * On macOS the ini sits inside the application bundle. Other platforms keep it directly in the
   * install directory.
   */
  static File getIniLocation(AutomatedInstallData idata)
  {
    String installPath = idata.getVariable("INSTALL_PATH");
    boolean macos = "macosx".equals(idata.getVariable("app.os"));

    File ini;

    if (macos)
    {
      ini = new File(installPath, "DradaLiaPro.app/Contents/MacOS/DradaLiaPro.ini");
    }
    else
    {
      ini = new File(installPath, "DradaLiaPro.ini");
    }

    return ini;
  }

  static List<String> loadFile(File file) throws IOException
  {
    BufferedReader fileReader = null;

    try
    {
      fileReader = new BufferedReader(new FileReader(file));

      List<String> list = new ArrayList<String>();
      String line = null;

      while ((line = fileReader.readLine()) != null)
      {
        // Blank and whitespace-only lines are dropped, so saving a loaded list removes them from
        // the file.
        if (line.trim().length() > 0)
        {
          list.add(line);
        }
      }

      return list;
    }
    finally
    {
      if (fileReader != null)
      {
        try
        {
          fileReader.close();
        }
        catch (IOException exception)
        {
        }
      }
    }
  }

  static void saveFile(List<String> lines, File file) throws IOException
  {
    PrintWriter writer = new PrintWriter(file);

    try
    {
      for (String line : lines)
      {
        writer.println(line);
      }
    }
    finally
    {
      writer.close();
    }
  }

  /**
   * Returns all lines after the first line exactly equal to "-vmargs", untrimmed. The result is
   * empty if there is no such line.
   */
  static List<String> getJVMArgs(List<String> lines)
  {
    List<String> list = new ArrayList<String>();

    boolean vmargs = false;

    for (String line : lines)
    {
      if (vmargs)
      {
        list.add(line);
      }
      else
      {
        if ("-vmargs".equals(line))
        {
          vmargs = true;
        }
      }
    }

    return list;
  }

  /**
   * Keeps the lines up to and including "-vmargs" and replaces everything after them. Example: [a,
   * -vmargs, -Xmx1g] with [-Xmx4g] gives [a, -vmargs, -Xmx4g].
   */
  static void replaceJVMArgs(List<String> lines, List<String> jvmargs)
  {
    String vmargs = "-vmargs";

    int p = lines.indexOf(vmargs);

    // If "-vmargs" is absent or is the very first line, the list is left unchanged.
    if (p > 0)
    {
      List<String> temp = new ArrayList<String>();

      for (int i = 0; i <= p; i++)
      {
        temp.add(lines.get(i));
      }

      for (String arg : jvmargs)
      {
        temp.add(arg);
      }

      // The caller's list is changed in place; callers then save that same list.
      lines.clear();
      lines.addAll(temp);
    }
  }

}
