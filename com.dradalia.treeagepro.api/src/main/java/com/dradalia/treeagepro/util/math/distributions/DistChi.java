/*
 * Models a chi distribution with a whole-number degree n (slot 1, positive) and a scale sigma
 * (slot 2, non-negative). A sample is sigma times the root of a sum of n squared standard normals
 * from DistNormal. Mean, density and cumulative probability use closed forms over the gamma
 * function and the regularized gamma function. valueAt wraps those formulas in the nested
 * ChiDistribution so commons-math's solver can invert the CDF. DistChiSquared reuses getN and
 * getSigma, which are package-visible.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.special.Gamma;

/** implements chi distribution */
public class DistChi extends Distribution {

    public DistChi(TreeDistSamplerI treeDistSampler, NumericFormatting numSettings) {
        super(treeDistSampler, numSettings);
        n = new DistParameter("n", DistributionConst.UI_ParamLabel_n, 1, numSettings);
        sigma = new DistParameter("sigma", DistributionConst.UI_ParamLabel_sigma, 2, numSettings);
    }

    @Override
    public double mean(int methodNum) {
        return mean(getN(), getSigma());
    }

    int getN() {
        final int n = DistributionParametersUtil.checkedCast(this.n.name, getParamValue(this.n));
        DistributionParametersUtil.checkPositive(this.n.name, n);
        return n;
    }

    double getSigma() {
        return DistributionParametersUtil.checkNonNegative(sigma.name, getParamValue(sigma));
    }

    @Override
    public double nextSample() {
        // Costs n normal draws per sample.
        final int n = getN();
        final double sigma = getSigma();
        double sum2 = 0;
        for (int i = 0; i < n; ++i) {
            final double z = DistNormal.normalSampler(rg);
            sum2 += z * z;
        }
        /* The square root of a chi-squared random variable with n degrees of freedom is chi distributed with n degrees of freedom. */
        return sigma * Math.sqrt(sum2);
    }

    @Override
    public double density(double x, int methodNum) {
        return density(x, getN(), getSigma());
    }
    @Override
    public double cumulativeProb(double p, int methodNum) {
        return cumulativeProbability(p, getN(), getSigma());
    }
    @Override
    public double valueAt(double prob, int methodNum) {
        return new ChiDistribution(getN(), getSigma()).inverseCumulativeProbability(prob);
    }

    private static double mean(int degrees, double sigma) {
        // Computes ROOT_TWO·sigma·Γ((n+1)/2)/Γ(n/2); for n = 2 the gamma ratio is Γ(1.5)/Γ(1) ≈
        // 0.886.
        return ROOT_TWO * sigma * MathUtils.gammaFn((degrees + 1) / 2.0) / MathUtils.gammaFn(degrees / 2.0);
    }

    private static double standardDeviation(int degrees, double sigma) {
        final double gammaHalfPlus1 = MathUtils.gammaFn((degrees + 1) / 2.0);
        final double gammaHalf = MathUtils.gammaFn(degrees / 2.0);
        // The root holds n − 2(Γ((n+1)/2)/Γ(n/2))². For n = 2 that is 2 − 2·0.785 ≈ 0.429, so sd ≈
        // 0.655·sigma.
        return sigma * Math.sqrt(degrees - ((2 * gammaHalfPlus1 * gammaHalfPlus1) / (gammaHalf * gammaHalf)));
    }

    private static double density(final double x, int degrees, final double sigma) {
        MathUtils.checkNonNegative(x);
        // Computes 2^(1−n/2)/(sigma^n·Γ(n/2)) · x^(n−1) · exp(−x²/(2sigma²)), after x is checked
        // by checkNonNegative.
        return (Math.pow(2.0, 1.0 - degrees / 2.0) / Math.pow(sigma, degrees) / MathUtils.gammaFn(degrees / 2.0)) * Math.pow(x, degrees - 1.0) * Math.exp(-(x * x) / (2.0 * (sigma * sigma)));
    }

    private static double cumulativeProbability(final double x, int degrees, final double sigma) {
        MathUtils.checkNonNegative(x);
        // Regularized lower gamma P(n/2, (x/sigma)²/2). Example: n = 2, sigma = 1, x = 1 gives
        // P(1, 0.5) = 1 − e^−0.5 ≈ 0.393.
        return Gamma.regularizedGammaP(degrees / 2.0, (x / sigma) * (x / sigma) / 2.0);
    }
    
    @Override
    public DistributionRange bounds(boolean probBased){
    	// The lower end is 0 with the flag off, and the upper end is the probability 0.99 or
    	// 0.975.
    	return new DistributionRange(0, probBased ? 0.99d : 0.975d, false);
    }

    @Override
    public DistributionRange range(int method, boolean probBased){
    	// Turns the same upper probability into a value through valueAt, so a subclass that
    	// overrides valueAt changes this range too.
    	return new DistributionRange(0, valueAt(probBased ? 0.99d : 0.975d, method), false);
    }

    /**
     * Adapter that gives AbstractRealDistribution the density, CDF, moments and support [0, ∞).
     * Its inherited inverseCumulativeProbability then solves for quantiles to the 1e-9 accuracy
     * below. It is built with no random generator, and only valueAt creates it.
     */
    private static final class ChiDistribution extends AbstractRealDistribution {

        private ChiDistribution(int degrees, double sigma) {
            super(null);
            this.degrees = degrees;
            this.sigma = sigma;
        }

        @Override
        public double density(double v) {
            return DistChi.density(v, degrees, sigma);
        }

        @Override
        public double cumulativeProbability(double v) {
            return DistChi.cumulativeProbability(v, degrees, sigma);
        }

        @Override
        public double getNumericalMean() {
            return DistChi.mean(degrees, sigma);
        }

        @Override
        public double getNumericalVariance() {
            final double sd = standardDeviation(degrees, sigma);
            return sd * sd;
        }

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

        private final int degrees;
        private final double sigma;

        private static final double DEFAULT_INVERSE_ABSOLUTE_ACCURACY = 1e-9;
    }

    private final DistParameter n, sigma;
}
