/*
 * Builds cost-effectiveness strategy records from the rows of the CEDecisionInfo table.
 * extractData and extractSensitivityData return deferred queries, and a query runs only when its
 * supplier is invoked. fillCostEffData hands such a supplier to JDBCUtil.resultSetToStream, which
 * maps each row through getCERankingsStrategyFromResultSet. That mapper reads the fixed columns
 * and, when asked, the payoff and tracker columns named by the tree preferences, so the result set
 * must contain those columns.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies.CERankingsStrategy;
import com.dradalia.treeagepro.ui.reports.rankings.MCRankingsTextReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;

import io.atlassian.fugue.Checked;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class CostEffectReportCommon {

    public static Checked.Supplier<ResultSet, SQLException> extractData(final ReportHelper context) {
        return () -> context.getDatabaseManager().execute("SELECT * FROM CEDecisionInfo");
    }

    public static Checked.Supplier<ResultSet, SQLException> extractSensitivityData(final ReportHelper context,
                                                                                   final String varName) {
        // single quotes are doubled so the name stays inside the SQL string literal
        final String escapedName = String.valueOf(varName).replace("'", "''");
        // The SQL string is built now but is executed again each time the returned supplier is
        // called.
        return () -> context.getDatabaseManager().execute(
                "SELECT * FROM %s WHERE VariableName='%s'".formatted("CEDecisionInfo", escapedName));
    }

    public static List<CERankingsStrategy> fillCostEffData(final Checked.Supplier<ResultSet, SQLException> function,
                                                           final ReportHelper helper) {

        // Tracker names are read once before streaming, so every row fills its tracker array in
        // the same list order.
        final var trackers = MCRankingsTextReport.getTrackerNames(helper, helper.getTreePreferences());
        // dropWhile removes only the leading run of rows whose Subset is "all"; after the first
        // row with another subset, later "all" rows are kept. equals is called on the subset, so a
        // null Subset value raises a NullPointerException.
        return JDBCUtil.resultSetToStream(function, rs -> getCERankingsStrategyFromResultSet(rs, helper, trackers, true))
                .dropWhile(e -> e.subset().equals("all")).toList();
    }

    public static CERankingsStrategy getCERankingsStrategyFromResultSet(final ResultSet rs,
                                                                        final ReportHelper context,
                                                                        List<String> trackers,
                                                                        boolean fillTrackersAndPayoffs) throws
                                                                                                        SQLException {
        final var strategyName = rs.getString("StrategyName");
        final var cost = rs.getDouble("Cost");
        final var eff = rs.getDouble("Eff");
        final var incrCost = rs.getDouble("IncrCost");
        final var incrEff = rs.getDouble("IncrEff");
        // The ratio is computed here instead of being read from the table. For example, cost 1000
        // and eff 4 give 250; eff 0 gives Infinity, or NaN when cost is also 0.
        final var ce = cost / eff;
        final var incrCE = rs.getDouble("IncrCE");
        final var marginalSpecial = rs.getString("MarginalSpecial");
        final var subset = rs.getString("Subset");
        final var rank = rs.getInt("Rank");
        final var origOrder = rs.getInt("OrigOrder");
        // When the flag is false, both arrays are zero-length instead of null, so callers can
        // still iterate them.
        double[] payoffsValues = fillTrackersAndPayoffs ?
                                 getPayoffsValues(rs, context.getTreePreferences(), "payoff".toUpperCase()) :
                                 new double[0];
        double[] trackerValues = fillTrackersAndPayoffs ? getTrackers(rs, trackers) : new double[0];
        // The eighth argument is fixed at 0 here; MCCERankingsTextReport passes a value from
        // MathUtils.nmb in the same position.
        return new CERankingsStrategy(strategyName,
                                      cost,
                                      eff,
                                      incrCost,
                                      incrEff,
                                      ce,
                                      incrCE,
                                      0,
                                      marginalSpecial,
                                      subset,
                                      rank,
                                      origOrder,
                                      payoffsValues,
                                      trackerValues);
    }

    /**
     * Returns one value per tracker, in list order, read from the column named by the upper-cased
     * tracker name. An empty name list gives an empty array.
     */
    private static double[] getTrackers(ResultSet rs, List<String> trackerNames) throws SQLException {
        double[] trackers = new double[trackerNames.size()];
        for (int i = 0; i < trackerNames.size(); i++) {
            trackers[i] = rs.getDouble(trackerNames.get(i).toUpperCase());
        }
        return trackers;
    }

    private static double[] getPayoffsValues(ResultSet rs, TreePreferencesCache prefs, String payoffHeader) throws
                                                                                                           SQLException {
        // Extra payoff columns are read only when the preferences enable them. Each column is the
        // header plus the payoff number, so header PAYOFF and number 3 read column PAYOFF3.
        if (TreePreferencesUtils.calculateExtraPayoffs(prefs)) {
            List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(prefs);
            double[] payoffs = new double[extraPayoffs.size()];
            for (int i = 0; i < extraPayoffs.size(); i++) {
                payoffs[i] = rs.getDouble(payoffHeader + extraPayoffs.get(i));
            }
            return payoffs;
        }
        else {
            return new double[0];
        }
    }

}
