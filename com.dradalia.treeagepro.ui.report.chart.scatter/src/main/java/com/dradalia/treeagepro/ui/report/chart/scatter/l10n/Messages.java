/*
 * Fills each public static String field from the entry of the same key in the messages bundle, via
 * Eclipse NLS, when the class is first loaded.
 */
package com.dradalia.treeagepro.ui.report.chart.scatter.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the custom scatter chart's format sheets.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle; NLS derives locale variants from it.
     */
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.ui.report.chart.scatter.l10n.messages"; //$NON-NLS-1$

    public static String OptionsSheet_pointToDraw;

    public static String OptionsSheet_DrawThresh;

    public static String OptionsSheet_Value;

    public static String OptionsSheet_ShowWTPLabel;

    public static String OptionsSheet_DotSize;

    public static String OptionsSheet_DotSize0;

    public static String OptionsSheet_DotSize1;

    public static String OptionsSheet_DotSize2;

    public static String OptionsSheet_DotSize3;

    public static String ConfidenceSheet_draw095;

    public static String ConfidenceSheet_drawCustom;

    static {
        // Fields are matched to keys by name, so renaming a field requires renaming its key.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * No instances; only the static fields are used.
     */
    private Messages() {
    }
}
