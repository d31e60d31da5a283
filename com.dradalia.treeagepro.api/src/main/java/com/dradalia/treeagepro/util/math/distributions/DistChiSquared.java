/*
 * Treats chi-squared as a gamma distribution with shape n/2 and scale 2·sigma, reusing DistChi's
 * two parameters; sigma = 1 gives the standard chi-squared with n degrees. Density, CDF and
 * quantile each build a commons-math GammaDistribution from the current values, and sampling goes
 * through DistGamma.GammaSampler. bounds and range are inherited, and range picks up the gamma
 * quantile through the overridden valueAt.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.apache.commons.math3.distribution.GammaDistribution;

/** implements chi squared distribution */
public final class DistChiSquared extends DistChi {

    public DistChiSquared(TreeDistSamplerI treeDistSampler, NumericFormatting numSettings) {
        super(treeDistSampler, numSettings);
    }

    @Override
    public double mean(int methodNum) {
        // Shape times scale: (n/2)(2sigma) = n·sigma, for example n = 4, sigma = 1 gives 4.
        return getN() * getSigma();
    }

    @Override
    public double nextSample() {
        final double k = getN();
        final double gamma = getSigma();
        // The sampler receives 1/(2sigma) as its second argument, whereas the commons-math calls
        // below take 2sigma.
        return gammaSampler.sample(rg, k / 2.0, 1.0 / (2.0 * gamma));
    }

    @Override
    public double density(double x, int methodNum) {
        MathUtils.checkNonNegative(x);
        final double k = getN();
        final double gamma = getSigma();
        final GammaDistribution gammaDistribution = new GammaDistribution(null, k / 2.0, 2.0 * gamma, GammaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY);
        return gammaDistribution.density(x);
    }

    @Override
    public double cumulativeProb(double p, int methodNum) {
        MathUtils.checkNonNegative(p);
        final double k = getN();
        final double gamma = getSigma();
        final GammaDistribution gammaDistribution = new GammaDistribution(null, k / 2.0, 2.0 * gamma, GammaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY);
        return gammaDistribution.cumulativeProbability(p);
    }

    @Override
    public double valueAt(double prob, int methodNum) {
        MathUtils.checkInRange(prob, 0, 1);
        final double k = getN();
        final double gamma = getSigma();
        final GammaDistribution gammaDistribution = new GammaDistribution(null, k / 2.0, 2.0 * gamma, GammaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY);
        return gammaDistribution.inverseCumulativeProbability(prob);
    }

    /**
     * Each instance holds its own sampler.
     */
    private final DistGamma.GammaSampler gammaSampler = new DistGamma.GammaSampler();
}
