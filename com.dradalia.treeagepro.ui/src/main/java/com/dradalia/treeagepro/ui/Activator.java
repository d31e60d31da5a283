package com.dradalia.treeagepro.ui;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator class.
 */
public class Activator extends AbstractUIPlugin {
	/**
	 * Also used as the preferences hint key below, so both must stay equal to the bundle's
	 * symbolic name.
	 */
	public static final String PLUGIN_ID = "com.dradalia.treeagepro.ui";


	public static final PreferencesHint PREFERENCES_HINT = new PreferencesHint(
			PLUGIN_ID);


   // The shared instance; this will be set in start
	private static Activator plugin;




	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}


	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getDefault gives null before start completes and
		// again after stop.
		plugin = this;
	}



	public void stop(BundleContext context) throws Exception {
		plugin = null;

		// Saves the full workspace, with no progress monitor, before the bundle stops.
		ResourcesPlugin.getWorkspace().save(true,null);

		super.stop(context);
	}


	/**
	 * Registry key is pluginId + "/" + name, e.g. "a.b" and "icons/x.gif" give "a.b/icons/x.gif".
	 * The descriptor is registered once and later calls reuse the registry's image. Returns null
	 * when no descriptor resolves.
	 */
	public Image getImage(String pluginId, String name) {
		String imageURL = pluginId + "/" + name;
		Image image = getImageRegistry().get(imageURL);
		if (image == null) {
			ImageDescriptor imageDescriptor = imageDescriptorFromPlugin(pluginId, name);
			if (imageDescriptor != null) {
				getImageRegistry().put(imageURL, imageDescriptor);
				image = getImageRegistry().get(imageURL);
			}
		}
		return image;
	}

	public Image getImage(String name) {
		return getImage(PLUGIN_ID, name);
	}




}
