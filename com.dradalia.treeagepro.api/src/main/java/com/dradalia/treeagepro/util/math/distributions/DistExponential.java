/*
 * Models an exponential distribution with rate lambda. nextSample uses an inverse transform on a
 * strictly positive uniform. density, cumulativeProb and valueAt go through Commons Math
 * ExponentialDistribution, built with mean 1/lambda. convertFromAlternativeParameters turns a
 * survival-model coefficient expression from several statistics tools into an expression for
 * lambda.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.apache.commons.math3.distribution.ExponentialDistribution;
import org.eclipse.osgi.util.NLS;

public final class DistExponential extends Distribution {
	final private DistParameter lambda;

	public DistExponential(final TreeDistSamplerI parent, final NumericFormatting formatting) {
		super(parent, formatting);
		lambda = new DistParameter("lambda", DistributionConst.UI_ParamLabel_lambda, 1, formatting);
	}

	@Override
	public double nextSample() {
		final double lambda = getLambda();
		// Inverse transform -ln(U)/lambda. For example, U = e^-1 and lambda = 2 give 0.5.
		return -Math.log(getPositiveRand()) / lambda;
	}

	private double getLambda() {
		final double lambda = getParamValue(this.lambda);
		return DistributionParametersUtil.checkPositive(this.lambda.name, lambda);
	}

	@Override
	public double mean(final int ii) {
		return 1 / getLambda();
	}

	@Override
	public double density(final double x, final int ii) {
		MathUtils.checkNonNegative(x);
		final double lambda = getLambda();
		// Commons Math takes the mean here, not the rate, hence 1 / lambda.
		final ExponentialDistribution expD = new ExponentialDistribution(null, 1 / lambda, 1e-09);
		return expD.density(x);
	}

	@Override
	public double cumulativeProb(final double x, final int ii) {
		MathUtils.checkNonNegative(x);
		final double lambda = getLambda();
		final ExponentialDistribution expD = new ExponentialDistribution(null, 1 / lambda, 1e-09);
		return expD.cumulativeProbability(x);
	}

	@Override
	public double valueAt(final double prob, final int ii) {
		MathUtils.checkInRange(prob, 0, 1);
		final double lambda = getLambda();
		final ExponentialDistribution expD = new ExponentialDistribution(null, 1 / lambda, 1e-09);
		return expD.inverseCumulativeProbability(prob);
	}

	@Override
	public DistributionRange bounds(final boolean isCDF) {
		return new DistributionRange(0, isCDF ? 0.99 : 0.975, false);
	}

	@Override
	public DistributionRange range(final int ii, final boolean isCDF) {
		// Turns the 0.99 or 0.975 probability into the upper value, with the lower end fixed at 0.
		final double val2 = valueAt(isCDF ? 0.99 : 0.975, ii);
		return new DistributionRange(0, val2, false);
	}

	/**
	 * Returns a one-element array holding the lambda expression. It returns null unless args is
	 * exactly one non-blank string. The flexsurvreg, SAS and plain or AFT Stata keys pass the text
	 * through unchanged. STATA_PH wraps it as exp(arg). R_SURVREG negates it first, so "b0"
	 * becomes "exp(-(b0))". Any other key raises AssertionError.
	 */
	static String[] convertFromAlternativeParameters(final DistributionUtilities.DistAlternativeMethodKey methodKey, final String[] args) {
		if (args.length != 1 || args[0].isBlank()) {
			return null;
		}

		final String[] result;
		switch(methodKey) {
			case R_FLEXSURVREG:
			case SAS:
			case STATA:
			case STATA_AFT:
				result = args;
				break;
			case STATA_PH:
				result = new String[] {
						NLS.bind("exp({0})", args),
				};
				break;
			case R_SURVREG:
				result = new String[] {
						NLS.bind("exp(-({0}))", args),
				};
				break;
			default:
				throw new AssertionError("Unexpected method: " + methodKey.name);
		}

		return result;
	}
}
