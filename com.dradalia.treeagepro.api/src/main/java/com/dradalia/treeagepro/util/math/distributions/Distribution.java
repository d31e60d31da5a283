package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.MyRandGen;
import com.dradalia.treeagepro.util.math.ParseableI;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * General base class that defines the mechanism for a general distribution.
 *
 */
public abstract class Distribution {

	/**
	 * A contiguous interval in which a random variable resides.
	 *
	 * @param leftBound A finite left bound of the interval.
	 * @param rightBound A finite right bound of the interval.
	 * @param full Whether or not the bounds are "fully" allowable.
	 */
	public static record DistributionRange(double leftBound, double rightBound, boolean full) {

		/**
		 * Rejects NaN and infinite bounds. The order of the two bounds is not checked.
		 */
		public DistributionRange {
			checkBound(leftBound);
			checkBound(rightBound);
		}

		private static void checkBound(double bound) {
			if (!Double.isFinite(bound)) {
				throw new RuntimeException("Distribution bounds are not finite");
			}
		}
	}

	/**
	 * Inner class because its constructors read distSamplerAnalyze of the enclosing instance, so
	 * that field must be set before any DistParameter is built.
	 */
	protected class DistParameter {
		private final int v;
		private final ParseableI p;
		private final Double num;
		protected final String id;
		protected final String name;

		/**
		 * Always looks up the parseable for variate v. A null num makes getParamValue evaluate the
		 * expression instead.
		 */
		protected DistParameter(String id, String name, int v, NumericFormatting nf) {
			this.v = v;
			this.p = distSamplerAnalyze.getParseableParam(id, v);
			this.num = p.getDouble(nf);
			this.id = id;
			this.name = name;
		}

		/**
		 * Optional parameter with variate 0. An absent or blank value leaves both p and num null,
		 * which expVal reads as "not set".
		 */
		protected DistParameter(String id, String name, NumericFormatting nf) {
			this.v = 0;
			var paramOpt = distSamplerAnalyze.getParseableParam(id);
			if (paramOpt.isPresent()) {
				var pVal = paramOpt.get().getValue();
				if (pVal == null || pVal.trim().isEmpty()) {
					this.p = null;
					this.num = null;
				} else {
					this.p = paramOpt.get();
					this.num = p.getDouble(nf);
				}
			} else {
				this.p = null;
				this.num = null;
			}
			this.id = id;
			this.name = name;
		}
	}

	/**
	 * A discrete probability with a matching x value.
	 *
	 */
	public static record DiscreteProbability(double x, double prob) {

	}

	/** Square root of Pi. */
	static final double ROOT_PI = Math.sqrt(Math.PI);

	/** Square root of 2 */
	static final double ROOT_TWO = Math.sqrt(2.0);

	/** Default left probability for bounds.
	 * @see #bounds(boolean) */
	public static final double DEFAULT_LEFT_BOUND_PROB = 0.025;

	/** Default right probability for bounds.
	 * @see #bounds(boolean) */
	public static final double DEFAULT_RIGHT_BOUND_PROB = 1. - DEFAULT_LEFT_BOUND_PROB;

	/** Default left probability for extended bounds.
	 * @see #bounds(boolean) */
	public static final double DEFAULT_EXTENDED_LEFT_BOUND_PROB = 0.01;

	/** Default right probability for extended bounds.
	 * @see #bounds(boolean) */
	public static final double DEFAULT_EXTENDED_RIGHT_BOUND_PROB = 1. - DEFAULT_EXTENDED_LEFT_BOUND_PROB;

	/** Random number generator supplied by some client. */
	protected MyRandGen rg;

	/** Distribution sampler for this distribution. */
	public final TreeDistSamplerI distSamplerAnalyze;

	/** Overridden mean of this distribution. */
	private final DistParameter overriddenMean;

	/** Cache of sample values supplied by some client. */
	protected double[] cache;

	/** Method used to parse a distribution parameter. */
	protected double getParamValue(DistParameter p) {
		// A constant is parsed once in the constructor. Otherwise the expression is evaluated
		// again on every call.
		return p.num != null ? p.num : calculateParam(p);
	}

	/** @return A uniformly distributed random number from {@link #rg}. */
	protected double rand() {
		return rg.rand();
	}

