/*
 * Holds the series to chart, fixed once built, beside bar-layout fields that only change through
 * the setters. HistogramToolSet writes data-derived defaults into them when it is constructed and
 * custom values in getHistogramReadyData, so each getter returns whatever was written last. The
 * nested factories collect values through setValues and setRange before create; the comparative
 * factory differs only in the flag it passes.
 */
package com.dradalia.treeagepro.graph.histogram;

import com.dradalia.treeagepro.graph.ChartConstructionManager;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.util.List;

/**
 * Mutable layout state shared with HistogramToolSet. Min, max, intervals and intervalSize describe
 * the bars; actualMin and actualMax are the raw data extremes. The data list and the cumulative
 * and comparative flags are fixed at construction, and the list is held as passed.
 */
public class ProbDistChartManager extends ChartConstructionManager {
    private final List<ProbDistData> probDistDataList;
    private final boolean isCumulative;
    private final boolean isComparative;
    /**
     * Bar count; getBars throws if it is above HistogramToolSet.MAX_INTERVALS and builds no bars
     * when it is zero.
     */
    private int intervals;
    /**
     * Bar width; getBarIndex divides by it through BigDecimal, so a zero width throws
     * ArithmeticException.
     */
    private double intervalSize;
    private double min;
    private double max;
    /**
     * Raw extremes of all items, both 0 when no series holds an item; they are passed to the
     * settings dialog and not used for bar layout.
     */
    private double actualMin;
    private double actualMax;
    private boolean trendLine;
    
    /**
     * Layout fields stay 0 until a HistogramToolSet is built on this manager.
     */
    public ProbDistChartManager(boolean isCumulative, boolean isComparative, List<ProbDistData> probDistDataList) {
        this.probDistDataList = probDistDataList;
        this.isCumulative = isCumulative;
        this.isComparative = isComparative;
    }

    public List<ProbDistData> getProbDistDataList() {
        return probDistDataList;
    }
    
    public boolean isComparative() {
        return isComparative;
    }
    
    public boolean isCumulative() {
        return isCumulative;
    }
    
    public int getIntervals() {
        return this.intervals;
    }

    public double getMin() {
        return min;
    }

    public void setIntervals(int intervals) {
        this.intervals = intervals;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMax() {
        return this.max;
    }

    public double getIntervalSize() {
        return intervalSize;
    }

    public void setIntervalSize(double intervalSize) {
        this.intervalSize = intervalSize;
    }

    public double getActualMin() {
        return actualMin;
    }

    public void setActualMin(double actualMin) {
        this.actualMin = actualMin;
    }

    public double getActualMax() {
        return actualMax;
    }

    public void setActualMax(double actualMax) {
        this.actualMax = actualMax;
    }

    public boolean getTrendLine() {
        return trendLine;
    }

    public void setTrendLine(boolean trendLine) {
        this.trendLine = trendLine;
    }

    /**
     * Collects the data, preferences and starting bar layout, then builds the manager.
     */
    public static class ProbDistChartManagerFactory {
        private List<ProbDistData> probDistDataList;
        private TreePreferencesCache prefs;
        private NumericFormatPrefs givenNF;
        private int intervals;
        private double min;
        private double max;

        /**
         * create passes these on as they stand, so without this call the manager gets a null data
         * list.
         */
        public void setValues(List<ProbDistData> probDistDataList, TreePreferencesCache prefs, NumericFormatPrefs givenNF) {
            this.probDistDataList = probDistDataList;
            this.prefs = prefs;
            this.givenNF = givenNF;
        }

        public void setRange(int intervals, double min, double max) {
            this.intervals = intervals;
            this.min = min;
            this.max = max;
        }

        protected boolean isComparative() {
            return false;
        }

        /**
         * Cumulative is always false here. The range given to setRange is only a start: either
         * HistogramToolSet constructor overwrites min, max and intervals from the data.
         */
        public ProbDistChartManager create() {
            ProbDistChartManager manager = new ProbDistChartManager(false, isComparative(), probDistDataList);
            manager.prefs = prefs;
            manager.givenNF = givenNF;
            manager.setIntervals(intervals);
            manager.setMin(min);
            manager.setMax(max);
            return manager;
        }
    }

    /**
     * Builds managers that chart several distributions side by side.
     */
    public static class ProbDistComparativeManagerFactory extends ProbDistChartManagerFactory {
        /**
         * With true, adjustDataItems emits CompDistDataItem entries tagged with each series'
         * strategy name and its index.
         */
        @Override
        protected boolean isComparative() {
            return true;
        }
    }
}
