/*
 * Looks up installer text by key in a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.dradalia.treeagepro.excel.l10n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class InstallerMessages
{
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.excel.l10n.InstallerMessages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private InstallerMessages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key such as "abc" yields "!abc!" instead of throwing, so the gap shows up
			// in the text.
			return '!' + key + '!';
		}
	}
}
