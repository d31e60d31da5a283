package com.dradalia.treeagepro.model.tree.transform.xls;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle; the export wizard reads its template from this bundle.
 */
public class Activator extends Plugin {

	private static Activator plugin;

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
}
