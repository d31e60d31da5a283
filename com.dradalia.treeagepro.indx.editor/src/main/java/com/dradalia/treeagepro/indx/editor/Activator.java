package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;
import com.dradalia.treeagepro.indx.model.IndxPackage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 * 
 */
public final class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.dradalia.treeagepro.indx.editor"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    /**
     * Returns the image for the given plug-in relative path, caching it in the image registry.
     * 
     * @param pluginId
     *            the id of the plug-in holding the image
     * @param path
     *            the plug-in relative path
     * @return the image, or null if it could not be found
     */
    public Image getImage(String pluginId, String path) {
        // The key joins plug-in ID and path, so the same relative path in two plug-ins is cached
        // as two separate images.
        Image image;
        String key = pluginId + "/" + path; //$NON-NLS-1$
        image = getImageRegistry().get(key);

        if (image == null) {
            ImageDescriptor descriptor = imageDescriptorFromPlugin(pluginId, path);
            if (descriptor != null) {
                // The registry creates the image from the descriptor and owns it from then on;
                // callers must not dispose the returned image.
                getImageRegistry().put(key, descriptor);
                image = getImageRegistry().get(key);
            }
        }

        return image;
    }

    /**
     * The constructor
     */
    public Activator() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        // The base plug-in starts before the model packages are touched.
        super.start(context);
        // force registration of the model packages
        IndxPackage.eINSTANCE.eClass();
        ViewPackage.eINSTANCE.eClass();
        // Set last, so getDefault returns null until the model packages are registered.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // Cleared before the base plug-in stops, so getDefault returns null during shutdown.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

}
