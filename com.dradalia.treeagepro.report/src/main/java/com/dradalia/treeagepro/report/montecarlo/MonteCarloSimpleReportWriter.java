/*
 * Reads per-iteration strategy values through a query from MonteCarloReportCommon. Both column
 * lists start with "Iteration" and then walk the keys of the strategy map. For strategy keys 1 and
 * 2, the database columns are Iteration, Strategy_1 and Strategy_2, and the display labels are EV
 * payoff headers built for those same keys.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public final class MonteCarloSimpleReportWriter extends JDBCReportWriter {

    public MonteCarloSimpleReportWriter(ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getQuery(ReportHelper reportHelper) {
        return MonteCarloReportCommon.getValuesQuery(reportHelper);
    }

    @Override
    public String[] getColNames() {
        final Map strategiesMap = getStrategiesMap();
        final TreePreferencesCache prefs = reportHelper.getTreePreferences();

        final var builder = Stream.<String>builder();
        builder.add("Iteration");

        for (final Integer strategy : (Set<Integer>) strategiesMap.keySet()) {
            // The header uses the EV payoff name from the tree preferences together with the
            // strategy key. The false flag is passed to getHeader as is.
            builder.add(MonteCarloReportCommon.getHeader(prefs.getPayoffName(PrefConst.Attributes.EV), strategy, strategiesMap, false));
        }

        return builder.build().toArray(String[]::new);
    }

    @Override
    protected String[] getDBColumns() throws SQLException {
        final Map strategiesMap = getStrategiesMap();

        final var builder = Stream.<String>builder();
        builder.add("Iteration");

        for (final Integer strategy : (Set<Integer>) strategiesMap.keySet()) {
            // The column name pairs the "Strategy_" prefix with the raw map key, so the query
            // result must name its columns this way.
            builder.add("Strategy_" + strategy);
        }

        return builder.build().toArray(String[]::new);
    }

    @Override
    public String getSheetName() {
        return "Monte Carlo Strategy Values";
    }
}
