/*
 * Implements a Laplace distribution with location a and positive scale b, so its mean is simply a.
 * Every call re-reads both parameters and checks that b is positive. Sampling, density, CDF and
 * quantile are all closed forms, and sampling uses the same split at 0.5 as valueAt.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Optional;

public final class DistLaplace extends Distribution
{

    public DistLaplace(TreeDistSamplerI treeDistributions, NumericFormatting formatting)
    {
        super(treeDistributions, formatting);

        alpha = new DistParameter(PN_alpha, DistributionConst.UI_ParamLabel_Alpha, 1, formatting);
        beta = new DistParameter(PN_beta, DistributionConst.UI_ParamLabel_Beta, 2, formatting);
    }

    // ========================================================================
    // Get stuff
    // ========================================================================

    @Override
    public double mean(int precision)
    {
        // The distribution is symmetric about its location, so the mean needs no computation.
        return getA();
    }

    private double getA()
    {
        // Location
        return getParamValue(alpha);
    }

    private double getB()
    {//positive
        return DistributionParametersUtil.checkPositive(beta.name, getParamValue(beta));

    }

    @Override
    public double nextSample()
    {
        double u = getPositiveRand();

        final double x;

        double a = getA();// location
        double b = getB();//scale

        // This is the inverse CDF, with u+u being 2u. For u<0.5 the log is negative, so x falls
        // below a. For example, a=0, b=1, u=0.25 gives log(0.5), so x=-0.693.
        if (u<0.5)
            x = a + b * Math.log(u + u);
        else
            x = a - b * Math.log(2 - u - u);
        return x;
    }

    @Override
    public double density(double x, int precision)
    {
        double a = getA();// location
        double b = getB();//scale

        // The density peaks at x=a with height 1/(2b) and falls off symmetrically on both sides.
        return Math.exp(-Math.abs(x - a) / b) / (2 * b);
    }

    @Override
    public double cumulativeProb(double x, int precision)
    {
        double a = getA();// location
        double b = getB();//scale

        // signum gives exactly 0.5 at x=a and splits the tails on either side. For example, with
        // a=0, b=1 and x=1, the result is 0.5+0.5·(1−e^−1) = 0.816.
        return .5D + .5 * Math.signum(x - a) * (1 - Math.exp(-Math.abs(x - a) / b));
    }

    @Override
    public Optional<Double> densityMax(int precision)
    {
        // The peak lies at the location, where the exponential term equals 1.
        return Optional.of(1 / (2 * getB()));
    }

    @Override
    public double valueAt(double cumulativeProb, int precision)
    {
        // Assumes x stays real
        // x = a - b  sgn(p-1/2)  log[1-2 abs(p-1/2)]
        MathUtils.checkInRange(cumulativeProb, 0, 1);
        double a = getA();// location
        double b = getB();//scale
        // For example, with a=0, b=1 and p=0.75, the sign is +1 and log(0.5)=−0.693, so x=0.693.
        // At p=0 or p=1 the log argument is 0, which gives an infinite result.
        return a - b * Math.signum(cumulativeProb - .5D) * Math.log(1D - 2D * Math.abs(cumulativeProb - .5D));
    }

    // ========================================================================
    // Implementation
    // ========================================================================

    private final DistParameter alpha;
    private final DistParameter beta;

    // ------------------------------------------------------------------------------
    //         Private Constants
    // ------------------------------------------------------------------------------
    private static final String PN_alpha = "a";
    private static final String PN_beta = "b";
}
