/*
 * Weibull distribution with a rate-style parameter lambda and shape k, so the cumulative
 * probability is 1 - exp(-lambda * x^k) for x >= 0. Each method reads both parameters again
 * through getParamValue and checks that they are positive, so results follow the current parameter
 * values. Sampling and the mean rescale by lambda^(-1/k). The static converter turns other
 * parameter schemes into expression strings for lambda and k.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.osgi.util.NLS;

public final class DistWeibull extends Distribution {

	private final DistParameter lambdaScale;
	private final DistParameter kShape;

	public DistWeibull(TreeDistSamplerI ana, NumericFormatting nf) {
		super(ana, nf);
		lambdaScale = new DistParameter("scalefactor", DistributionConst.UI_ParamLabel_lambda, 1, nf);
		kShape = new DistParameter("shape", DistributionConst.UI_ParamLabel_shape, 2, nf);
	}

	@Override
	public double nextSample() {
		final double k = getK();
		final double lam = Math.pow(getLambda(), -1. / k);
		return lam * Math.pow(-Math.log(getPositiveRand()), 1. / k);
	}

	private double getLambda() {
		return DistributionParametersUtil.checkPositive(lambdaScale.name, getParamValue(lambdaScale));
	}

	private double getK() {
		return DistributionParametersUtil.checkPositive(kShape.name, getParamValue(kShape));
	}

	@Override
	public double mean(int v) {
		final double k = getK();
		final double lam = Math.pow(getLambda(), -1. / k);
		// For lambda = 1 and k = 2 the mean is Gamma(1.5), about 0.886.
		return lam * MathUtils.gammaFn(1. + 1. / k);
	}

	@Override
	public double valueAt(double p, int v) {
		MathUtils.checkInRange(p, 0., 1.);
		final double k = getK();
		final double lam = getLambda();
		// Inverts the cumulative probability: lambda = 1, k = 2, p = 0.5 gives sqrt(ln 2), about
		// 0.833; p = 1 gives infinity.
		return Math.pow(-Math.log(1. - p) / lam, 1. / k);
	}

	@Override
	public double density(double x, int v) {
		final double k = getK();
		final double lam = getLambda();
		return lam * k * Math.pow(x, k - 1) * Math.exp(-lam * Math.pow(x, k));
	}

	@Override
	public double cumulativeProb(double x, int v) {
		MathUtils.checkNonNegative(x);
		final double k = getK();
		return 1. - Math.exp(-getLambda() * Math.pow(x, k));
	}

	@Override
	public double hazard(double x) {
		MathUtils.checkNonNegative(x);
		final double k = getK();
		return k * getLambda() * Math.pow(x, k - 1.);
	}

	@Override
	public double transProb(double x, double deltaX, int v) {
		MathUtils.checkNonNegative(x);
		final double k = getK();
		// Closed form of (F(x + deltaX) - F(x)) / (1 - F(x)); for lambda = 1, k = 1, x = 0 and
		// deltaX = 1 it is 1 - e^-1, about 0.632.
		return 1. - Math.exp(
				getLambda() * (Math.pow(x, k) - Math.pow(x + deltaX, k)));
	}

	@Override
	public DistributionRange bounds(boolean extendRange) {
		return new DistributionRange(0, extendRange ? DEFAULT_EXTENDED_RIGHT_BOUND_PROB : DEFAULT_RIGHT_BOUND_PROB,
				false);
	}

	@Override
	public DistributionRange range(int v, boolean extendRange) {
		// The support starts at 0, so only the right end uses a quantile; lambda = 1, k = 2 gives
		// about 1.92 at the default 0.975.
		return new DistributionRange(0,
				valueAt(extendRange ? DEFAULT_EXTENDED_RIGHT_BOUND_PROB : DEFAULT_RIGHT_BOUND_PROB, v), false);
	}

	static String[] convertFromAlternativeParameters(DistributionUtilities.DistAlternativeMethodKey alternativeMethod,
			String[] params) {
		// Returns null unless exactly two nonblank strings are given; in the templates below {0}
		// stands for params[0] and {1} for params[1].
		if (params.length != 2 || params[0].trim().isEmpty() || params[1].trim().isEmpty()) {
			return null;
		}
		return switch (alternativeMethod) {
		case SAS, STATA, STATA_AFT ->
			// already in the accepted Weibull parameter scheme
			params;
		case LAMBDA_W_K, R_FLEXSURVREG ->
			new String[] { NLS.bind("1/(({0})^({1}))", (Object[]) params), params[1] };
		case STATA_PH ->
			new String[] { NLS.bind("exp({0})", (Object[]) params), params[1] };
		case R_SURVREG -> {
			// With inputs a and b this yields lambda = exp(-a/b) and shape k = 1/b.
			final String lam = NLS.bind("exp(-({0})/({1}))", (Object[]) params);
			final String k = NLS.bind("1/({1})", (Object[]) params);
			yield new String[] { lam, k };
		}
		default -> throw new AssertionError("Unexpected method: " + alternativeMethod.name);
		};
	}
}
