/*
 * Maxwell distribution with a positive scale a, taken from the alpha parameter. The closed-form
 * density, CDF and mean live in static helpers, and each public override reads a fresh a through
 * getA and hands it to them. Quantiles have no closed form, so valueAt wraps those helpers in a
 * nested commons-math AbstractRealDistribution and lets its generic solver invert the CDF. A
 * sample is the length of a vector of three normal draws scaled by a, divided by √2.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.special.Erf;

public final class DistMaxwell extends Distribution {

    // standard deviation of the distribution for a = 1
    private static final double MAXWELL_CONST = 0.4761937161122953;

    private final DistParameter alpha;

    public DistMaxwell(TreeDistSamplerI distSamplerInfo, NumericFormatting numFormat) {
        super(distSamplerInfo, numFormat);
        this.alpha = new DistParameter("alpha", DistributionConst.UI_ParamLabel_Alpha, 1, numFormat);
    }

    /**
     * The parameter is read on every call, so a change applies at once; checkPositive rejects a ≤
     * 0 before any formula divides by a.
     */
    private double getA() {
        return DistributionParametersUtil.checkPositive(alpha.name, getParamValue(alpha));
    }

    @Override
    public double mean(int variateIndex) {
        return mean(getA());
    }

    @Override
    public double density(double pt, int varIndex) {
        return density(pt, getA());
    }

    @Override
    public double cumulativeProb(double pt, int varIndex) {
        return cumulativeProbability(pt, getA());
    }

    @Override
    public double valueAt(double cumProb, int varIndex) {
        // A new wrapper is built on each call; commons-math brackets the root using the wrapper's
        // mean and variance, then refines it to 1e-9 absolute accuracy.
        return new MaxwellDistribution(getA())
                .inverseCumulativeProbability(cumProb);
    }

    @Override
    public double nextSample() {
        // Each coordinate is a normal draw with scale a; dividing the vector length by √2 gives a
        // Maxwell variate with σ = a/√2, which matches the density below.
        double a = getA();
        double x = a * DistNormal.normalSampler(rg);
        double y = a * DistNormal.normalSampler(rg);
        double z = a * DistNormal.normalSampler(rg);

        return Math.sqrt(x * x + y * y + z * z) / Math.sqrt(2);
    }

    private static double mean(double a) {
        return (2 * a) / ROOT_PI;
    }

    private static double standardDeviation(double a) {
        return MAXWELL_CONST * a;
    }

    private static double cumulativeProbability(double x, double a) {
        MathUtils.checkNonNegative(x);

        // F(x) = erf(x/a) − (2/√π)(x/a)e^(−x²/a²). Example a = 1, x = 1: 0.8427 − 1.1284·0.3679 ≈
        // 0.4276. The check above rejects a negative x.
        return Erf.erf(x / a) - 2 / ROOT_PI * x * Math.exp(-(x * x) / (a * a)) / a;
    }

    private static double density(double x, double a) {
        MathUtils.checkNonNegative(x);

        // f(x) = 4/(√π a³)·x²·e^(−x²/a²), which is 0 at x = 0.
        return 4 / (ROOT_PI * a * a * a) * x * x * Math.exp(-(x * x) / (a * a));
    }

    @Override
    public DistributionRange bounds(boolean sa) {
        // Probability span from 0 up to 0.99 when sa is set, otherwise 0.975; range turns the same
        // probabilities into values through valueAt.
        return new DistributionRange(0.0, sa ? 0.99 : 0.975, false);
    }

    @Override
    public DistributionRange range(int index, boolean sa) {
        return new DistributionRange(0, valueAt(sa ? 0.99 : 0.975, index), false);
    }

    /**
     * Adapter that exposes the static helpers to commons-math; only valueAt builds it, and only
     * for inversion, so null supplies no random generator.
     */
    private static final class MaxwellDistribution extends AbstractRealDistribution {
        private static final double DEFAULT_INVERSE_ABSOLUTE_ACCURACY = 1e-9;

        private final double a;

        private MaxwellDistribution(double a) {
            super(null);
            this.a = a;
        }

        @Override
        public double density(double x) {
            return DistMaxwell.density(x, a);
        }

        @Override
        public double cumulativeProbability(double x) {
            return DistMaxwell.cumulativeProbability(x, a);
        }

        @Override
        public double getNumericalMean() {
            return DistMaxwell.mean(a);
        }

        @Override
        public double getNumericalVariance() {
            double s = DistMaxwell.standardDeviation(a);
            return s * s;
        }

        /**
         * The support [0, ∞) is closed at 0 and connected, which bounds where the solver searches.
         */
        @Override
        public double getSupportLowerBound() {
            return 0;
        }

        @Override
        public double getSupportUpperBound() {
            return Double.POSITIVE_INFINITY;
        }

        @Override
        public boolean isSupportLowerBoundInclusive() {
            return true;
        }

        @Override
        public boolean isSupportUpperBoundInclusive() {
            return false;
        }

        @Override
        public boolean isSupportConnected() {
            return true;
        }

        @Override
        protected double getSolverAbsoluteAccuracy() {
            return DEFAULT_INVERSE_ABSOLUTE_ACCURACY;
        }
    }
}
