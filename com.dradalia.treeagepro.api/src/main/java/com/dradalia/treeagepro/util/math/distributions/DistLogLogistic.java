/*
 * Implements a log-logistic distribution with positive scale a and positive shape b. The CDF is
 * 1/(1+(x/a)^−b), and its closed-form inverse a·(p/(1−p))^(1/b) drives both sampling and valueAt.
 * The mean exists only for b>1. A static helper turns parameters fitted by other statistical
 * packages into expression strings for a and b, so they can be fed back in as native parameters.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.osgi.util.NLS;

/**
 * LogLogistic. 
 *
 */
public final class DistLogLogistic extends Distribution
{
	/**
	 * Constructor.
	 * 
	 * @param treeDistributions
	 * @param formatting
	 */
	public DistLogLogistic(TreeDistSamplerI treeDistributions, NumericFormatting formatting)
	{
		super(treeDistributions, formatting);

		alpha = new DistParameter(PN_alpha, DistributionConst.UI_ParamLabel_Alpha, 1, formatting);
		beta = new DistParameter(PN_beta, DistributionConst.UI_ParamLabel_Beta, 2, formatting);
	}

	// ========================================================================
	// Get Stuff
	// ========================================================================
	private double getA()
	{//positive
		return DistributionParametersUtil.checkPositive(alpha.name, getParamValue(alpha));
	}

	private double getB()
	{//positive
		return DistributionParametersUtil.checkPositive(beta.name, getParamValue(beta));
	}

	@Override
	public double nextSample()
	{
		double p = rand();
		// This is a·(p/(1−p))^(1/b), computed through logs. It is the same inverse CDF that
		// valueAt uses, applied to a uniform draw.
		return Math.exp(Math.log(getA()) + Math.log(p / (1 - p)) / getB());
	}

	// ========================================================================
	// Methods
	// ========================================================================

	/**
	 * The mean is only defined for b > 1; otherwise NaN.
	 */
	@Override
	public double mean(int precision)
	{
		double a = getA();
		double b = getB();
		if (b > 1)
		{
			// For example, a=1 and b=2 give (π/2)/sin(π/2) = 1.571. As b approaches 1, sin(π/b)
			// approaches 0 and the mean grows without bound.
			return a * (Math.PI / b) / Math.sin(Math.PI / b);
		} else
		{
			return Double.NaN;
		}
	}

	/**
	 * Converts the parameters of the given alternative method into the native parameters (a and b).
	 * 
	 * @param method
	 * @param altMethodArgValues
	 * @return the native parameters, or null unless two non-empty values are given
	 */
	static String[] convertFromAlternativeParameters(final DistributionUtilities.DistAlternativeMethodKey method, final String[] altMethodArgValues)
	{
		// Both values must be present and non-blank. Otherwise no conversion is attempted and the
		// caller gets null.
		if (altMethodArgValues.length != 2 || altMethodArgValues[0].trim().isEmpty() || altMethodArgValues[1].trim().isEmpty())
			return null;

		final String[] outputParams;
		switch (method)
		{
			case SAS:
				// NLS.bind puts the input strings into the template by index. For example, the
				// inputs "2" and "4" give the scale "(2)^(-1/(4))", while the shape 4 passes
				// through unchanged.
				String scale = NLS.bind("({0})^(-1/({1}))", altMethodArgValues);
				outputParams = new String[]
				{ scale, altMethodArgValues[1] };
				break;
			case STATA:
				// Both outputs are reciprocals of the inputs, in the same order: the first becomes
				// a and the second becomes b.
				String logShapeParam = NLS.bind("1/({0})", altMethodArgValues);
				String logRateParam = NLS.bind("1/({1})", altMethodArgValues);
				outputParams = new String[]
				{ logShapeParam, logRateParam };
				break;
			case R_SURVREG:
				String shapeParam = NLS.bind("exp({0})", altMethodArgValues);
				String rateParam = NLS.bind("1/({1})", altMethodArgValues);
				outputParams = new String[]
				{ shapeParam, rateParam };
				break;
			case R_FLEXSURVREG:
				outputParams = new String[]
				{ altMethodArgValues[0], altMethodArgValues[1] };
				break;
			default:
				// Any key without a case here, such as MEAN_MEDIAN, fails immediately instead of
				// returning parameters.
				throw new AssertionError("Unexpected method: " + method.name);
		}

		return outputParams;
	}

	@Override
	public double density(double x, int precision)
	{
		MathUtils.checkNonNegative(x);
		double a = getA();
		double b = getB();
		// At x=0 with b<1, pow(0, b−1) is infinite, so the density there is infinite. With b>1 it
		// is 0.
		return (b / a) * Math.pow(x / a, b - 1) / Math.pow(1 + Math.pow(x / a, b), 2);
	}

	@Override
	public double cumulativeProb(double x, int precision)
	{
		MathUtils.checkNonNegative(x);
		double a = getA();
		double b = getB();
		// At x=0, pow(0, −b) is infinite, so this returns 0 as the CDF should. For x=a it returns
		// 0.5.
		return 1 / (1 + Math.pow(x / a, -b));
	}

	@Override
	public double valueAt(double cumulativeProb, int precision)
	{
		MathUtils.checkInRange(cumulativeProb, 0, 1);
		double a = getA();
		double b = getB();
		// For example, a=2, b=1 and p=0.75 give 2·3 = 6, and cumulativeProb(6) returns 1/(1+1/3) =
		// 0.75.
		return a * Math.pow(cumulativeProb / (1 - cumulativeProb), 1 / b);
	}

    @Override
    public DistributionRange bounds(boolean useInverseCumulative)
    {
        return new DistributionRange(0, (useInverseCumulative) ? 0.99 : 0.975, false);
    }

    @Override
    public DistributionRange range(int precision, boolean useInverseCumulative)
    {
        // The upper end of the range is the 99% or the 97.5% quantile, taken from the closed-form
        // inverse.
        return new DistributionRange(0, valueAt((useInverseCumulative) ? 0.99 : 0.975, precision), false);
    }

    // ========================================================================
	// Implementation
	// ========================================================================

	private final DistParameter alpha;
	private final DistParameter beta;

	private static final String PN_alpha = "a";
	private static final String PN_beta = "b";

}
