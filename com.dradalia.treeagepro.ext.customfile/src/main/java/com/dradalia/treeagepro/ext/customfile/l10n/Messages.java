package com.dradalia.treeagepro.ext.customfile.l10n;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	/**
	 * The fields below are filled from this bundle by key, so each field name must match a key
	 * there.
	 */
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.ext.customfile.l10n.Messages"; //$NON-NLS-1$
	//The String to use in the title of the template choice dialog
	public static String CustomNewFileProvider_TemplateChoice;
	
	//The string for the header in the group in the template choice dialog
	public static String CustomNewFileProvider_ChooseTheTamplateYouNeed;
	
	//The instruction text that is displayed in the New menu
	public static String CustomNewFileProvider_PickContributedTemplate;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static fields are used, so no instance is made.
	 */
	private Messages() {
	}
}
