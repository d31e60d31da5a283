/*
 * Turns the rows of a PartSA query result into report items and builds matching report columns,
 * for a per-state table and a per-time-interval table. The item builders read each row through
 * JDBCUtil.resultSetToList and use the fill helpers to pack main and extra payoff values into
 * arrays whose layout depends on the calculation method and the extra payoff list. The column
 * builders must get the same extra payoff list and discounting set, because each column's accessor
 * reads a fixed array slot. Time items are then linked so the first row of each run of equal
 * timeIndex holds the rest of that run as children.
 */
package com.dradalia.treeagepro.report.partsa;

import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.report.ReportTreeItem;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;

import io.atlassian.fugue.Checked;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Holds only static helpers and the item types; it keeps no state between calls.
 */
public final class PartSAReportCommon {

    /**
     * Builds one state item per result row. StateIndex is read with getObject so that SQL NULL
     * stays null, and isSummary later reads that null as a summary row. The undiscounted arrays
     * are null whenever no payoff has a discounting rate.
     */
    public static List<PartSAStateReportItem> getStateReportItems(ReportHelper reportHelper,
            Checked.Supplier<ResultSet, SQLException> dbDataSource, List<Integer> extraPayoffs,
            ImmutableSet<Integer> payoffsWithDiscountingRates) {
        return JDBCUtil.resultSetToList(dbDataSource, resultSet -> {
            // getInt would turn NULL into 0 and hide the summary marker, which is why the boxed
            // value is cast from getObject.
            Integer stateIndex = (Integer) resultSet.getObject("StateIndex");
            String state = resultSet.getString("State");
            double area = resultSet.getDouble("Area");

            Double[] rewards = fillRewards(reportHelper, resultSet, false);
            Double[] rewardsUndisc = fillRewardsUndisc(reportHelper, resultSet, payoffsWithDiscountingRates);
            Double[] extraRewards = fillExtraRewards(resultSet, extraPayoffs, false);
            Double[] extraRewardsUndisc = fillExtraRewardsUndisc(resultSet, extraPayoffs, payoffsWithDiscountingRates);

            return new PartSAStateReportItem(stateIndex, state, area, rewards, rewardsUndisc, extraRewards,
                    extraRewardsUndisc);
        });
    }

    /**
     * Builds one time item per row, reading discounted, undiscounted and cumulative payoff arrays,
     * then links the rows into parent and child groups. The returned list still holds every row in
     * result order, children included.
     */
    public static List<PartSATimeReportItem> getTimeReportItems(ReportHelper reportHelper,
            Checked.Supplier<ResultSet, SQLException> dbDataSource, List<Integer> extraPayoffs,
            ImmutableSet<Integer> payoffsWithDiscountingRates) {
        List<PartSATimeReportItem> items = JDBCUtil.resultSetToList(dbDataSource, resultSet -> {
            Integer stateIndex = (Integer) resultSet.getObject("StateIndex");
            String state = resultSet.getString("State");
            Integer timeIndex = (Integer) resultSet.getObject("TimeIndex");
            Double startTime = (Double) resultSet.getObject("StartTime");
            Double endTime = (Double) resultSet.getObject("EndTime");
            Double startProb = (Double) resultSet.getObject("StartProbability");
            Double endProb = (Double) resultSet.getObject("EndProbability");
            double area = resultSet.getDouble("Area");
            double cumArea = resultSet.getDouble("CumArea");

            Double[] rewards = fillRewards(reportHelper, resultSet, false);
            Double[] rewardsUndisc = fillRewardsUndisc(reportHelper, resultSet, payoffsWithDiscountingRates);
            Double[] cumRewards = fillRewards(reportHelper, resultSet, true);
            Double[] extraRewards = fillExtraRewards(resultSet, extraPayoffs, false);
            Double[] extraRewardsUndisc = fillExtraRewardsUndisc(resultSet, extraPayoffs, payoffsWithDiscountingRates);
            Double[] cumExtraRewards = fillExtraRewards(resultSet, extraPayoffs, true);

            // Depth is 0 for a row with no StateIndex and 1 otherwise. This is separate from
            // isSummary, which tests timeIndex.
            return new PartSATimeReportItem(stateIndex, state, timeIndex, startTime, endTime, startProb, endProb, area,
                    cumArea, rewards, rewardsUndisc, cumRewards, extraRewards, extraRewardsUndisc, cumExtraRewards,
                    stateIndex == null ? 0 : 1);
        });

        // Consecutive rows with the same timepoint are grouped; the first row of each
        // group becomes the parent of the other rows in that group.
        Equivalence<PartSATimeReportItem> groupingEquivalence =
                Equivalence.equals().onResultOf(it -> it.timeIndex);
        // Only adjacent rows are grouped. For timeIndex values 1,1,1,2,2 the first row gets the
        // next two as children, and the fourth row gets the fifth. A single-row group gets an
        // empty child list, and rows with a null timeIndex group together because
        // Equivalence.equals treats two nulls as equal.
        IterableUtil.group(items, groupingEquivalence).forEach(group ->
                group.get(0).children = group.subList(1, group.size())
        );
        return items;
    }

