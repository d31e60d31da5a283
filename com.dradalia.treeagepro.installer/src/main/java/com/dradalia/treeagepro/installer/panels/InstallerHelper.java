package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.data.InstallData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and rewrites the launcher ini file and the program's configuration/config.ini. Lines after the "-vmargs"
 * line are the JVM arguments; the lines before it are program arguments, each value on the line after its name.
 */
final class InstallerHelper
{

  private InstallerHelper()
  {
  }

  /**
   * On macOS the ini sits inside the application bundle. Other platforms keep it directly in the
   * install directory.
   */
  static File getIniLocation(InstallData idata)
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

  /**
   * The configuration folder sits directly in the install directory.
   */
  static File getConfigIniLocation(InstallData idata)
  {
    return new File(idata.getVariable("INSTALL_PATH"), "configuration/config.ini");
  }

  /**
   * Value of the first argument starting with the prefix ("-Xmx2g" gives "2g"), or null.
   */
  static String getValueFromJVMArgs(List<String> jvmargs, String prefix)
  {
    for (String arg : jvmargs)
    {
      if (arg.startsWith(prefix))
      {
        return arg.substring(prefix.length());
      }
    }
    return null;
  }

  /**
   * Replaces the first argument starting with the prefix, or appends one.
   */
  static void setJVMArgsValue(List<String> jvmargs, String prefix, String value)
  {
    for (int i = 0; i < jvmargs.size(); i++)
    {
      if (jvmargs.get(i).startsWith(prefix))
      {
        jvmargs.set(i, prefix + value);
        return;
      }
    }
    jvmargs.add(prefix + value);
  }

  /**
   * Value of the system property "-Dname=value" ("" for "-Dname"), or null.
   */
  static String getPropertyFromJVMArgs(List<String> jvmargs, String name)
  {
    String property = "-D" + name;
    for (String arg : jvmargs)
    {
      if (arg.equals(property))
      {
        return "";
      }
      if (arg.startsWith(property + "="))
      {
        return arg.substring(property.length() + 1);
      }
    }
    return null;
  }

  /**
   * Removes the system property "-Dname..." and, for a non-null value, appends "-Dname=value".
   */
  static void setJVMArgsProperty(List<String> jvmargs, String name, String value)
  {
    String property = "-D" + name;
    jvmargs.removeIf(arg -> arg.equals(property) || arg.startsWith(property + "="));
    if (value != null)
    {
      jvmargs.add(property + "=" + value);
    }
  }

  /**
   * Value of a program argument: the line after the line equal to the name, before "-vmargs".
   */
  static String getProgramArg(List<String> lines, String name)
  {
    int end = lines.contains("-vmargs") ? lines.indexOf("-vmargs") : lines.size();
    int p = lines.indexOf(name);
    return p >= 0 && p + 1 < end ? lines.get(p + 1) : null;
  }

  /**
   * Replaces the value of a program argument, or inserts the name and value before "-vmargs".
   */
  static void setProgramArg(List<String> lines, String name, String value)
  {
    int end = lines.contains("-vmargs") ? lines.indexOf("-vmargs") : lines.size();
    int p = lines.indexOf(name);
    if (p >= 0 && p + 1 < end)
    {
      lines.set(p + 1, value);
    }
    else
    {
      lines.add(end, value);
      lines.add(end, name);
    }
  }

  /**
   * The version of the running operating system, or {@link Version#emptyVersion} when it can't be read.
   */
  static Version getOSVersion()
  {
    try
    {
      return Version.valueOf(System.getProperty("os.version"));
    }
    catch (RuntimeException exception)
    {
      return Version.emptyVersion;
    }
  }

  /**
   * A dotted version of numbers ("10.7", "10.15.7"), compared number by number; missing numbers count as 0.
   */
  static final class Version implements Comparable<Version>
  {
    static final Version emptyVersion = new Version(new int[0]);

    private final int[] numbers;

    private Version(int[] numbers)
    {
      this.numbers = numbers;
    }

    static Version valueOf(String version)
    {
      String[] parts = version.trim().split("\\.");
      int[] numbers = new int[parts.length];
      for (int i = 0; i < parts.length; i++)
      {
        numbers[i] = Integer.parseInt(parts[i].replaceAll("\\D.*", ""));
      }
      return new Version(numbers);
    }

    @Override
    public int compareTo(Version other)
    {
      for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++)
      {
        int result = Integer.compare(i < numbers.length ? numbers[i] : 0, i < other.numbers.length ? other.numbers[i] : 0);
        if (result != 0)
        {
          return result;
        }
      }
      return 0;
    }

    @Override
    public boolean equals(Object other)
    {
      return other instanceof Version && java.util.Arrays.equals(numbers, ((Version) other).numbers);
    }

    @Override
    public int hashCode()
    {
      return java.util.Arrays.hashCode(numbers);
    }
  }

}
