package com.dradalia.treeagepro.graph;

import com.dradalia.model.tree.TableMissingRowColLookup;

/**
 * How a chart joins the points of a series. The charts receive the ordinal.
 */
public enum CurveType {
    /** straight segments between points */
    LINEAR,
    /** each value holds until the next point (a table truncated to the lower row) */
    STEP,
    /** a smooth curve through the points (a table with non-linear interpolation) */
    SPLINE;

    /**
     * The curve that draws a table the way its lookup method reads values between rows.
     */
    public static CurveType fromLookupMethod(TableMissingRowColLookup lookupMethod) {
        if (lookupMethod == null)
            return LINEAR;
        return switch (lookupMethod) {
            case ROW_COL_INTERPOLATE -> LINEAR;
            case ROW_NON_LINEAR_INTERPOLATE -> SPLINE;
            case ROW_COL_EXACT, ROW_COL_TRUNCATE, ROW_COL_DEFAULT -> STEP;
        };
    }
}
