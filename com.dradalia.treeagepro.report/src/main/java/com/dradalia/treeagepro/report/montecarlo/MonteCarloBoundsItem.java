package com.dradalia.treeagepro.report.montecarlo;

/**
 * Statistics row whose values are confidence bounds calculated from the mean and standard error rows
 */
/*package*/ class MonteCarloBoundsItem extends MonteCarloReportCommon.CalculatableMonteCarloStatsReportItem {

    /**
     * data must hold the mean item at index 0 and the standard error item at index 1.
     */
    MonteCarloBoundsItem(String statistic, MonteCarloReportCommon.MonteCarloStatsReportItem[] data) {
        super(statistic, data);
    }

    @Override
    public void calculate(double adjustedConfInt) {
        MonteCarloReportCommon.calcBounds(this, adjustedConfInt);
    }
}
