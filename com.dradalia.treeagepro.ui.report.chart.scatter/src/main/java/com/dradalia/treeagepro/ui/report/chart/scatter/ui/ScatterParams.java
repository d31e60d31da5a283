/*
 * Names the chart extended properties as string constants; OptionsSheet stores each value as text,
 * with booleans as "true" or "false".
 */
package com.dradalia.treeagepro.ui.report.chart.scatter.ui;

public class ScatterParams {
	public final static String LIMIT_POINTS = "limitPoints";
	/**
	 * OptionsSheet only reads this value and never writes it.
	 */
	public final static String TOTAL_POINTS = "totalPoints";
	public final static String WILLINGNESS_TO_PAY = "willingnessToPay";
	public final static String SHOW_WTP_LABEL = "showWTPLabel";
	public final static String DRAW_SLOPE_INTERSECT = "drawSlopeIntercept";
	public final static String PERCENTILE_95 = "percentile95";
	public final static String ELLEPSE_95 = "ellipse95";
	public final static String PERCENTILE_X = "percentileX";
	public final static String ELLEPSE_X = "ellipseX";

}
