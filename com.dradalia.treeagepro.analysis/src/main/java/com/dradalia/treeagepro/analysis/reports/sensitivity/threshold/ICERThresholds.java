/*
 * Turns cost-effectiveness sensitivity results into a curve of incremental values along the
 * sensitivity variable. It finds where that curve has vertical asymptotes and where it crosses a
 * target. getICERPoints ranks the strategies at each interval value and copies their incremental
 * figures. findSingularitiesAndAsymptotes walks neighbouring points for vanishing incremental
 * effect or a sign change in marginal value. findICERThresholds interpolates target crossings
 * linearly, so callers run the three static methods in that order.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public final class ICERThresholds {

    /**
     * strategyIndex is the position in the point's strategy list; removePoint is true only when
     * incremental effect is near zero at this point itself rather than only at the next one.
     */
    public static record ICERSingularity(CEStrategy strategy, int strategyIndex, boolean removePoint) { }

    public static record ICERPointSingularities(ICERPoint point, List<ICERSingularity> singularities) { }

    /**
     * strategiesSwitched is true when, in ICER mode, the top-ranked strategy differs from the one
     * at the previous point.
     */
    public static record ICERPoint(double var, List<CEStrategy> strategies, boolean strategiesSwitched) { }

    private ICERThresholds() {
        super();
    }

    /**
     * In ICER mode the top-ranked strategy is dropped, and every other strategy is copied with
     * order 0 and name "ICER"; otherwise copies keep their own order and name. Sorting is stable,
     * so the all-zero orders of ICER mode leave the ranked order intact.
     */
    public static List<ICERPoint> getICERPoints(SensitivityOutput sensOutput, SensVar sensVar,
            List<Integer> userPayoffs, TreePreferencesCache prefs, boolean isICER) {

        Stream.Builder<ICERPoint> pointsBuilder = Stream.builder();
        List<CEStrategy> previousStrategies = null;

        for (Pair<Double, List<CEStrategy>> pair : sensOutput.getCEIntervals(sensVar, userPayoffs)) {
            var varValue = pair.left();
            // Copied so the ranking reorders a local list, not the one returned by getCEIntervals.
            var strategies = new ArrayList<CEStrategy>(pair.right());
            CEDecisionInfo.doCERankings(strategies, sensOutput.optPathHigh(), DecisionInfo.StrategyComparator.getDefault(), prefs);

            var newStrategies = new ArrayList<CEStrategy>();
            boolean strategiesSwitched = false;
            for (int i = 0; i < strategies.size(); ++i) {
                if (isICER && i == 0) {
                    continue;
                }

                // The check sits inside the loop, so a point with only one strategy never reports
                // a switch.
                if (isICER && previousStrategies != null && previousStrategies.get(0).getOrigOrder() != strategies.get(0).getOrigOrder()) {
                    strategiesSwitched = true;
                }

                var strategy = strategies.get(i);
                var newStrategy = CEDecisionInfo.newCEStrategy(
                    (isICER) ? 0 : strategy.getOrigOrder(),
                    (isICER) ? "ICER" : strategy.getName(),
                    strategy.isInvertEff(),
                    strategy.getCost(),
                    strategy.getEff(),
                    strategy.getIncrCost(),
                    strategy.getIncrEff(),
                    strategy.getMarginalValue(),
                    strategy.getMarginalSpecial()
                );

                newStrategies.add(newStrategy);
            }

            ICERPoint point = new ICERPoint(varValue, newStrategies.stream().sorted(Comparator.comparing(Strategy::getOrigOrder)).toList(), strategiesSwitched);
            pointsBuilder.add(point);
            // The full ranked list is kept, so index 0 is the previous top strategy even in ICER
            // mode.
            previousStrategies = strategies;
        }

        return pointsBuilder.build().toList();
    }

    /**
     * n points give n-1 entries, one per adjacent pair, and the last point gets none. Index s is
     * used on both points, so they must list the same strategies in the same order.
     */
    public static Pair<List<ICERPointSingularities>, List<Double>> findSingularitiesAndAsymptotes(SensVar sensVar, List<ICERPoint> points) {
        Stream.Builder<ICERPointSingularities> builder = Stream.builder();
        ArrayList<Double> vertAsymptotes = new ArrayList<>();

        for (int i = 0; i < points.size() - 1; i++) {
            var singularities = Stream.<ICERSingularity>builder();

            ICERPoint thisPoint = points.get(i);
            ICERPoint nextPoint = points.get(i+1);

            for (int s = 0; s < thisPoint.strategies.size(); ++s) {
                var strategy = thisPoint.strategies.get(s);
                var added = false;
                var remove = false;

                var cy = thisPoint.strategies.get(s).getIncrEff();
                var cx = thisPoint.strategies.get(s).getIncrCost();
                var cV = thisPoint.strategies.get(s).getMarginalValue();
                // Near-zero effect with non-zero cost makes the ratio unbounded, so the
                // sensitivity value of the point is an asymptote.
                if (MathUtils.veryCloseToZero(cy) && !(MathUtils.veryCloseToZero(cx))) {
                    added = true;
                    remove = true;
                    addAsymptote(vertAsymptotes, thisPoint.var);
                }

                var ny = nextPoint.strategies.get(s).getIncrEff();
                var nx = nextPoint.strategies.get(s).getIncrCost();
                var nV = nextPoint.strategies.get(s).getMarginalValue();
                if (MathUtils.veryCloseToZero(ny) && !(MathUtils.veryCloseToZero(nx))) {
                    added = true;
                    addAsymptote(vertAsymptotes, nextPoint.var);
                }

                if (added) {
                    singularities.add(new ICERSingularity(strategy, s, remove));
                }

                // A strict sign change marks an asymptote inside the interval, unless the top
                // strategy switched there; an exact zero counts as no change.
                if (!added && !nextPoint.strategiesSwitched && ((cV < 0 && nV > 0) || (cV > 0 && nV < 0))) {
                    singularities.add(new ICERSingularity(strategy, s, remove));
                    var intervalWidth = sensVar.getIntervalWidth();
                    // With cV = -2, nV = 6, interval start 10 and width 1, this gives 10 + 1 * |-2
                    // / 8| = 10.25.
                    var vertAsymp = sensVar.getCurrIntervalValue(i) + (intervalWidth * Math.abs(cV / (nV-cV)));
                    addAsymptote(vertAsymptotes, vertAsymp);
                }
            }

            builder.add(new ICERPointSingularities(thisPoint, singularities.build().toList()));
        }

        return new Pair<>(builder.build().toList(), List.copyOf(vertAsymptotes));
    }

    /**
     * A value within veryClose of one already listed is dropped, so an asymptote found from both
     * sides of a point is kept once.
     */
    private static void addAsymptote(List<Double> list, double toAdd) {
        if (list.stream().noneMatch(a -> MathUtils.veryClose(a, toAdd))) {
            list.add(toAdd);
        }
    }

    /**
     * singularites must come from the same points, so its entry j covers the interval from point j
     * to j+1. Thresholds are listed by strategy, then by interval.
     */
    public static List<Double> findICERThresholds(SensitivityOutput output, List<ICERPoint> points, List<ICERPointSingularities> singularites, SensVar sensVar, double targetThresh) {
        // Rows are indexed by original order, which must be below the strategy count; cells for
        // absent strategies stay 0.
        double [][] values = new double[output.getStrategyCt()][points.size()];
        for (int i = 0; i < points.size(); ++i) {
            var strategies = points.get(i).strategies;
            for (var strategy : strategies) {
                values[strategy.getOrigOrder()][i] = strategy.getMarginalValue();
            }
        }

        var icerThresholds = new ArrayList<Double>();
        for (var strategy : points.get(0).strategies) {
            var strategyId = strategy.getOrigOrder();
            for (int j = 0; j < singularites.size(); ++j) {
                var singularity = singularites.get(j);
                boolean containsSingularity = singularity.singularities().stream().anyMatch(s -> s.strategy().getOrigOrder() == strategyId);
                // Flat intervals are skipped as well, which keeps the division below from being by
                // zero.
                if (!containsSingularity) {
                    var interval = values[strategyId][j+1] - values[strategyId][j];
                    if (MathUtils.veryCloseToZero(interval)) {
                        continue;
                    }

                    boolean thisBelowThresh = values[strategyId][j] <= targetThresh;
                    boolean nextBelowThresh = values[strategyId][j + 1] <= targetThresh;
                    if (thisBelowThresh ^ nextBelowThresh) {
                        // Values 40000 and 60000 with target 50000 give 0.5, so an interval
                        // starting at 0.2 with width 0.1 yields a threshold of 0.25.
                        double var = Math.abs((values[strategyId][j] - targetThresh) / interval);
                        var threshold = singularity.point.var + sensVar.getIntervalWidth() * var;
                        icerThresholds.add(threshold);
                    }
                }
            }
        }

        return icerThresholds;
    }
}
