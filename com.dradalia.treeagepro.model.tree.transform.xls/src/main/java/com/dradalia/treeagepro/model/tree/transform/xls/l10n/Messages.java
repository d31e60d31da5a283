/*
 * Holds the user-visible texts of the export wizard, which NLS assigns to the static fields from a
 * properties bundle when the class loads, matching each key to a field name.
 */
package com.dradalia.treeagepro.model.tree.transform.xls.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * NLS messages.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle in this package.
	 */
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.model.tree.transform.xls.l10n.messages"; //$NON-NLS-1$

	public static String ExportExcelDataWizard_exportWizardPage;
	public static String ExportExcelDataWizard_exportWizardPageDescription;
	public static String ExportExcelDataWizard_exportWizardPageTitle;
	public static String ExportExcelDataWizard_monitorSubTask;
	public static String ExportExcelDataWizard_windowTitle;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
