/*
 * Holds a shared empty-string constant in a class that cannot be instantiated.
 */
package com.dradalia.treeagepro.oi;

public final class StringUtil {
    private StringUtil() {}
    public static final String EMPTY = "";
}
