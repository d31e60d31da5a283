package com.dradalia.treeagepro.analysis.oda;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ODAAnalysisPlugin extends Plugin {
	
	// The plug-in ID
	public static final String PLUGIN_ID = "com.dradalia.treeagepro.analysis.oda"; //$NON-NLS-1$

	// The shared instance (the activator).
	private static ODAAnalysisPlugin plugin;
	
	/**
	 * Loaded on the first property lookup after start and then kept; stop does not clear it.
	 */
	private static ResourceBundle pluginProperties;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Returns the shared instance (the activator)
	 */
	public static ODAAnalysisPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Gets the plug-in resource/property value for the specified key.
	 */
	public static String getPluginProperty(String key) {
		ResourceBundle resourceBundle = getPluginProperties();
		try {
			// Both a missing bundle and a missing entry return the key itself, so a lookup for an
			// absent text never throws.
			return (resourceBundle != null) ? resourceBundle.getString(key) : key;
		}
		catch (MissingResourceException e) {
			return key;
		}
	}
	
	private static ResourceBundle getPluginProperties() {
		// Before start nothing is cached, so a later call can still load the bundle. A failed load
		// leaves it null and is tried again on the next call.
		if (plugin != null && pluginProperties == null) {
			try {
				pluginProperties = Platform.getResourceBundle(plugin.getBundle());
			}
			catch (MissingResourceException e) {}
		}
		return pluginProperties;
	}

}