    public static List<ReportColumn<PartSAStateReportItem>> getStateReportColumns(TreePreferencesCache treePref,
            List<Integer> extraPayoffs, ImmutableSet<Integer> payoffsWithDiscountingRates) {
        var builder = Stream.<ReportColumn<PartSAStateReportItem>>builder();
        builder.add(new ReportColumn<>("State", 0, it -> it.state));

        // The area is shown with the probability number format. The second lambda hands the
        // writers the unformatted area.
        NumericFormatInfo nf = treePref.getProbabilityNF();
        builder.add(new ReportColumn<>("Area under\nthe Curve", 1,
                it -> treePref.getNumericFormattingHelper().format(it.area, nf), it -> it.area));

        addRewardColumns(builder, treePref, extraPayoffs, payoffsWithDiscountingRates, false);
        return builder.build().toList();
    }

    public static List<ReportColumn<PartSATimeReportItem>> getTimeReportColumns(TreePreferencesCache treePref,
            List<Integer> extraPayoffs, ImmutableSet<Integer> payoffsWithDiscountingRates) {
        var builder = Stream.<ReportColumn<PartSATimeReportItem>>builder();

        // Every lambda below captures these two formatting objects, so they are created once per
        // column list rather than once per cell.
        NumericFormatting numFormat = treePref.getNumericFormattingHelper();
        NumericFormatPrefs nfPrefs = new NumericFormatPrefs(treePref);

        builder.add(new ReportColumn<>("State", 0, it -> it.state));
        // A null start time is shown as an empty cell, while the raw value passed on stays null.
        builder.add(new ReportColumn<>("Start\nTime", 1,
                it -> it.startTime == null ? "" : numFormat.decorateTime(nfPrefs, it.startTime), it -> it.startTime));
        builder.add(new ReportColumn<>("End\nTime", 1,
                it -> it.endTime == null ? "" : numFormat.decorateTime(nfPrefs, it.endTime), it -> it.endTime));
        builder.add(new ReportColumn<>("Start %", 0,
                it -> it.startProbability == null ? "" : numFormat.decorateProb(nfPrefs, it.startProbability),
                it -> it.startProbability));
        builder.add(new ReportColumn<>("End %", 0,
                it -> it.endProbability == null ? "" : numFormat.decorateProb(nfPrefs, it.endProbability),
                it -> it.endProbability));
        builder.add(new ReportColumn<>("Area under\nthe Curve", 1,
                it -> numFormat.decorateProb(nfPrefs, it.area), it -> it.area));
        builder.add(new ReportColumn<>("Cum\nArea under\nthe Curve", 1,
                it -> numFormat.decorateProb(nfPrefs, it.cumArea), it -> it.cumArea));

        // Passing true adds a cumulative column after each payoff, which PartSATimeReportItem can
        // fill. The state columns pass false because state items return null for cumulative
        // arrays.
        addRewardColumns(builder, treePref, extraPayoffs, payoffsWithDiscountingRates, true);
        return builder.build().toList();
    }

