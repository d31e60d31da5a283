package com.dradalia.treeagepro.graph;

import java.util.Map;

import com.dradalia.treeagepro.preferences.NumericFormatPrefs;

/**
 * Base of the chart builders: each names its graph type, holds its two axes, and the shared helpers
 * write the axis settings a report design reads.
 */
public class GraphTools {

    public enum GraphType {
        line_graph_type, prob_bar_graph_type
    }

    /** Horizontal axis. */
    public GraphAxis abscissa;
    /** Vertical axis. */
    public GraphAxis ordinate;

    /**
     * A plain GraphTools only holds axes and draws no graph of its own, so it has no type.
     */
    public GraphType graphType() {
        return null;
    }

    /**
     * Fits both axes to the given ranges with about the given interval counts; a given number format
     * replaces the axis's one.
     */
    public void calculateAxes(double minX, double maxX, int intervalsX, NumericFormatPrefs nfX,
            double minY, double maxY, int intervalsY, NumericFormatPrefs nfY) {
        calculateAxis(abscissa, minX, maxX, intervalsX, nfX);
        calculateAxis(ordinate, minY, maxY, intervalsY, nfY);
    }

    private static void calculateAxis(GraphAxis axis, double min, double max, int intervals, NumericFormatPrefs nf) {
        if (nf != null) {
            axis.numericFormatting = nf.getNumericFormatting();
        }
        axis.calculate(min, max, intervals);
    }

    /**
     * Puts both axes' range, step, format pattern (when given) and title into a chart's design
     * settings, under "X-Axis ..." and "Y-Axis ..." keys.
     */
    public static void putReportDesignAxesOptions(Map<String, Object> designParams,
            double xMin, double xMax, double xStep, String xFormat, String xTitle,
            double yMin, double yMax, double yStep, String yFormat, String yTitle) {
        putAxisOptions(designParams, "X-Axis", xMin, xMax, xStep, xFormat, xTitle);
        putAxisOptions(designParams, "Y-Axis", yMin, yMax, yStep, yFormat, yTitle);
    }

    private static void putAxisOptions(Map<String, Object> designParams, String axis,
            double min, double max, double step, String format, String title) {
        designParams.put(axis + " Min", min);
        designParams.put(axis + " Max", max);
        designParams.put(axis + " Step", step);
        if (format != null) {
            designParams.put(axis + " Format", format);
        }
        designParams.put(axis + " Title", title);
    }

    /**
     * Puts the axis step and the value the axis starts from into a chart's design settings.
     */
    protected void putReportDesignAxisStep(Map<String, Object> designParams, Double axisStep, double axisStart) {
        designParams.put("axisStep", axisStep);
        designParams.put("axisStart", axisStart);
    }
}
