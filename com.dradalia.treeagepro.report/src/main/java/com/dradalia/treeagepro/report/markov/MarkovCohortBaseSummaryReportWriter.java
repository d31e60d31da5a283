/*
 * Turns a subclass-supplied list of Markov cohort summary items into a table. getColNames builds
 * headers from states, active payoffs, extra payoffs and trackers, and getRows emits one row per
 * item with its values in the same block order. Subclasses also supply the flags that choose label
 * wording. The min/max getters scan every item for one field and return 0 when no non-null value
 * exists, and each call rereads items().
 */
package com.dradalia.treeagepro.report.markov;

import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.Function;
import java.util.stream.DoubleStream;
import java.util.stream.Stream;

public abstract class MarkovCohortBaseSummaryReportWriter implements ReportWriter {
    /**
     * Tells which calculation method is in use, which picks header wording and whether per-state
     * reward columns appear.
     */
    private final ReportHelper helper;
    /**
     * Resolves payoff ids to display names for headers.
     */
    private final TreePreferencesCache prefs;
    /**
     * When true, per-state reward columns are left out of the headers.
     */
    private final boolean isTimeReport;


    protected MarkovCohortBaseSummaryReportWriter(ReportHelper helper, final TreePreferencesCache prefs, boolean isTimeReport) {
        this.helper = helper;
        this.prefs = prefs;
        this.isTimeReport = isTimeReport;
    }


    public abstract List<String> states();
    public abstract List<OptionalInt> activePayoffs();
    public abstract ImmutableIntArray extraPayoffs();
    public abstract List<String> trackers();

    protected abstract boolean useSumForCohort();
    protected abstract boolean des();

    protected abstract List<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem> items();

    /**
     * Highest stage plus one, e.g. a highest stage of 9 gives 10; no items give 0.
     */
    public int getStages() {
        return items().stream()
                .mapToInt(item -> item.stage + 1)
                .max()
                .orElse(0);
    }

    public double getMinProb() {
        return getMinValue(item -> Arrays.stream(item.probabilities));
    }

    public double getMaxProb() {
        return getMaxValue(item -> Arrays.stream(item.probabilities));
    }

    public double getMinStageRwd() {
        return getMinValue(item -> Stream.of(item.stageActiveRewards[0]));
    }

    public double getMaxStageRwd() {
        return getMaxValue(item -> Stream.of(item.stageActiveRewards[0]));
    }

    public double getMinTotalRwd() {
        return getMinValue(item -> Stream.of(item.totalActiveRewards[0]));
    }

    public double getMaxTotalRwd() {
        return getMaxValue(item -> Stream.of(item.totalActiveRewards[0]));
    }

    public double getMinStateRwd() {
        return getMinValue(item -> Arrays.stream(item.rewards));
    }

    public double getMaxStateRwd() {
        return getMaxValue(item -> Arrays.stream(item.rewards));
    }

    /**
     * Cost shares slot 0 of the active reward arrays with the generic reward getters, so these
     * equal the stage reward bounds; effectiveness reads slot 1.
     */
    public double getMinStageCost() {
        return getMinStageRwd();
    }

    public double getMaxStageCost() {
        return getMaxStageRwd();
    }

    public double getMinStageEff() {
        return getMinValue(item -> Stream.of(item.stageActiveRewards[1]));
    }

    public double getMaxStageEff() {
        return getMaxValue(item -> Stream.of(item.stageActiveRewards[1]));
    }

    public double getMinTotalCost() {
        return getMinTotalRwd();
    }

    public double getMaxTotalCost() {
        return getMaxTotalRwd();
    }

    public double getMinTotalEff() {
        return getMinValue(item -> Stream.of(item.totalActiveRewards[1]));
    }

    public double getMaxTotalEff() {
        return getMaxValue(item -> Stream.of(item.totalActiveRewards[1]));
    }

    /**
     * i must be within each item's extra reward array, or the stream throws when it is evaluated.
     */
    public double getMinStageExtraReward(int i) {
        return getMinValue(item -> Stream.of(item.stageExtraRewards[i]));
    }

    public double getMaxStageExtraReward(int i) {
        return getMaxValue(item -> Stream.of(item.stageExtraRewards[i]));
    }

    public double getMinTotalExtraReward(int i) {
        return getMinValue(item -> Stream.of(item.totalExtraRewards[i]));
    }

