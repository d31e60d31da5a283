/*
 * Holds three tolerance thresholds fixed at construction, each taken from its matching constructor
 * argument or, when that argument is null, from its private default.
 */
package com.dradalia.treeagepro.util.math;

public final class Limits {
    private static final double veryCloseToZeroDefault = 1E-10;
    private static final double veryCloseToZeroProbDefault = 1E-12;
    private static final double veryCloseToZeroEVDefault = 1E-10;
    public final double veryCloseToZero;
    public final double veryCloseToZeroProb;
    public final double veryCloseToZeroEV;

    public Limits(final Double veryCloseToZeroValue,
                  final Double veryCloseToZeroProbValue,
                  final Double veryCloseToZeroEVValue) {
        // A null argument selects the default, so new Limits(null, 1E-8, null) gives 1E-10, 1E-8
        // and 1E-10; zero or negative values are kept as given.
        this.veryCloseToZero = (veryCloseToZeroValue != null) ? veryCloseToZeroValue : veryCloseToZeroDefault;
        this.veryCloseToZeroProb = (veryCloseToZeroProbValue != null) ? veryCloseToZeroProbValue : veryCloseToZeroProbDefault;
        this.veryCloseToZeroEV = (veryCloseToZeroEVValue != null) ? veryCloseToZeroEVValue : veryCloseToZeroEVDefault;
    }



}
