package com.dradalia.treeagepro.excel;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

public abstract class OSUtilities
{
	/**
	 * Loads OSUtilities32 and falls back to OSUtilities64 only when the first class is missing.
	 * Returns null if neither can be loaded or instantiated.
	 */
	public static OSUtilities getOSUtilities()
	{
		ClassLoader loader = OSUtilities.class.getClassLoader();

		OSUtilities util = null;

		try
		{
			Class osUtilsClass = null;

			try	
			{
				osUtilsClass = loader.loadClass("com.dradalia.treeagepro.excel.OSUtilities32");
			}
			catch(ClassNotFoundException e)
			{
				osUtilsClass = loader.loadClass("com.dradalia.treeagepro.excel.OSUtilities64");
			}

			util  = (OSUtilities)osUtilsClass.newInstance();
		}
		catch(ClassNotFoundException e)
		{
			LoggingUtil.getLog().error("", e);
		}
		catch(InstantiationException e)
		{
			LoggingUtil.getLog().error("", e);
		}
		catch(IllegalAccessException e)
		{
			LoggingUtil.getLog().error("", e);
		}

		return util;
	}

	public abstract String getRegKeyValue(String key, String name);

	public abstract boolean checkRegKeyValue(String key);

	/**
	 * Returns "" when the probe script fails, which later parses as major version 0.
	 */
	public String getExcelVersion()
	{
	  return getUtilOutput();
	}

	private String getUtilOutput()
	{
		try
		{
			Bundle bundle = Activator.getPlugin().getBundle();
			File bundleDir = FileLocator.getBundleFile(bundle);

			File utilScr = new File(bundleDir, "util.js");

			// Runs util.js under cscript as JScript with the banner suppressed, so stdout holds
			// only the script's output.
			ProcessBuilder pb = new ProcessBuilder("cscript.exe", utilScr.getAbsolutePath(), "//E:javascript", "//Nologo");

			pb.directory(bundleDir);

			Process process = pb.start();
			// Output is read only after the process has exited. A nonzero exit code yields "" and
			// the stderr text goes to the console.
			int result = process.waitFor();
			if(result == 0)
				return getStringContent(process.getInputStream());
			else
      {
        System.out.println("Process run error. Code: " + result + ", Error: " + getStringContent(process.getErrorStream()));
      }
		}
		catch(Exception e)
		{
			LoggingUtil.getLog().error("", e);			
		}

		return "";
	}

	/**
	 * Joins lines with "\n" and no trailing newline: "a\r\nb\r\n" gives "a\nb". Closes the stream.
	 */
	private String getStringContent(InputStream is) throws IOException
	{
		StringBuilder sb = new StringBuilder();

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try
		{
			String str = null;

			while((str = br.readLine()) != null)
			{
				if(sb.length() > 0) sb.append("\n");
				sb.append(str);
			}
		}
		finally
		{
			br.close();

		}

		return sb.toString();
	}
}
