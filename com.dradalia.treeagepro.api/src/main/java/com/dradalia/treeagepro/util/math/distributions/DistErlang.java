/*
 * Models an Erlang distribution with integer shape k and parameter lambda. nextSample builds a
 * variate from k uniforms. density, cumulativeProb and valueAt delegate to Commons Math
 * GammaDistribution with shape k and scale 1/(k·lambda). Both paths therefore treat the variate as
 * Gamma with rate k·lambda, so its mean is 1/lambda.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.apache.commons.math3.distribution.GammaDistribution;

public final class DistErlang extends Distribution {

	final private DistParameter k;
	final private DistParameter lambda;

	public DistErlang(final TreeDistSamplerI parent, final NumericFormatting formatting) {
		super(parent, formatting);

		k = new DistParameter("k", DistributionConst.UI_ParamLabel_k, 1, formatting);
		lambda = new DistParameter("lambda", DistributionConst.UI_ParamLabel_lambda, 2, formatting);
	}

	@Override
	public double nextSample() {
		final int kint = getK();
		final double lambda = getLambda();

		// The negative log of a product of k uniforms is a sum of k unit exponentials. Dividing by
		// k·lambda keeps the mean at 1/lambda. For example, k = 2 and lambda = 0.5 divides by 1,
		// giving mean 2.
		double x = 1;
		for (int ii = 0; ii < kint; ++ii) {
			final double rand = rand();
			// Zero draws are skipped so the product stays positive and its log stays finite.
			if (rand > 0) {
				x *= rand;
			}
		}
		return -Math.log(x) / (kint * lambda);
	}

	private double getLambda() {
		return DistributionParametersUtil.checkPositive(lambda.name, getParamValue(lambda));
	}

	private int getK() {
		// k goes through checkedCast to become an int and must then be positive.
		final int k = DistributionParametersUtil.checkedCast(this.k.name, getParamValue(this.k));
		DistributionParametersUtil.checkPositive(this.k.name, k);
		return k;
	}

	@Override
	public double mean(final int ii) {
		return 1 / getLambda();
	}

	@Override
	public double density(final double x, final int ii) {
		MathUtils.checkNonNegative(x);
		final int k = getK();
		final double lambda = getLambda();
		final GammaDistribution gammaDistribution = new GammaDistribution(null, k, 1 / lambda / k, 1e-09);
		return gammaDistribution.density(x);
	}

	@Override
	public double cumulativeProb(final double x, final int ii) {
		MathUtils.checkNonNegative(x);
		final int k = getK();
		final double lambda = getLambda();
		final GammaDistribution gammaDistribution = new GammaDistribution(null, k, 1 / lambda / k, 1e-09);
		return gammaDistribution.cumulativeProbability(x);
	}

	@Override
	public double valueAt(final double prob, final int ii) {
		MathUtils.checkInRange(prob, 0, 1);
		final int k = getK();
		final double lambda = getLambda();
		final GammaDistribution gammaDistribution = new GammaDistribution(null, k, 1 / lambda / k, 1e-09);
		return gammaDistribution.inverseCumulativeProbability(prob);
	}

	@Override
	public DistributionRange bounds(final boolean isCDF) {
		// The lower end is fixed at 0. The upper end is the 0.99 probability for the CDF view and
		// 0.975 otherwise.
		return new DistributionRange(0, isCDF ? 0.99 : 0.975, false);
	}

	@Override
	public DistributionRange range(final int ii, final boolean isCDF) {
		// Turns the upper probability into a value through the inverse CDF.
		final double val2 = valueAt(isCDF ? 0.99 : 0.975, ii);
		return new DistributionRange(0, val2, false);
	}
}
