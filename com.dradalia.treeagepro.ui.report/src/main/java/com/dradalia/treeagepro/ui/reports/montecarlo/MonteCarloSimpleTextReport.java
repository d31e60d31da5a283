/*
 * Fills a window area with a flat NatTable of simulation results. fillDataArea gathers rows
 * through getItems, which runs the values query and reads each row's Iteration and per-strategy
 * values. It builds matching columns through getCols, which picks a header and number format for
 * each strategy. Each of those two methods fetches the strategies map on its own, so rows and
 * columns agree only while both calls return the same keys in the same order. The built table is
 * kept in the inherited table field.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * One row per iteration and one value column per strategy in strategiesMap.
 */
public class MonteCarloSimpleTextReport extends MonteCarloReportViewer {

    /**
     * values[i] belongs to the i-th key of strategiesMap in iteration order.
     */
    private record MCSimpleTextReportItem(int iteration, double[] values) implements ReportItem {
    }

    @Override
    public void makeContributions(IToolBarManager toolBar, IContributionManager menu, Composite parent, ReportHelper reportHelper, boolean isToolBar) {

        // Only the menu gets an entry here; the toolBar and isToolBar arguments are not used.
        menu.add(getDecimalFormatAction(reportHelper));
    }

    @Override
    public void fillDataArea(Composite parent, ReportHelper reportHelper) {

        parent.setLayout(new FillLayout());

        List<MCSimpleTextReportItem> items = getItems(reportHelper);
        List<ReportColumn<MCSimpleTextReportItem>> columns = getCols(reportHelper);

        NatTableUtil.NatTableColumnAccessor<MCSimpleTextReportItem, ?> colAccessor = new NatTableUtil.NatTableColumnAccessor<>(columns);
        DataLayer bodyLayer = NatTableUtil.createDataLayer(items, (IColumnAccessor<MCSimpleTextReportItem>) colAccessor, columns);
        table = NatTableUtil.createSimpleFlatTable(parent, new NatTableUtil.NatTableColumnHeaderDataProvider<>(columns), bodyLayer, colAccessor);
    }

    @Override
    protected ResultSet getResultSet(final ReportHelper reportHelper) throws SQLException {

        return getDatabaseManager(reportHelper).execute(MonteCarloReportCommon.getValuesQuery(reportHelper));
    }

    private List<ReportColumn<MCSimpleTextReportItem>> getCols(ReportHelper reportHelper) {

        TreePreferencesCache prefs = reportHelper.getTreePreferences();
        Map<Integer, NodeInfo> strategiesMap = getStrategiesMap(reportHelper);

        Stream.Builder<ReportColumn<MCSimpleTextReportItem>> builder = Stream.builder();
        // The iteration number always uses the fixed ITERATION entry of DEFAULT_COLUMN_FORMATS, so
        // the numeric format parameters read below never apply to it.
        builder.add(new ReportColumn<>("Iteration", 0,
                r -> reportHelper.getTreePreferences().getNumericFormattingHelper().format(r.iteration, DEFAULT_COLUMN_FORMATS.get("ITERATION"))));

        // Both this loop and getItems walk strategiesMap.keySet(), so column i reads values[i].
        // The two orders must stay the same.
        int idx = 0;

        for (final int id : strategiesMap.keySet()) {

            // Only Boolean.TRUE switches to the user-chosen format; null or absent keeps the
            // preference value format.
            boolean formatChanged = Boolean.TRUE.equals(reportHelper.getDataContextInput()
                    .getReportParameters()
                    .getDataProviderParameters()
                    .get("numericFormatChanged"));

            // The format is read while columns are built and captured by each column's lambda, so
            // a changed parameter shows only after getCols runs again.
            NumericFormatInfo valueNF = formatChanged ?
                    (NumericFormatInfo) reportHelper.getDataContextInput()
                            .getReportParameters()
                            .getDataProviderParameters()
                            .get("numericFormat") :
                    prefs.getValueNF();

            // The lambda needs an effectively final copy of the running position.
            int finalIdx = idx++;

            // Every strategy column passes 0 as its second argument, as the Iteration column does.
            // The header comes from getHeader with the main payoff name, this strategy id and the
            // whole map.
            builder.add(new ReportColumn<>(MonteCarloReportCommon.getHeader(prefs.getMainPayoffName("", false), id, strategiesMap, true), 0,
                            r -> prefs.getNumericFormattingHelper().format(r.values()[finalIdx], valueNF)));
        }

        // An empty strategies map leaves only the Iteration column.
        return builder.build().toList();
    }

    private List<MCSimpleTextReportItem> getItems(ReportHelper reportHelper) {

        Map<Integer, NodeInfo> strategiesMap = getStrategiesMap(reportHelper);

        // getResultSet throws a checked SQLException, which the supplier cannot declare, so it is
        // passed on through sneakyThrow as the same exception object.
        return JDBCUtil.resultSetToList(() -> {
            try {
                return getResultSet(reportHelper);
            } catch (SQLException e) {
                throw sneakyThrow(e);
            }
        }, rs -> {
            // Strategy columns are named "Strategy_<id>", so id 4 reads Strategy_4.
            int iteration = rs.getInt("Iteration");
            // The array length equals the map size, so with three strategies a row fills values[0]
            // to values[2]; an empty map gives an empty array.
            double[] values = new double[strategiesMap.size()];
            int idx = 0;
            for (final int id : strategiesMap.keySet()) {
                values[idx++] = rs.getDouble("Strategy_" + id);
            }
            return new MCSimpleTextReportItem(iteration, values);
        });
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
