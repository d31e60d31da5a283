/*
 * Localized strings for the SQL table provider. When the class loads, NLS fills each public static
 * field from the Messages bundle, matching each field name to a key.
 */
package com.dradalia.treeagepro.tables.sql.l10n;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.tables.sql.l10n.Messages";

	public static String TableProvider_ResultSetIsEmpty;
	public static String TableProvider_SubstituteExpressionShuldntBeEmpty;
	public static String TableProvider_Warning;
	public static String TableProvider_EnterPasswordForUser;
	public static String TableProvider_NullValueInColumn;
	
	static {
		NLS.initializeMessages( BUNDLE_NAME, Messages.class );
	}

	private Messages() {
	}
}
