/*
 * Presents the PartSA per-time table as column labels plus rows of raw values. The constructor
 * takes the extra payoffs and discounting set from the tree preferences once and hands the same
 * values to the item and column builders, which keeps the column accessors aligned with the payoff
 * arrays. Items are loaded eagerly from the supplier.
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

public final class PartSATimeReportWriter implements ReportWriter {
    private final List<ReportColumn<PartSAReportCommon.PartSATimeReportItem>> columns;
    private final List<PartSAReportCommon.PartSATimeReportItem> items;

    public PartSATimeReportWriter(ReportHelper reportHelper,
            Checked.Supplier<ResultSet, SQLException> resultSetSupplier) {
        TreePreferencesCache tree = reportHelper.getTreePreferences();
        List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(tree);
        ImmutableSet<Integer> payoffsWithDiscountingRates = TreePreferencesUtils.getPayoffsWithDiscountingRates(tree);
        items = PartSAReportCommon.getTimeReportItems(reportHelper, resultSetSupplier, extraPayoffs,
                payoffsWithDiscountingRates);
        columns = PartSAReportCommon.getTimeReportColumns(tree, extraPayoffs, payoffsWithDiscountingRates);
    }

    @Override
    public String[] getColNames() {
        return columns.stream().map(ReportColumn::label).toArray(String[]::new);
    }

    @Override
    public Stream<? extends List<Object>> getRows() {
        // Rows come out flat, in result order. Child rows appear too, because the item list keeps
        // every row alongside the parent links.
        return items.stream().map(it -> columns.stream().<Object>map(c -> c.getRawValue().apply(it)).toList());
    }
}
