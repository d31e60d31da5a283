/*
 * Models a binomial count from a success probability (slot 1, checked against [0, 1]) and a whole
 * number of trials (slot 2, non-negative). Samples come from simulating every trial. The
 * probability list comes from commons-math, and the cumulative probability uses the regularized
 * incomplete beta function. The inverse is not supported.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.special.Beta;

/** implements binomial distribution
 * The binomial distribution is a discrete probability distribution that models the number of successes in a fixed number of trials, if the
 * probability of success on every individual trial can be described. */
public final class DistBinomial extends Distribution {

    public DistBinomial(TreeDistSamplerI treeDistSampler, NumericFormatting numSettings) {
        super(treeDistSampler, numSettings);
        prob = new DistParameter("probability", DistributionConst.UI_ParamLabel_probability, 1, numSettings);
        trials = new DistParameter("trials", DistributionConst.UI_ParamLabel_trials, 2, numSettings);
    }

    @Override
    public double nextSample() {
        final double p = getP();
        final int trials = getN();
        int ret = 0;
        // Costs one rand() call per trial; zero trials returns 0.
        for (int i = 0; i < trials; ++i) {
            if (rand() < p) {
                ret++;
            }
        }
        return ret;
    }

    @Override
    public boolean isDiscrete() {
        return true;
    }

    @Override
    public Stream<DiscreteProbability> discreteProbabilities() {
        final int collectionSize = getN();
        final BinomialDistribution binomialDistribution = new BinomialDistribution(collectionSize, getP());
        // Yields n + 1 entries for counts 0 through n, so n = 0 gives the single entry (0, 1.0).
        return IntStream.rangeClosed(0, collectionSize).mapToObj(i -> new DiscreteProbability(i, binomialDistribution.probability(i)));
    }

    private int getN() {
        final int n = DistributionParametersUtil.checkedCast(trials.name, getParamValue(trials));
        // Zero trials passes this check, unlike the positive check DistChi applies to its n.
        DistributionParametersUtil.checkNonNegative(trials.name, n);
        return n;
    }

    private double getP() {
        return DistributionParametersUtil.checkInRange(prob.name, getParamValue(prob), 0, 1);
    }

    @Override
    public double mean(int methodNum) {
        return getN() * getP();
    }

    @Override
    public double cumulativeProb(double p, int methodNum) {
        final double prob = getP();
        final int n = getN();
        // The argument is floored to a count and checked against [0, n]. Example n = 4, p = 0.5, x
        // = 2.7: the floor is 2, and the result is 1 − I_0.5(3, 2) = 1 − 5/16 = 0.6875, which is
        // P(X ≤ 2).
        final double floor = MathUtils.checkInRange(Math.floor(p), 0, n);
        // floor = n is answered directly because the beta call would otherwise get a second shape
        // of zero.
        if (floor == n) {
            return 1.0;
        } else {
            return 1 - Beta.regularizedBeta(prob, floor + 1, n - floor);
        }
    }

    @Override
    public double valueAt(double p, int methodNum) {
        throw new UnsupportedOperationException("The inverse cumulative probability function is not applicable for the Binomial distribution");
    }

    @Override
    public DistributionRange bounds(boolean probBased){
    	// Probability-axis bounds are the whole of [0, 1], while range spans the counts 0 to n.
    	return new DistributionRange(0, 1, true);
    }

    @Override
    public DistributionRange range(int method, boolean probBased){
    	return new DistributionRange(0, getN(), true);
    }

    private final DistParameter prob, trials;
}
