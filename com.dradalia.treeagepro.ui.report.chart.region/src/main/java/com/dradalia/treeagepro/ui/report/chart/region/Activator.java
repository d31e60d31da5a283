package com.dradalia.treeagepro.ui.report.chart.region;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The region chart bundle: gives the chart type its images from this bundle.
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.dradalia.treeagepro.ui.report.chart.region"; //$NON-NLS-1$

    private static Activator plugin;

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

    public static Activator getDefault() {
        return plugin;
    }

    /**
     * The image at the bundle-relative path, loaded once and kept in this bundle's image registry.
     */
    public Image getImage(String path) {
        final ImageRegistry registry = getImageRegistry();
        Image image = registry.get(path);
        if (image == null) {
            final ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
            if (descriptor != null) {
                registry.put(path, descriptor);
                image = registry.get(path);
            }
        }
        return image;
    }
}
