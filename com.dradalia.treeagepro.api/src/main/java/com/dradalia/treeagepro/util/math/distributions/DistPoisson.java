/*
 * Poisson distribution with a positive rate lambda, treated as discrete. It samples by counting
 * draws, lists point probabilities as an unbounded stream, and answers the CDF through the
 * regularized gamma function. It has no quantile function, so range uses the integer inverse from
 * commons-math instead of valueAt.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.math3.distribution.PoissonDistribution;
import org.apache.commons.math3.special.Gamma;

public final class DistPoisson extends Distribution {

    private final DistParameter rate;

    public DistPoisson(TreeDistSamplerI distSamplerInfo, NumericFormatting numFormat) {
        super(distSamplerInfo, numFormat);

        this.rate = new DistParameter("min", DistributionConst.UI_ParamLabel_lambda, 1, numFormat);
    }

    @Override
    public double nextSample() {
        //sum log-uniforms until the total drops below -lambda
        double l = -getLambda();
        // Adding logs is the same as multiplying the draws; the loop stops once the sum falls
        // below −lambda, at which point k is one past the result. Example lambda 2: logs of −0.5
        // then −1.8 total −2.3, so k = 2 and 1 is returned.
        double p = 0;
        double k = 0;
        do {
            ++k;
            p += Math.log(rand());
        } while (p >= l);
        return k - 1;
    }

    @Override
    public boolean isDiscrete() {
        return true;
    }

    @Override
    public Stream<DiscreteProbability> discreteProbabilities() {
        PoissonDistribution d = new PoissonDistribution(getLambda());

        // The stream has no end and starts at 0, so callers must limit it; each element holds P(X
        // = i).
        return IntStream.iterate(0, i -> i + 1)
                .mapToObj(i -> new DiscreteProbability(i, d.probability(i)));
    }

    private double getLambda() {
        return DistributionParametersUtil.checkPositive(rate.name, getParamValue(rate));
    }

    @Override
    public double mean(int variateIndex) {
        return getLambda();
    }

    @Override
    public double cumulativeProb(double pt, int varIndex) {
        // P(X ≤ floor(pt)) = Q(floor(pt) + 1, lambda); pt = 0 gives e^(−lambda), and a negative
        // floor is rejected.
        return Gamma.regularizedGammaQ(MathUtils.checkNonNegative(Math.floor(pt)) + 1.0, getLambda());
    }

    // not applicable to poisson
    @Override
    public double valueAt(double cumProb, int varIndex) {
        throw new UnsupportedOperationException(
                "The inverse cumulative probability function is not applicable for the Poisson distribution");
    }

    @Override
    public DistributionRange bounds(boolean sa) {
        return new DistributionRange(0.0, sa ? 0.99 : 0.975, false);
    }

    @Override
    public DistributionRange range(int index, boolean sa) {
        // The upper end is the smallest count whose CDF reaches 0.99 when sa is set, otherwise
        // 0.975.
        return new DistributionRange(0, new PoissonDistribution(getLambda())
                .inverseCumulativeProbability(sa ? 0.99 : 0.975), false);
    }
}
