package com.dradalia.treeagepro.oi;

import java.util.ResourceBundle;

/**
 * Internationalized messages helper.
 */
public final class Messages
{
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.oi.messages";

	/**
	 * Loaded once during class initialization. If the bundle is missing, that failure makes every
	 * later use of the class fail too.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * Gets the specified message.
	 * 
	 * @param key message key.
	 * @return the specified message.
	 */
	public static String getString(String key)
	{
		// An unknown key throws MissingResourceException instead of returning null.
		return RESOURCE_BUNDLE.getString(key);
	}
}
