package com.dradalia.treeagepro.excel.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the spreadsheet export UI: this bundle's images, and the bundle that the report
 * export loads its writer classes and templates from.
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.dradalia.treeagepro.excel.ui"; //$NON-NLS-1$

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

    /**
     * Loads the image lazily from this bundle and caches it in the registry. Returns null when no
     * such file exists.
     */
    public Image getImage(String key) {
        Image image = getImageRegistry().get(key);
        if (image == null) {
            ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, key);
            if (id != null) {
                getImageRegistry().put(key, id);
                image = getImageRegistry().get(key);
            }
        }
        return image;
    }
}
