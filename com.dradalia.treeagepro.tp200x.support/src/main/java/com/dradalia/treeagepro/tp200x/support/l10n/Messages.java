/*
 * Holds localized message strings. When the class first loads, Eclipse NLS gives each public
 * static String field the value of the same-named key in the bundle named by BUNDLE_NAME.
 */
package com.dradalia.treeagepro.tp200x.support.l10n;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.tp200x.support.l10n.Messages"; //$NON-NLS-1$
	public static String dlg_ImportValidationInfoStorage_charactersRestriction;
	public static String dlg_ImportValidationInfoStorage_modelCannotBePropertlyTranslated;
	public static String dlg_ImportValidationInfoStorage_numberOfPayoffSetRestriction;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
