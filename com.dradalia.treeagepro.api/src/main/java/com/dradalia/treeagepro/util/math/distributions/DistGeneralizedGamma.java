/*
 * Models a three-parameter generalized gamma variable as beta times a standard gamma variable
 * (shape alpha, scale 1) raised to the power 1/c, and builds sampling, mean, density, cumulative
 * probability and quantiles on that mapping. Each method re-reads c, alpha and beta through the
 * checking getters on every call, so nothing is cached between calls. A negative c is accepted
 * only when the definition's allowNegativeShape parameter reads "true". A negative c reverses the
 * order of the mapping, which is why the cumulative probability and quantile code flip
 * probabilities for it.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.ParseableI;

import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.special.Gamma;
import org.eclipse.osgi.util.NLS;

/**
 * Generalized Gamma Distribution: a three-parameter continuous distribution with a range of
 * [0,infinity).
 */
public final class DistGeneralizedGamma extends Distribution {

    /**
     * Per-instance gamma sampler, driven in nextSample by the inherited generator rg.
     */
    private final DistGamma.GammaSampler ds = new DistGamma.GammaSampler();

    private final DistParameter c;
    private final DistParameter alpha;
    private final DistParameter beta;
    private final ParseableI allowNegativeC;

    /**
     * Constructor.
     *
     * @param dist Reference to the definition of the distribution
     * @param nf   The settings for extracting formatted data from a number
     */
    public DistGeneralizedGamma(TreeDistSamplerI dist, NumericFormatting nf) {
        super(dist, nf);
        c = new DistParameter("c", DistributionConst.UI_ParamLabel_c, 1, nf); //$NON-NLS-1$
        alpha = new DistParameter("alpha", DistributionConst.UI_ParamLabel_Alpha, 2, nf); //$NON-NLS-1$
        beta = new DistParameter("beta", DistributionConst.UI_ParamLabel_Beta, 3, nf); //$NON-NLS-1$
        allowNegativeC = dist.getParseableParam("allowNegativeShape").orElse(null); //$NON-NLS-1$
    }

    private double getC() {
        final double result = getParamValue(c);
        // With allowNegativeShape set to "true", c only has to be nonzero; any other value of that
        // parameter, or its absence, requires c to be positive.
        return allowNegativeC != null && "true".equals(allowNegativeC.getValue()) ? //$NON-NLS-1$
                DistributionParametersUtil.checkNonZero(c.name, result) :
                    DistributionParametersUtil.checkPositive(c.name, result);
    }

    private double getAlpha() {
        return DistributionParametersUtil.checkPositive(alpha.name, getParamValue(alpha));
    }

    private double getBeta() {
        return DistributionParametersUtil.checkPositive(beta.name, getParamValue(beta));
    }

    @Override
    public double nextSample() {
        final double iBeta = getBeta();
        final double iAlpha = getAlpha();
        final double u = ds.sample(rg, iAlpha, 1);
        // For c = 1 this leaves the gamma draw unchanged, so the result is an ordinary gamma
        // variable with shape alpha and scale beta.
        final double p = Math.pow(u, 1.0 / getC());
        return iBeta * p;
    }

    @Override
    public double mean(final int index) {
        final double iAlpha = getAlpha();
        final double iBeta = getBeta();

        // beta·Γ(alpha + 1/c)/Γ(alpha); for c = 1, alpha = 2, beta = 3 this is 3·Γ(3)/Γ(2) = 3·2/1
        // = 6, the mean of a gamma with shape 2 and scale 3.
        return iBeta * Gamma.gamma(iAlpha + 1.0 / getC()) / Gamma.gamma(iAlpha);
    }

