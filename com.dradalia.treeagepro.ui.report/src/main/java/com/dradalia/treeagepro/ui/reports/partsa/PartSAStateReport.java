/*
 * Shows the PartSA state table as a flat NatTable. PartSAReportCommon builds the rows and columns
 * from every row of the States table, together with the tree's extra payoffs and the payoffs that
 * have discounting rates. A column accessor links rows and columns for both the body layer and the
 * header.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.google.common.collect.ImmutableSet;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.partsa.PartSAReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class PartSAStateReport extends DBTextReportViewer {

    @Override
    public void fillDataArea(final Composite container, final ReportHelper reportHelper) {
        container.setLayout(new FillLayout());
        final TreePreferencesCache treePreferences = reportHelper.getTreePreferences();
        final List<Integer> extraPayoffsList = TreePreferencesUtils.getExtraPayoffs(treePreferences);
        final ImmutableSet<Integer> payoffsWithDiscountingRates = TreePreferencesUtils
                .getPayoffsWithDiscountingRates(treePreferences);
        // The supplier cannot throw checked exceptions, so an SQLException from the query is
        // rethrown unchanged through sneakyThrow.
        final List rows = PartSAReportCommon.getStateReportItems(reportHelper,
                () -> {
                    try {
                        return getResultSet(reportHelper);
                    } catch (final SQLException e) {
                        throw sneakyThrow(e);
                    }
                }, extraPayoffsList, payoffsWithDiscountingRates);
        final List columns = PartSAReportCommon.getStateReportColumns(treePreferences,
                extraPayoffsList, payoffsWithDiscountingRates);
        final NatTableUtil.NatTableColumnAccessor columnAccessor = new NatTableUtil.NatTableColumnAccessor(columns);
        final DataLayer bodyLayer = NatTableUtil.createDataLayer(rows, (IColumnAccessor) columnAccessor, columns);
        NatTableUtil.createSimpleFlatTable(container,
                new NatTableUtil.NatTableColumnHeaderDataProvider(columns),
                bodyLayer, columnAccessor, Optional.of(1));
    }

    @Override
    protected ResultSet getResultSet(final ReportHelper reportHelper) throws SQLException {
        // Reads the same States table name that PartSAStateReportAction creates, including its
        // Total row.
        return getDatabaseManager(reportHelper).execute("SELECT * FROM States");
    }

    /**
     * Rethrows the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails; the caller infers T as an
        // unchecked type, and the original exception leaves without being declared.
        throw (T) thrown;
    }
}
