/*
 * Immutable chart reference line, vertical or horizontal at a given value, that is built from and
 * saved to a string-keyed map, written as a JavaScript-style object literal for the chart, and
 * hit-tested against a pointer position. The convenience constructors generate a random id and
 * accept either a palette color or a color value.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.report.chart.JSColor;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.PaletteColor;

import java.awt.geom.Rectangle2D;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public record CustomLine(String id, boolean isVertical, double value, double width, String stroke, JSColor color) {

    public static final String STROKE_DASHED = "dashed";
    public static final String STROKE_SOLID = "solid";

    public static final String AXIS = "axis";
    public static final String VALUE = "value";
    public static final String WIDTH = "width";
    public static final String STROKE = "stroke";
    public static final String COLOR = "color";

    public static final String AXIS_X = "X";
    public static final String AXIS_Y = "Y";

    public CustomLine(String id, boolean isVertical, double value, double width, String stroke, PaletteColor color) {
        this(id, isVertical, value, width, stroke, color.get());
    }
    
    public CustomLine(boolean isVertical, double value, double width, String stroke, PaletteColor color) {
        this("id_" + UUID.randomUUID().toString(), isVertical, value, width, stroke, color.get());
    }

    public CustomLine(boolean isVertical, double value, double width, String stroke, JSColor color) {
        this("id_" + UUID.randomUUID().toString(), isVertical, value, width, stroke, color);
    }

    /**
     * Produces a horizontal, solid, width-1, black line; unlike the other generated ids, this one
     * has no "id_" prefix.
     */
    public CustomLine(double value) {
        this(UUID.randomUUID().toString(), false, value, 1, STROKE_SOLID, PaletteColor.BLACK.get());
    }

    /**
     * Missing keys fall back to axis X (a vertical line), value 0, width 1, a solid stroke and
     * black, with the color name resolved through the palette. The casts need VALUE and WIDTH
     * stored as Double, so an Integer there throws ClassCastException. A new random id is
     * generated because toMap never stores one.
     */
    public CustomLine(Map<String, Object> map) {
        this (map.getOrDefault(AXIS, AXIS_X).equals(AXIS_X),
            (double) map.getOrDefault(VALUE, 0d),
            (double) map.getOrDefault(WIDTH, 1d),
            (String) map.getOrDefault(STROKE, STROKE_SOLID),
            PaletteColor.getColor((String) map.getOrDefault(COLOR, PaletteColor.BLACK.getName())));
    }

    /**
     * Keeps value, width, stroke and color but takes a fresh random id, so the result is a
     * separate line.
     */
    public CustomLine invertDirection() {
        return new CustomLine(!isVertical, value, width, stroke, color);
    }

    @Override
    public String toString() {
        // Width is truncated for the %d slot, e.g. 1.8 is written as 1; vertical lines are written
        // as axis "X".
        return String.format(Locale.US,
            "{id: \"%s\", axis: \"%s\", value: %s, width: %d, stroke: \"%s\", color:  \"%s\"}",
            id,
            isVertical ? AXIS_X : AXIS_Y,
            JSChartConfig.format(value),
            (int)width,
            stroke,
            color.getRGBColorString());
    }

    /**
     * Map.of rejects null values, so a null stroke throws NullPointerException here; the color is
     * saved by its palette name.
     */
    public Map<String, Object> toMap() {
        return Map.of(
            AXIS, isVertical() ? AXIS_X : AXIS_Y,
            VALUE, value,
            WIDTH, width,
            STROKE, stroke,
            COLOR, PaletteColor.getColor(color).getName());
    }

    /**
     * metrics is read as x start, x end, y start, y end, and each tolerance is a fiftieth of its
     * span. A vertical line hits in a band two tolerances wide across the full y range; e.g. with
     * x from 0 to 100 and value 40, the tolerance is 2 and x in [38, 42) hits, because
     * Rectangle2D.contains excludes the far edges.
     */
    public boolean hitWithTolerance(Double [] metrics, double px, double py) {
    	double xTolerance = (metrics[1] - metrics[0]) / 50;
    	double yTolerance = (metrics[3] - metrics[2]) / 50;
    	
    	Rectangle2D rectangle;
    	if (isVertical()) {
    		rectangle = new Rectangle2D.Double(value() - xTolerance, metrics[2], xTolerance*2d, metrics[3] - metrics[2]);
    	} else {
    		rectangle = new Rectangle2D.Double(metrics[0], value() - yTolerance, metrics[1] - metrics[0], yTolerance*2d);
    	}
    	
    	return rectangle.contains(px, py);
    }
}
