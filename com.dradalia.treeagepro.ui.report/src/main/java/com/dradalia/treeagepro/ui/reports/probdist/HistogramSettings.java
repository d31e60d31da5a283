/*
 * Holds immutable histogram binning settings: the y scale, whether defaults apply, whether bars
 * are sized by interval or by count, and the bar range. fromMap builds an instance from a report
 * parameter map. toString renders the values as an object literal with fixed precision, and equals
 * compares every field.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import java.util.Locale;
import java.util.Map;

public final class HistogramSettings {
    private final ProbDistHistogramJSConfig.YScale yScale;
    private final boolean isDefaultParameters;
    private final boolean isIntervalSize;
    private final double intervalSize;
    private final int numberOfBars;
    private final double barMin;
    private final double barMax;

    /**
     * Default settings: interval sizing with width 1, 20 bars, and a range from 0 to 1e20.
     */
    public HistogramSettings(ProbDistHistogramJSConfig.YScale yScale) {
        this.yScale = yScale;
        this.isDefaultParameters = true;
        this.isIntervalSize = true;
        this.intervalSize = 1;
        this.numberOfBars = 20;
        this.barMin = 0.0;
        this.barMax = 1e20;
    }

    public HistogramSettings(
            ProbDistHistogramJSConfig.YScale yScale,
            boolean isDefaultParameters,
            boolean isIntervalSize,
            double intervalSize,
            int numberOfBars,
            double barMin,
            double barMax) {
        this.yScale = yScale;
        this.isDefaultParameters = isDefaultParameters;
        this.isIntervalSize = isIntervalSize;
        this.intervalSize = intervalSize;
        this.numberOfBars = numberOfBars;
        this.barMin = barMin;
        this.barMax = barMax;
    }

    /**
     * yScaleType is used as an index into YScale.values(), so a value outside the enum's range
     * throws. When the custom flag is true, the four value keys and the interval-size flag must
     * all be present with boxed types matching the casts; otherwise casting or unboxing throws.
     */
    public static HistogramSettings fromMap(Map<String, Object> parameters) {
        boolean hasCustomParameters =
                (boolean) parameters.getOrDefault("PARAM_PROB_DIST_USE_CUSTOM_SETTINGS", false);
        int yScaleOrdinal = ((int) parameters.getOrDefault("yScaleType", 0));
        ProbDistHistogramJSConfig.YScale yScale = ProbDistHistogramJSConfig.YScale.values()[yScaleOrdinal];

        if (hasCustomParameters) {
            int numberOfBars = (int) parameters.get("PROB_DIST_INTERVALS");
            double intervalSize = (double) parameters.get("PARAM_PROB_DIST_INTERVAL_SIZE");
            double barMin = (double) parameters.get("PROB_DIST_MIN");
            double barMax = (double) parameters.get("PROB_DIST_MAX");
            // The stored value is the inverse of the map flag, so a map value of true yields
            // isIntervalSize false.
            boolean isIntervalSize = !(boolean) parameters.get("PARAM_PROB_DIST_USE_INTERVAL_SIZE");

            return new HistogramSettings(yScale, false, isIntervalSize, intervalSize, numberOfBars, barMin, barMax);
        } else {
            return new HistogramSettings(yScale);
        }
    }

    public ProbDistHistogramJSConfig.YScale getYScale() {
        return yScale;
    }

    public boolean isDefaultParameters() {
        return isDefaultParameters;
    }

    public boolean isIntervalSize() {
        return isIntervalSize;
    }

    public double getIntervalSize() {
        return intervalSize;
    }

    public int getNumberOfBars() {
        return numberOfBars;
    }

    public double getBarMin() {
        return barMin;
    }

    public double getBarMax() {
        return barMax;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof HistogramSettings otherSettings)) {
            return false;
        }

        // The doubles are compared with ==, so NaN never matches itself, and 0.0 matches -0.0.
        return yScale == otherSettings.yScale
                && this.isDefaultParameters == otherSettings.isDefaultParameters
                && this.isIntervalSize == otherSettings.isIntervalSize
                && this.intervalSize == otherSettings.intervalSize
                && this.numberOfBars == otherSettings.numberOfBars
                && this.barMin == otherSettings.barMin
                && this.barMax == otherSettings.barMax;
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator, and %.12f prints twelve decimals, so the
        // default barMax of 1e20 appears as 100000000000000000000.000000000000. The y scale name
        // is lowercased.
        return String.format(
                Locale.US,
                "{yScale: '%s', isDefault: %b, isIntervalSize: %b, intervalSize: %.12f, numberOfBars: %d, barMin: %.12f, barMax: %.12f}",
                getYScale().getName().toLowerCase(),
                isDefaultParameters(),
                isIntervalSize(),
                getIntervalSize(),
                getNumberOfBars(),
                getBarMin(),
                getBarMax());
    }
}
