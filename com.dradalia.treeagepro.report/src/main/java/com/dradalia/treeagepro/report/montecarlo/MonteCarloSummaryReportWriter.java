/*
 * Builds the Monte Carlo summary sheet from the EVStats table, joined to index tables that fix the
 * order of attributes, strategies and statistics. The constructor reads the whole result set into
 * rows and groups them by attribute. It collects the distinct strategies and statistics, then
 * builds one item per attribute and statistic, holding one value per strategy. In each attribute
 * group, the first item is the parent of the rest. The attribute, strategy and statistic records
 * compare and hash only on their index, so grouping, distinct and map lookups all key on that
 * index.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportTreeItem;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import io.atlassian.fugue.Checked;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SequencedMap;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class MonteCarloSummaryReportWriter extends JDBCReportWriter {
    private final SequencedMap<MonteCarloSummaryAttribute, List<MonteCarloSummaryRow>> attributes;
    private final List<MonteCarloSummaryStrategy> strategies;
    private final List<ReportColumn<MonteCarloSummaryReportItem>> columns;
    private final List<MonteCarloSummaryReportItem> items;

    public MonteCarloSummaryReportWriter(ReportHelper reportHelper) {
        super(reportHelper);
        // All rows are read now, and the result set is closed before the constructor continues.
        final var rows = getRowsFromResultSet(reportHelper, () -> getResultSet(reportHelper));

        // The LinkedHashMap keeps attributes in first-seen order, which the query's ORDER BY makes
        // ascending attribute index.
        attributes = rows.stream()
                .collect(Collectors.groupingBy(
                        MonteCarloSummaryRow::attr,
                        LinkedHashMap::new,
                        Collectors.toList()
                ));

        // Strategies are collected across all attributes in the order first met. A strategy found
        // only under a later attribute goes after the others.
        strategies = getStrategies(rows);
        final var statistics = getStatistics(rows);
        // A null format makes each strategy column use the numeric format that the preferences
        // give for the row's attribute.
        columns = getColumns(attributes.keySet(), strategies, reportHelper.getTreePreferences(), null);
        items = getItems(attributes, strategies, statistics);
    }

    @Override
    protected String getQuery(ReportHelper reportHelper) {
        // The ORDER BY sets every derived order: the attribute groups, the strategy column order,
        // and the statistic row order in each group.
        return "SELECT Ev.*, Ix.Index AS StatisticIndex, Strategies.Index AS StrategyIndex, " +
                "Attrs.Index AS AttributeIndex " +
                "FROM EVStats AS Ev " +
                "JOIN StatisticsIndexes AS Ix ON Ev.Statistic = Ix.Statistic " +
                "JOIN Strategies ON Strategies.Strategy = Ev.Strategy " +
                "JOIN AttributesIndexes AS Attrs ON Attrs.AttributeName = Ev.AttributeName " +
                "ORDER BY Attrs.Index, Strategies.Index, Ix.Index";
    }

    @Override
    public String[] getColNames() {
        return columns.stream().map(ReportColumn::label).toArray(String[]::new);
    }

    @Override
    public Stream<List<Object>> getRows() {
        return items.stream().map(this::convertItemToRow);
    }

    @Override
    public String getSheetName() {
        return "Monte Carlo Summary";
    }

    private List<Object> convertItemToRow(MonteCarloSummaryReportItem item) {
        final var row = new ArrayList<>();
        // The attribute cell appears only when there is more than one attribute. This matches the
        // optional Attribute column in getColumns.
        if (attributes.size() > 1) {
            row.add(item.attr.attrName());
        }
        row.add(item.statistic.statistic());
        for (int i = 0; i < strategies.size(); i++) {
            // These are the raw values, which may be null. Formatting happens only through the
            // column extractors built in getColumns.
            row.add(item.values.get(i));
        }
        return row;
    }

    public static List<MonteCarloSummaryRow> getRowsFromResultSet(ReportHelper reportHelper, Checked.Supplier<ResultSet, SQLException> rsSupplier) {
        try {
            final var builder = Stream.<MonteCarloSummaryRow>builder();
            final var treePreferences = reportHelper.getTreePreferences();
            try (var rs = rsSupplier.get()) {
                while (rs.next()) {
                    final var attrIndex = rs.getInt("AttributeIndex");

                    final Integer payoffIndex;
                    // The AttributesIndexes index is compared with the enum ordinal. Only EV, COST
                    // and EFF map to a payoff index, and any other attribute gets none.
                    if (attrIndex == PrefConst.Attributes.EV.ordinal()) {
                        payoffIndex = treePreferences.activePayoff();
                    } else if (attrIndex == PrefConst.Attributes.COST.ordinal()) {
                        payoffIndex = treePreferences.costPayoffCE();
                    } else if (attrIndex == PrefConst.Attributes.EFF.ordinal()) {
                        payoffIndex = treePreferences.effectivenessPayoffCE();
                    } else {
                        payoffIndex = null;
                    }

                    // Either the attribute name or the custom name, if the flag is enabled and payoff is known
                    final var attributeName = rs.getString("AttributeName");
                    // The custom name is used only when the payoff is known and the
                    // useCustomPayoffNames preference is on. Otherwise the SQL attribute name is
                    // kept.
                    final var customAttributeName = payoffIndex == null || !treePreferences.getBoolean("useCustomPayoffNames") ?
                            attributeName : treePreferences.getPayoffName(payoffIndex, attributeName);
                    final int strategyIndex = rs.getInt("StrategyIndex");
                    final int statisticIndex = rs.getInt("StatisticIndex");
                    final String strategyName = rs.getString("Strategy");
                    final String statisticLabel = rs.getString("Statistic");
                    final double value = rs.getDouble("Val");
                    builder.add(new MonteCarloSummaryRow(
                            new MonteCarloSummaryAttribute(attrIndex, attributeName, customAttributeName),
                            new MonteCarloSummaryStrategy(strategyIndex, strategyName),
                            new MonteCarloSummaryStatistic(statisticIndex, statisticLabel),
                            value
                    ));
                }
            }
            return builder.build().toList();
        } catch (SQLException e) {
            // SQLException is wrapped unchecked, so the constructor fails if the query or the read
            // fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * Distinct is by strategyIndex, so two rows with the same index and different names count as
     * one strategy, the first one seen.
     */
    public static List<MonteCarloSummaryStrategy> getStrategies(List<MonteCarloSummaryRow> rows) {
        return rows.stream()
                .map(MonteCarloSummaryRow::strategy)
                .distinct()
                .toList();
    }

    public static List<MonteCarloSummaryStatistic> getStatistics(List<MonteCarloSummaryRow> rows) {
        return rows.stream()
                .map(MonteCarloSummaryRow::statistic)
                .distinct()
                .toList();
    }

    private static MonteCarloSummaryReportItem getItem(
            MonteCarloSummaryAttribute attribute,
            List<MonteCarloSummaryStrategy> strategies,
            MonteCarloSummaryStatistic statistic,
            Map<Pair<MonteCarloSummaryStatistic, MonteCarloSummaryStrategy>, MonteCarloSummaryRow> cache,
            int groupIndex
    ) {
        // The values line up with the strategies list by position. A strategy with no row for this
        // statistic gets a null, and Stream.toList keeps nulls.
        final List<Double> values = strategies.stream()
                .map(strategy -> {
                    final var row = cache.get(new Pair<>(statistic, strategy));
                    return row == null ? null : row.value;
                })
                .toList();

        return new MonteCarloSummaryReportItem(attribute, statistic, values, groupIndex);
    }

    private static List<MonteCarloSummaryReportItem> getAttributeItems(
            MonteCarloSummaryAttribute attribute,
            List<MonteCarloSummaryRow> rows,
            List<MonteCarloSummaryStrategy> strategies,
            List<MonteCarloSummaryStatistic> statistics,
            int groupIndex
    ) {
        // Rows are keyed by their statistic and strategy pair. Collectors.toMap throws
        // IllegalStateException if two rows in one attribute have an equal key.
        final var cache = rows.stream()
                .collect(Collectors.toMap(row -> new Pair<>(row.statistic(), row.strategy()), Function.identity()));

        // Every statistic found in any attribute gets an item here, so a statistic this attribute
        // lacks yields an item whose values are all null.
        final var items = statistics.stream()
                .map(stat -> getItem(attribute, strategies, stat, cache, groupIndex))
                .toList();

        if (!items.isEmpty()) {
            // The first statistic of the group becomes the parent, and the others become its
            // children at depth 1. They also stay in the returned list, so every item is still
            // emitted as a row.
            final var master = items.getFirst();
            master.children = items.subList(1, items.size());
            master.children.forEach(item -> item.depth = 1);
        }

        return items;
    }

    public static List<MonteCarloSummaryReportItem> getItems(
            SequencedMap<MonteCarloSummaryAttribute, List<MonteCarloSummaryRow>> attributes,
            List<MonteCarloSummaryStrategy> strategies,
            List<MonteCarloSummaryStatistic> statistics
    ) {
        // Each attribute gets its zero-based position as its group index, so COST, EFF and NMB
        // give groups 0, 1 and 2.
        return Streams.mapWithIndex(attributes.entrySet().stream(), Pair::new)
                .flatMap(kv -> getAttributeItems(
                        kv.left().getKey(),
                        kv.left().getValue(),
                        strategies,
                        statistics,
                        kv.right().intValue()
                ).stream())
                .toList();
    }

    public static List<ReportColumn<MonteCarloSummaryReportItem>> getColumns(
            Set<MonteCarloSummaryAttribute> attributeKeys,
            List<MonteCarloSummaryStrategy> strategies,
            TreePreferencesCache treePreferences,
            NumericFormatInfo numericFormat
    ) {
        final var numericFormats = attributeKeys.stream()
                .collect(Collectors.toMap(
                        Function.identity(),
                        attrName -> Objects.requireNonNullElseGet(numericFormat, () -> treePreferences.getNumericFormat(attrName.attr()))
                ));
        final var builder = Stream.<ReportColumn<MonteCarloSummaryReportItem>>builder();
        if (attributeKeys.size() > 1) {
            builder.add(new ReportColumn<>("Attribute", 0, item -> item.attr.attrName()));
        }
        builder.add(new ReportColumn<>("Statistic", 0, item -> item.statistic.statistic()));
        // Each strategy column gets its position in the list, and its extractor uses that position
        // to select and format the matching entry of the item's values.
        Streams.mapWithIndex(
                strategies.stream(),
                (strategy, index) -> new ReportColumn<MonteCarloSummaryReportItem>(
                        strategy.strategy,
                        1,
                        item -> item.formatValue((int) index, numericFormats, treePreferences.getNumericFormattingHelper()))
        ).forEach(builder::add);
        return builder.build().toList();
    }

    public record MonteCarloSummaryAttribute(int attrIndex, String attrName, PrefConst.Attributes attr) {
        /**
         * defaultName is the SQL attribute name, used only to look up the enum, and EV is used
         * when no enum matches. The third argument becomes the stored display name.
         */
        public MonteCarloSummaryAttribute(int attrIndex, String defaultName, String attrName) {
            this(attrIndex, attrName, PrefConst.Attributes.getBySqlName(defaultName).orElse(PrefConst.Attributes.EV));
        }

        /**
         * Equality and hash use only attrIndex. The SQL and custom names are ignored when grouping
         * rows and when looking up formats.
         */
        @Override
        public int hashCode() {
            return attrIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof MonteCarloSummaryAttribute other) {
                return attrIndex == other.attrIndex;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // Returns the display name, which may be the custom payoff name.
            return attrName;
        }
    }

    /**
     * A statistic row label. It compares and hashes on statisticIndex only, and its string form is
     * the label.
     */
    public record MonteCarloSummaryStatistic(int statisticIndex, String statistic) {
        @Override
        public int hashCode() {
            return statisticIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof MonteCarloSummaryStatistic otherStatistic) {
                return statisticIndex == otherStatistic.statisticIndex;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return statistic;
        }
    }

    /**
     * A strategy column. It compares and hashes on strategyIndex only, and the name is used as the
     * column label.
     */
    public record MonteCarloSummaryStrategy(int strategyIndex, String strategy) {
        @Override
        public int hashCode() {
            return strategyIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof MonteCarloSummaryStrategy otherStrategy) {
                return strategyIndex == otherStrategy.strategyIndex;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return strategy;
        }
    }

    /**
     * One EVStats result row: the value of one statistic, for one strategy, under one attribute.
     */
    public record MonteCarloSummaryRow(
            MonteCarloSummaryAttribute attr,
            MonteCarloSummaryStrategy strategy,
            MonteCarloSummaryStatistic statistic,
            double value
    ) {
        @Override
        public String toString() {
            return String.format("(attr=%s, strategy=%s, statistic=%s, value=%s)", attr, strategy, statistic, value);
        }
    }

    /**
     * One sheet row: an attribute and a statistic, with one value per strategy, ordered like the
     * strategy columns.
     */
    public static final class MonteCarloSummaryReportItem extends ReportTreeItem<MonteCarloSummaryReportItem> {
        public final MonteCarloSummaryAttribute attr;
        public final MonteCarloSummaryStatistic statistic;
        public final List<Double> values;
        private final int groupIndex;

        public MonteCarloSummaryReportItem(MonteCarloSummaryAttribute attr, MonteCarloSummaryStatistic statistic, List<Double> values, int groupIndex) {
            this.attr = attr;
            this.statistic = statistic;
            this.values = values;
            this.groupIndex = groupIndex;
        }

        @Override
        public int groupIndex(int valueCt) {
            return groupIndex;
        }

        public String formatValue(int i, Map<MonteCarloSummaryAttribute, NumericFormatInfo> numericFormats, NumericFormatting formatHelper) {
            final Double value = values.get(i);
            final NumericFormatInfo format = numericFormats.get(attr);
            // Returns null when the strategy has no value or no format is mapped for this item's
            // attribute. The format is looked up by attribute index.
            return value == null || format == null ? null : formatHelper.format(value, format);
        }
    }
}
