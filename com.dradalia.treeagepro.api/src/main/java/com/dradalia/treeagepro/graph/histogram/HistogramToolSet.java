/*
 * Turns one or more sets of weighted values held by a ProbDistChartManager into histogram bars
 * ready for charting. Construction first derives a default min, max, bar width and bar count from
 * the data and stores them on the manager. It then picks either those defaults or custom settings,
 * taken from a preferences map or from a settings dialog. getHistogramReadyData pushes any custom
 * settings onto the manager, sorts each data set's items into bars by original value, and appends
 * one chart item per bar to a list kept on this instance. The manager is the shared state: both
 * phases read and write its min, max, interval count and width.
 */
package com.dradalia.treeagepro.graph.histogram;

import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;
import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem.ProbDistTreeDataItem;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class HistogramToolSet {

    /**
     * Gives strings stable indices in first-seen order, so each comparative strategy name keeps
     * one index across data sets and across calls.
     */
    private static final class StringList {
        private final List<String> list = new ArrayList<>();

        /**
         * Uses a linear search and appends an unseen string, giving it the next index: "A", "B",
         * "A" give 0, 1, 0.
         */
        private int getIndex(String s) {
            int i = list.indexOf(s);
            if (i == -1) {
                list.add(s);
                return list.size() - 1;
            }
            return i;
        }
    }

    /**
     * Collects one bar: height holds the summed probability, count holds the summed item counts,
     * and barItems holds the items themselves when they are tree items.
     */
    private static final class HistogramBar {
        private int count;
        private double height;
        private List<ProbDistTreeDataItem> barItems;

        /**
         * barItems stays null for other data, so it is only touched under the same flag in
         * getBars.
         */
        private HistogramBar(boolean isTreeItems) {
            if (isTreeItems)
                barItems = new ArrayList<>();
        }
    }

    private final ProbDistChartManager probDistManager;
    private final ArrayList<ProbDistDataItem> histogramReadyData;
    private final HistogramSettings histogramSettings;
    private final StringList comparativePoints = new StringList();

    /**
     * Upper bound on the bar count, checked in getBars before any bars are allocated.
     */
    public static final int MAX_INTERVALS = 1000;

    /**
     * Reads settings from the map only. With PARAM_PROB_DIST_USE_CUSTOM_SETTINGS true, intervals,
     * min and max come from the map, each falling back to the defaults just computed. Otherwise
     * default settings with the map's trend-line flag are used.
     */
    public HistogramToolSet(ProbDistChartManager probDistToolSet, Map<String, Object> prefs) {
        probDistManager = probDistToolSet;
        // Must run before the getParam calls below, because their fallback values are the
        // manager's freshly computed defaults.
        setDefaultHistogramParameters(probDistManager.getProbDistDataList());
        histogramReadyData = Lists.newArrayList();
        final boolean trendLine = prefs != null && Boolean.TRUE.equals(prefs.get("PROB_DIST_TREND_LINE"));
        final boolean useCustomSettings = prefs != null && Boolean.TRUE.equals(prefs.get("PARAM_PROB_DIST_USE_CUSTOM_SETTINGS"));
        if (useCustomSettings) {
            final int intervals = getParam(prefs, "PROB_DIST_INTERVALS", probDistManager.getIntervals());
            final double min = getParam(prefs, "PROB_DIST_MIN", probDistManager.getMin());
            final double max = getParam(prefs, "PROB_DIST_MAX", probDistManager.getMax());
            final boolean useIntervalCount = Boolean.TRUE.equals(prefs.get("PARAM_PROB_DIST_USE_INTERVAL_SIZE"));
            histogramSettings = new CustomHistogramSettings(intervals, min, max, trendLine, useIntervalCount);
        } else {
            histogramSettings = new DefaultHistogramSettings(trendLine);
        }
    }

    /**
     * Like the map-based constructor, but custom settings come from HistogramSettingsDialog. The
     * dialog opens only when PROB_DIST_REDO is true and calcOnever is false, and it receives the
     * actual data range, the current values and line.
     */
    public HistogramToolSet(ProbDistChartManager probDistToolSet, TreePreferencesCache globals, Map<String, Object> prefs, int line, boolean calcOnever) {
        this.probDistManager = probDistToolSet;
        setDefaultHistogramParameters(probDistManager.getProbDistDataList());
        final boolean trendLine = getParam(prefs, "PROB_DIST_TREND_LINE", probDistManager.getTrendLine());
        final boolean showDlg = prefs != null && Boolean.TRUE.equals(prefs.get("PROB_DIST_REDO"));
        if (showDlg && !calcOnever) {
            final int interval = getParam(prefs, "PROB_DIST_INTERVALS", probDistManager.getIntervals());
            final double min = getParam(prefs, "PROB_DIST_MIN", probDistManager.getMin());
            final double max = getParam(prefs, "PROB_DIST_MAX", probDistManager.getMax());
            final boolean useCustomSettings = Boolean.TRUE.equals(prefs.get("PARAM_PROB_DIST_USE_CUSTOM_SETTINGS"));
            final boolean useIntervalCount = Boolean.TRUE.equals(prefs.get("PARAM_PROB_DIST_USE_INTERVAL_SIZE"));
            histogramSettings = HistogramSettingsDialog.openDialog(
                globals.getNumericFormattingHelper(), probDistManager.getActualMin(), probDistManager.getActualMax(),
                interval, min, max, line, trendLine, useCustomSettings, useIntervalCount, showDlg);
        } else {
            histogramSettings = new DefaultHistogramSettings(trendLine);
        }
        histogramReadyData = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static <A> A getParam(Map<String, Object> params, String paramName, A defaultValue) {
        if (params == null)
            return defaultValue;
        return (A) Objects.requireNonNullElse(params.get(paramName), defaultValue);
    }

    /**
     * histogramReadyData is not cleared here, so each call appends another full set of bar items
     * to the same list.
     */
    public List<ProbDistDataItem> getHistogramReadyData() {
        setHistogramParameters();
        for (ProbDistData spd : probDistManager.getProbDistDataList()) {
            // The width is read after setHistogramParameters so that a custom width takes effect.
            final List<HistogramBar> bars = getBars(spd, probDistManager.getIntervalSize());
            adjustDataItems(spd, bars, probDistManager.getIntervalSize());
        }
        return histogramReadyData;
    }

    /**
     * Builds numBars empty bars and adds each item to the bar that getBarIndex picks. Items
     * outside [min, min + numBars * width) are skipped.
     */
    private List<HistogramBar> getBars(ProbDistData spd, double oneBarValue) {
        final ProbDistDataItem[] data = spd.getValues();
        final int numBars = probDistManager.getIntervals();
        if (numBars > MAX_INTERVALS)
            throw new RuntimeException("Probability distribution error: too many intervals (" + numBars + ")");
        final List<HistogramBar> bars = new ArrayList<>();
        // Whether the data holds tree items is decided from the first item alone.
        final boolean isTreeItems = data.length > 0 && data[0] instanceof ProbDistTreeDataItem;
        for (int i = 0; i < numBars; i++) {
            bars.add(new HistogramBar(isTreeItems));
        }
        for (ProbDistDataItem nextDataValue : data) {
            final double nextValue = nextDataValue.originalValue;
            final int index = getBarIndex(nextValue, oneBarValue, numBars);
            if (index >= 0) {
                final HistogramBar bar = bars.get(index);
                bar.height += nextDataValue.getProb();
                bar.count += nextDataValue.count;
                if (isTreeItems)
                    bar.barItems.add((ProbDistTreeDataItem) nextDataValue);
            }
        }
        return bars;
    }

    /**
     * Example with min 0.0, width 1.0 and 5 bars: 4.2 gives index 4, while 5.0 gives 5 and is
     * rejected as -1. BigDecimal.valueOf works on the decimal forms, so 0.3 with min 0.1 and width
     * 0.2 lands in bar 1. Plain double arithmetic gives 0.19999999999999998 / 0.2, which truncates
     * to 0.
     */
    private int getBarIndex(double nextValue, double oneBarValue, int numBars) {
        // Checked first because truncation toward zero would otherwise put values just below min
        // into bar 0.
        if (nextValue < probDistManager.getMin())
            return -1;
        final int index = BigDecimal.valueOf(nextValue)
            .subtract(BigDecimal.valueOf(probDistManager.getMin()))
            .divideToIntegralValue(BigDecimal.valueOf(oneBarValue))
            .intValue();
        return index < numBars ? index : -1;
    }

    /**
     * Emits one item per bar, centred at min + (i + 0.5) * width. In cumulative mode height and
     * count are running totals, so bar heights 0.2, 0.5 and 0.3 become 0.2, 0.7 and 1.0.
     */
    private void adjustDataItems(ProbDistData spd, List<HistogramBar> bars, double oneBarValue) {
        double prevCumulativeHeight = 0.0;
        int prevCumulativeCount = 0;
        double min = probDistManager.getMin() + 0.5 * oneBarValue;
        for (HistogramBar histogramBar : bars) {
            double cumulativeHeight, barHeight;
            int cumulativeCount;
            if (probDistManager.isCumulative()) {
                cumulativeHeight = prevCumulativeHeight + histogramBar.height;
                cumulativeCount = prevCumulativeCount + histogramBar.count;
            } else {
                cumulativeHeight = histogramBar.height;
                cumulativeCount = histogramBar.count;
            }
            barHeight = cumulativeHeight;
            prevCumulativeHeight = cumulativeHeight;
            prevCumulativeCount = cumulativeCount;
            // Comparative items also carry the strategy name and its StringList index so that the
            // sets can be told apart.
            if (probDistManager.isComparative()) {
                final String name = spd.getStrategy();
                histogramReadyData.add(new CompDistDataItem(
                    min, barHeight, cumulativeCount, oneBarValue, name, comparativePoints.getIndex(name)
                ));
            } else {
                histogramReadyData.add(new ProbDistDataItem(min, barHeight, cumulativeCount, oneBarValue));
            }
            min += oneBarValue;
        }
    }

    public boolean useCustomSettings() {
        return histogramSettings instanceof CustomHistogramSettings;
    }

    /**
     * True only for custom settings whose useIntervalCount flag is set.
     */
    public boolean useIntervalCount() {
        return histogramSettings instanceof CustomHistogramSettings customHistogramSettings
            && customHistogramSettings.useIntervalCount;
    }

    /**
     * Custom settings replace the manager's defaults and the width is recomputed as (max - min) /
     * intervals, so 0 to 10 in 4 intervals gives 2.5. The trend-line flag is applied in either
     * case.
     */
    private void setHistogramParameters() {
        if (histogramSettings instanceof CustomHistogramSettings customHistogramSettings) {
            probDistManager.setIntervals(customHistogramSettings.intervals);
            probDistManager.setMin(customHistogramSettings.min);
            probDistManager.setMax(customHistogramSettings.max);
            probDistManager.setIntervalSize(calculateIntervalSize(customHistogramSettings.max, customHistogramSettings.min, customHistogramSettings.intervals));
        }
        probDistManager.setTrendLine(histogramSettings.trendLine);
    }

    /**
     * Example with values 0.3, 1.7 and 4.2: the smallest gap 1.4 allows about 2.79 bars, so 3 bars
     * are aimed at with FLOOR rounding. The ideal width 1.3 floors to 1.0, and min 0.3 floors to
     * 0.0. Then 4.2 / 1.0 rounds up to 5 bars, so max becomes 5.0.
     */
    private void setDefaultHistogramParameters(List<ProbDistData> data) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        // allSame stays true only when no data set holds any item. It then replaces the sentinel
        // extremes with 0.0.
        boolean allSame = true;
        for (ProbDistData spd : data) {
            for (ProbDistDataItem v : spd.getValues()) {
                allSame = false;
                if (v.originalValue < min)
                    min = v.originalValue;
                if (v.originalValue > max)
                    max = v.originalValue;
            }
        }
        if (allSame)
            min = max = 0.0;
        probDistManager.setActualMin(min);
        probDistManager.setActualMax(max);
        final int maxNumberOfBars = 20;
        // With one distinct value, or none, the result is a single bar of width 0.1 starting at
        // that value.
        if (max <= min) {
            probDistManager.setMin(min);
            probDistManager.setMax(min + 0.1);
            probDistManager.setIntervals(1);
            probDistManager.setIntervalSize(0.1);
        } else {
            final double minDistance = getMinDistance(data);
            double idealBarWidth;
            int maxNumberOfBarsAdjusted;
            RoundingMode roundingMode;
            // minDistance is 0 when some data set has fewer than two items, and that case takes
            // the 20-bar path.
            if (minDistance > 0) {
                final double maxByMinD = calculateIntervalSize(max, min, minDistance);
                // If the smallest gap allows more than 20 bars, the width is based on 20 bars with
                // HALF_UP. Otherwise it is based on ceil(range / gap) bars with FLOOR.
                if (maxByMinD > maxNumberOfBars) {
                    maxNumberOfBarsAdjusted = maxNumberOfBars;
                    roundingMode = RoundingMode.HALF_UP;
                } else {
                    maxNumberOfBarsAdjusted = (int) Math.ceil(maxByMinD);
                    roundingMode = RoundingMode.FLOOR;
                }
            } else {
                maxNumberOfBarsAdjusted = maxNumberOfBars;
                roundingMode = RoundingMode.HALF_UP;
            }
            idealBarWidth = calculateIntervalSize(max, min, maxNumberOfBarsAdjusted);
            // The exponent marks the width's leading digit, and setScale(-exponent) keeps one
            // significant digit. So 0.037 becomes 0.03 with FLOOR or 0.04 with HALF_UP, and 13
            // becomes 10.
            final int exponent = (int) Math.floor(Math.log10(idealBarWidth));
            double oneBarValue = BigDecimal.valueOf(idealBarWidth).setScale(-exponent, roundingMode).doubleValue();
            // If FLOOR rounding left a zero width, it is retried at the same scale with HALF_UP.
            if (oneBarValue == 0.0) {
                oneBarValue = BigDecimal.valueOf(idealBarWidth).setScale(-exponent, RoundingMode.HALF_UP).doubleValue();
            }
            // min is rounded down to the same decimal place as the width.
            final double myMin = BigDecimal.valueOf(min).setScale(-exponent, RoundingMode.FLOOR).doubleValue();
            final double a = calculateIntervalSize(max, myMin, oneBarValue);
            // When the range is an exact multiple of the width, one extra bar is added. Otherwise
            // getBarIndex would map max to index numBars and drop it.
            final int numberOfBars = a == (int) a ? (int) a + 1 : (int) Math.ceil(a);
            final double maxAdj = BigDecimal.valueOf(myMin).add(BigDecimal.valueOf(oneBarValue).multiply(BigDecimal.valueOf(numberOfBars))).doubleValue();
            probDistManager.setMin(myMin);
            probDistManager.setMax(maxAdj);
            probDistManager.setIntervals(numberOfBars);
            probDistManager.setIntervalSize(oneBarValue);
        }
    }

    /**
     * Returns (max - min) / value to 16 decimal places. It serves as a bar count when value is a
     * width and as a width when value is a count. A zero value makes BigDecimal.divide throw
     * ArithmeticException.
     */
    private static double calculateIntervalSize(double max, double min, double value) {
        return BigDecimal.valueOf(max).subtract(BigDecimal.valueOf(min))
            .divide(BigDecimal.valueOf(value), 16, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Finds the smallest positive gap between sorted neighbouring values in each set, then the
     * minimum across sets. A set with fewer than two items contributes 0, and a set whose values
     * are all equal contributes Double.MAX_VALUE. It is only reached when the data holds two
     * distinct values, so the array is never empty.
     */
    private static double getMinDistance(List<ProbDistData> data) {
        double[] distances = new double[data.size()];
        for (int i = 0; i < data.size(); i++) {
            ProbDistData pdd = data.get(i);
            ProbDistDataItem[] items = Arrays.stream(pdd.getValues())
                .sorted(Comparator.comparingDouble(x -> x.originalValue))
                .toArray(ProbDistDataItem[]::new);
            if (items.length > 1) {
                double localDistance = Double.MAX_VALUE;
                for (int j = 0; j < items.length - 1; j++) {
                    final double d = BigDecimal.valueOf(items[j + 1].originalValue)
                        .subtract(BigDecimal.valueOf(items[j].originalValue)).doubleValue();
                    if (d < localDistance && d > 0)
                        localDistance = d;
                }
                distances[i] = localDistance;
            }
        }
        return Doubles.min(distances);
    }
}
