/*
 * For each ordered pair of distinct strategies, computes the mean and population standard
 * deviation of the per-iteration cost and effect differences, plus their correlation, and writes
 * one row to EllipseICEScatterParamsActualTable. All the work runs inside the constructor, so
 * building an instance fills the table, and any SQLException is logged rather than thrown. The
 * averages need at least one row.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.sql.SQLException;
import java.util.stream.IntStream;

public final class MonteCostEffectCorrelationUtils {

    private final MonteCarloCostEffDataManager data;

    private final int stratCt;

    private final MonteCarloOutput output;

    private final int rowCt;

    public MonteCostEffectCorrelationUtils(final MonteCarloCostEffDataManager data) {
        this.data = data;
        this.output = data.getOutput();
        this.stratCt = this.output.getStrategyCt();
        this.rowCt = this.output.getRowCt();

        try {
            this.fillIncrementalCorrelCovarTable();
        } catch( SQLException e ) {
            LoggingUtil.getLog().error( "", e );
        }
    }

    /**
     * Averages, over all rows, attribute value of the first strategy minus the second. getAsDouble
     * throws when rowCt is 0.
     */
    private double calcDifferenceMean(final int attribute, final int strategy1st, final int strategy2nd) {
        return IntStream.range(0, this.rowCt)
            .mapToDouble(row -> this.output.getData().getRawValue(attribute, strategy1st, row) - this.output.getData().getRawValue(attribute, strategy2nd, row))
            .average().getAsDouble();
    }

    /**
     * Divides by n, not n−1, so this is the population standard deviation of the differences
     * around the given mean.
     */
    private double calcDifferenceStdDev(final int attribute, final int strategy1st, final int strategy2nd,
        final double meanDifference) {
        return Math.sqrt(IntStream.range(0, this.rowCt)
            .mapToDouble(row -> Math.pow(this.output.getData().getRawValue(attribute, strategy1st, row) - this.output.getData().getRawValue(attribute, strategy2nd, row) - meanDifference, 2.0))
            .average()
            .getAsDouble());
    }

    /**
     * Averages the product of centred cost and effect differences. With invertEff, the effect
     * difference is taken second-minus-first, matching the negated effect mean the caller passes
     * in.
     */
    private double calcDifferenceCovariance(final int strategy1st, final int strategy2nd,
        final double meanDifferenceCost, final double meanDifferenceEffects, final boolean invertEff) {
        final int strategyEff1st = invertEff ? strategy2nd : strategy1st;
        final int strategyEff2nd = invertEff ? strategy1st : strategy2nd;

        return IntStream.range(0, this.rowCt)
            .mapToDouble(row -> (this.output.getData().getRawValue(0, strategy1st, row) - this.output.getData().getRawValue(0, strategy2nd, row) - meanDifferenceCost) *
                (this.output.getData().getRawValue(1, strategyEff1st, row) - this.output.getData().getRawValue(1, strategyEff2nd, row) - meanDifferenceEffects))
            .average()
            .getAsDouble();
    }

    private void fillIncrementalCorrelCovarTable() throws SQLException {
        // Both orders of each pair are visited, so n strategies yield n(n−1) rows. For example, 3
        // strategies give 6 rows.
        for ( int firstS = 0; firstS < this.stratCt; ++firstS) {
            for ( int secondS = 0; secondS < this.stratCt; ++secondS) {
                if ( secondS != firstS) {
                    final double meanDifferenceCost = this.calcDifferenceMean(0, firstS, secondS);
                    final double stdDevDifferenceCost = this.calcDifferenceStdDev(0, firstS, secondS, meanDifferenceCost);
                    final double meanDifferenceEffects = this.calcDifferenceMean(1, firstS, secondS);
                    final double stdDevDifferenceEffects = this.calcDifferenceStdDev(1, firstS, secondS, meanDifferenceEffects);

                    final double adjustedMeanDifferenceEffects = data.isInvertEff() ? -meanDifferenceEffects : meanDifferenceEffects;
                    // Correlation is covariance divided by the product of the two deviations. A
                    // zero deviation makes it NaN or infinite, and it is then stored as 0.
                    double rho = this.calcDifferenceCovariance(firstS, secondS, meanDifferenceCost, adjustedMeanDifferenceEffects, data.isInvertEff()) / ( stdDevDifferenceCost * stdDevDifferenceEffects );
                    if ( Double.isNaN(rho) || Double.isInfinite(rho)) {
                        rho = 0.0;
                    }
                    // Values follow the params column order: comparator (firstS+1), baseline
                    // (secondS+1), cost mean, adjusted effect mean, cost SD, effect SD,
                    // correlation.
                    this.data.execute("INSERT INTO EllipseICEScatterParamsActualTable VALUES (" + (firstS + 1) + ", " + (
                            secondS + 1) + ", " + meanDifferenceCost + ", " + adjustedMeanDifferenceEffects
                            + ", " + stdDevDifferenceCost + ", " + stdDevDifferenceEffects + ", " + rho
                            + ");");
                }
            }
        }
    }

}
