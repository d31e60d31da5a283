package com.dradalia.model.tree.util;

/**
 * String helpers of the tree model.
 */
public final class UtilityMethods {

	private UtilityMethods() {
	}

	/**
	 * Lower-cases the text with the root locale. A text without upper-case characters is returned as it is,
	 * without a copy; <code>null</code> stays <code>null</code>.
	 */
	public static String fastLowCase(String text) {
		if (text == null) {
			return null;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isUpperCase(c) || c > 127) {
				return text.toLowerCase(java.util.Locale.ROOT);
			}
		}
		return text;
	}
}
