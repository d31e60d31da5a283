package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Builds the payoff, distribution and tracker lists that time reports are limited to, from
 * comma-separated tree preferences.
 */
public final class TimeReportsUtil {
    private static final String DELIMITER = ",";
    private TimeReportsUtil() {}

    public static List<Integer> getFilteredPayoffs(final TreePreferencesCache prefs, final MonteCarloBaseOutput output) {
        if (isTimeReportsEnabled(prefs, output)) {
            return getFilteredPayoffs(prefs);
        }
        return List.of();
    }
    /**
     * Keeps the tree's payoffs whose numbers appear in the preference, in the tree's order. For
     * example, "1,3" with payoffs [1, 2, 3] yields [1, 3]. A non-numeric entry throws
     * NumberFormatException.
     */
    public static List<Integer> getFilteredPayoffs(final TreePreferencesCache prefs) {
        final String header = TreePreferencesUtils.getPref(prefs, "timeReportPayoffs");
        if (header.isEmpty()) return List.of();
        final List<Integer> payoffs = TreePreferencesUtils.getPayoffs(prefs);
        payoffs.retainAll(FluentIterable.from(header.split(DELIMITER))
                .transform(Integer::valueOf)
                .toList());
        return List.copyOf(payoffs);
    }

    public static List<DistInfo> getFilteredDistributions(final TreePreferencesCache prefs, final MonteCarloOutput output) {
        // The filter text and the enabled check both use the prefs argument.
        final String header = TreePreferencesUtils.getPref(prefs, "timeReportDistributions");
        if (!isTimeReportsEnabled(prefs, output) || header.isEmpty()) {
            return List.of();
        }
        final Stream.Builder<DistInfo> builder = Stream.builder();
        // With no sampled distributions, the result is empty.
        if (output.getMonteLists().getSampleTheseDistIndexes() != null) {
            final Set<Integer> filterList = Arrays.stream(header.split(DELIMITER))
                    .map(Integer::valueOf)
                    .collect(Collectors.toSet());
            final int[] distIndexes = output.getMonteLists().getSampleTheseDistIndexes();
            final int[] multivariates = output.getMonteLists().getDistsMultiVariate();
            final List<String> distNamesDisplay = output.getMonteLists().getDistNamesDisplay();
            // Entries are matched by distribution index value. Position i picks the matching
            // multivariate count and display name.
            for (int i = 0; i < distIndexes.length; i++) {
                if (filterList.contains(distIndexes[i])) {
                    builder.add(new DistInfo(distIndexes[i], multivariates[i], distNamesDisplay.get(i)));
                }
            }
        }
        return builder.build().toList();
    }

    /**
     * Prepare a filtered list of Trackers for use in Time Reports,
     * based on the tree preferences.<p>
     * Note that Tracker names here are compared in lowercase.
     * @param prefs       Tree preferences for potential filtering
     * @param output      Monte Carlo output definition
     * @param quoteNames  Flag indicating if names should be enclosed in backticks
     * @return A list of Tracker names with optional quotes
     */
    public static List<String> getFilteredTrackers(final TreePreferencesCache prefs, final MonteCarloBaseOutput output, final boolean quoteNames) {
        final String filtersPref = TreePreferencesUtils.getPref(prefs, "timeReportTrackers");
        if (!isTimeReportsEnabled(prefs, output) || filtersPref.isEmpty()) {
            return List.of();
        }
        // The Tracker names here are considered as lowercase for matching
        final List<String> filteredTrackers = Lists.newArrayList(FluentIterable.from(output.getMonteLists().getTrackerNamesDisplay())
                .transform(it -> it.toLowerCase()));
        // Exact string match. Entries must be lowercase with no spaces around commas, so "a, b"
        // never matches tracker "b".
        filteredTrackers.retainAll(Arrays.asList(filtersPref.split(DELIMITER)));
        return quoteNames
                ? filteredTrackers.stream()
                .map(it -> "`".concat(it).concat("`"))
                .toList()
                : List.copyOf(filteredTrackers);
    }

    /**
     * Checks if time reports are enabled based on the provided preferences and Monte Carlo parameters.
     * @param  prefs The preferences cache.
     * @param  params The Monte Carlo basic user parameters.
     * @return {@code true} if time reports are enabled, {@code false} otherwise.
     */
    public static boolean isTimeReportsEnabled(final TreePreferencesCache prefs, final MonteBasicUserParams params) {
        // Needs first-order trials with no parallel trial sets, and at least one non-empty filter
        // preference.
        return TreePreferencesUtils.getBoolean(prefs, "timeReportsEnabled")
                && !params.isDisableTimeReportingOverride()
                && params.isDo1stOrder()
                && params.getNumParallelSets() == 0
                && ((!TreePreferencesUtils.getPref(prefs, "timeReportPayoffs").isEmpty())
                || (!TreePreferencesUtils.getPref(prefs, "timeReportTrackers").isEmpty())
                || (!TreePreferencesUtils.getPref(prefs, "timeReportDistributions").isEmpty()));
    }

    /**
     * Checks if time reports are enabled based on the provided preferences and Monte Carlo output.
     * Delegates a call to the lower level `isTimeReportsEnabled` method with the basic parameters from 'output'
     * @param  prefs The preferences cache.
     * @param  output The Monte Carlo base output.
     * @return {@code true} if time reports are enabled, {@code false} otherwise.
     */
    public static boolean isTimeReportsEnabled(final TreePreferencesCache prefs, final MonteCarloBaseOutput output) {
        return isTimeReportsEnabled(prefs, output.getBasicParams());
    }

    /**
     * One sampled distribution: its index, variate count and display name.
     */
    public final static class DistInfo {
        public final int index;
        public final int multiVariate;
        public final String name;
        DistInfo(final int index, final int multiVariate, final String name) {
            this.index = index;
            this.multiVariate = multiVariate;
            this.name = name;
        }
        public int getMultiVariate() {
            return multiVariate;
        }
        public List<String> getColumns() {
            return getColumns("DIST_");
        }
        public List<String> getColumns(final String prefix) {
            final String col = MonteCarloBaseDataManager.getDistColumnName(prefix, index);
            // One column per variate, numbered from 1. For example, multiVariate 3 gives col_VAR_1
            // to col_VAR_3.
            if (multiVariate > 1) {
                return IntStream.range(0, multiVariate).mapToObj(i -> col + "_VAR_" + (i + 1)).toList();
            }
            return List.of(col);
        }
        public List<String> getNames() {
            // Names follow the same numbering as the columns, e.g. "name (1)" to "name (3)".
            if (multiVariate > 1) {
                return IntStream.range(0, multiVariate).mapToObj(i -> name + " (" + (i + 1) + ")").toList();
            }
            return List.of(name);
        }
    }
}
