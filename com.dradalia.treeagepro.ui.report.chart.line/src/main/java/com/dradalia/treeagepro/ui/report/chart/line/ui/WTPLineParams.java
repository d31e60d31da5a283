package com.dradalia.treeagepro.ui.report.chart.line.ui;

/**
 * String keys for WTP line settings. The key is the constant's value, not its name, so changing a
 * value changes what is looked up.
 */
public class WTPLineParams {
    /**
     * WTP value entered from the model
     */
    public static final String WILLINGNESS_TO_PAY = "willingnessToPay";

    /**
     * Whether to show the WTP label
     */
    public static final String SHOW_WTP_LABEL = "showWTPLabel";

    /**
     * Whether to draw a WTP slope-intercept line
     */
    public static final String DRAW_SLOPE_INTERSECT = "drawSlopeIntercept";

    /**
     * Whether to draw a WTP line
     */
    public static final String DRAW_WTP_LINE = "WTPLINE";

    /**
     * X axis for WTP line
     */
    public static final String WTP_LINE_X = "WTPLINEX";

    /**
     * Y axis for WTP line
     */
    public static final String WTP_LINE_Y = "WTPLINEY";
}
