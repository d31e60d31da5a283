/*
 * OSGi bundle activator for the report UI plugin that keeps a static instance between start and
 * stop, caches plugin images and assembles UIReportConfig objects. A report config joins the base
 * ReportConfig with a viewer class named by the matching element of the report config extension
 * point and loaded through this bundle. Start also publishes a shared, initially empty map as a
 * service.
 */
package com.dradalia.treeagepro.ui.reports.internal;

import com.dradalia.treeagepro.report.ReportConfig;
import com.dradalia.treeagepro.report.ReportPlugin;
import com.dradalia.treeagepro.ui.reports.UIReportConfig;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.dradalia.treeagepro.ui.report";
    public static final String EDITOR_ID = "com.dradalia.treeagepro.ui.report.editor";

    /**
     * Set in start and cleared in stop, so getDefault returns null outside that window.
     */
    private static Activator plugin;

    /**
     * Created on each start and registered as an OSGi service under the HashMap class name; null
     * before the first start.
     */
    private HashMap<String, Object> map;

    public static Activator getDefault() {
        return plugin;
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    public static String getDebugOption(String option) {
        // For example, the option "debug" becomes PLUGIN_ID + "/debug".
        String debugKey = PLUGIN_ID + "/" + option; //$NON-NLS-1$
        return Platform.getDebugOption(debugKey);
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        map = new HashMap<String, Object>();
        context.registerService(HashMap.class.getName(), map, null);
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * The path doubles as the registry key: on a miss, a descriptor for that path in this plugin
     * is registered and the image is fetched again; null is returned when no descriptor can be
     * made.
     */
    public Image getImage(String key) {
        Image image = getImageRegistry().get(key);
        if (image == null) {
            ImageDescriptor desc = getImageDescriptor(key);
            if (desc != null) {
                getImageRegistry().put(key, desc);
                image = getImageRegistry().get(key);
            }
        }
        return image;
    }

    /**
     * Every failed step throws IllegalArgumentException: an empty id, no base configuration, no
     * extension element with a matching id or viewer attribute, or a viewer class the bundle
     * cannot load.
     */
    public UIReportConfig getReportConfig(String id) {

        if (StringUtil.isEmpty(id)) {
            throw new IllegalArgumentException("UI Report configuration id is empty: " + id);
        }

        ReportConfig baseConfig = ReportPlugin.getDefault().getReportConfig(id);
        if (baseConfig == null) {
            throw new IllegalArgumentException("Cannot find basic report configuration, id: " + id);
        }
        UIReportConfig config = new UIReportConfig();
        config.setBaseConfig(baseConfig);
        String viewerClassName = null;

        IConfigurationElement[] ec = Platform.getExtensionRegistry().getConfigurationElementsFor(
                "com.dradalia.treeagepro.ui.report.config");
        // The first element whose id attribute equals the id wins; later duplicates are ignored.
        for (IConfigurationElement element : ec) {
            if (id.equals(element.getAttribute("id"))) {
                viewerClassName = element.getAttribute("viewer");
                break;
            }
        }

        if (StringUtil.isEmpty(viewerClassName)) {
            throw new IllegalArgumentException("No viewer class defined for report id: " + id);
        }

        Class viewerClass = null;

        try {
            viewerClass = getBundle().loadClass(viewerClassName);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot find report viewer class " + viewerClassName + " for report id: " + id, e);
        }

        config.setViewer(viewerClass);

        return config;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
