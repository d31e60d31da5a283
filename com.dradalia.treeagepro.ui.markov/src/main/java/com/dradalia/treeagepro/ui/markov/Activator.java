package com.dradalia.treeagepro.ui.markov;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the Markov model wizard; the wizard keeps its dialog settings in this plug-in.
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.dradalia.treeagepro.ui.markov"; //$NON-NLS-1$

    private static Activator plugin;

    public static Activator getPlugin() {
        return plugin;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }
}