    /**
     * The array holds [Cost, Effectiveness] under the cost-effectiveness method and [EV]
     * otherwise. isCumulative switches to the CumCost, CumEffectiveness or CumEV columns. Entries
     * may be null because each value is read with getObject.
     */
    public static Double[] fillRewards(ReportHelper reportHelper, ResultSet resultSet, boolean isCumulative)
            throws SQLException {
        Double[] rewards = new Double[reportHelper.isCostEffectivenessCalcMethod() ? 2 : 1];
        if (reportHelper.isCostEffectivenessCalcMethod()) {
            rewards[0] = (Double) resultSet.getObject(isCumulative ? "CumCost" : "Cost");
            rewards[1] = (Double) resultSet.getObject(isCumulative ? "CumEffectiveness" : "Effectiveness");
        } else {
            rewards[0] = (Double) resultSet.getObject(isCumulative ? "CumEV" : "EV");
        }
        return rewards;
    }

    /**
     * Returns null when the discounting set is empty. Otherwise it reads the Undisc column for
     * every main payoff, even one not in the set. Readers only touch this array for payoffs in a
     * non-empty set, so they never meet the null.
     */
    public static Double[] fillRewardsUndisc(ReportHelper reportHelper, ResultSet resultSet,
            ImmutableSet<Integer> payoffsWithDiscountingRates) throws SQLException {
        Double[] rewardsUndisc = payoffsWithDiscountingRates.isEmpty()
                ? null
                : new Double[reportHelper.isCostEffectivenessCalcMethod() ? 2 : 1];

        if (reportHelper.isCostEffectivenessCalcMethod()) {
            if (rewardsUndisc != null) {
                rewardsUndisc[0] = (Double) resultSet.getObject("CostUndisc");
                rewardsUndisc[1] = (Double) resultSet.getObject("EffectivenessUndisc");
            }
        } else {
            if (rewardsUndisc != null) {
                rewardsUndisc[0] = (Double) resultSet.getObject("EVUndisc");
            }
        }

        return rewardsUndisc;
    }

    /**
     * The slot order follows extraPayoffs, and the column name is built from the payoff index. For
     * [3, 5] with isCumulative set, it reads CumAttr3 and CumAttr5; without it, Attr3 and Attr5.
     * An empty list gives a zero-length array.
     */
    public static Double[] fillExtraRewards(ResultSet resultSet, List<Integer> extraPayoffs,
            boolean isCumulative) throws SQLException {
        Double[] extraRewards = new Double[extraPayoffs.size()];
        for (int i = 0; i < extraPayoffs.size(); ++i) {
            extraRewards[i] = (Double) resultSet.getObject((isCumulative ? "Cum" : "") +
                    "Attr" + extraPayoffs.get(i));
        }
        return extraRewards;
    }

    /**
     * Reads columns such as Attr3Undisc. It returns null when the discounting set is empty, even
     * if extra payoffs exist.
     */
    public static Double[] fillExtraRewardsUndisc(ResultSet resultSet, List<Integer> extraPayoffs,
            ImmutableSet<Integer> payoffsWithDiscountingRates) throws SQLException {
        Double[] extraRewardsUndisc = payoffsWithDiscountingRates.isEmpty() ? null : new Double[extraPayoffs.size()];
        for (int i = 0; i < extraPayoffs.size(); ++i) {
            if (extraRewardsUndisc != null) {
                extraRewardsUndisc[i] = (Double) resultSet.getObject("Attr" + extraPayoffs.get(i) + "Undisc");
            }
        }
        return extraRewardsUndisc;
    }

