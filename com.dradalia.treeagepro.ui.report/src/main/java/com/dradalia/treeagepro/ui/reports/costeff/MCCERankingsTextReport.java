/*
 * Computes Monte Carlo cost-effectiveness rankings for the text report before the superclass draws
 * it. fillDataArea reads willingness-to-pay, the incremental-effectiveness inversion setting, the
 * extra payoffs and the tracker names from the tree preferences. It maps every CEDecisionInfo row
 * through getStrategyFromResultSet and passes the list to
 * RankingsAnalysis.getCERankingsStrategies. The result is stored under the CERankingsStrategies
 * data provider parameter before super.fillDataArea runs, so the parameter is set by the time the
 * superclass draws.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies.CERankingsStrategy;
import com.dradalia.treeagepro.report.rankings.RankingsAnalysis;
import com.dradalia.treeagepro.ui.reports.rankings.MCRankingsTextReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public final class MCCERankingsTextReport
        extends CERankingsTextReport {

    @Override
    public void fillDataArea(final Composite composite,
                             final ReportHelper context) {
        final TreePreferencesCache treeProperties = context.getTreePreferences();

        final String wtpStr = TreePreferencesUtils.getPref(treeProperties, "willingnessToPay");
        // A missing or empty preference yields a null wtp, which is passed on unchanged to
        // MathUtils.nmb for every row.
        final Double wtp = Strings.isNullOrEmpty(wtpStr) ? null : treeProperties.parseDouble(wtpStr);

        final var invertIncremental = TreePreferencesUtils.getPrefEnum(treeProperties,
                                                  "invertIncrementalEff",
                                                  CEDecisionPrefs.InvertEffectiveness.values(),
                                                  CEDecisionPrefs.InvertEffectiveness.eff_inv_none);
        // Only eff_inv_incr turns inversion on. eff_inv_none is the default when the preference is
        // absent, and every other value gives false.
        final var invert = invertIncremental == CEDecisionPrefs.InvertEffectiveness.eff_inv_incr;

        List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(treeProperties);
        var trackerNames = MCRankingsTextReport.getTrackerNames(context, treeProperties);
        // resultSetToList invokes the supplier, so the query runs here. The second argument to
        // getCERankingsStrategies is an empty list.
        var ceStrategies = RankingsAnalysis.getCERankingsStrategies(JDBCUtil.resultSetToList(() -> getResultSet(context),
                                                                                    rs -> getStrategyFromResultSet(
                                                                                            rs,
                                                                                            wtp,
                                                                                            invert,
                                                                                            extraPayoffs,
                                                                                            trackerNames)),
                                                                    List.of(),
                                                                    treeProperties,
                                                                    invert,
                                                                    trackerNames);
        // The rankings must be stored before super.fillDataArea, which runs next.
        context.getDataContextInput().getReportParameters().putDataProviderParameter("CERankingsStrategies",
                                                                                     ceStrategies);
        super.fillDataArea(composite, context);
    }

    private static CERankingsStrategy getStrategyFromResultSet(final ResultSet rs,
                                                               final Double wtp,
                                                               final boolean invert,
                                                               List<Integer> payOffs,
                                                               List<String> trackerNames) throws SQLException {
        final var strategyName = rs.getString("StrategyName");
        final var cost = rs.getDouble("Cost");
        final var eff = rs.getDouble("Eff");
        final var incrCost = rs.getDouble("IncrCost");
        final var incrEff = rs.getDouble("IncrEff");
        // The ratio is derived the same way as in CostEffectReportCommon; for example, cost 1000
        // and eff 4 give 250, and eff 0 gives Infinity or NaN.
        final var ce = cost / eff;
        final var incrCE = rs.getDouble("IncrCE");
        // The net monetary benefit is computed per row from the absolute cost and effectiveness,
        // not from the incremental values, using the shared wtp and invert settings.
        final var nmb = MathUtils.nmb(cost, eff, wtp, invert);
        final var marginalSpecial = rs.getString("MarginalSpecial");
        final var subset = rs.getString("Subset");
        final var rank = rs.getInt("Rank");
        final var origOrder = rs.getInt("OrigOrder");
        // Payoff columns are read for every number in the list, named "payoff" plus the number
        // (payoff2 for 2), in list order. Unlike CostEffectReportCommon, this does not depend on
        // calculateExtraPayoffs and does not upper-case names.
        double[] payoffs = new double[payOffs.size()];
        for (var i = 0; i < payOffs.size(); i++) {
            payoffs[i] = rs.getDouble("payoff" + payOffs.get(i));
        }

        // Tracker columns are looked up by the tracker names exactly as given, and the values keep
        // the list order.
        double[] trackers = new double[trackerNames.size()];
        for (var i = 0; i < trackerNames.size(); i++) {
            trackers[i] = rs.getDouble(trackerNames.get(i));
        }

        return new CERankingsStrategy(strategyName,
                                      cost,
                                      eff,
                                      incrCost,
                                      incrEff,
                                      ce,
                                      incrCE,
                                      nmb,
                                      marginalSpecial,
                                      subset,
                                      rank,
                                      origOrder,
                                      payoffs,
                                      trackers);
    }

    private static ResultSet getResultSet(final ReportHelper context) throws SQLException {
        // This is the same query as CostEffectReportCommon.extractData, but it runs immediately
        // instead of through a deferred supplier.
        return context.getDatabaseManager().execute("SELECT * FROM CEDecisionInfo");
    }

}
