/*
 * Supplies the localized text for the SQL provider configuration panel. When the class is first
 * used, its static initializer has Eclipse NLS load the properties bundle. NLS then assigns each
 * public static String field the value whose key matches the field's name, so the strings are
 * filled in before any caller reads them.
 */
package com.dradalia.treeagepro.tables.sql.ui.l10n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS resolves this base name to messages.properties and its locale variants on the bundle's
	 * classpath.
	 */
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.tables.sql.ui.l10n.messages"; //$NON-NLS-1$
	/**
	 * Each field name is a bundle key, so renaming a field means renaming its key in every locale
	 * file too.
	 */
	public static String SQLProviderConfigPanel_Connection;
	public static String SQLProviderConfigPanel_ConnectionNote;
	public static String SQLProviderConfigPanel_ConnectionTest;
	public static String SQLProviderConfigPanel_ConnectionTestError;
	public static String SQLProviderConfigPanel_ConnectionTestSuccess;
	public static String SQLProviderConfigPanel_ConnectionUnknownError;
	public static String SQLProviderConfigPanel_Database;
	public static String SQLProviderConfigPanel_DataSource;
	public static String SQLProviderConfigPanel_Error;
	public static String SQLProviderConfigPanel_GenerateIndexColumn;
	public static String SQLProviderConfigPanel_GetDataNow;
	public static String SQLProviderConfigPanel_Increment;
	public static String SQLProviderConfigPanel_Manually;
	public static String SQLProviderConfigPanel_Options;
	public static String SQLProviderConfigPanel_Password;
	public static String SQLProviderConfigPanel_PerAnalysis;
	public static String SQLProviderConfigPanel_PerSession;
	public static String SQLProviderConfigPanel_Preview;
	public static String SQLProviderConfigPanel_PreviewError;
	public static String SQLProviderConfigPanel_Query;
	public static String SQLProviderConfigPanel_SavePassword;
	public static String SQLProviderConfigPanel_SelectExample;
	public static String SQLProviderConfigPanel_Start;
	public static String SQLProviderConfigPanel_SubExpression;
	public static String SQLProviderConfigPanel_Test;
	public static String SQLProviderConfigPanel_UpdateTable;
	public static String SQLProviderConfigPanel_UserName;
	/**
	 * The bundle key must use this exact spelling to match.
	 */
	public static String SQLProviderConfigPanel_Warining;
	public static String SQLProviderConfigPanel_WhatToDoWithNull;
	public static String SQLProviderConfigPanel_WhenToUpdate;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * Only static fields are used, so the class is never instantiated.
	 */
	private Messages() {
	}
}
