/*
 * Text value readable as a Double under given numeric formatting settings.
 */
package com.dradalia.treeagepro.util.math;

import com.dradalia.treeagepro.core.util.NumericFormatting;

public interface ParseableI {
    String getValue();
    Double getDouble(NumericFormatting settings);
    boolean isEmpty();
}
