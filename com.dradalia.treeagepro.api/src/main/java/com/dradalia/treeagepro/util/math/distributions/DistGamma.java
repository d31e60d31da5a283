/*
 * Models a Gamma distribution with shape alpha and a rate read from the "lambda" parameter.
 * Sampling goes through the nested GammaSampler, which DistDirichlet also uses. density,
 * cumulativeProb, valueAt and range go through Commons Math GammaDistribution with scale 1/rate.
 * convertFromAlternativeParameters turns a mean and standard deviation into shape and rate
 * expressions.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.MyRandGen;

import org.apache.commons.math3.distribution.GammaDistribution;
import org.eclipse.osgi.util.NLS;

public final class DistGamma extends Distribution {

	/**
	 * Keeps the constants of the shape > 1 rejection loop between calls. They are recomputed only
	 * when the shape is not veryClose to aprev, so each instance holds mutable state tied to the
	 * shapes it is fed.
	 */
	static final class GammaSampler {
		private double aprev;
		private double c1;
		private double c2;
		private double c3;
		private double c4;
		private double c5;

		/**
		 * Returns a sample of Gamma(a) with the given rate (not scale).
		 */
		double sample(final MyRandGen rg, final double a, final double rate) {

			// Ahrens-Dieter algorithm for shape < 1, a rejection method for shape > 1,
			// and an exponential variate for shape == 1.

			double x;
			// A shape of 0 gives 0 without drawing anything.
			if (a == 0) {
				return 0;
			}

			if (a < 1) {
				// a < 1
				// Algorithm GS, Ahrens-Dieter
				double y = 0, w = 0;

				// Here b = 1 + a/e and w is uniform on [0, b). When w ≤ 1, the candidate is
				// w^(1/a), accepted if it is at most an exponential draw; candidates at or below
				// Double.MIN_NORMAL are rejected. Otherwise y = -ln((b-w)/a) is accepted with
				// probability y^(a-1). Results are divided by rate.
				for (final double b = (a + Math.E) / Math.E;;) {
					w = b * rg.rand();
					if (w <= 1) {
						x = Math.pow(w, 1. / a);
						if (x > Double.MIN_NORMAL && x <= -Math.log(rg.rand())) {
							return x / rate;
						}
					} else {
						y = -Math.log((b - w) / a);
						if (Math.pow(y, a - 1) >= rg.rand()) {
							return y / rate;
						}
					}
				}
			}

			if (a > 1) {
				if (!MathUtils.veryClose(a, aprev)) {
					aprev = a;
					c1 = a - 1;
					// For a = 3 these give c1 = 2, c2 ≈ 1.472, c3 = 1 and c4 = 3.
					final double b = 1 / c1;
					c2 = b * (a - 1 / (6 * a));
					c3 = 2 * b;

					// Time savers for some steps in this algorithm
					c4 = c3 + 2;
					// c5 (≈ 0.577 for a = 3) is set only above 2.5, the same condition under which
					// the loop reads it.
					if (a > 2.5) {
						c5 = 1 / Math.sqrt(a);
					} // Only initialize this if it will be used
				}

				// Rejection loop: retry until a candidate is accepted
				for (;;) {
					double v = rg.rand();
					final double u = rg.rand();
					if (a > 2.5) {
						// For larger shapes, v is moved close to u. Candidates that land outside
						// (0, 1) are rejected just below.
						v = u + c5 * (1 - 1.86 * v);
					}

					if (v >= 1 || v <= 0) {
						continue;
					}

					x = c2 * u / v;
					// A cheap acceptance test without logs. The log test that follows decides the
					// remaining candidates.
					if (c3 * v + x + 1 / x <= c4) { // valid
						return c1 * x / rate;
					}
					if (c3 * Math.log(v) - Math.log(x) + x < 1) {
						return c1 * x / rate;
					}
				}
			}

			// Here a=1. Simplifies to an exponential distribution.
			for (;;) {
				// Shape exactly 1 is the exponential case. Draws of exactly 0 or 1 are retried.
				x = rg.rand();
				if (x != 0 && x != 1) {
					return -Math.log(x) / rate;
				}
			}
		}
	}
	private final GammaSampler _gammaSampler = new GammaSampler();

	final private DistParameter alpha;
	final private DistParameter beta;

	public DistGamma(final TreeDistSamplerI parent, final NumericFormatting formatting) {
		super(parent, formatting);
		alpha = new DistParameter("alpha", DistributionConst.UI_ParamLabel_Alpha, 1, formatting);
		// Stored under the key "lambda" but used as a rate: the mean is a/b and Commons Math gets
		// scale 1/b.
		beta = new DistParameter("lambda", DistributionConst.UI_ParamLabel_Beta, 2, formatting);
	}

	private double getA() {
		final double a = getParamValue(alpha);
		return DistributionParametersUtil.checkPositive(alpha.name, a);
	}

	private double getB() {
		final double b = getParamValue(beta);
		return DistributionParametersUtil.checkPositive(beta.name, b);
	}

	@Override
	public double nextSample() {
		final double a = getA();
		final double b = getB();
		return _gammaSampler.sample(rg, a, b);
	}

	@Override
	public double mean(final int jj) {
		final double a = getA();
		final double b = getB();
		return a / b;
	}

	static String[] altMethodArgKeys() { return new String[] { "mean", "stddev" }; }
	static String[] altMethodArgNames() { return new String[] { "Mean", "Standard deviation" }; }
	static String[] altMethodArgDefaults() { return new String[] { "", "" }; }

	/**
	 * A mean m and standard deviation s give shape m²/s² and rate m/s². For example, m = 10 and s
	 * = 5 give 4 and 0.4, and 4 / 0.4 recovers the mean of 10. Returns null unless there are
	 * exactly two non-blank arguments.
	 */
	static String[] convertFromAlternativeParameters(final String[] args) {
		if (args.length != 2 || args[0].trim().isEmpty() || args[1].trim().isEmpty()) {
			return null;
		}

		return new String[] {
				NLS.bind("(({0})^2)/(({1})^2)", args),
				NLS.bind("({0})/(({1})^2)", args),
		};
	}

	@Override
	public double density(final double x, final int jj) {
		MathUtils.checkNonNegative(x);
		final double a = getA();
		final double b = getB();
		final GammaDistribution gammaDistribution = new GammaDistribution(null, a, 1 / b, 1e-09);
		return gammaDistribution.density(x);
	}

	@Override
	public double cumulativeProb(final double x, final int jj) {
		MathUtils.checkNonNegative(x);
		final double a = getA();
		final double b = getB();
		final GammaDistribution gammaDistribution = new GammaDistribution(null, a, 1 / b, 1e-09);
		return gammaDistribution.cumulativeProbability(x);
	}

	@Override
	public double valueAt(final double prob, final int jj) {
		MathUtils.checkInRange(prob, 0, 1);
		final double a = getA();
		final double b = getB();
		final GammaDistribution gammaDistribution = new GammaDistribution(null, a, 1 / b, 1e-09);
		return gammaDistribution.inverseCumulativeProbability(prob);
	}

	@Override
	public DistributionRange bounds(final boolean isCDF) {
		// Probability bounds: 0 to 0.99 for the CDF view, otherwise the central 0.025 to 0.975.
		return new DistributionRange(isCDF ? 0 : 0.025, isCDF ? 0.99 : 0.975, false);
	}

	@Override
	public DistributionRange range(final int ii, final boolean isCDF) {
		final double a = getA();
		final double b = getB();

		final GammaDistribution gammaDistribution = new GammaDistribution(null, a, 1 / b, 1e-09);

		// Turns the same probability bounds into values through the inverse CDF.
		final double val1 = gammaDistribution.inverseCumulativeProbability(isCDF ? 0 : 0.025);
		final double val2 = gammaDistribution.inverseCumulativeProbability(isCDF ? 0.99 : 0.975);

		final DistributionRange range = new DistributionRange(val1, val2, false);

		return range;
	}

}
