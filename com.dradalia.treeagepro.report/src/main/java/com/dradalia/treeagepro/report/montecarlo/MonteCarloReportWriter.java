/*
 * Turns Monte Carlo report items into flat rows, one cell per value. The constructor reads the
 * report parameters and tree preferences to fix the attributes, the strategy count, the tracker
 * names and the extra payoffs. It then builds the column list and asks the subclass for its item
 * stream. getRows maps that stream through getRow. Subclasses supply the items, the first cell of
 * each row and the attribute list used for cost-effectiveness.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import io.atlassian.fugue.Checked;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public abstract class MonteCarloReportWriter<T extends MonteCarloReportCommon.MonteCarloReportItem> implements ReportWriter {
    protected final Checked.Supplier<ResultSet, SQLException> resultSetSupplier;
    protected final MonteCarloOutput output;
    protected final List<PrefConst.Attributes> attributes;
    /**
     * Strategy id to node info, read from the data provider parameters under the key
     * "strategiesMap". It supplies the strategy count and the optimal strategy names.
     */
    private final Map<Integer, NodeInfo> strategies;
    protected final int strategyCt;
    protected final int distStrategyCt;
    protected final List<String> trackerNames;
    protected final List<Integer> extraPayoffs;
    private final List<ReportColumn<MonteCarloReportCommon.MonteCarloStatsReportItem>> columns;
    private final Stream<T> items;

    protected MonteCarloReportWriter(ReportHelper helper, Checked.Supplier<ResultSet, SQLException> resultSetSupplier, String statisticTitle) {
        this.resultSetSupplier = resultSetSupplier;
        final var input = helper.getDataContextInput();
        final var parameters = input.getReportParameters();
        output = MonteCarloOutput.getFromReportParameters(parameters);
        // For cost-effectiveness the subclass picks the attributes. Otherwise EV is the only
        // attribute, so getRow reads only attribute index 0 of each item's values.
        attributes = helper.isCostEffectivenessCalcMethod() ? ceAttributes() : List.of(PrefConst.Attributes.EV);
        strategies = (Map<Integer, NodeInfo>) parameters.getDataProviderParameters().get("strategiesMap");
        strategyCt = strategies.size();
        // When distributions are not kept per strategy this is 1, so getRow reads only the first
        // strategy slot of distValues.
        distStrategyCt = output.isDistPerStrategy() ? strategyCt : 1;
        final TreePreferencesCache prefs = input.getTreePreferences();
        trackerNames = output.getMonteLists().getTrackerNamesDisplay();
        extraPayoffs = TreePreferencesUtils.getExtraPayoffs(prefs);
        columns = MonteCarloReportCommon.getColumns(prefs, output, statisticTitle, null, attributes, extraPayoffs, strategies, includeOptimalStrategy());
        // This runs inside the base constructor, before any subclass constructor body, so a
        // getItems override sees its own fields still unassigned unless it reads them lazily.
        items = getItems();
    }

    @Override
    public String[] getColNames() {
        return columns.stream().map(ReportColumn::label).toArray(String[]::new);
    }

    protected abstract Object getFirstColumn(T item);
    protected abstract Stream<T> getItems();
    protected abstract List<PrefConst.Attributes> ceAttributes();
    /**
     * Returning true adds, after the NMB strategy values, one cell holding the name of the item's
     * optimal strategy.
     */
    protected boolean includeOptimalStrategy() { return false; }

    @Override
    public Stream<List<Object>> getRows() {
        return items.map(this::getRow);
    }

    /**
     * Cells go in this order: the first column, then each attribute's value per strategy, trackers
     * per strategy, distribution samples, then extra payoffs per strategy. With COST, EFF and NMB,
     * two strategies and the optimal-strategy cell, that is 1 + 3×2 + 1 = 8 cells before the
     * trackers.
     */
    protected List<Object> getRow(T item) {
        final var stream = Stream.<Object>builder();
        // First column
        stream.add(getFirstColumn(item));
        // Attributes
        for (int a = 0; a < attributes.size(); ++a) {
            for (int sti = 0; sti < strategyCt; ++sti) {
                stream.add(item.values[sti][a]);
            }
            if (attributes.get(a) == PrefConst.Attributes.NMB && includeOptimalStrategy()) {
                // The cell is an empty string when the item has no optimal strategy or its id is
                // not in the strategy map.
                stream.add(item.getOptimalStrategy() == null || !strategies.containsKey(item.getOptimalStrategy()) ?
                        "" : strategies.get(item.getOptimalStrategy()).getName());
            }
        }
        // Trackers
        for (int tracki = 0; tracki < trackerNames.size(); ++tracki) {
            for (int sti = 0; sti < strategyCt; ++sti) {
                stream.add(item.trackerValues[sti][tracki]);
            }
        }
        // Distributions
        final int[] distIndices = output.getMonteLists().getSampleTheseDistIndexes();
        // A null index array means no distributions are sampled, so the row gets no distribution
        // cells.
        if (distIndices != null) {
            for (int di = 0; di < distIndices.length; ++di) {
                for (int sti = 0; sti < distStrategyCt; ++sti) {
                    // Each sampled distribution contributes every element of its array, so one
                    // distribution can fill several cells.
                    Arrays.stream(item.distValues[sti][di]).forEach(stream::add);
                }
            }
        }
        // Extra payoffs
        for (int epi = 0; epi < extraPayoffs.size(); ++epi) {
            for (int sti = 0; sti < strategyCt; ++sti) {
                stream.add(item.extraValues[sti][epi]);
            }
        }

        return stream.build().toList();
    }
}
