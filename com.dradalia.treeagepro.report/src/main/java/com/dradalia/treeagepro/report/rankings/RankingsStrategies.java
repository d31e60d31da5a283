/*
 * Holds ranked strategy results for a report and builds the table columns that display them. A
 * RankingsStrategies instance carries the strategies together with the tracker names whose values
 * each strategy holds. get reads that instance back from the report's data provider parameters
 * under RANKINGS_STRATEGIES. getReportColumns and getCEReportColumns turn preference names and
 * number formatters into an ordered list of ReportColumn objects, and each column's lambda pulls
 * one cell from a row item. Extra payoff and tracker columns index the strategy's arrays by
 * position, so those arrays must follow the preference payoff list and the tracker names in the
 * same order.
 */
package com.dradalia.treeagepro.report.rankings;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.report.ReportTreeItem;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

public final class RankingsStrategies implements Serializable{
    /**
     * Row item for the plain rankings table; when hideIncr is true the incremental column shows an
     * empty string and the other columns still show their values.
     */
    public record RankingsReportItem(RankingsStrategy strategy, boolean hideIncr) implements ReportItem {};

    public static final class RankingsStrategy implements Serializable{


        /**
         * extraValues is read by position in the extra payoff list from the preferences, and
         * trackers by position in the tracker names; a null name or extraValues throws at
         * construction.
         */
        public RankingsStrategy(int rank, String name, double value, double incrValue, double [] extraValues, double[] trackers) {

            this.rank = rank;
            this.name = Objects.requireNonNull(name);
            this.value = value;
            this.incrValue = incrValue;
            this.extraValues = Objects.requireNonNull(extraValues);
            this.trackers = trackers;
        }

        public int rank() {
            return rank;
        }

        public String name() {
            return name;
        }

        public double value() {
            return value;
        }

        public double incrValue() {
            return incrValue;
        }

        public double [] extraValues() {
            return extraValues;
        }

        public double [] trackers() {
            return trackers;
        }

        private final int rank;
        private final String name;
        private final double value;
        private final double incrValue;
        private final double [] extraValues;
        private final double[] trackers;
    }

    public List<RankingsStrategy> strategies() {
        return strategies;
    }

    public List<String> trackerNames() {
        return trackerNames;
    }

    public static final String RANKINGS_STRATEGIES = "RankingsStrategies";

    /**
     * Casts whatever is stored under RANKINGS_STRATEGIES, so the caller must already have placed a
     * RankingsStrategies there; a value of another type throws ClassCastException.
     */
    public static RankingsStrategies get(ReportHelper helper) {
        return (RankingsStrategies) helper.getDataContextInput().getReportParameters().getDataProviderParameters().get(RANKINGS_STRATEGIES);
    }

    private final List<RankingsStrategy> strategies;
    private final List<String> trackerNames;

    public RankingsStrategies(List<RankingsStrategy> strategies, List<String> trackerNames) {

        this.strategies = Objects.requireNonNull(strategies);
        this.trackerNames = Objects.requireNonNull(trackerNames);
    }

    /**
     * Columns come out in display order: rank, strategy, main payoff value, incremental value, one
     * per extra payoff, then one per tracker. colNo is post-incremented only on every second of
     * the first four columns, so Rank and Strategy both get 0 and the value pair both get 1. With
     * one extra payoff and two trackers the numbers are 0, 0, 1, 1, 2, 3, 4.
     */
    public static List<ReportColumn<RankingsReportItem>> getReportColumns(List<String> trackerNames, TreePreferencesCache prefs) {

        Stream.Builder<ReportColumn<RankingsReportItem>> strategyColumns = Stream.builder();

        int colNo = 0;

        String name = prefs.getMainPayoffName("Value", false);
        var helper = prefs.getNumericFormattingHelper();

        strategyColumns.add(new ReportColumn<>("Rank", colNo, itm -> Integer.toString(itm.strategy().rank())));
        strategyColumns.add(new ReportColumn<>("Strategy", colNo++, itm -> itm.strategy().name()));
        strategyColumns.add(new ReportColumn<>(name, colNo, itm -> helper.formatMainPayoff(prefs, itm.strategy().value(), false)));
        strategyColumns.add(new ReportColumn<>("Incremental " + name, colNo++, itm -> itm.hideIncr() ? "" :
                helper.formatMainPayoff(prefs, itm.strategy().incrValue(), false)));

        var extraPayoffs = TreePreferencesUtils.getExtraPayoffs(prefs);
        for (int i = 0; i < extraPayoffs.size(); ++i) {
            // Column i reads extraValues()[i] but formats it with the payoff number from the
            // preference list, which need not equal i; both are copied into finals so the lambda
            // can capture them.
            final int finalI = i, extraPayoffNo = extraPayoffs.get(i);
            strategyColumns.add(new ReportColumn<>(prefs.getExtraPayoffName(extraPayoffNo, false), colNo++,
                    itm -> helper.formatPayoffN(prefs, extraPayoffNo, itm.strategy().extraValues()[finalI], false)));
        }

        // Tracker column i reads trackers()[i], so each strategy's tracker array must be at least
        // as long as trackerNames.
        for (int i = 0; i < trackerNames.size(); ++i) {
            final int finalI = i;
            strategyColumns.add(new ReportColumn<RankingsReportItem>(trackerNames.get(i), colNo++,
                    itm -> helper.formatVar(itm.strategy().trackers()[finalI])));
        }

        return strategyColumns.build().toList();
    }

