/*
 * Builds a cost-effectiveness rankings report as a two-level tree table. Each non-empty strategy
 * list from CERankingsStrategies becomes a header row followed by one child row per strategy, and
 * the groups are joined in a fixed order: excluding dominated, all, common baseline, then
 * increasing effectiveness. The flat rows, with columns built from the tracker names and tree
 * preferences, go to NatTableUtil, which builds the tree layer and then the table.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies.CERankingsStrategy;
import com.dradalia.treeagepro.report.rankings.RankingsStrategies;
import com.dradalia.treeagepro.report.rankings.RankingsStrategies.CERankingsReportItem;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.ui.util.NatTableUtil.NatTableColumnAccessor;
import com.dradalia.treeagepro.ui.util.NatTableUtil.NatTableColumnHeaderDataProvider;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class CERankingsTextReport extends BaseTextReportViewer {
    @Override
    public void fillDataArea(final Composite dataArea, final ReportHelper helper) {
        dataArea.setLayout(new FillLayout());
        CERankingsStrategies strategies = CERankingsStrategies.get(helper);
        TreePreferencesCache preferences = helper.getTreePreferences();
        // The maximum NMB is taken over all strategies and passed to every group, so rows are
        // flagged against the overall maximum, not their own group's. getAsDouble throws when
        // allStrategies is empty, so at least one strategy is required here.
        double maxNmb = strategies.allStrategies().stream()
                .mapToDouble(CERankingsStrategy::nmb).max().getAsDouble();
        Stream.Builder<CERankingsReportItem> projectedItems = Stream.builder();
        if (!strategies.excludingDominatedStrategies().isEmpty()) {
            fillItems("Excluding dominated", strategies.excludingDominatedStrategies(), false, maxNmb).forEach(projectedItems::add);
        }
        if (!strategies.allStrategies().isEmpty()) {
            // When no strategies remain after dominated ones are excluded, that group is left out
            // and the full list's title says that no dominance applies.
            String title = strategies.excludingDominatedStrategies().isEmpty() ? "All (no dominance)" : "All";
            fillItems(title, strategies.allStrategies(), false, maxNmb).forEach(projectedItems::add);
        }
        if (!strategies.commonBaselineStrategies().isEmpty()) {
            fillItems("All referencing common baseline", strategies.commonBaselineStrategies(), false, maxNmb).forEach(projectedItems::add);
        }
        if (!strategies.increasingEffectivenessStrategies().isEmpty()) {
            // Only this group passes true, so every row in it is highlighted instead of just the
            // first.
            fillItems("All by increasing effectiveness", strategies.increasingEffectivenessStrategies(), true, maxNmb).forEach(projectedItems::add);
        }
        List<CERankingsReportItem> items = projectedItems.build().toList();
        var columns = RankingsStrategies.getCEReportColumns(
                strategies.trackerNames(), preferences);
        NatTableColumnAccessor<CERankingsReportItem, ?> columnAccessor = new NatTableColumnAccessor<>(columns);
        TreeLayer treeLayer = NatTableUtil.createTreeLayer(items,
                (IColumnAccessor<CERankingsReportItem>) columnAccessor, columns, false);
        NatTableColumnHeaderDataProvider headerDataProvider = new NatTableColumnHeaderDataProvider(columns);
        NatTableUtil.createSimpleTreeTable(dataArea, headerDataProvider, treeLayer, columnAccessor,
                true, Optional.of(1));
    }

    /**
     * Returns a header row followed by its strategy rows; the header has a title and no strategy,
     * and each child has a strategy and no title. The third constructor argument is true for the
     * first strategy (index 0), or for every strategy when isAlwaysHighlight is set. The fourth is
     * true where the strategy's nmb exactly equals maxNmb, so tied strategies all get it.
     */
    private static List<CERankingsReportItem> fillItems(final String title, final List<CERankingsStrategy> strategies, final boolean isAlwaysHighlight, final double maxNmb) {
        Stream.Builder<CERankingsReportItem> projectedItems = Stream.builder();
        projectedItems.add(new CERankingsReportItem(title, null, true, false));
        IterableUtil.forEachWithIndex(strategies, (strategy, index) -> {
            projectedItems.add(new CERankingsReportItem(null, strategy, index == 0 ||
                    isAlwaysHighlight, strategy.nmb() == maxNmb));
        });
        List<CERankingsReportItem> projectedList = projectedItems.build().toList();
        // The header's children are a view of this same list after the header, so each strategy
        // row is both in the returned list and under its header. For three strategies the list has
        // four entries, and the header holds entries 1 to 3, each set to depth 1.
        projectedList.get(0).children = projectedList.subList(1, projectedList.size());
        projectedList.get(0).children.forEach(item -> item.depth = 1);
        return projectedList;
    }
}
