/*
 * Provides a triangular distribution whose minimum, likeliest and maximum values are read from
 * sampler parameters 1, 2 and 3 on every call. Each method checks that max is greater than min and
 * that the likeliest value lies between them before using the values. Sampling inverts the
 * cumulative distribution directly. Density, cumulative probability and quantiles are delegated to
 * Commons Math's TriangularDistribution.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Optional;

import org.apache.commons.math3.distribution.TriangularDistribution;

public final class DistTriangular extends Distribution {
	public DistTriangular(TreeDistSamplerI sampler, NumericFormatting numericFormatting) {
		super(sampler, numericFormatting);
		min = new DistParameter("min", DistributionConst.UI_ParamLabel_Min, 1, numericFormatting);
		mode = new DistParameter("likeliest", DistributionConst.UI_ParamLabel_Likeliest, 2, numericFormatting);
		max = new DistParameter("max", DistributionConst.UI_ParamLabel_Max, 3, numericFormatting);
	}
	
	@Override public double nextSample() {
		double min = getMin();
		double mode = getMode();
		double max = getMax();
		// min <= mode <= max
		checkParameters(min, mode, max);
		double x = rand();
		// fc is the cumulative probability at the mode. It stays within [0, 1] and has a nonzero
		// divisor because checkParameters requires max > min and min ≤ mode ≤ max.
		double fc = (mode - min) / (max - min);
		double ret;
		// For min 0, mode 1 and max 4, fc is 0.25. A draw of 0.1 gives √0.4 ≈ 0.632, and a draw of
		// 0.5 gives 4 − √6 ≈ 1.551.
		if (x < fc) {
			ret = Math.sqrt((max - min) * (mode - min) * x) + min;
		} else if (x == fc) {
			ret = mode;
		} else {
			ret = max - Math.sqrt((max - min) * (max - mode) * (1. - x));
		}
		return ret;
	}

	
	private double getMax() {
		return getParamValue(max);
	}

	private double getMode() {
		return getParamValue(mode);
	}

	private double getMin() {
		return getParamValue(min);
	}

	private void checkParameters(double vmin, double vmode, double vmax) {
		DistributionParametersUtil.checkGreater(max.name, min.name, vmax, vmin);
		DistributionParametersUtil.checkGreaterOrEqual(mode.name, min.name, vmode, vmin);
		DistributionParametersUtil.checkGreaterOrEqual(max.name, mode.name, vmax, vmode);
	}
	
	@Override public double mean(int column) {
		double min = getMin();
		double mode = getMode();
		double max = getMax();
		checkParameters(min, mode, max);
		return (min + mode + max) / 3.;
	}

	@Override public double density(double x, int column) {
		double min = getMin();
		double mode = getMode();
		double max = getMax();
		checkParameters(min, mode, max);
		MathUtils.checkInRange(x, min, max);
		// A null random generator is passed because this instance is used only for formula
		// evaluation, not for sampling.
		return new TriangularDistribution(null, min, mode, max).density(x);
	}

	@Override public double cumulativeProb(double x, int column) {
		double min = getMin();
		double mode = getMode();
		double max = getMax();
		checkParameters(min, mode, max);
		MathUtils.checkInRange(x, min, max);
		return new TriangularDistribution(null, min, mode, max).cumulativeProbability( x );
	}
	
	@Override public Optional<Double> densityMax(int column) {
		// 2/(max − min) is the height of the triangle at the mode. Unlike the other methods, this
		// one does not call checkParameters.
		return Optional.of(2. / (getMax() - getMin()));
	}
	

	@Override public double valueAt(double prob, int column) {
		MathUtils.checkInRange(prob, 0., 1.);
		double min = getMin();
		double mode = getMode();
		double max = getMax();
		checkParameters(min, mode, max);
		return new TriangularDistribution(null, min, mode, max).inverseCumulativeProbability(prob);
	}
	
	@Override public DistributionRange bounds(boolean supportsInfinities) {
		return new DistributionRange(0., 1., true);
	}
	
	@Override public DistributionRange range(int column, boolean supportsInfinities) {
		double min = getMin();
		double mode = getMode();
		double max = getMax();
		checkParameters(min, mode, max);
		return new DistributionRange(min, max, true);
	}

	private final DistParameter min;
	private final DistParameter mode;
	private final DistParameter max;
}
