package com.dradalia.treeagepro.graph.histogram;

/**
 * Histogram settings.
 */
class HistogramSettings
{
    /** Show a trend line on the histogram */
    final boolean trendLine;

    /**
     * Constructor.
     *
     * @param trendLine whether to show the trend line
     */
    HistogramSettings(boolean trendLine)
    {
        // Shared by default and custom settings and fixed once built.
        this.trendLine = trendLine;
    }
}
