/*
 * Presents the PartSA per-state table to a report writer as column labels plus rows of raw values.
 * The constructor reads the extra payoff list and the discounting set from the tree preferences
 * once, and passes the same values to both the item and column builders so the column accessors
 * match the array layout. All rows are loaded from the supplier during construction, so the later
 * calls only work over the held lists.
 */
package com.dradalia.treeagepro.report.partsa;

import com.google.common.collect.ImmutableSet;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import io.atlassian.fugue.Checked;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

public final class PartSAStateReportWriter implements ReportWriter {
    private final List<ReportColumn<PartSAReportCommon.PartSAStateReportItem>> columns;
    private final List<PartSAReportCommon.PartSAStateReportItem> items;

    public PartSAStateReportWriter(ReportHelper reportHelper,
            Checked.Supplier<ResultSet, SQLException> resultSetSupplier) {
        TreePreferencesCache tree = reportHelper.getTreePreferences();
        List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(tree);
        ImmutableSet<Integer> payoffsWithDiscountingRates = TreePreferencesUtils.getPayoffsWithDiscountingRates(tree);
        items = PartSAReportCommon.getStateReportItems(reportHelper, resultSetSupplier, extraPayoffs,
                payoffsWithDiscountingRates);
        columns = PartSAReportCommon.getStateReportColumns(tree, extraPayoffs, payoffsWithDiscountingRates);
    }

    @Override
    public String[] getColNames() {
        return columns.stream().map(ReportColumn::label).toArray(String[]::new);
    }

    @Override
    public Stream<? extends List<Object>> getRows() {
        // Each row lists the column raw values in column order, not their formatted text. A value
        // can be null, since Stream.toList accepts null elements.
        return items.stream().map(it -> columns.stream().<Object>map(c -> c.getRawValue().apply(it)).toList());
    }
}
