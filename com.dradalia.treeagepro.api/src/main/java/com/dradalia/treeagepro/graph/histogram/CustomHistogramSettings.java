package com.dradalia.treeagepro.graph.histogram;

/**
 * Custom histogram settings.
 */
final class CustomHistogramSettings extends HistogramSettings
{
    /** Number of intervals */
    final int intervals;
    /** Min bar value */
    final double min;
    /** Max bar value */
    final double max;
    /** Use interval count */
    final boolean useIntervalCount;

    /**
     * Constructor.
     *
     * @param intervals the number of intervals
     * @param min the min bar value
     * @param max the max bar value
     * @param trendLine whether to show the trend line
     * @param useIntervalCount whether to use an interval count
     */
    CustomHistogramSettings(int intervals, double min, double max, boolean trendLine, boolean useIntervalCount)
    {
        super(trendLine);
        // When the user entered an interval size, max here is the rounded-up value from the
        // dialog, so (max - min) / intervals equals that size.
        this.intervals = intervals;
        this.min = min;
        this.max = max;
        // Kept so the dialog reopens with the same radio selected.
        this.useIntervalCount = useIntervalCount;
    }
}
