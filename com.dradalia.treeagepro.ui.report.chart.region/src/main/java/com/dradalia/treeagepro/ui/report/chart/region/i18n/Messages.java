/*
 * Holds the region chart type's title and description texts, which NLS fills from the messages
 * bundle when the class loads.
 */
package com.dradalia.treeagepro.ui.report.chart.region.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the region chart type.
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.ui.report.chart.region.i18n.messages"; //$NON-NLS-1$

    public static String RegionChart_title;

    public static String RegionChart_description;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