    @Override
    public double density(final double x, final int index) {
        MathUtils.checkNonNegative(x);

        final double iC = getC();
        final double iAlpha = getAlpha();
        final double iBeta = getBeta();

        // With negative c, x^(c·alpha−1) and (x/beta)^c are both infinite at zero, and the formula
        // would multiply infinity by zero, so the limiting density 0 is returned directly.
        if (x == 0.0) {
            if (iC < 0.0) {
                return 0.0;
            }
        }

        // |c|·x^(c·alpha−1)·exp(−(x/beta)^c) / (beta^(c·alpha)·Γ(alpha)); the absolute value keeps
        // the density positive when c is negative.
        final double f =
                Math.abs(iC) * Math.pow(x, iC * iAlpha - 1.0) * Math.exp(-Math.pow(x / iBeta, iC))
                / (Math.pow(iBeta, iC * iAlpha) * Gamma.gamma(iAlpha));
        return f;
    }

    @Override
    public double cumulativeProb(final double x, final int index) {
        MathUtils.checkNonNegative(x);

        final double iC = getC();
        final double iAlpha = getAlpha();
        final double iBeta = getBeta();

        // Returns 0 directly rather than evaluating the regularized gamma function at the infinite
        // argument a negative c produces at zero.
        if (x == 0.0) {
            if (iC < 0.0) {
                return 0.0;
            }
        }

        final double g = Gamma.regularizedGammaP(iAlpha, Math.pow(x / iBeta, iC));
        // (x/beta)^c grows with x when c is positive and shrinks when c is negative, so in the
        // negative case the gamma probability belongs to the upper tail and is complemented.
        return iC > 0.0 ? g : 1.0 - g;
    }

    @Override
    public double valueAt(final double cp, final int index) {
        MathUtils.checkInRange(cp, 0.0, 1.0);
        final double iC = getC();
        final double iAlpha = getAlpha();
        final double iBeta = getBeta();

        // Standard gamma with shape alpha, scale 1 and an inverse-cumulative accuracy of 1e-9;
        // only its inverse cumulative probability is used.
        final GammaDistribution gd = new GammaDistribution(null, iAlpha, 1, 1e-9);
        // A negative c reverses the order of the mapping, so the gamma quantile is taken at 1 −
        // cp; with c = 1 and beta = 3 the result is 3 times the gamma quantile at cp.
        return iBeta * Math.pow(gd.inverseCumulativeProbability(iC < 0 ? 1 - cp : cp), 1.0 / iC);
    }

    static String[] convertFromAlternativeParameters(final DistributionUtilities.DistAlternativeMethodKey distAlternativeMethodKey, final String[] params) {
        // Exactly three non-blank entries are required; anything else yields null instead of
        // converted parameters.
        if (params.length != 3 || params[0].isBlank() || params[1].isBlank() || params[2].isBlank()) {
            return null;
        }

        switch (distAlternativeMethodKey) {
        case R_FLEXSURVREG_GENGAMMA:
            // Builds expression text for c, alpha and beta in that order: c = p0/p1, alpha =
            // 1/p0², beta = exp(p2 − p1·ln(p0^−2)/p0). Each input is parenthesized so that
            // compound expressions keep their precedence.
            return new String[] { NLS.bind("({0})/({1})", params), //$NON-NLS-1$
                    NLS.bind("1/({0})^2", params),  //$NON-NLS-1$
                    NLS.bind("exp(({2})-({1})*ln(({0})^(-2))/({0}))", params) }; //$NON-NLS-1$
        case R_FLEXSURVREG_GENGAMMA_ORIG:
            // Same values, with the second and third inputs swapped into c, alpha, beta order.
            return new String[] { params[0], params[2], params[1] };
        default:
            // Only the two keys above are handled here; any other key is treated as a programming
            // error.
            throw new AssertionError("Unexpected method: " + distAlternativeMethodKey.name); //$NON-NLS-1$
        }
    }

    @Override
    public DistributionRange bounds(boolean isHigh) {
        return new DistributionRange(0, isHigh ? 0.99 : 0.975, false);
    }

    @Override
    public DistributionRange range(int index, boolean isHigh) {
        // The upper end is the quantile at 0.99 when isHigh is set and at 0.975 otherwise, so this
        // calls valueAt and validates all three parameters.
        return new DistributionRange(0.0, valueAt(isHigh ? 0.99 : 0.975, index), false);
    }
}
