/*
 * Turns a hazard rate, supplied by subclasses through lookup over the interval given by range,
 * into a continuous distribution. Survival is integrated numerically and stored at 257 evenly
 * spaced points from 0 to the right bound. The cache is filled on the first cumulativeProb call
 * with a positive x and is not rebuilt afterwards. Cumulative probability is 1 minus survival,
 * density is hazard times survival, and quantiles come from bisection on the cumulative
 * probability, which also drives sampling.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.apache.commons.math3.util.Precision;

public abstract class DistHazard extends Distribution {

    /**
     * Holds the survival value at i·h for i from 0 to CACHE_SIZE, where h is the right bound
     * divided by INTEGRATION_STEPS; indexing by x/h works only while these two sizes are equal.
     */
    private double[] survivalCache = null;

    private final int CACHE_SIZE = 256;
    
    private final int INTEGRATION_STEPS = 256;

    public DistHazard(TreeDistSamplerI dist, NumericFormatting nf) {
        super(dist, nf);
    }

    private void fillCache() {
        final DistributionRange r = range(0, false);
        this.survivalCache = new double[CACHE_SIZE + 1];
        // The grid starts at time 0 whatever the range's left bound is.
        final double h = r.rightBound() / INTEGRATION_STEPS;
        this.survivalCache[0] = 1.0;
        double surv = 1.0;
        for (int i = 1; i < CACHE_SIZE + 1; i++) {
            // Each entry continues from the previous survival value and integrates the hazard over
            // one step.
            surv = MathUtils.calculateSurvivalFunctionFromHazardFunction(
                    r.rightBound() / INTEGRATION_STEPS * (i - 1), r.rightBound() / INTEGRATION_STEPS * i,
                    h, surv, this::lookup);
            this.survivalCache[i] = surv;
        }
    }

    public double nextSample() {
        return valueAt(rand(), 0);
    }

    public boolean isDiscrete() {
        return false;
    }

    public double mean(final int index) {
        return 0.0;
    }

    public double density(final double x, final int index) {
        return lookup(x) * (1 - cumulativeProb(x, index));
    }

    public double cumulativeProb(final double x, final int index) {
        if (x <= 0) {
            return 0.0;
        }
        if (this.survivalCache == null) {
            fillCache();
        }
        final double max = range(0, false).rightBound();
        if (x >= max) {
            // Beyond the right bound the distribution stays at the cumulative probability reached
            // there.
            return 1 - survivalCache[CACHE_SIZE];
        }
        final double h = max / INTEGRATION_STEPS;
        // Picks the nearest grid point: a right bound of 10 gives h = 0.0390625, and x = 0.25
        // gives 6.4, so seg = 6, l = 0.234375, and survival is integrated from l to x.
        final int seg = (int) Math.round(x / h);       
        final double l =  seg * h;        
        return 1 - (Precision.equals(l, x, 1e-9) ? survivalCache[seg] : MathUtils.calculateSurvivalFunctionFromHazardFunction(l, x, max / INTEGRATION_STEPS, survivalCache[seg], this::lookup));

    }

    abstract double lookup(double x);

    public double valueAt(final double cp, final int index) {
        
        //Bisection method to find percentile
        final DistributionRange r = this.range(0, false);
        double low = r.leftBound();
        double high = r.rightBound();
        
        double lowCP = 0.0;
        // Starting lowCP at 0 relies on cumulativeProb returning 0 at the left bound, which holds
        // for any left bound ≤ 0.
        double highCP = cumulativeProb(high, 0);
         
        // Probabilities at or above the mass reached at the right bound map to the right bound
        // itself.
        if (cp >= highCP) {
            return high;
        }
        
        // Bisection stops once the bracket is 0.1% of its original width.
        double tolerance = (high - low) * 1e-3;
        while ((high - low) > tolerance) {
            final double center = (low + high) / 2.0;
            final double cprob = cumulativeProb(center, 0);
            if (cprob <= cp) {
                low = center;
                lowCP = cprob;
            } else {
                high = center;
                highCP = cprob;
            }
        }
        // Interpolates linearly between the bracketing cumulative probabilities.
        return low + ((high - low) * ((cp - lowCP) / (highCP - lowCP)));
    }

    @Override
    public DistributionRange bounds(boolean isHigh) {
        return new DistributionRange(0, 1, true);
    }
}
