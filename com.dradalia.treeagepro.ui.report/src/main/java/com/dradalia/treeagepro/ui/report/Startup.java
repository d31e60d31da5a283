package com.dradalia.treeagepro.ui.report;

import java.util.logging.Level;

import org.eclipse.birt.chart.util.PluginSettings;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.ui.IStartup;

/**
 * Lightweight startup lifecycle class to configure the PlatformConfig
 * to suppress unnessary/unactionable errors from the BIRT Chart rendering
 * framework.
 */
public final class Startup implements IStartup {
	/**
	 * No setup happens here; the real work happens in earlyStartup.
	 */
	public Startup() {
	}
	
	@Override
    public void earlyStartup() {
		PlatformConfig platformConfig = new PlatformConfig();
		// Only WARNING and more severe messages are kept, so routine chart-rendering log output is
		// dropped.
		platformConfig.setProperty("LOGGING_LEVEL", Level.WARNING); //$NON-NLS-1$
		// The chart settings are built from this config, so the property has to be set before this
		// call.
		PluginSettings.instance(platformConfig);
	}
}
