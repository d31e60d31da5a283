/*
 * Serves one uniform distribution, either real-valued or integer-valued, depending on a subtype
 * that the constructor reads once. The low and high bounds are reread from the sampler on each
 * call, so nothing about them is cached. They are then checked before use: high must strictly
 * exceed low for reals, and may equal it for integers. Every method except bounds repeats that
 * check on its own. In integer mode, density throws UnsupportedOperationException, and in real
 * mode discreteProbabilities does.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.ParseableI;

import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Uniform distribution over a real interval, or over the integers min..max inclusive.
 */
public final class DistUniform extends Distribution {
	public DistUniform(TreeDistSamplerI sampler, NumericFormatting numericFormatting) {
		super(sampler, numericFormatting);
		{
			// A subtype outside 0..2 makes the array index throw, and non-numeric text makes
			// parseInt throw, so construction fails for either.
			ParseableI subtypePar = sampler.getParseableParam("subtype", 0);
			// The parsed number is the enum ordinal, so reordering UniformDistributionSubtype
			// changes the meaning of stored values.
			this.subtype = UniformDistributionSubtype.values()[Integer.parseInt(subtypePar.getValue())];
		}
		// Low and high sit at parameter positions 1 and 2, after the subtype at position 0.
		min = new DistParameter("low", DistributionConst.UI_ParamLabel_Min, 1, numericFormatting);
		max = new DistParameter("high", DistributionConst.UI_ParamLabel_Max, 2, numericFormatting);
	}
	
	@Override public double nextSample() {
		// Real ranges need max > min. Integer ranges accept max == min, which yields a single
		// value.
		if (subtype == UniformDistributionSubtype.realNumbers) {
			double min = getMinNum();
			double max = getMaxNum();
			DistributionParametersUtil.checkGreater(this.max.name, this.min.name, max, min);
			return rg.rand(min, max);
		}
		else {
			int max = getMaxInt();
			int min = getMinInt();
			DistributionParametersUtil.checkGreaterOrEqual(this.max.name, this.min.name, max, min);
			// For a draw u in [0, 1), the floor spans 0..n-1 over n = max - min + 1 values; min 1
			// and max 6 give 1..6.
			return min + Math.floor((max - min + 1) * rand());
		}
	}
	
	/**
	 * True only for integerOnly; the other branches below test for realNumbers instead.
	 */
	@Override public boolean isDiscrete() {
		return subtype == UniformDistributionSubtype.integerOnly;
	}
	
	@Override public Stream<DiscreteProbability> discreteProbabilities() {
		// Must run before the bounds are read, so real mode fails without touching the parameters.
		if (subtype == UniformDistributionSubtype.realNumbers) throw new UnsupportedOperationException();
		
		int max = getMaxInt();
		int min = getMinInt();
		DistributionParametersUtil.checkGreaterOrEqual(this.max.name, this.min.name, max, min);
		
		// All n values are equally likely; 1..4 gives 0.25 each.
		final double prob = 1. / (max - min + 1);
		// rangeClosed includes max, which yields exactly the n values counted in prob.
		return IntStream.rangeClosed(min, max)
		                .mapToObj(v -> new Distribution.DiscreteProbability(v, prob));
	}
	
	private double getMaxNum() {
		return getParamValue(max);
	}
	
	private double getMinNum() {
		return getParamValue(min);
	}

	/**
	 * The integer branches use these cast bounds, so their differences are whole numbers before
	 * any division by a double.
	 */
	private int getMaxInt() {
		return DistributionParametersUtil.checkedCast(max.name, getMaxNum());
	}
	
	private int getMinInt() {
		return DistributionParametersUtil.checkedCast(min.name, getMinNum());
	}
	
