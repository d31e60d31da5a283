package com.dradalia.treeagepro.license.messages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * loads localized error messages for the license manager
 *
 */
public final class LocalizedMessages
{
    /**
     * Loaded once at class initialization; a missing bundle makes the class itself fail to load.
     */
    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.dradalia.treeagepro.license.l10n.errorMessages");

    /**
     * looks up the message stored under tag; if there is none, returns "!tag!"
     *
     *
     * @param tag tag to lookup
     *
     * @return the localized message
     */
    public static String lookup(String tag)
    {
        try {
            return bundle.getString(tag);
        } catch (MissingResourceException e) {
            // A missing tag yields "!tag!" instead of an exception.
            return '!' + tag + '!';
        }
    }
}
