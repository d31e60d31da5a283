package com.dradalia.treeagepro.graph;

import com.dradalia.treeagepro.core.util.NumericFormatting;

/**
 * One axis of a graph: its range (floor to ceiling), tick interval, number formatting and title.
 * Abscissa is the horizontal axis and Ordinate the vertical one.
 */
public abstract class GraphAxis {

    protected final GraphTools graphTools;
    protected NumericFormatting numericFormatting;
    protected double floor;
    protected double ceiling;
    protected double interval;

    protected GraphAxis(GraphTools graphTools, NumericFormatting numericFormatting) {
        this.graphTools = graphTools;
        this.numericFormatting = numericFormatting;
    }

    /**
     * The title shown beside the axis; subclasses name it.
     */
    protected String getBasicTitle() {
        return "";
    }

    /**
     * Spans min to max with about the given number of intervals, on a 1, 2 or 5 times a power of
     * ten step, e.g. 0.3 to 9.1 in 4 intervals gives 0 to 10 in steps of 2 (min above max is
     * swapped; an empty range is widened by one step).
     */
    public void calculate(double min, double max, int intervals) {
        if (min > max) {
            double t = min;
            min = max;
            max = t;
        }
        double range = max - min;
        if (range == 0) {
            range = min == 0 ? 1 : Math.abs(min);
        }
        double rough = range / Math.max(1, intervals);
        double power = Math.pow(10, Math.floor(Math.log10(rough)));
        double fraction = rough / power;
        double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        interval = nice * power;
        floor = Math.floor(min / interval) * interval;
        ceiling = Math.ceil(max / interval) * interval;
        if (ceiling == floor) {
            ceiling = floor + interval;
        }
    }

    public double getFloor() {
        return floor;
    }

    public double getCeiling() {
        return ceiling;
    }

    public double getInterval() {
        return interval;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }

    public NumericFormatting getNumericFormatting() {
        return numericFormatting;
    }

    public static class Abscissa extends GraphAxis {
        public Abscissa(GraphTools graphTools, NumericFormatting numericFormatting) {
            super(graphTools, numericFormatting);
        }
    }

    public static class Ordinate extends GraphAxis {
        public Ordinate(GraphTools graphTools, NumericFormatting numericFormatting) {
            super(graphTools, numericFormatting);
        }
    }
}
