package com.dradalia.treeagepro.stdx.editor;

import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;
import com.dradalia.treeagepro.stdx.model.StdxPackage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
final public class Activator extends AbstractUIPlugin {

  // The plug-in ID
  public static final String PLUGIN_ID = "com.dradalia.treeagepro.stdx.editor"; //$NON-NLS-1$

  // The shared instance
  private static Activator plugin;

  // lookup the named image and return the plugin's image

  public Image getImage(String bundleName, String imagePath) {
    // The key joins bundle and path, so the same image path in two bundles is cached as two
    // separate entries.
    final String key = bundleName + "/" + imagePath;
    Image image = getImageRegistry().get(key);
    if (image == null) {
      ImageDescriptor desc = imageDescriptorFromPlugin(bundleName, imagePath);
      // When no descriptor is found, nothing is cached and null is returned, so the lookup is
      // tried again on the next call.
      if (desc != null) {
        getImageRegistry().put(key, desc);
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
   * @see
   * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
   * )
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // Calling eClass() forces both EMF packages to initialise and register before any stdx or view
    // model is loaded.
    StdxPackage.eINSTANCE.eClass();
    ViewPackage.eINSTANCE.eClass();
    // The shared instance is set only after start completes, so getDefault returns null before
    // start and after stop.
    plugin = this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
   * )
   */
  public void stop(BundleContext context) throws Exception {
    // Cleared before super.stop, so getDefault already returns null while shutdown runs.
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
