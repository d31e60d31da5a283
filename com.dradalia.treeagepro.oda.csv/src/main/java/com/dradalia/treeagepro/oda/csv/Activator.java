/*
 * Plug-in activator that keeps the running instance in a static field from start until stop, and
 * serves plug-in properties from the bundle's resource bundle, which it loads on first request and
 * caches.
 */
package com.dradalia.treeagepro.oda.csv;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.dradalia.treeagepro.oda.csv";
	private static Activator plugin;
	private static ResourceBundle pluginProperties;

	@Override
	public void start( BundleContext context ) throws Exception {
		super.start( context );
		plugin = this;
	}

	@Override
	public void stop( BundleContext context ) throws Exception {
		plugin = null;
		super.stop( context );
	}

	public static Activator getDefault( ) {
		return plugin;
	}

	public static String getPluginProperty( String propertyName ) {
		ResourceBundle resources = getPluginProperties( );
		try {
			// Falls back to the key itself when no bundle is loaded or the key is absent.
			return resources != null ? resources.getString(propertyName) : propertyName;
		} catch ( MissingResourceException e ) {
			return propertyName;
		}
	}

	private static ResourceBundle getPluginProperties( ) {
		// Loads only after start; a failed load leaves the cache null, so the next request tries
		// again.
		if ( plugin != null && pluginProperties == null ) {
			try {
				pluginProperties = Platform.getResourceBundle( plugin.getBundle( ) );
			} catch ( MissingResourceException e ) {

			}
		}
		return pluginProperties;
	}

}
