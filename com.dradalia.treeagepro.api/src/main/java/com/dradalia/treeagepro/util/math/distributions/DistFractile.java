/*
 * Models a three-point discrete distribution. The low, median and high values come from parameters
 * 1 to 3, and their probabilities are fixed by a subtype read from parameter 0. Every method that
 * reads the values, except range, first checks that low ≤ median ≤ high. Sampling, the probability
 * listing, the mean and the CDF all use the same three probabilities, so they agree with one
 * another.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.ParseableI;

import java.util.stream.Stream;

/**
 * Discrete distribution with three values (low, median, high),
 * whose probabilities are fixed by the chosen subtype.
 */
@SuppressWarnings("nls")
public final class DistFractile extends Distribution {
    /**
     * The stored subtype is an integer ordinal into values(). Reordering or inserting constants
     * changes which subtype a stored value selects.
     */
    public enum FractileDistributionSubtype {
        /** value to be deliberately unused for 0 value */
        _unused_,

        FRACT_10_50_90,
        FRACT_10_50_90_gaussian,

        FRACT_05_50_95,

        FRACT_17_50_83,

        FRACT_025_50_975,
    }

    /**
     * Probability triples in low, median, high order, each summing to 1. _unused_ has no entry.
     */
    private static final ImmutableMap<FractileDistributionSubtype, double[]> FRACT_PROBS =
            ImmutableMap.of(
                    FractileDistributionSubtype.FRACT_10_50_90, new double[] { .3, .4, .3 },
                    FractileDistributionSubtype.FRACT_10_50_90_gaussian, new double[] { .25, .5, .25 },
                    FractileDistributionSubtype.FRACT_05_50_95, new double[] { .185, .63, .185 },
                    FractileDistributionSubtype.FRACT_17_50_83, new double[] { 1./3,1./3,1./3 },
                    FractileDistributionSubtype.FRACT_025_50_975, new double[] { .125, .75, .125 });

    // parameters
    private final DistParameter min;
    private final DistParameter med;
    private final DistParameter max;

    // misc
    private final FractileDistributionSubtype subtype;
    private final double loProb;
    private final double medProb;
    private final double hiProb;

    public DistFractile(final TreeDistSamplerI parent, final NumericFormatting formatting) {
        super(parent, formatting);

        // subtype parameter
        {
            final ParseableI subtypeParam = parent.getParseableParam("subtype", 0);
            // The parameter text is parsed as an integer and used as the ordinal.
            subtype = FractileDistributionSubtype.values()[Integer.parseInt(subtypeParam.getValue())];
            final double[] probs = FRACT_PROBS.get(subtype);
            loProb = probs[0];
            medProb = probs[1];
            hiProb = probs[2];
        }

        // The keys "10", "50" and "90" name the three parameters whatever the subtype.
        this.min = new DistParameter("10", DistributionConst.UI_ParamLabel_10, 1, formatting);
        this.med = new DistParameter("50", DistributionConst.UI_ParamLabel_50, 2, formatting);
        this.max = new DistParameter("90", DistributionConst.UI_ParamLabel_90, 3, formatting);

    }

    private static void checkParameters(final double lo, final double med, final double hi) {
        // Requires median ≥ low, then high ≥ median.
        DistributionParametersUtil.checkGreaterOrEqual("MV", "LV", med, lo);
        DistributionParametersUtil.checkGreaterOrEqual("HV", "MV", hi, med);
    }

    @Override
    public boolean isDiscrete() { return true; }

    @Override
    public double nextSample() {
        final double _10 = getParamValue(min);
        final double _50 = getParamValue(med);
        final double _90 = getParamValue(max);

        checkParameters(_10, _50, _90);

        // Walks the cumulative probabilities. With FRACT_10_50_90, rnd = 0.5 exceeds 0.3 but not
        // 0.7, so the median is returned.
        final double rnd = rand();
        if (rnd <= loProb) { return _10; }

        if (rnd <= loProb + medProb) { return _50; }

        return _90;
    }

    @Override
    public Stream<DiscreteProbability> discreteProbabilities() {

        final double _10 = getParamValue(min);
        final double _50 = getParamValue(med);
        final double _90 = getParamValue(max);

        checkParameters(_10, _50, _90);

        return Stream.of(
                new DiscreteProbability(_10, loProb),
                new DiscreteProbability(_50, medProb),
                new DiscreteProbability(_90, hiProb));
    }

    @Override
    public double mean(final int jj) {

        final double _10 = getParamValue(min);
        final double _50 = getParamValue(med);
        final double _90 = getParamValue(max);

        checkParameters(_10, _50, _90);

        // Probability-weighted sum. For values 10, 50 and 90 under FRACT_10_50_90, this is 3 + 20
        // + 27 = 50.
        final double mean = _10 * loProb + _50 * medProb + _90 * hiProb;

        return mean;
    }

    @Override
    public double cumulativeProb(final double x, final int jj) {
        final double _10 = getParamValue(min);
        final double _50 = getParamValue(med);
        final double _90 = getParamValue(max);

        checkParameters(_10, _50, _90);

        // Step function that jumps at each value and includes it. Under FRACT_10_50_90, any x from
        // the median up to just below the high value gives 0.7.
        if (x >= _90) { return 1; }
        if (x >= _50) { return loProb + medProb; }
        if (x >= _10) { return loProb; }
        return 0;
    }

    @Override
    public double valueAt(final double prob, final int jj) {
        throw new UnsupportedOperationException(
                "The inverse cumulative probability function is not applicable for the Fractile distribution");
    }

    @Override
    public DistributionRange bounds(final boolean isCDF) {
        // Probability bounds 0 to 1, with the discrete flag set.
        return new DistributionRange(0, 1, true);
    }

    @Override
    public DistributionRange range(final int ii, final boolean isCDF) {
        // The range spans the low and high parameter values.
        final double min1 = getParamValue(min);
        final double max2 = getParamValue(max);

        return new DistributionRange(min1, max2, true);
    }
}
