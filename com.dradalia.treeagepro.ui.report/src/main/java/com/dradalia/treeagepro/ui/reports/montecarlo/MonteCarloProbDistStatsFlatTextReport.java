/*
 * Shows probability distribution statistics as a flat two-column table with one row per statistic:
 * its name and its formatted value. Rows come from a query built from the report parameters, and
 * each row's "Statistic" and "Val" are wrapped in a stats item. The value column takes its header
 * from the chart subtitle or x-axis title, and its number format from the payoff prefix when one
 * is given.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloProbDistChart;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class MonteCarloProbDistStatsFlatTextReport extends DBTextReportViewer {

    @Override
    public void fillDataArea(Composite parent, ReportHelper reportHelper) {

        // FillLayout makes the single table take up the whole parent area.
        parent.setLayout(new FillLayout());

        List<MonteCarloReportCommon.MonteCarloStatsReportItem> items = getItems(reportHelper);
        List<ReportColumn<MonteCarloReportCommon.MonteCarloStatsReportItem>> columns = getColumns(reportHelper);

        NatTableUtil.NatTableColumnAccessor<MonteCarloReportCommon.MonteCarloStatsReportItem, ?> colAccessor = new NatTableUtil.NatTableColumnAccessor<>(columns);
        DataLayer bodyLayer = NatTableUtil.createDataLayer(items, (IColumnAccessor<MonteCarloReportCommon.MonteCarloStatsReportItem>) colAccessor, columns);
        NatTableUtil.createSimpleFlatTable(parent, new NatTableUtil.NatTableColumnHeaderDataProvider<>(columns), bodyLayer, colAccessor, Optional.of(0));
    }

    @Override
    protected ResultSet getResultSet(ReportHelper reportHelper) throws SQLException {
        String sql = MonteCarloProbDistChart.getProbDistStatsQuery(reportHelper.getDataContextInput().getReportParameters());
        return getDatabaseManager(reportHelper).execute(sql);
    }

    private List<MonteCarloReportCommon.MonteCarloStatsReportItem> getItems(ReportHelper reportHelper) {
        // The supplier cannot declare SQLException, so the exception is rethrown unchecked.
        // Writing "throw" before sneakyThrow satisfies the compiler's flow check, even though
        // sneakyThrow itself never returns normally.
        return JDBCUtil.resultSetToList(() -> {
            try {
                return getResultSet(reportHelper);
            } catch (SQLException e) {
                throw sneakyThrow(e);
            }
        }, rs -> {
            String statType = rs.getString("Statistic");
            double value = rs.getDouble("Val");
            // Only values[0][0] is filled; the remaining item fields stay null because this flat
            // report reads nothing else.
            return new MonteCarloReportCommon.MonteCarloStatsReportItem(statType, new double[][]{{value}}, null, null, null);
        });
    }

    private static List<ReportColumn<MonteCarloReportCommon.MonteCarloStatsReportItem>> getColumns(final ReportHelper helper) {
        TreePreferencesCache prefs = helper.getTreePreferences();
        String subtitle = (String) helper.getParameters().get("ChartSubTitle");
        if (subtitle == null) {
            // fall back to the x-axis title when no subtitle is given
            subtitle = (String) helper.getParameters().get("x_title");
            if (subtitle == null) {
                // Without a header text the value column cannot be labelled, so a report missing
                // both parameters fails here before any column is built.
                throw new AssertionError("Either ChartSubTitle or x_title must be provided");
            }
        }
        // When payoffPrefix is absent, or yields no formatting prefix, nf stays null and values
        // fall back to formatVar.
        String payoffID = (String) helper.getParameters().get("payoffPrefix");
        String nfPrefix = payoffID == null ? null : TreePreferencesUtils.getNumericFormattingPrefPrefix(prefs, payoffID);
        final NumericFormatInfo nf = nfPrefix == null ? null : TreePreferencesUtils.getNumericFormat(prefs, nfPrefix);
        return List.of(
                new ReportColumn<>("Statistic", 0, s -> s.statistic),
                new ReportColumn<>(subtitle, 1, s -> {
                    double value = s.values[0][0];
                    final NumericFormatting nff = prefs.getNumericFormattingHelper();
                    return nf == null ? nff.formatVar(value) : nff.format(value, nf);
                })
        );
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked and does nothing at run time, so the original
        // exception propagates unchanged.
        throw (T) thrown;
    }
}