    /**
     * The depth counter goes up once per payoff, so all the columns of one payoff share a value.
     * With cost-effectiveness, cost gets 0, effectiveness 1 and extras start at 2; otherwise EV
     * gets 0 and extras start at 1. The array indexes in the lambdas must match the fill helpers'
     * layout.
     */
    private static <T extends PartSAReportItem> void addRewardColumns(Stream.Builder<ReportColumn<T>> builder,
            TreePreferencesCache treePref, List<Integer> extraPayoffs,
            ImmutableSet<Integer> payoffsWithDiscountingRates, boolean includeCum) {
        var depth = 0;
        NumericFormatting numFormat = treePref.getNumericFormattingHelper();

        // If we report the main payoffs and extra payoffs as well, the order of the columns is:
        // 1st: main payoffs (cost, effect or EV)
        // 2nd: extra payoffs (attr)
        // (For each of these, there is the normal column, and possibly a cum column)
        if (TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(treePref)) {
            NumericFormatInfo costNF = treePref.getCostNF();
            NumericFormatInfo effectivenessNF = treePref.getEffectivenessNF();
            String costName = treePref.getCostName(false);
            String effName = treePref.getEffName(false);
            // The payoff index from costPayoffCE is what decides whether this payoff is in the
            // discounting set and so gets the extra discounted column.
            addColumn(builder, costName, payoffsWithDiscountingRates, numFormat, costNF,
                    treePref.costPayoffCE(), it -> it.rewards()[0], it -> it.rewardsUndisc()[0],
                    it -> it.cumRewards()[0], depth++, includeCum);
            addColumn(builder, effName, payoffsWithDiscountingRates, numFormat, effectivenessNF,
                    treePref.effectivenessPayoffCE(), it -> it.rewards()[1], it -> it.rewardsUndisc()[1],
                    it -> it.cumRewards()[1], depth++, includeCum);
        } else {
            NumericFormatInfo valueNF = treePref.getValueNF();
            String name = treePref.getMainPayoffName("EV", false);
            addColumn(builder, name, payoffsWithDiscountingRates, numFormat, valueNF,
                    treePref.activePayoff(), it -> it.rewards()[0], it -> it.rewardsUndisc()[0],
                    it -> it.cumRewards()[0], depth++, includeCum);
        }

        // Each iteration has its own i, which the lambdas capture as the array slot. payoffIndex
        // is used only for the name, the format and the discounting check.
        for (int i : IterableUtil.fromUntil(0, extraPayoffs.size())) {
            int payoffIndex = extraPayoffs.get(i);
            String name = treePref.getExtraPayoffName(payoffIndex, false);
            NumericFormatInfo nf = treePref.getPayoffNF(payoffIndex);
            addColumn(builder, name, payoffsWithDiscountingRates, numFormat, nf, payoffIndex,
                    it -> it.extraRewards()[i], it -> it.extraRewardsUndisc()[i], it -> it.cumExtraRewards()[i],
                    depth++, includeCum);
        }
    }

    /**
     * For a payoff with a discounting rate, it adds the undiscounted value under the plain name,
     * then the discounted value under name plus "\nDisc". Otherwise it adds one column of the main
     * value. For a discounted "Cost" with addCum, the labels are "Cost", "Cost\nDisc" and
     * "Cum\nCost", and the cumulative column reads the CumCost value.
     */
    private static <T extends PartSAReportItem> void addColumn(Stream.Builder<ReportColumn<T>> builder, String name,
            ImmutableSet<Integer> payoffsWithDiscountingRates, NumericFormatting numFormat,
            NumericFormatInfo nf, int payoffIndex, Function<T, Double> getRewards,
            Function<T, Double> getRewardsUndisc, Function<T, Double> getCumRewards, int depth, boolean addCum) {
        if (payoffsWithDiscountingRates.contains(payoffIndex)) {
            builder.add(new ReportColumn<>(name, depth,
                    it -> formatDouble(numFormat, nf, getRewardsUndisc.apply(it)), getRewardsUndisc));
            builder.add(new ReportColumn<>(name + "\nDisc", depth,
                    it -> formatDouble(numFormat, nf, getRewards.apply(it)), getRewards));
        } else {
            builder.add(new ReportColumn<>(name, depth,
                    it -> formatDouble(numFormat, nf, getRewards.apply(it)), getRewards));
        }
        if (addCum) {
            builder.add(new ReportColumn<>("Cum\n" + name, depth,
                    it -> formatDouble(numFormat, nf, getCumRewards.apply(it)), getCumRewards));
        }
    }

