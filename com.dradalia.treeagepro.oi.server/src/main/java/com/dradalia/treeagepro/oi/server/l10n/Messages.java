/*
 * Supplies localized strings for the OI server plug-in: the static block loads the bundle and sets
 * each public static String field to the entry whose key equals the field's name.
 */
package com.dradalia.treeagepro.oi.server.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages.
 */
public final class Messages extends NLS {

    /**
     * The localization bundle.
     */
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.oi.server.l10n.Messages"; //$NON-NLS-1$

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String OIServerPlugin_ErrorDuringStart;

    public static String OIServerPlugin_OnlyOneInstance;

    public static String OIServerPlugin_StartRMIServer;

    private Messages() {}
}