	@Override public double mean(int column) {
		if (subtype == UniformDistributionSubtype.realNumbers) {
			double min = getMinNum();
			double max = getMaxNum();
			DistributionParametersUtil.checkGreater(this.max.name, this.min.name, max, min);
			return (min + max) / 2.;			
		}
		else {
			int max = getMaxInt();
			int min = getMinInt();
			DistributionParametersUtil.checkGreaterOrEqual(this.max.name, this.min.name, max, min);
			// The midpoint of the integer range; 1..6 gives 3.5, which need not be one of the
			// values.
			return (min + max) / 2.;
		}
	}
	
	@Override public double valueAt(double prob, int column) {
		MathUtils.checkInRange(prob, 0., 1.);
		if (subtype == UniformDistributionSubtype.realNumbers) {
			double min = getMinNum();
			double max = getMaxNum();
			DistributionParametersUtil.checkGreater(this.max.name, this.min.name, max, min);
	
			// Maps prob linearly onto the interval; low 2, high 6 and prob 0.25 give 3.
			return prob * (max - min) + min;
		}
		else {
			// In the mapping below, the lower limit of 1 keeps prob 0 at min rather than min - 1.
			int min = getMinInt();
			int max = getMaxInt();
			DistributionParametersUtil.checkGreaterOrEqual(this.max.name, this.min.name, max, min);
			// Maps probability to the smallest integer whose CDF reaches it: min 1, max 4 and p
			// 0.3 give ceil(1.2) = 2, so the value is 2.
			return min - 1 + Math.max(1., Math.ceil(prob * (1 + (max - min))));
		}
	}

	@Override public double density(double x, int column) {
		if (subtype == UniformDistributionSubtype.realNumbers) {
			double min = getMinNum();
			double max = getMaxNum();
			DistributionParametersUtil.checkGreater(this.max.name, this.min.name, max, min);
			MathUtils.checkInRange(x, min, max);
			// Constant height that makes the area 1; low 2 and high 6 give 0.25.
			return 1. / (max - min);
		}
		else {
			throw new UnsupportedOperationException();
		}
	}

	@Override public double cumulativeProb(double x, int column) {
		if (subtype == UniformDistributionSubtype.realNumbers) {
			double min = getMinNum();
			double max = getMaxNum();
			DistributionParametersUtil.checkGreater(this.max.name, this.min.name, max, min);
			MathUtils.checkInRange(x, min, max);
			// Low 2, high 6 and x 3 give 0.25.
			return (x - min) / (max - min);
		}
		else {
			int min = getMinInt();
			int max = getMaxInt();
			DistributionParametersUtil.checkGreaterOrEqual(this.max.name, this.min.name, max, min);
			// Since floor is used, a fractional x counts only the integers at or below it.
			MathUtils.checkInRange(x, min, max);
			// Counts integers up to floor(x) over n: min 1, max 4 and x 2.5 give 2/4 = 0.5.
			return (Math.floor(x) - min + 1.) / (max - min + 1.);
		}
	}
	
	@Override public DistributionRange bounds(boolean supportsInfinities) {
		return new DistributionRange(0., 1., true);
	}
	
	/**
	 * Unlike bounds, which always reports 0 to 1, this reports the checked low and high
	 * themselves.
	 */
	@Override public DistributionRange range(int column, boolean supportsInfinities) {
		if (subtype == UniformDistributionSubtype.realNumbers) {
			double min = getMinNum();
			double max = getMaxNum();
			DistributionParametersUtil.checkGreater(this.max.name, this.min.name, max, min);
			return new DistributionRange(min, max, true);
		}
		else {
			int min = getMinInt();
			int max = getMaxInt();
			DistributionParametersUtil.checkGreaterOrEqual(this.max.name, this.min.name, max, min);
			return new DistributionRange(min, max, true);
		}
	}


	/**
	 * The ordinals 0, 1 and 2 are the stored subtype numbers the constructor parses.
	 */
	public static enum UniformDistributionSubtype {
		_unused_,
		integerOnly,
		realNumbers
	}

	private final UniformDistributionSubtype subtype;
	private final DistParameter min;
	private final DistParameter max;
}
