/*
 * Provides a Gompertz distribution with rate lambda and shape gamma, whose hazard
 * lambda·e^(gamma·x) changes exponentially with time. Sampling, quantiles, cumulative probability,
 * density, hazard and interval transition probability are all closed-form expressions, and each
 * re-reads both parameters through the checking getters. A negative gamma is accepted only when
 * the definition's allowNegativeShape parameter reads "true". In that case the survival curve
 * levels off above zero, so the mean is reported as NaN.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.ParseableI;

import org.eclipse.osgi.util.NLS;

/**
 * Gompertz Distribution: a two-parameter continuous distribution with a range of [0, infinity).
 */
public final class DistGompertz extends Distribution {

    private final DistParameter lambda;
    private final DistParameter gamma;
    private final ParseableI allowNegativeGamma;

    /**
     * Constructor.
     *
     * @param dist Reference to the definition of the distribution
     * @param nf   The settings for extracting formatted data from a number
     */
    public DistGompertz(TreeDistSamplerI dist, NumericFormatting nf) {
        super(dist, nf);
        lambda = new DistParameter("lambda", DistributionConst.UI_ParamLabel_lambda, 1, nf); //$NON-NLS-1$
        gamma = new DistParameter("gamma", DistributionConst.UI_ParamLabel_gamma, 2, nf); //$NON-NLS-1$
        allowNegativeGamma = dist.getParseableParam("allowNegativeShape").orElse(null); //$NON-NLS-1$
    }

    @Override
    public double nextSample() {
        final double iLambda = getLambda();
        final double iGamma = getGamma();
        final double gs = Math.log(getPositiveRand());
        // Inverse-transform sampling with U as the draw: ln(1 − gamma·ln U/lambda)/gamma equals
        // valueAt at cp = 1 − U, which is uniform just as U is.
        return Math.log(1 - iGamma * gs / iLambda) / iGamma;
    }

    private double getLambda() {
        return DistributionParametersUtil.checkPositive(lambda.name, getParamValue(lambda));
    }

    private double getGamma() {
        final double iGamma = getParamValue(gamma);
        return allowNegativeGamma != null && "true".equals(allowNegativeGamma.getValue()) ? //$NON-NLS-1$
                DistributionParametersUtil.checkNonZero(gamma.name, iGamma) :
                    DistributionParametersUtil.checkPositive(gamma.name, iGamma);
    }

    @Override
    public double mean(final int index) {
        final double iLambda = getLambda();
        final double iGamma = getGamma();
        // With negative gamma the cumulative probability only tends to 1 − e^(lambda/gamma), which
        // is below 1, so part of the mass never has the event and no finite mean exists.
        if (iGamma < 0) {
            return Double.NaN;
        }
        // e^(lambda/gamma) times MathUtils.expIntegral(lambda/gamma), divided by gamma.
        return Math.exp((iLambda / iGamma)) * MathUtils.expIntegral(iLambda / iGamma) / (iGamma);
    }

    @Override
    public double density(final double x, final int index) {
        MathUtils.checkNonNegative(x);
        final double iLambda = getLambda();
        final double iGamma = getGamma();
        // Hazard times survival: lambda·e^(gamma·x)·exp(−lambda·(e^(gamma·x) − 1)/gamma).
        return iLambda * Math.exp(iGamma * x - iLambda * (Math.exp(iGamma * x) - 1) / iGamma);
    }

    @Override
    public double cumulativeProb(final double x, final int index) {
        MathUtils.checkNonNegative(x);
        final double iLambda = getLambda();
        final double iGamma = getGamma();
        // 1 − S(x) with S(x) = exp(−(lambda/gamma)(e^(gamma·x) − 1)); for example, lambda = 1,
        // gamma = 1 and x = ln 2 give 1 − e^(−1) ≈ 0.632.
        return 1 - Math.exp(-(iLambda / iGamma) * (Math.exp(iGamma * x) - 1));
    }

    @Override
    public double hazard(final double x) {
        MathUtils.checkNonNegative(x);
        final double iLambda = getLambda();
        final double iGamma = getGamma();
        return iLambda * Math.exp(iGamma * x);
    }

    @Override
    public double transProb(final double x, final double lambda2, final int index) {
        MathUtils.checkNonNegative(x);
        final double iLambda = getLambda();
        final double iGamma = getGamma();
        // Probability of the event within lambda2 further time units after surviving to x, that is
        // 1 − S(x + lambda2)/S(x), reduced to a single exponential.
        return 1 - Math.exp((iLambda * (Math.exp(iGamma * x) - Math.exp(((x + lambda2) * iGamma)))) / iGamma);
    }

    @Override
    public double valueAt(final double cp, final int index) {
        MathUtils.checkInRange(cp, 0, 1);
        final double iLambda = getLambda();
        final double iGamma = getGamma();

        // Solves the cumulative formula for x: with lambda = 1, gamma = 1 and cp = 1 − e^(−1),
        // ln(1 − cp) = −1 and the result is ln 2 ≈ 0.693. For negative gamma, a cp above the
        // reachable limit leaves no real solution.
        return Math.log(1 - (iGamma / iLambda) * Math.log(1 - cp)) / iGamma;
    }

    @Override
    public DistributionRange bounds(boolean isHigh) {
        return new DistributionRange(0, isHigh ? 0.99 : 0.975, false);
    }

    @Override
    public DistributionRange range(int index, boolean isHigh) {
        return new DistributionRange(0.0, valueAt(isHigh ? 0.99 : 0.975, index), false);
    }

    static String[] convertFromAlternativeParameters(DistributionUtilities.DistAlternativeMethodKey distAlternativeMethodKey, String[] params) {
        // Exactly two entries that are non-blank after trimming are required; otherwise null is
        // returned.
        if (params.length != 2 || params[0].trim().isEmpty() || params[1].trim().isEmpty()) {
            return null;
        }

        switch (distAlternativeMethodKey) {
        case B_ETHA:
            // lambda becomes the product of the two inputs and gamma becomes the first input, both
            // as expression text.
            return new String[] { NLS.bind("({0})*({1})", params), NLS.bind("{0}", params) };   //$NON-NLS-1$ //$NON-NLS-2$
        case STATA:
            // Returns the input array itself, already in lambda, gamma order.
            return params;
        case R:
            // Swaps the two inputs into lambda, gamma order.
            return new String[] { params[1], params[0] };
        default:
            throw new AssertionError("Unexpected method: " + distAlternativeMethodKey.name); //$NON-NLS-1$

        }
    }
}
