package com.dradalia.treeagepro.graph.histogram;

/**
 * Default histogram settings - use the defaults.
 */
final class DefaultHistogramSettings extends HistogramSettings
{
    /**
     * Constructor.
     * @param trendLine whether to show the trend line
     */
    DefaultHistogramSettings(boolean trendLine)
    {
        // Carries only the trend line flag; bar range and count are calculated automatically.
        super(trendLine);
    }
}
