/*
 * Holds the plugin lifecycle: start publishes this instance and its bundle context through
 * getDefault and getContext, and stop clears both, so both return null outside a started bundle.
 */
package com.dradalia.treeagepro.analysis;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	private static Activator instance;

	private BundleContext context;

	public Activator() {
	}

	public static Activator getDefault() {
		return instance;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		instance = this;
		this.context = context;
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		this.context = null;
		super.stop(context);
	}

	public BundleContext getContext() {
		return this.context;
	}

}
