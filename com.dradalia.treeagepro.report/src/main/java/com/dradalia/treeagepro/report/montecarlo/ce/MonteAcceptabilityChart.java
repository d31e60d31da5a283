/*
 * Turns each strategy's per-iteration Monte Carlo costs and effectivenesses into
 * cost-effectiveness acceptability data stored in tables of the new data manager. run lets the
 * parent chart run, creates four tables, then calls calculateAcceptability. That method writes
 * three things: the curve, which is each strategy's share of iterations with the highest net
 * benefit at each WTP; the frontier, which is the strategy best on averaged values; and polygon
 * outlines of the frontier. The nested subclass replaces that calculation with a single WTP and an
 * indifference share.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class MonteAcceptabilityChart extends MonteCostEffNMBChart {

    public MonteAcceptabilityChart(MonteCarloBaseDataManager oldDataDataManager, MonteCarloBaseDataManager newDataDataManager, Map<String, Object> prefs, MonteCEParametersData monteParametersParams) {
        super(oldDataDataManager, newDataDataManager, prefs, monteParametersParams);
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public void run() throws Exception {
        super.run();
        var b2DataManager = this.newDB;
        MonteCarloOutput b2output = b2DataManager.getMonteCarloOutput();
        b2DataManager.createTable("AcceptabilityCurve", ACCEPTABILITY_COLUMNS);
        b2DataManager.createTable("NetBenefitCurve", NET_BENEFIT_CURVE_COLUMNS);
        b2DataManager.createTable("AcceptabilityFrontier", ACCEPTABILITY_COLUMNS);
        b2DataManager.createTable("AcceptabilityPoly", ACCEPTABILITY_POLY_COLUMNS);
        calculateAcceptability(b2output);
    }

    public static final String ACCEPTABILITY_CURVE_TABLE = "AcceptabilityCurve";
    public static final String NET_BENEFIT_CURVE_TABLE = "NetBenefitCurve";
    public static final String ACCEPTABILITY_FRONTIER_TABLE = "AcceptabilityFrontier";
    public static final String ACCEPTABILITY_POLY_TABLE = "AcceptabilityPoly";
    /**
     * Shared by the curve and frontier tables, so both hold WTP, zero-based strategy index, name
     * and acceptability, in the order the inserts set them.
     */
    public static final String ACCEPTABILITY_COLUMNS = " (weight DOUBLE, strategy SMALLINT, strategyName VARCHAR, acceptability DOUBLE)";
    /**
     * pointIndex numbers vertices across all strategies in the order they are emitted, which keeps
     * each polygon's outline in sequence.
     */
    public static final String ACCEPTABILITY_POLY_COLUMNS = " (pointIndex INT, strategy SMALLINT, strategyName VARCHAR, x DOUBLE, y DOUBLE)";
    public static final String NET_BENEFIT_CURVE_COLUMNS = " (weight DOUBLE, strategy SMALLINT, strategyName VARCHAR, nmb DOUBLE)";

    /**
     * Makes three passes over the same wtps list: per-iteration win counts for the curve, the best
     * strategy by averaged values for the frontier, then a walk over the frontier choices that
     * emits polygon vertices. The later passes read the acceptability array the first pass fills.
     */
    protected void calculateAcceptability(MonteCarloBaseOutput b2output) throws SQLException {
        var acceptabilityRequest
                = newDB.prepareInsertRequest(ACCEPTABILITY_CURVE_TABLE, 4);

        var wtpIntervals = monteCEParametersData.getWtpIntervals();
        // costs and effs are indexed by strategy, then iteration; the iteration count comes from
        // strategy 0, so every strategy must hold at least that many values.
        var size = costs.size();
        var iterations = costs.get(0).size();
        strategyNames = b2output.getMonteLists().getOptionNames();
        var acceptability = new double[size][wtpIntervals + 1];
        // When set, effectiveness is negated before every net benefit computed here, so lower
        // effectiveness scores higher.
        var invertEff = monteCEParametersData.isInvertEff();

        // Each WTP is paired with its zero-based position, used as the column in acceptability and
        // optStrategies, which both have wtpIntervals + 1 columns.
        final List<Pair<Double, Integer>> wtps = Streams.mapWithIndex(
                Streams.stream(
                        MathUtils.fromTo(monteCEParametersData.getWillingnessToPayLow(), monteCEParametersData.getWillingnessToPayHigh(), wtpIntervals)
                ),
                (a, b) -> new Pair<>(a,(int) b)
        ).toList();

         // ----- Main calculation ------ //
        for (var wtpWithIndex : wtps) {
            var wtp = wtpWithIndex.left();
            var interval = wtpWithIndex.right();
            for (var i = 0; i < iterations; i++) {
                var optIndex = 0;
                var optNb = 0d;
                for (var j = 0; j < size; j++) {
                    var eff = effs.get(j).get(i);
                    if (invertEff) {
                        eff = -eff;
                    }
                    // Net benefit is wtp * eff - cost; at wtp 100, eff 2 and cost 150 give 50, eff
                    // 3 and cost 260 give 40, so strategy 0 wins. j == 0 seeds the best, and the
                    // strict comparison keeps the lower index on ties.
                    var nmb = wtp * eff - costs.get(j).get(i);
                    if (j == 0 || nmb > optNb) {
                        optNb = nmb;
                        optIndex = j;
                    }
                }
                acceptability[optIndex][interval]++;
            }

            for (var j = 0; j < size; j++) {
                // Wins become a share, e.g. 300 wins out of 1000 iterations gives 0.3, so a WTP
                // column sums to 1 across strategies.
                acceptability[j][interval] /= iterations;
                acceptabilityRequest.setDouble(1, wtp);
                acceptabilityRequest.setInt(2, j);
                acceptabilityRequest.setString(3, strategyNames.get(j));
                acceptabilityRequest.setDouble(4, acceptability[j][interval]);
                acceptabilityRequest.execute();
            }
        }

        // ------ Frontier ------- //
        var frontierRequest =
                newDB.prepareInsertRequest(ACCEPTABILITY_FRONTIER_TABLE, 4);

        // rows: average cost, average effectiveness, net benefit of the averages
        var averageCost = new double[3][size];
        var optStrategies = new int[wtpIntervals + 1];
        for (var j = 0; j < size; j++) {
            for (var i = 0; i < iterations; i++) {
                averageCost[0][j] += costs.get(j).get(i);
                averageCost[1][j] += invertEff ? -effs.get(j).get(i) : effs.get(j).get(i);
            }
            averageCost[0][j] /= iterations;
            averageCost[1][j] /= iterations;
        }

        for (var wtpWithIndex : wtps) {
            var wtp = wtpWithIndex.left();
            var interval = wtpWithIndex.right();
            var opt = 0;
            // The chained assignment also keeps each strategy's net benefit of averages in row 2;
            // strategy 0 seeds the maximum and ties go to the lower index.
            var optNb = averageCost[2][0] = wtp * averageCost[1][0] - averageCost[0][0];
            for (var j = 1; j < size; j++) {
                var nmb = averageCost[2][j] = wtp * averageCost[1][j] - averageCost[0][j];
                if (nmb > optNb) {
                    optNb = nmb;
                    opt = j;
                }
            }
            optStrategies[interval] = opt;
            frontierRequest.setDouble(1, wtp);
            frontierRequest.setInt(2, opt);
            frontierRequest.setString(3, strategyNames.get(opt));
            // This is the curve share of the strategy best on averages, which can be lower than
            // another strategy's share at the same WTP.
            frontierRequest.setDouble(4, acceptability[opt][interval]);
            frontierRequest.execute();
        }

        // ------- Poly -------- //
        var polyRequest = newDB.prepareInsertRequest(ACCEPTABILITY_POLY_TABLE, 5);
        // Emits one polygon per run of equal frontier strategy. With WTPs 0, 10, 20 choosing A, A,
        // B and low bound 0, the vertices are A(0,0), A(0,a), A(10,a), then A(20,a), A(20,0),
        // A(0,0) closing A, then B(20,0), B(20,b).
        var previousStrategy = -1;
        var lastBreak = monteCEParametersData.getWillingnessToPayLow();
        var pointIndex = 0;
        for (var wtpWithIndex : wtps) {
            var wtp = wtpWithIndex.left();
            var interval = wtpWithIndex.right();
            var changed = optStrategies[interval] != previousStrategy;
            // previousStrategy is -1 only at the first WTP, so that step opens a polygon without
            // closing one.
            if (changed && previousStrategy > -1) {
                appendPolyPoint(polyRequest, pointIndex++, previousStrategy, wtp, acceptability[previousStrategy][interval]);
                appendPolyPoint(polyRequest, pointIndex++, previousStrategy, wtp, 0);
                appendPolyPoint(polyRequest, pointIndex++, previousStrategy, lastBreak, 0);
                lastBreak = wtp;
            }
            if (changed) {
                appendPolyPoint(polyRequest, pointIndex++, optStrategies[interval], wtp, 0);
            }
            appendPolyPoint(polyRequest, pointIndex++, optStrategies[interval], wtp, acceptability[optStrategies[interval]][interval]);
            previousStrategy = optStrategies[interval];
        }
        // Closes the last polygon down at the configured high WTP and back along zero to where it
        // started.
        appendPolyPoint(polyRequest, pointIndex++,previousStrategy, monteCEParametersData.getWillingnessToPayHigh(), 0);
        appendPolyPoint(polyRequest, pointIndex++,previousStrategy, lastBreak, 0);
    }

    /**
     * Writes one vertex; it reads strategyNames, so calculateAcceptability must have set that
     * field first. The stored strategy is one-based, while the name lookup uses the zero-based
     * index.
     */
    private void appendPolyPoint(PreparedStatement polyRequest, int pointIndex, int strategy, double x, double y) throws SQLException {
        polyRequest.setInt(1, pointIndex);
        polyRequest.setInt(2, strategy + 1);
        polyRequest.setString(3, strategyNames.get(strategy));
        polyRequest.setDouble(4, x);
        polyRequest.setDouble(5, y);
        polyRequest.execute();
    }

    /**
     * Counts, at the single configured WTP, how often each strategy leads by more than the
     * indifference threshold. The last slot counts iterations where the leader is within that
     * threshold of another strategy. This override writes only to the curve table.
     */
    public static class MonteNMBStrategySelectionChart extends MonteAcceptabilityChart {

        public MonteNMBStrategySelectionChart(MonteCarloBaseDataManager oldDataDataManager,
                                              MonteCarloBaseDataManager newDataDataManager,
                                              Map<String, Object> prefs,
                                              MonteCEParametersData monteParametersParams) {
            super(oldDataDataManager, newDataDataManager, prefs, monteParametersParams);
        }

        @Override
        protected void calculateAcceptability(MonteCarloBaseOutput b2output) throws SQLException {
            var acceptabilityRequest
                    = newDB.prepareInsertRequest(ACCEPTABILITY_CURVE_TABLE, 4);
            var size = costs.size();
            var iterations = costs.get(0).size();
            strategyNames = b2output.getMonteLists().getOptionNames();
            // the extra last slot counts iterations where strategies are within the indifference threshold
            var acceptability = new double[size + 1];
            var wtp = monteCEParametersData.getWillingnessToPay();
            var indifferenceThreshold = monteCEParametersData.getNmbIndifferenceThreshold();
            var invertEff = monteCEParametersData.isInvertEff();

            // Strategy 0 seeds the running best, and each later strategy is compared only with
            // that running best value; with one strategy every iteration counts for strategy 0.
            for (var i = 0; i < iterations; i++) {
                var optIndex = 0;
                var eff = effs.get(0).get(i);
                if (invertEff) {
                    eff = -eff;
                }
                var optNb = wtp * eff - costs.get(0).get(i);
                for (var j = 1; j < size; j++) {
                    eff = effs.get(j).get(i);
                    if (invertEff) {
                        eff = -eff;
                    }
                    var nmb = wtp * eff - costs.get(j).get(i);
                    var diff = nmb - optNb;
                    // With threshold 5 and net benefits 100, 103, 90, the 103 is within 5, so the
                    // iteration is marked indifferent with best 103, and 90 is ignored. With 100,
                    // 103, 110, the 110 leads 103 by 7, takes the win and clears the mark.
                    if (diff > indifferenceThreshold) {
                        optNb = nmb;
                        optIndex = j;
                    } else if (diff >= -indifferenceThreshold) {
                        optIndex = size;
                        optNb = Math.max(optNb, nmb);
                    }
                }
                acceptability[optIndex]++;
            }

            for (var j = 0; j < size; j++) {
                acceptability[j] /= iterations;
                acceptabilityRequest.setDouble(1, wtp);
                acceptabilityRequest.setInt(2, j);
                acceptabilityRequest.setString(3, strategyNames.get(j));
                acceptabilityRequest.setDouble(4, acceptability[j]);
                acceptabilityRequest.execute();
            }
            // Written only if some iteration was indifferent; it has no strategy index, so
            // setObject stores SQL null, and its name shows the threshold.
            if (acceptability[size] > 0) {
                acceptability[size] /= iterations;
                acceptabilityRequest.setDouble(1, wtp);
                acceptabilityRequest.setObject(2, null);
                acceptabilityRequest.setString(3, "Indifferent (+/-" + indifferenceThreshold + ")");
                acceptabilityRequest.setDouble(4, acceptability[size]);
                acceptabilityRequest.execute();
            }
        }
    }

}