    /**
     * Paired columns share a number here too: Category and Strategy get 0, cost and incremental
     * cost 1, effectiveness and incremental effectiveness 2, ICER 3 and NMB 4. C/E takes 5 only
     * when showAverageCE is set, which moves every later payoff and tracker column up by one.
     */
    public static List<ReportColumn<CERankingsReportItem>> getCEReportColumns(List<String> trackerNames, TreePreferencesCache prefs) {

        Stream.Builder<ReportColumn<CERankingsReportItem>> strategyColumns = Stream.builder();

        final int[] colNo = {0};

        String cost = prefs.getCostName(false);
        String eff = prefs.getEffName(false);
        var numericFormattingHelper = prefs.getNumericFormattingHelper();

        // An item with no category shows its strategy's subset instead; this cell is not wrapped
        // by itemLabel.
        strategyColumns.add(new ReportColumn<>("Category", colNo[0], itm -> itm.category() == null ? itm.strategy().subset() : itm.category()));
        strategyColumns.add(new ReportColumn<>("Strategy", colNo[0]++, itemLabel(CERankingsStrategies.CERankingsStrategy::name, false)));
        strategyColumns.add(new ReportColumn<>(cost, colNo[0], itemLabel(st -> numericFormattingHelper.formatCost(prefs, st.cost(), false), false)));
        strategyColumns.add(new ReportColumn<>("Incr. " + cost, colNo[0]++, itemLabel(st -> numericFormattingHelper.formatCost(prefs, st.incrCost(), false), true)));
        strategyColumns.add(new ReportColumn<>(eff, colNo[0], itemLabel(st -> numericFormattingHelper.formatEffectiveness(prefs, st.eff(), false), false)));
        strategyColumns.add(new ReportColumn<>("Incr. " + eff, colNo[0]++, itemLabel(st -> numericFormattingHelper.formatEffectiveness(prefs, st.incrEff(), false), true)));
        strategyColumns.add(new ReportColumn<>("ICER (IC/IE)", colNo[0]++, itemLabel(st -> numericFormattingHelper.formatCE(prefs, st.icer(), false), true)));
        strategyColumns.add(new ReportColumn<>("NMB", colNo[0]++, itemLabel(st -> numericFormattingHelper.formatCost(prefs, st.nmb(), false), false)));
        if (prefs.getBoolean("showAverageCE")) {
            strategyColumns.add(new ReportColumn<>("C/E", colNo[0]++, itemLabel(st -> numericFormattingHelper.formatCE(prefs, st.costEff(), false), false)));
        }


        var extraPayoffs = TreePreferencesUtils.getExtraPayoffs(prefs);
        for (int i = 0; i < extraPayoffs.size(); ++i) {
            final int finalI = i, extraPayoffNo = extraPayoffs.get(i);
            strategyColumns.add(new ReportColumn<>(prefs.getExtraPayoffName(extraPayoffNo, false), colNo[0]++,
                    itemLabel(st -> numericFormattingHelper.formatPayoffN(prefs, extraPayoffNo, st.extraValues()[finalI], false), false)));
        }

        for (int i = 0; i < trackerNames.size(); ++i) {
            final int finalI = i;
            strategyColumns.add(new ReportColumn<>(trackerNames.get(i), colNo[0]++,
                    itemLabel(st -> numericFormattingHelper.formatVar(st.trackers()[finalI]), false)));
        }

        return strategyColumns.build().toList();
    }

    /**
     * Wraps a strategy formatter so that an item with no strategy gets an empty cell, and so does
     * an incremental column (incr true) on an item whose hideIncr flag is set; otherwise the
     * formatter receives the item's strategy.
     */
    private static Function<CERankingsReportItem, String> itemLabel(Function<CERankingsStrategies.CERankingsStrategy, String> formatter, boolean incr) {
        return new Function<CERankingsReportItem, String>() {
            @Override
            public String apply(CERankingsReportItem item) {
                return item.strategy() == null || (incr && item.hideIncr) ? "" : formatter.apply(item.strategy());
            }
        };
    }

    /**
     * Tree row for the cost-effectiveness table; rows built with optimal set report themselves as
     * summary rows through isSummary.
     */
    public static final class CERankingsReportItem extends ReportTreeItem<CERankingsReportItem> {
        public CERankingsReportItem(String category, CERankingsStrategies.CERankingsStrategy strategy, boolean hideIncr, boolean optimal) {
            this.category = category;
            this.strategy = strategy;
            this.hideIncr = hideIncr;
            this.optimal = optimal;
        }

        @Override
        public int groupIndex(int col) {
            return 0;
        }

        @Override
        public boolean isSummary() { return optimal; }

        public String category() {
            return category;
        }
        private final String category;

        public CERankingsStrategies.CERankingsStrategy strategy() {
            return strategy;
        }
        private final CERankingsStrategies.CERankingsStrategy strategy;

        public boolean hideIncr() { return hideIncr; }
        private final boolean hideIncr;

        public boolean optimal() { return optimal; }
        private final boolean optimal;


    }

}
