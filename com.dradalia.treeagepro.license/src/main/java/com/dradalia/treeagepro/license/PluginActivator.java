/*
 * Keeps the bundle context from start so getTpnlsHostName can read framework properties, and
 * releases the license storage on stop.
 */
package com.dradalia.treeagepro.license;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class PluginActivator extends Plugin {
	
	
	private static BundleContext bundleContext;
	
	@Override
	public void start(final BundleContext context) throws Exception {

		bundleContext = context;
		super.start(context);
	}

	@Override
	public void stop(final BundleContext context) throws Exception {

		LicenseManager.shutdownStorage();
		super.stop(context);
	}
	
	/**
	 * Returns the dradalia network server host name
	 * @return
	 */
	public static String getTpnlsHostName()
	{
		// Needs start to have run first; a tpnls property wins over the command line.
		if(bundleContext.getProperty("tpnls") != null)
		{
			return bundleContext.getProperty("tpnls");
		}
		final String commandLineArguments = bundleContext.getProperty("eclipse.commands");
		if(commandLineArguments != null)
		{
			final String[] commands = commandLineArguments.split("\n");
			for(int i = 0; i < commands.length; i++)
			{
				// Entries are split on newlines, so -tpnls followed by hostA yields hostA; a
				// trailing -tpnls with no value is skipped.
				if(commands[i].equals("-tpnls") && i + 1 < commands.length)
				{
					return commands[i + 1];
				}
			}
			return null;
		}
		return null;
	}
	
	
}
