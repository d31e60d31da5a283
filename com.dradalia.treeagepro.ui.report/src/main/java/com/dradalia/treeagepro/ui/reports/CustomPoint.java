/*
 * Immutable chart marker point with a position, radius, fill color and border color, converted to
 * and from a string-keyed map and written as a JavaScript-style object literal for the chart.
 * Generated ids carry an "id_" prefix and a random UUID.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.report.chart.JSColor;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.PaletteColor;

import java.awt.geom.Rectangle2D;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public record CustomPoint(String id, double x, double y, int r, JSColor color, JSColor borderColor) {

    private static final String X = "x";
    private static final String Y = "y";
    private static final String R = "r";
    private static final String COLOR = "color";
    private static final String BORDER_COLOR = "borderColor";

    public CustomPoint(double x, double y, int r, JSColor color, JSColor borderColor) {
        this("id_" + UUID.randomUUID().toString(), x, y, r, color, borderColor);
    }

    public CustomPoint(double x, double y) {
        this("id_" + UUID.randomUUID().toString(), x, y, 2, PaletteColor.WHITE.get(), PaletteColor.BLACK.get());
    }

    /**
     * Defaults are (0, 0), radius 2, a white fill and a black border. The casts need x and y
     * stored as Double and r as Integer. The id is regenerated, since toMap never stores one.
     */
    public CustomPoint(Map<String, Object> point) {
        this(
            (double) point.getOrDefault(X, 0d),
            (double) point.getOrDefault(Y, 0d),
            (int) point.getOrDefault(R, 2),
            PaletteColor.getColor((String) point.getOrDefault(COLOR, PaletteColor.WHITE.getName())).get(),
            PaletteColor.getColor((String) point.getOrDefault(BORDER_COLOR, PaletteColor.BLACK.getName())).get()
        );
    }

    public Map<String, Object> toMap() {
        return Map.of(
            X, x,
            Y, y,
            R, r,
            COLOR, PaletteColor.getColor(color).getName(),
            BORDER_COLOR, PaletteColor.getColor(borderColor).getName());
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
            "{id: \"%s\", x: %s, y: %s, r: %s, color: \"%s\", borderColor: \"%s\"}",
            id,
            JSChartConfig.format(x),
            JSChartConfig.format(y),
            JSChartConfig.format(r),
            color.getRGBColorString(),
            borderColor.getRGBColorString());
    }

    /**
     * The hit box is centred on the point and reaches a fiftieth of each axis span on every side,
     * whatever the radius r. E.g. with an x range of 0 to 100 and x = 10, it covers x in [8, 12).
     */
    public boolean hitWithTolerance(Double [] metrics, double px, double py) {
    	double xTolerance = (metrics[1] - metrics[0]) / 50;
    	double yTolerance = (metrics[3] - metrics[2]) / 50;
    	
    	return new Rectangle2D.Double(x() - xTolerance, y() - yTolerance, xTolerance*2d, yTolerance*2d).contains(px, py);
    }
}
