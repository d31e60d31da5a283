/*
 * Holds localized UI strings as public static fields, which NLS fills from the bundle named by
 * BUNDLE_NAME when the class loads.
 */
package com.dradalia.treeagepro.importer.dm.l10n;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS {
	
	private static final String BUNDLE_NAME =
			"com.dradalia.treeagepro.importer.dm.l10n.Messages";
	public static String ImportDMFile_sh_cloneName;
	public static String ImportDMFile_sh_multRoots;
	public static String ImportDMFile_sh_DMconvert;
	public static String ImportDMFile_sh_errBindings;
	public static String ImportDMFilePage_browse;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so the class is never instantiated.
	 */
	private Messages() {}
}
