package com.dradalia.treeagepro.core.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle of the shared UI bundle and keeps the
 * registry of its images.
 */
public final class Activator extends AbstractUIPlugin {

  // The plug-in ID
  public static final String PLUGIN_ID = "com.dradalia.treeagepro.core.ui"; //$NON-NLS-1$

  // The shared instance
  private static Activator plugin;

  /**
   * Looks up an image of this bundle, such as "icons/checked.png", in the image registry, loading
   * it on first use. Returns null when the bundle has no such image.
   */
  public Image getImage(String imagePath) {
    Image image = getImageRegistry().get(imagePath);
    if (image == null) {
      ImageDescriptor desc = imageDescriptorFromPlugin(PLUGIN_ID, imagePath);
      if (desc != null) {
        getImageRegistry().put(imagePath, desc);
        image = getImageRegistry().get(imagePath);
      }
    }
    return image;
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
   * Returns the shared instance
   *
   * @return the shared instance, or null before the bundle started
   */
  public static Activator getPlugin() {
    return plugin;
  }
}
