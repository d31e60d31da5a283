/*
 * Fills a report area that compares variable values across variable sets. fillDataArea fetches the
 * diffs through getDiffs and then shows one of three things: a notice when there are fewer than
 * two sets, a notice when no item rows come back, or a flat NatTable. getColumns builds the
 * table's columns: Variable and Description, then one formatted value column per diff in diff
 * order. Each row's values list is read by the same position as its set.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.treeagepro.analysis.reports.util.VariableSetUtil;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.VariableSetDiffReportItem;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A report that compares variable values across different variable sets.
 */
public class VariableSetDiffsReport extends BaseTextReportViewer {
    @Override
    public void fillDataArea(Composite aParent, ReportHelper helper) {
        List<VariableSetUtil.VariableSetDiff> diffs = getDiffs(helper);

        // Zero or one diff leaves nothing to compare, so only a label is shown and no items are
        // built.
        if (diffs.size() <= 1) {
            aParent.setLayout(new GridLayout());
            new Label(aParent, SWT.NONE).setText("The model has only one variable set. Add one or more variable sets in the Variables view.");
        }
        else {
            var data = VariableSetDiffReportItem.getItems(diffs);

            if (data.isEmpty()) {
                aParent.setLayout(new GridLayout());
                new Label(aParent, SWT.NONE).setText("No variables differ");
            }
            else {
                // FillLayout lets the table take the whole parent, while the two notice branches
                // use GridLayout for a lone label.
                aParent.setLayout(new FillLayout());
                List<ReportColumn<VariableSetDiffReportItem>> columns = getColumns(helper, diffs);
                var columnAccessor = new NatTableUtil.NatTableColumnAccessor<>(columns);

                DataLayer dataLayer = NatTableUtil.createDataLayer(data, columnAccessor, columns);

                NatTableUtil.createSimpleFlatTable(
                        aParent,
                        new NatTableUtil.NatTableColumnHeaderDataProvider<>(columns),
                        dataLayer,
                        columnAccessor,
                        Optional.of(1));
            }
        }
    }

    /**
     * Protected so a subclass can supply its diffs another way; the default asks
     * VariableSetDiffReportItem, using the helper.
     */
    protected List<VariableSetUtil.VariableSetDiff> getDiffs(ReportHelper helper) {
        return VariableSetDiffReportItem.getVariableSetDiffs(helper);
    }

    private static List<ReportColumn<VariableSetDiffReportItem>> getColumns(ReportHelper helper, List<VariableSetUtil.VariableSetDiff> diffs) {
        // The cache and the format prefs are captured once and shared by every value-cell lambda.
        final TreePreferencesCache prefsCache = helper.getTreePreferences();
        final NumericFormatPrefs numericFormatPrefs = new NumericFormatPrefs(prefsCache);

        Stream.Builder<ReportColumn<VariableSetDiffReportItem>> builder = Stream.builder();

        builder.add(new ReportColumn<>("Variable", 0, r -> r.variable));
        builder.add(new ReportColumn<>("Description", 0, r -> r.description));

        // One value column per variable set
        IterableUtil.forEachWithIndex(diffs, (vsd, index) -> {
            builder.add(new ReportColumn<>(
                    vsd.name(),
                    1,
                    r -> r.values.get(index) == null
                            ? ""
                            : prefsCache.getNumericFormattingHelper().decorateVar(numericFormatPrefs, r.values.get(index))));
        });

        // Columns appear in the order they were added: the two text columns first, then one per
        // set.
        return builder.build().toList();
    }
}