	/** @return A nonzero uniformly distributed random number from {@link #rg}. */
	protected double getPositiveRand() {
		// Retries until the value is nonzero, so callers can take logs or divide by it. It never
		// returns if rg only ever yields zero.
		double r;
		for (r = rand(); r == 0; r = rand()) {
		}
		return r;
	}

	// ========== Constructors ==========

	public Distribution(TreeDistSamplerI a, NumericFormatting nf) {
		// Must come before building overriddenMean, whose constructor reads this field.
		distSamplerAnalyze = a;
		rg = a.getRandGen();

		overriddenMean = new DistParameter("overriddenMean", "Overridden Mean", nf);
	}

	public void init(MyRandGen r) {
		// Replaces the generator taken from the sampler in the constructor.
		rg = r;
		cache = distSamplerAnalyze.getSamp();
	}

	public int method() {
		return 0;
	}

	public int multiVariate() {
		return 0;
	}

	// Distribution Utils.

	protected double calculateParam(DistParameter p) {
		return distSamplerAnalyze.calculateParam(p.p, p.v, p.id);
	}

	protected double calculateParam(ParseableI p, int variableIndx, String paramName) {
		return distSamplerAnalyze.calculateParam(p, variableIndx, paramName);
	}

	/**
	 * Calculate the expected value of this distribution using the virtual
	 * {@link #mean(int)} method and properly handle any overridden mean.
	 *
	 * @param variableIndx Index to use while parsing the analyze parameter.
	 *
	 * @return The expected value of this distribution.
	 *
	 * @see #mean(int)
	 */
	public final double expVal(int variableIndx) {
		try {
			// A set overridden mean takes precedence over mean(). It is evaluated with variate 0
			// whatever variableIndx is.
			return overriddenMean.p == null ? mean(variableIndx) : getParamValue(overriddenMean);
		} catch (RuntimeException ex) {
			// Logs the original exception, then rethrows with the distribution name added to the
			// message.
			LoggingUtil.getLog().error("", ex);
			throw new RuntimeException(
					"Unable to calculate mean value of distribution " + distSamplerAnalyze.getName()
					+ ":\n\n" + ex.getMessage(),
					ex);
		}
	}

	/**
	 * Raw mean of the distribution.
	 *
	 * @param variableIndx Index to use while parsing the analyze parameter.
	 *
	 * @return The expected value of this distribution.
	 *
	 * @see #expVal(int)
	 */
	public abstract double mean(int variableIndx);

	/**
	 * Convert the name of a distribution parameter to the variable index.
	 *
	 * @param name Name of a distribution parameter.
	 *
	 * @return The variable index associated to the given distribution parameter
	 *         name.
	 *
	 * @throws RuntimeException If {@code name} does not refer to an actual
	 *                          distribution parameter.
	 */
	public int variateNameToIndex(String name) {
		throw new RuntimeException("Wrong parameter " + name + " of distribution " + distSamplerAnalyze.getName());
	}

	/**
	 * Samples the distribution.
	 *
	 * @return a random variable according to this distribution
	 */
	public final double sample() {
		try {
			return nextSample();
		} catch (RuntimeException ex) {
			throw new RuntimeException(
					"Unable to sample distribution " + distSamplerAnalyze.getName() + ":\n\n" + ex.getMessage(), ex);
		}
	}

	/**
	 * Procedural sample generation. In general this is used by {@link #sample()} which
	 * handles any exceptions thrown while actually sampling.
	 *
	 * @return a random variable according to this distribution
	 */
	protected abstract double nextSample();

	/**
	 * @return Whether this distribution is discrete; continuous by default.
	 */
	public boolean isDiscrete() {
		return false;
	}

	/**
	 * Supports discrete distributions.
	 *
	 * @return A stream that sequentially enumerates each possible probability
	 *         defined by this discrete distribution.
	 *
	 * @throws UnsupportedOperationException If this distribution is continuous.
	 */
	public Stream<DiscreteProbability> discreteProbabilities() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param D  Variable to evaluate the probability density function at (if
	 *           continuous distribution).
	 * @param vi Index of the variate to use when parsing a distribution parameter.
	 *
	 * @return The probability associated with a particular value of a particular
	 *         random variable according to this distribution.
	 *
	 * @throws UnsupportedOperationException If not supported by this distribution.
	 */
	public double density(double D, int vi) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param x  The value of this distribution.
	 * @param vi Index of the variate to use when parsing a distribution parameter.
	 *
	 * @return The cumulative probability that this distribution assigns to the
	 *         given value {@code x}.
	 */
	public abstract double cumulativeProb(double x, int vi);

