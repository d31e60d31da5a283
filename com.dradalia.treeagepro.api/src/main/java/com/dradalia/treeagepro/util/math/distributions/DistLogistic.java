package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.osgi.util.NLS;

/**
 * Logistic Distribution with cumulative probability 1/(1+exp(-a x - b)).
 *
 */
public final class DistLogistic extends Distribution
{
	/**
	 * Constructor.
	 * 
	 * @param treeDistributions
	 * @param formatting
	 */
	public DistLogistic(TreeDistSamplerI treeDistributions, NumericFormatting formatting)
	{
		super(treeDistributions, formatting);

		alpha = new DistParameter(PN_alpha, DistributionConst.UI_ParamLabel_Alpha, 1, formatting);
		beta = new DistParameter(PN_beta, DistributionConst.UI_ParamLabel_Beta, 2, formatting);
	}

	// =========================================================================
	// Get Stuff
	// =========================================================================
	private double getA()
	{//positive
		return DistributionParametersUtil.checkPositive(alpha.name, getParamValue(alpha));
	}

	private double getB()
	{
		return getParamValue(beta);
	}

	/**
	 * (log(p/(1-p)) - b)/a
	 */
	@Override
	public double nextSample()
	{
		double a = getA();
		double b = getB();
		double p = getPositiveRand();
		// This inverts cumulativeProb. A p of 0 gives negative infinity and a p of 1 gives
		// positive infinity.
		return (Math.log((p / (1 - p))) - b) / (a);
	}

	// ========================================================================
	// Methods
	// ========================================================================

	@Override
	public double mean(int precision)
	{
		double b = getB();
		double a = getA();
		// The distribution is symmetric about -b/a, so this is also the median.
		return (-b) / a;
	}

	/**
	 * The order must match altMethodArgNames, altMethodArgDefaults and {0}/{1} in
	 * convertFromAlternativeParameters, where {0} is the mean and {1} is the scale.
	 */
	static String[] altMethodArgKeys()
	{
		return new String[]
		{ "mean", "scale" };
	}

	static String[] altMethodArgNames()
	{
		return new String[]
		{ "Mean (location)", "Scale" };
	}

	static String[] altMethodArgDefaults()
	{
		return new String[]
		{ "1", "1" };
	}

	/**
	 * Maps the user parameters mean (location) and scale into our native parameters (a and b).
	 * 
	 * @param altMethodArgValues
	 * @return the native parameters, or null unless two non-empty values are given
	 */
	static String[] convertFromAlternativeParameters(final String[] altMethodArgValues)
	{
		if (altMethodArgValues.length != 2 || altMethodArgValues[0].trim().isEmpty() || altMethodArgValues[1].trim().isEmpty())
			return null;

		// a=1/scale and b=-mean/scale. For example, mean 3 and scale 2 give a=0.5 and b=-1.5, and
		// mean() returns 1.5/0.5=3.
		String a = NLS.bind("1/({1})", altMethodArgValues);
		String b = NLS.bind("-({0})/({1})", altMethodArgValues);
		return new String[]
		{ a, b };
	}

	/**
	 * Derivative of the cumulative probability: a e^(-a x - b)/(1 + e^(-a x - b))^2
	 */
	@Override
	public double density(double x, int precision)
	{
		double a = getA();
		double b = getB();
		double power = Math.exp(-a * x - b);
		return a * power / (Math.pow(1 + power, 2));
	}

	/**
	 * 1/(1+exp(-a x - b))
	 */
	@Override
	public double cumulativeProb(double x, int precision)
	{
		double a = getA();
		double b = getB();
		return 1 / (1 + Math.exp(-a * x - b));
	}

	@Override
	public double valueAt(double cumulativeProb, int precision)
	{
		MathUtils.checkInRange(cumulativeProb, 0, 1);
		// inverse of cumulativeProb
		double a = getA();
		double b = getB();
		// A cumulativeProb of exactly 0 or 1 gives negative or positive infinity.
		return (-b + Math.log((cumulativeProb) / (1 - cumulativeProb))) / a;
	}

	// ========================================================================
	// Implementation
	// ========================================================================

	private final DistParameter alpha;
	private final DistParameter beta;

	private static final String PN_alpha = "a";
	private static final String PN_beta = "b";

}
