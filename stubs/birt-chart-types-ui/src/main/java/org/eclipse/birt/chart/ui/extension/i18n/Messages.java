/*
 * Stand-in for the BIRT chart wizard's message bundle (org.eclipse.birt.chart.ui.extension.i18n, served
 * only from p2 sites): the texts the custom chart types ask for, from messages.properties beside it.
 */
package org.eclipse.birt.chart.ui.extension.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {

    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle("org.eclipse.birt.chart.ui.extension.i18n.messages"); //$NON-NLS-1$

    private Messages() {
    }

    /** The text for the key, or the key itself in exclamation marks when the bundle lacks it. */
    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