    /**
     * A null value becomes an empty cell instead of being passed to the formatter.
     */
    private static String formatDouble(NumericFormatting numFormat, NumericFormatInfo nfInfo, Double value) {
        return value == null ? "" : numFormat.format(value, nfInfo);
    }

    /**
     * Shared accessors let addRewardColumns build columns for either item type through one generic
     * path.
     */
    public interface PartSAReportItem extends ReportItem {
        Double[] rewards();
        Double[] rewardsUndisc(); // This will only have a value when present (we have some discounting rates)
        Double[] cumRewards();
        Double[] extraRewards();
        /**
         * Null when no payoff has a discounting rate, like rewardsUndisc.
         */
        Double[] extraRewardsUndisc();
        Double[] cumExtraRewards();
    }

    /**
     * One row of the per-state table, with no time or cumulative data.
     */
    public record PartSAStateReportItem(Integer stateIndex, String state, double area, Double[] rewards,
                                        Double[] rewardsUndisc, Double[] extraRewards,
                                        Double[] extraRewardsUndisc) implements PartSAReportItem {

        /**
         * Returns null. Cumulative column lambdas exist only when includeCum is true, and
         * getStateReportColumns always passes false.
         */
        @Override
        public Double[] cumRewards() {
            return null;
        }

        @Override
        public Double[] cumExtraRewards() {
            return null;
        }

        /**
         * A row without a StateIndex is treated as the summary row.
         */
        @Override
        public boolean isSummary() {
            return stateIndex == null;
        }
    }

    /**
     * One row of the per-time table. The children field is filled by getTimeReportItems after all
     * rows are read, and the depth field assigned in the constructor belongs to ReportTreeItem.
     */
    public static final class PartSATimeReportItem extends ReportTreeItem<PartSATimeReportItem>
            implements PartSAReportItem {
        public final Integer stateIndex;
        public final String state;
        public final Integer timeIndex;
        public final Double startTime, endTime, startProbability, endProbability;
        public final double area, cumArea;
        public final Double[] rewards, rewardsUndisc;
        public final Double[] cumRewards;
        public final Double[] extraRewards;
        public final Double[] extraRewardsUndisc;
        public final Double[] cumExtraRewards;

        public PartSATimeReportItem(Integer stateIndex, String state, Integer timeIndex, Double startTime,
                Double endTime, Double startProbability, Double endProbability,
                double area, double cumArea, Double[] rewards, Double[] rewardsUndisc, Double[] cumRewards,
                Double[] extraRewards, Double[] extraRewardsUndisc, Double[] cumExtraRewards, int depth) {
            this.stateIndex = stateIndex;
            this.state = state;
            this.timeIndex = timeIndex;
            this.startTime = startTime;
            this.endTime = endTime;
            this.startProbability = startProbability;
            this.endProbability = endProbability;
            this.depth = depth;
            this.area = area;
            this.cumArea = cumArea;
            this.rewards = rewards;
            this.rewardsUndisc = rewardsUndisc;
            this.cumRewards = cumRewards;
            this.extraRewards = extraRewards;
            this.extraRewardsUndisc = extraRewardsUndisc;
            this.cumExtraRewards = cumExtraRewards;
        }

        /**
         * Ignores level and returns the timeIndex, with 0 standing in when the row has none.
         */
        @Override
        public int groupIndex(int level) {
            return MoreObjects.firstNonNull(timeIndex, 0);
        }

        /**
         * Unlike the state item, summary status here depends on the missing timeIndex, not on
         * stateIndex.
         */
        @Override
        public boolean isSummary() {
            return timeIndex == null;
        }

        @Override
        public Double[] rewards() {
            return rewards;
        }

        @Override
        public Double[] rewardsUndisc() {
            return rewardsUndisc;
        }

        @Override
        public Double[] cumRewards() {
            return cumRewards;
        }

        @Override
        public Double[] extraRewards() {
            return extraRewards;
        }

        @Override
        public Double[] extraRewardsUndisc() {
            return extraRewardsUndisc;
        }

        @Override
        public Double[] cumExtraRewards() {
            return cumExtraRewards;
        }
    }
}
