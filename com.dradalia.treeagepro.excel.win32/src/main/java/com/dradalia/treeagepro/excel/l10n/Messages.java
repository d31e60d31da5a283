/*
 * Holds localized strings as public static fields that Eclipse NLS fills from the Messages bundle
 * when the class first loads. Each field name must match a bundle key, so renaming a field also
 * means renaming its key.
 */
package com.dradalia.treeagepro.excel.l10n;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.excel.l10n.Messages"; //$NON-NLS-1$

	private Messages()
	{
	}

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

	/*
	* Preference page messages
	*/

	public static String ExcelModulePreferencesPage_title;
	public static String ExcelModulePreferencesPage_formatGroup;
	public static String ExcelModulePreferencesPage_preferredFormat;
	public static String ExcelModulePreferencesPage_use2007forLargeOnly;

	/**
	 * Runs once at class load, so every field is already set before any caller can read it.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