    public double getMaxTotalExtraReward(int i) {
        return getMaxValue(item -> Stream.of(item.totalExtraRewards[i]));
    }

    public double getMinTracker(int i) {
        return getMinValue(item -> Stream.of(item.trackers[i]));
    }

    public double getMaxTracker(int i) {
        return getMaxValue(item -> Stream.of(item.trackers[i]));
    }

    /**
     * Flattens each item's values through function, drops nulls and returns the smallest, or 0
     * when there are no items or every value is null; e.g. {null, 0.4, 0.1} gives 0.1.
     */
    private double getMinValue(final Function<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem, Stream<Double>> function) {
        return items().stream()
                .flatMap(function)
                .filter(Objects::nonNull)
                .mapToDouble(Double::doubleValue)
                .min()
                .orElse(0);
    }

    private double getMaxValue(final Function<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem, Stream<Double>> function) {
        return items().stream()
                .flatMap(function)
                .filter(Objects::nonNull)
                .mapToDouble(Double::doubleValue)
                .max()
                .orElse(0);
    }

    @Override
    public String[] getColNames() {
        final List<String> columns = new ArrayList<>();

        columns.add(des() ? "Time" : "Stage");

        // One cohort column per state, prefixed "#" when the subclass sums counts and "%"
        // otherwise, so state Well gives "# - Well" or "% - Well".
        for (String state : states()) {
            columns.add((useSumForCohort() ? "#" : "%").concat(" - ").concat(state));
        }

        // Per-state reward headers appear only outside cost-effectiveness and time reports; under
        // the simple method they take the active payoff's name, otherwise plain "Value".
        if (!(helper.isCostEffectivenessCalcMethod() || isTimeReport)) {
            final String rewardName = helper.isSimpleCalcMethod() ? prefs.getPayoffName(prefs.activePayoff(), "Value", "Value") : "Value";

            for (String state : states()) {
                columns.add(rewardName.concat(" - ").concat(state));
            }
        }

        // Each active payoff adds a stage column and a cumulative column; an empty entry is
        // labelled "Cost" under cost-effectiveness and "Value" otherwise, e.g. "Cost" and "Cum
        // Cost".
        for (int i = 0; i < activePayoffs().size(); i++) {
            final OptionalInt active = activePayoffs().get(i);
            String staticName = "";

            if (active.isPresent()) {
                staticName = prefs.getPayoffName(active.getAsInt(), "Value", "Value");
            } else if (helper.isCostEffectivenessCalcMethod()) {
                staticName = "Cost";
            } else {
                staticName = "Value";
            }

            columns.add(staticName);
            columns.add("Cum ".concat(staticName));
        }

        for (int i = 0; i < extraPayoffs().length(); i++) {
            // Extra payoffs get the same pair, with "Payoff " plus the id as the second argument,
            // e.g. "Payoff 3" for id 3.
            final String staticName = prefs.getPayoffName(extraPayoffs().get(i), "Payoff " + extraPayoffs().get(i));
            columns.add(staticName);
            columns.add("Cum ".concat(staticName));
        }

        trackers().forEach(columns::add);

        return columns.toArray(new String[0]);
    }

    @Override
    public Stream<List<Object>> getRows() {
        return items().stream()
                .map(this::getRow);
    }

    /**
     * Adds values in header block order: stage, per-state probabilities, per-state rewards,
     * stage/total pairs for each active and then each extra payoff, then trackers. The reward
     * arrays need at least as many entries as activePayoffs() and extraPayoffs() have, or indexing
     * throws.
     */
    private List<Object> getRow(final MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem item) {
        List<Object> row = new ArrayList<>();

        row.add(item.stage);
        row.addAll(Arrays.asList(item.probabilities));
        row.addAll(Arrays.asList(item.rewards));

        for (int i = 0; i < activePayoffs().size(); i++) {
            row.add(item.stageActiveRewards[i]);
            row.add(item.totalActiveRewards[i]);
        }

        for (int i = 0; i < extraPayoffs().length(); i++) {
            row.add(item.stageExtraRewards[i]);
            row.add(item.totalExtraRewards[i]);
        }

        // Tracker values come from a primitive array, so each one is boxed on add.
        DoubleStream.of(item.trackers).forEach(row::add);

        return row;
    }

}
