/*
 * Models a hyper-exponential distribution with two branches. With probability p a value comes from
 * an exponential of rate 2·lambda·p, and otherwise from one of rate 2·lambda·(1−p), which makes
 * the overall mean 1/lambda. Every method reads both parameters afresh and validates them: lambda
 * must be positive and p must lie in [0,1]. Sampling, density and CDF use closed forms held in
 * private statics. The quantile instead wraps those statics in a nested commons-math distribution
 * and lets its solver invert the CDF, and range() takes its upper end from that quantile.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Hyper-Exponential Distribution, based on 1/mean and a probability of pulling from the first distribution.
 *
 */
public final class DistHyperExponential extends Distribution
{
    /**
     * Constructor.
     *
     * @param treeDistributions
     * @param formatting
     */
    public DistHyperExponential(TreeDistSamplerI treeDistributions, NumericFormatting formatting)
    {
        super(treeDistributions, formatting);

        // The third argument is the parameter's position, so lambda is first and p second.
        lambda = new DistParameter(PN_lambda, DistributionConst.UI_ParamLabel_lambda, 1, formatting);
        prob = new DistParameter(PN_p, DistributionConst.UI_ParamLabel_probability, 2, formatting);
    }

    // ========================================================================
    // Get stuff
    // ========================================================================

    @Override
    public double mean(int precision)
    {
        // Each branch contributes its weight divided by its rate: p/(2λp) + (1−p)/(2λ(1−p)) =
        // 1/(2λ) + 1/(2λ). The result is 1/lambda, whatever p is.
        return mean(getLambda());
    }

    private double getLambda()
    {//positive
        return DistributionParametersUtil.checkPositive(lambda.name, getParamValue(lambda));
    }

    private double getP()
    { // in [0,1]
        return DistributionParametersUtil.checkInRange(prob.name, getParamValue(prob), 0.0, 1.0);
    }

    @Override
    public double nextSample()
    {
        // The uniform draw tf picks the branch, and a second positive draw feeds the exponential
        // inverse CDF −ln(u)/rate. For example, with lambda=1 and p=0.25, a quarter of the draws
        // use rate 0.5 (mean 2) and the rest use rate 1.5 (mean 0.667), so the overall mean is
        // 0.5+0.5=1.
        double tf = rand();
        double p = getP();
        double l = getLambda();

        final double x;

        if (tf < p)
            x = -Math.log(getPositiveRand()) / (2.0 * l * p);
        else
            x = -Math.log(getPositiveRand()) / (2.0 * l * (1.0 - p));

        return x;
    }

    @Override
    public double density(double x, int precision)
    {
        return density(x, getLambda(), getP());
    }

    @Override
    public double cumulativeProb(double x, int precision)
    {
        return cumulativeProbability(x, getLambda(), getP());
    }

    @Override
    public double valueAt(double cumulativeProb, int precision)
    {
        // No closed-form inverse is used here. A fresh solver-based distribution is built on each
        // call, and it brackets within [0, ∞) and converges to within 1e-9.
        return new HyperExponentialDistribution(getLambda(), getP()).inverseCumulativeProbability(cumulativeProb);
    }

    // -----------------------------------------------------------------------
    // ------------------------------- statics -------------------------------
    // -----------------------------------------------------------------------

    private static double mean(double lambda)
    { //positive
        return 1D / lambda;
    }

    /**
     * This is the second moment 1/(2λ²p(1−p)) minus the squared mean 1/λ², written over a common
     * denominator.
     */
    private static double standardDeviation(double lambda, double p)
    {// positive legal in [0,1]
        //sqrt((1-2p+2p^2)/(2 L^2 p (1-p)))
        return Math.sqrt((1 - 2 * p + 2 * p * p) / (2 * lambda * lambda * p * (1 - p)));

    }

