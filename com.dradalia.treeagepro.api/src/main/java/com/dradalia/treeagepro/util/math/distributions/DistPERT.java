/*
 * PERT distribution on [min, max] with a likeliest value and a positive shape weight, built as a
 * beta distribution rescaled onto that interval. Each public method re-reads the four parameters,
 * checks their order, derives the mean mu, and from mu the beta exponents alpha and beta. Sampling
 * uses DistBeta.sample, while density, CDF and quantiles use a commons-math BetaDistribution
 * applied to the point mapped onto [0, 1].
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.apache.commons.math3.distribution.BetaDistribution;

/**
 * Class to implement a PERT distribution sampler.
 */
public final class DistPERT extends Distribution {

    private final DistParameter minParam;
    private final DistParameter modeParam;
    private final DistParameter maxParam;
    private final DistParameter shapeParam;

    public DistPERT(TreeDistSamplerI distSamplerInfo, NumericFormatting numFormat) {
        super(distSamplerInfo, numFormat);
        this.minParam = new DistParameter("min", DistributionConst.UI_ParamLabel_Min, 1, numFormat);
        this.modeParam = new DistParameter("likeliest", DistributionConst.UI_ParamLabel_Likeliest, 2, numFormat);
        this.maxParam = new DistParameter("max", DistributionConst.UI_ParamLabel_Max, 3, numFormat);
        this.shapeParam = new DistParameter("shape", DistributionConst.UI_ParamLabel_Shape, 4, numFormat);
    }

    @Override
    public double mean(int variateIndex) {
        final double min = min();
        final double mode = mode();
        final double max = max();
        final double shape = shape();

        verify(min, mode, max);

        return mu(min, mode, max, shape);
    }

    @Override
    protected double nextSample() {
        final double min = min();
        final double mode = mode();
        final double max = max();
        final double shape = shape();

        verify(min, mode, max);

        final double mu = mu(min, mode, max, shape);
        final double alpha = alpha(min, mode, max, shape, mu);
        final double beta = beta(alpha, min, max, mu);

        // The beta draw lies in [0, 1] and is stretched and shifted onto [min, max].
        return (max - min) * DistBeta.sample(alpha, beta, rg) + min;
    }

    @Override
    public double density(double pt, int varIndex) {
        final double min = min();
        final double mode = mode();
        final double max = max();
        final double shape = shape();

        verify(min, mode, max);

        double mu = mu(min, mode, max, shape);

        // Outside the open interval the density is 0, which also keeps the mapped point strictly
        // inside (0, 1).
        if (pt <= min || pt >= max) {
            return 0;
        }

        double alpha = alpha(min, mode, max, shape, mu);
        double beta = beta(alpha, min, max, mu);

        return new BetaDistribution(null, alpha, beta, 1.0e-9).density((pt - min) / (max - min));
    }

    @Override
    public double cumulativeProb(double pt, int varIndex) {
        final double min = min();
        final double mode = mode();
        final double max = max();
        final double shape = shape();

        verify(min, mode, max);

        final double mu = mu(min, mode, max, shape);

        // The ends are answered directly: 0 at or below min, and 1 at or above max.
        if (pt <= min) {
            return 0;
        } else if (pt >= max) {
            return 1;
        }

        final double alpha = alpha(min, mode, max, shape, mu);
        final double beta = beta(alpha, min, max, mu);

        return new BetaDistribution(null, alpha, beta, 1e-9).cumulativeProbability((pt - min) / (max - min));
    }

    @Override
    public double valueAt(double cumProb, int varIndex) {
        MathUtils.checkInRange(cumProb, 0.0, 1.0);

        final double min = min();
        final double mode = mode();
        final double max = max();
        final double shape = shape();

        verify(min, mode, max);

        final double mu = mu(min, mode, max, shape);
        final double alpha = alpha(min, mode, max, shape, mu);
        final double beta = beta(alpha, min, max, mu);

        // The beta quantile is mapped back from [0, 1] onto [min, max].
        return (max - min) * new BetaDistribution(null, alpha, beta, 1e-9)
                .inverseCumulativeProbability(cumProb) + min;
    }

    @Override
    public DistributionRange bounds(boolean sa) {
        // bounds covers the unit interval, while range covers the actual min and max parameters.
        return new DistributionRange(0,1, true);
    }

    @Override
    public DistributionRange range(int index, boolean sa) {
        return new DistributionRange(min(), max(), true);
    }

    private double min() {
        return getParamValue(minParam);
    }

    private double mode() {
        return getParamValue(modeParam);
    }

    private double max() {
        return getParamValue(maxParam);
    }

    private double shape() {
        return DistributionParametersUtil.checkPositive(shapeParam.name, getParamValue(shapeParam));
    }

    private static double mu(double min, double mode, double max, double shape) {
        // When twice the mode is within 10 ulps of min + max, the mean is the mode itself, which
        // keeps mode − mu in alpha from being zero. Otherwise mu = (min + shape·mode + max)/(shape
        // + 2); for example, min 0, mode 1, max 4, shape 4 gives 8/6 ≈ 1.333.
        if (Math.abs(2 * mode - min - max) < Math.ulp(mode) * 10) {
            return mode;
        }

        return (min + shape * mode + max) / (shape + 2);
    }

    private static double alpha(double min, double mode, double max, double shape, double mu) {
        if (mode == mu) {
            // In the symmetric case alpha = 1 + shape/2, and beta then equals alpha up to
            // rounding; shape 4 gives 3 and 3.
            return 1 + shape / 2;
        }

        // Continuing the example: 1.333·(2 − 4)/(1 − 1.333)/4 = 2.
        return (mu - min) * (2 * mode - min - max) / (mode - mu) / (max - min);
    }

    private static double beta(double alpha, double min, double max, double mu) {
        // Scales alpha by the ratio of the distances from mu to max and from mu to min; in the
        // example, 2·2.667/1.333 = 4.
        return alpha * (max - mu) / (mu - min);
    }

    /**
     * Compares likeliest against min, then max against likeliest, before any derived value is
     * used.
     */
    private static void verify(double min, double mode, double max) {
        DistributionParametersUtil.checkGreaterOrEqual("likeliest", "min", mode, min);
        DistributionParametersUtil.checkGreaterOrEqual("max", "likeliest", max, mode);
    }
}
