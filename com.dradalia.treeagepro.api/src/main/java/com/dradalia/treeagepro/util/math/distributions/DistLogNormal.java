package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.eclipse.osgi.util.NLS;

/**
 * This is a Log Normal which is based on the sigma and mu being mean and sd of logs (like most do).
 * <br>
 * A different and less conventional distribution (which creates this) uses the mean and median.
 *
 */
public final class DistLogNormal extends Distribution
{
    /**
     * Constructor.
     *
     * @param treeDistributions
     * @param formatting
     */
    public DistLogNormal(TreeDistSamplerI treeDistributions, NumericFormatting formatting)
    {
        super(treeDistributions, formatting);

        muParam = new DistParameter(PN_umeanoflogs, DistributionConst.UI_ParamLabel_umeanoflogs, 1, formatting);
        sigmaParam = new DistParameter(PN_sigmastddevoflogs, DistributionConst.UI_ParamLabel_sigmastddevoflogs, 2, formatting);
    }

    // ========================================================================
    // Get Stuff
    // ========================================================================
    @Override
    public double mean(int precision)
    {
        double mu = getMu();
        double sigma = getSigma();
        double rval = Math.exp(mu + (sigma * sigma / 2D));
        // Rejects a mean above 1E15 instead of returning it.
        if (rval > 1E15)
            throw new RuntimeException("Distribution argument out of range - use mean and sd of logs, or approximate from other parameters.");

        return rval;
    }

    private double getSigma()
    {//nonneg
        return DistributionParametersUtil.checkNonNegative(sigmaParam.name, getParamValue(sigmaParam));

    }

    private double getMu()
    {
        return getParamValue(muParam);
    }

    @Override
    public double nextSample()
    {
        double normalSample = DistNormal.normalSampler(rg);
        double mu = getMu();
        // exp(mu + sigma*z), where z is a standard normal draw.
        double rval = Math.exp(normalSample * getSigma() + mu);
        // Samples above 1E20 throw rather than being returned.
        if (rval > 1E20)
            throw new RuntimeException("Distribution argument out of range - use mean and sd of logs, or approximate from other parameters.");

        return rval;
    }

    /**
     * The label and index MUST match.
     *
     * @return keys for alternative methods
     */
    static String[] altMethodArgKeys()
    {
        // The order must match altMethodArgNames, altMethodArgDefaults and the {0}/{1} indices in
        // convertFromAlternativeParameters, where {0} is the mean and {1} is the median.
        return new String[]
        { "mean", "median" };
    }

    /**
     * @return display names for the alternative method arguments
     */
    static String[] altMethodArgNames()
    {
        return new String[]
        { "Mean", "Median (less than mean)" };
    }

    /**
     * @return default values for the alternative method arguments
     */
    static String[] altMethodArgDefaults()
    {
        return new String[]
        { "", "" };
    }

    @Override
    public double density(double x, int precision)
    {
        MathUtils.checkNonNegative(x);
        double mu = getMu();
        double sigma = getSigma();
        // The Commons Math arguments are (generator, scale=mu, shape=sigma, inverse accuracy). No
        // generator is needed since it is never sampled.
        if (sigma == 0)
            return (x == Math.exp(mu)) ? Double.POSITIVE_INFINITY : 0;
        return new LogNormalDistribution(null, mu, sigma, 1e-9).density(x);
    }

    @Override
    public double cumulativeProb(double x, int precision)
    {
        MathUtils.checkNonNegative(x);
        double mu = getMu();
        double sigma = getSigma();
        if (sigma == 0)
            return (x >= Math.exp(mu)) ? 1 : 0;
        return new LogNormalDistribution(null, mu, sigma, 1e-9).cumulativeProbability(x);
    }

    @Override
    public double valueAt(double cumulativeProb, int precision)
    {
        MathUtils.checkInRange(cumulativeProb, 0, 1);
        double mu = getMu();
        double sigma = getSigma();
        if (sigma == 0)
            return Math.exp(mu);
        return new LogNormalDistribution(null, mu, sigma, 1e-9).inverseCumulativeProbability(cumulativeProb);
    }

    @Override
    public DistributionRange bounds(boolean useInverseCumulative)
    {
        // The upper end is a cumulative probability level. range() maps it to a value through
        // valueAt.
        return new DistributionRange(0, (useInverseCumulative) ? 0.99 : 0.975, false);
    }

    @Override
    public DistributionRange range(int precision, boolean useInverseCumulative)
    {
        return new DistributionRange(0, valueAt((useInverseCumulative) ? 0.99 : 0.975, precision), false);
    }

    // ========================================================================
    // Implementation
    // ========================================================================

    private final DistParameter muParam;
    private final DistParameter sigmaParam;

    // ------------------------------------------------------------------------------
    //         Private Constants
    // ------------------------------------------------------------------------------
    private static final String PN_umeanoflogs = "umeanoflogs";
    private static final String PN_sigmastddevoflogs = "sigmastddevoflogs";

    // -----------------------------------------------------------------------
    // ---------------------- Alternative Parameterizations ------------------
    // -----------------------------------------------------------------------

    /**
     * Convert alternative parameters mean and median into primary ones log mean and log sd. The other supported methods
     * pass their values through unchanged.
     *
     * @param method the alternative parameters used.
     * @param altMethodArgValues
     * @return the primary parameters, or null unless two non-empty values are given
     */
    static String[] convertFromAlternativeParameters(final DistributionUtilities.DistAlternativeMethodKey method, final String[] altMethodArgValues)
    {
        // A wrong count or a blank value yields null.
        if (altMethodArgValues.length != 2 || altMethodArgValues[0].trim().isEmpty() || altMethodArgValues[1].trim().isEmpty())
            return null;

        final String[] outputParams;
        switch (method)
        {
            case MEAN_MEDIAN:
                // The median of a log normal is e^mu, so mu=ln(median). Since mean =
                // e^(mu+sigma^2/2), sigma = sqrt(2 ln(mean/median)). For example, mean 2 and
                // median 1 give mu=0 and sigma=1.177. The median must not exceed the mean, or the
                // square root has a negative argument.
                String logMeanParam = NLS.bind("ln({1})", altMethodArgValues);
                String logSdParam = NLS.bind("sqrt(ln(({0})/({1}))*2)", altMethodArgValues);
                outputParams = new String[]
                { logMeanParam, logSdParam };
                break;
            case SAS:
            case STATA:
            case R_SURVREG:
            case R_FLEXSURVREG:
                // The same array instance is returned, not a copy.
                outputParams = altMethodArgValues;
                break;
            default:
                throw new AssertionError("Unexpected method: " + method.name);
        }

        return outputParams;
    }

}
