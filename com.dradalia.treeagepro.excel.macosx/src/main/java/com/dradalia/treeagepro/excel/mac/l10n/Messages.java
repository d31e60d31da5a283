/*
 * Holds the localized text for the Mac Excel wizard and the Excel preferences page as public
 * static strings. The Eclipse NLS loader fills each field from the properties bundle whose key has
 * the same name.
 */
package com.dradalia.treeagepro.excel.mac.l10n;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    /**
     * Base name of the properties bundle on the classpath, resolved relative to this package path.
     */
    private static final String BUNDLE_NAME =
            "com.dradalia.treeagepro.excel.mac.l10n.Messages";

    /**
     * Field names must match the bundle keys exactly, because NLS assigns values by field name.
     */
    public static String Wizard_title;
    public static String Wizard_StartPage_title;
    public static String Wizard_StartPage_description;
    public static String Wizard_StartPage_text;
    public static String Wizard_InstallerPage_title;
    public static String Wizard_InstallerPage_logLabel;
    public static String Wizard_InstallerPage_installerInit;
    public static String Wizard_InstallerPage_running;
    public static String Wizard_InstallerPage_finished;
    public static String Wizard_InstallerPage_error;

    public static String ExcelModulePreferencesPage_title;
    public static String ExcelModulePreferencesPage_formatGroup;
    public static String ExcelModulePreferencesPage_preferredFormat;
    public static String ExcelModulePreferencesPage_use2007forLargeOnly;
    public static String ExcelModulePreferencesPage_installAddin;
    public static String ExcelModulePreferencesPage_ExcelSuport;

    /**
     * Private so the class is only used through its static fields.
     */
    private Messages() {
    }

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
