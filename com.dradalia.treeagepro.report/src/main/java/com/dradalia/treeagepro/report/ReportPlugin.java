/*
 * Bundle activator that keeps the running instance in a static field between start and stop;
 * getDefault returns null outside that span. It also builds ReportConfig objects from the
 * extension registry's "com.dradalia.treeagepro.report.config" entries.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.treeagepro.report.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ReportPlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.dradalia.treeagepro.report"; //$NON-NLS-1$

	// The shared instance
	private static ReportPlugin plugin;

	public static ReportPlugin getDefault() {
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

	public ReportConfig getReportConfig(String id) {
		if (StringUtil.isEmpty(id)) {
			return null;
		}
		// The first element whose "id" attribute equals the id wins; null is returned when none
		// match.
		IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor("com.dradalia.treeagepro.report.config");
		for (IConfigurationElement element : configs) {
			if (id.equals(element.getAttribute("id"))) {
				ReportConfig rc = new ReportConfig();
				rc.setId(id);
				rc.setName(element.getAttribute("name"));
				// The localized name comes from the Messages field named after the id with hyphens
				// made underscores, e.g. "tornado-chart" gives "report_tornado_chart".
				rc.setLocalizedName(getMessage("report_" + id.replace('-', '_')));
				rc.setShortName(element.getAttribute("shortname"));
				rc.setDataset(element.getAttribute("dataset"));
				String value = element.getAttribute("type");
				if (value != null) {
					// The attribute is upper-cased to the enum constant name; an unknown name
					// makes valueOf throw IllegalArgumentException.
					rc.setType(ReportConfig.Type.valueOf(value.toUpperCase()));
				}
				return rc;
			}
		}
		return null;
	}

	private static String getMessage(String key) {
		try {
			// Reads a public static field by reflection; any failure, such as a missing field,
			// returns the key itself.
			Field f = Messages.class.getField(key);
			return (String) f.get(null);
		}
		catch (Exception ex) {
			return key;
		}
	}
}
