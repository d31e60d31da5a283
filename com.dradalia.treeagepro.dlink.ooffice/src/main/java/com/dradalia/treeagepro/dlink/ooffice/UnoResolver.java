/*
 * Gives typed UNO interfaces by delegating each request to UnoRuntime.queryInterface.
 */
package com.dradalia.treeagepro.dlink.ooffice;

import com.sun.star.uno.UnoRuntime;

public final class UnoResolver {

    private UnoResolver() {
    }

    public static <T> T resolve(Class<T> type, Object unoComponent) {
        return UnoRuntime.queryInterface(type, unoComponent);
    }
}