    /**
     * Each branch's survival term is weighted by that branch's probability. For example, with
     * lambda=1 and p=0.5 both rates are 1, so at x=1 the result is 1−0.5·0.368−0.5·0.368 = 0.632,
     * the same as a plain exponential.
     */
    private static double cumulativeProbability(double x, double lambda, double p)
    {// legal in [0,inf]
        MathUtils.checkNonNegative(x);
        //1-e^(-2 L p x) p - e^(-2 L (1-p) x) (1-p)
        return 1 - Math.exp(-2 * lambda * p * x) * p - Math.exp(-2 * lambda * (1 - p) * x) * (1 - p);
    }

    /**
     * This is the derivative of the CDF: each branch's weight times that branch's exponential
     * density.
     */
    private static double density(double x, double lambda, double p)
    {// legal in [0,inf]
        MathUtils.checkNonNegative(x);

        //2 L p^2 e^(-2 L p x) + 2 L  (1-p)^2 e^(-2 L  (1-p) x)
        double q = 1 - p;
        double two_lambda = 2 * lambda;
        return (two_lambda * p * p) * Math.exp(-two_lambda * x * p) + (two_lambda * q * q) * Math.exp(-two_lambda * x * q);
    }

    /**
     * This is guessing.
     * @param useInverseCumulative
     * @return
     */
    @Override
    public DistributionRange bounds(boolean useInverseCumulative)
    {
        // Unlike range(), this returns the tail probability itself as the upper end, not the value
        // at that probability.
        return new DistributionRange(0, (useInverseCumulative) ? 0.99 : 0.975, false);
    }

    @Override
    public DistributionRange range(int precision, boolean useInverseCumulative)
    {
        // The upper end is the 99% quantile when the inverse cumulative is in use and the 97.5%
        // quantile otherwise, both found by the solver.
        return new DistributionRange(0, valueAt((useInverseCumulative) ? 0.99 : 0.975, precision), false);
    }

    // ========================================================================
    // Implementation
    // ========================================================================

    private final DistParameter lambda;
    private final DistParameter prob;

// ------------------------------------------------------------------------------
//         Private Constants
// ------------------------------------------------------------------------------
    private static final String PN_lambda = "lambda";
    private static final String PN_p = "p";

    // -----------------------------------------------------------------------
    // ---------------------------- Nested Classes ---------------------------
    // -----------------------------------------------------------------------
    /**
     * Internal class to get these cumulative functions on the distribution.
     *
     */
    private static final class HyperExponentialDistribution extends AbstractRealDistribution
    {
        private final double lambda;
        private final double p;
        private static final double DEFAULT_INVERSE_ABSOLUTE_ACCURACY = 1e-9;

        /**
         * Create a HyperExponential distribution
         *
         * @param lambda > 0
         * @param p prob of 1st choice
         */
        private HyperExponentialDistribution(double lambda, double p)
        {
            // No random generator is supplied. The shown code calls only
            // inverseCumulativeProbability on this object.
            super(null);
            this.lambda = lambda;
            this.p = p;
        }

        @Override
        public double density(double x)
        {
            return DistHyperExponential.density(x, lambda, p);
        }

        @Override
        public double cumulativeProbability(double x)
        {
            return DistHyperExponential.cumulativeProbability(x, lambda, p);
        }

        @Override
        public double getNumericalMean()
        {
            return DistHyperExponential.mean(lambda);
        }

        @Override
        public double getNumericalVariance()
        {
            double sd = DistHyperExponential.standardDeviation(lambda, p);
            return sd * sd;
        }

        @Override
        public double getSupportLowerBound()
        {
            return 0;
        }

        @Override
        public double getSupportUpperBound()
        {
            return Double.POSITIVE_INFINITY;
        }

        @Override
        public boolean isSupportLowerBoundInclusive()
        {
            return true;
        }

        @Override
        public boolean isSupportUpperBoundInclusive()
        {
            return false;
        }

        @Override
        public boolean isSupportConnected()
        {
            return true;
        }

        @Override
        protected double getSolverAbsoluteAccuracy()
        {
            return DEFAULT_INVERSE_ABSOLUTE_ACCURACY;
        }
    }
}