	/**
	 * @param x The value of this distribution.
	 *
	 * @return The hazard function value at the given value of this distribution,
	 *         defaulting to
	 *         {@code density(x) / (1 - cumulativeProb(x))}.
	 *
	 * @see #density(double, int)
	 * @see #cumulativeProb(double, int)
	 */
	public double hazard(double x) {
		// Evaluates variate 0 only. Where cumulativeProb is 1, the floating division gives
		// infinity or NaN.
		return density(x, 0) / (1 - cumulativeProb(x, 0));
	}

	/**
	 * Probability that a sample from this distribution will occur in the range
	 * {@code [x, x + dx)}.
	 *
	 * @param x  The value of this distribution.
	 * @param dx Value to add to {@code x}.
	 * @param vi Index of the variate to use when parsing a distribution parameter.
	 *
	 * @return the probability of selecting a value in the interval from
	 * 		{@code x} to {@code x + dx}
	 *
	 * @see #cumulativeProb(double, int)
	 */
	public double transProb(double x, double dx, int vi) {
		var cumProb = cumulativeProb(x, vi);
		// Once nearly all probability lies at or below x, the transition is treated as certain
		// instead of dividing by a near-zero survival.
		if (MathUtils.veryClose(1., cumProb)) {
			return 1.;
		}
		// Conditional on surviving to x. Example: F(x) 0.5 and F(x+dx) 0.75 give 0.25/0.5 = 0.5.
		return (cumulativeProb(x + dx, vi) - cumProb) / (1. - cumProb);
	}

	/**
	 * Obtains the maximum probability density found by this distribution, i.e., a
	 * mode.
	 *
	 * @param vi Index of the variate to use when parsing a distribution parameter.
	 *
	 * @return Optional maximum probability density value.
	 *         Only applies to a continuous distribution.
	 */
	public Optional<Double> densityMax(int vi) {
		return Optional.empty();
	}

	/**
	 * Gives the value that the probability of {@code p} belongs to. Also known as
	 * quantile function.
	 *
	 * @param p  Probability between 0 and 1.
	 * @param vi Index of the variate to use when parsing a distribution parameter.
	 *
	 * @return value corresponding to the cumulative probability passed as argument
	 */
	public abstract double valueAt(double p, int vi);

	/**
	 * DradaLiaPro bounds probabilities on the left and on the right.
	 *
	 * @see #DEFAULT_LEFT_BOUND_PROB
	 * @see #DEFAULT_RIGHT_BOUND_PROB
	 */
	public DistributionRange bounds(boolean extendBounds) {
		// Returns probabilities, not values of the variable: 0.025 and 0.975, or 0.01 and 0.99
		// when extended.
		return new DistributionRange(extendBounds ? DEFAULT_EXTENDED_LEFT_BOUND_PROB : DEFAULT_LEFT_BOUND_PROB,
				extendBounds ? DEFAULT_EXTENDED_RIGHT_BOUND_PROB : DEFAULT_RIGHT_BOUND_PROB, false);
	}

	/**
	 * (@param leftBound) and (@param rightBound) is the value represents a certain
	 * proportion of the total probability assigned to the entire cumulative
	 * set of values.
	 *
	 * @param extendRange Whether to use default or extended bounds.
	 * @param vi          Index of the variate to use when parsing a distribution
	 *                    parameter.
	 *
	 * @return Range specically for the percentage, and corresponding distribution.
	 */
	public DistributionRange range(int vi, boolean extendRange) {
		// Maps the bound probabilities to values through valueAt. Each result must be finite or
		// the record constructor throws.
		var leftBound = valueAt(extendRange ? DEFAULT_EXTENDED_LEFT_BOUND_PROB : DEFAULT_LEFT_BOUND_PROB, vi);
		var rightBound = valueAt(extendRange ? DEFAULT_EXTENDED_RIGHT_BOUND_PROB : DEFAULT_RIGHT_BOUND_PROB, vi);
		return new DistributionRange(leftBound, rightBound, false);
	}
}
