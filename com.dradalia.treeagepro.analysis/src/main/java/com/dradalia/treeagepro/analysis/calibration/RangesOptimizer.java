/*
 * Grid search for a MultivariateOptimizer: per dimension it takes candidate values between the
 * bounds from MathUtils.fromTo, evaluates the objective at every combination of them and keeps the
 * best point for the goal type. The point count per dimension comes from an Intervals entry in the
 * optimization data.
 */
package com.dradalia.treeagepro.analysis.calibration;

import com.google.common.collect.Lists;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;

public class RangesOptimizer extends MultivariateOptimizer {

	/**
	 * Interval counts per dimension, stored as doubles; fractional parts are dropped when parsed.
	 */
	static class Intervals implements OptimizationData {
		public double[] intervals;

		public Intervals(double[] intervals) {
			this.intervals = intervals;
		}
	}

	/**
	 * Points per dimension, each the interval count plus one; set only when an Intervals entry is
	 * passed, and doOptimize needs it set.
	 */
	private int[] intervals;

	protected RangesOptimizer(ConvergenceChecker<PointValuePair> checker) {
		super(checker);
	}

	@Override
	protected void parseOptimizationData(OptimizationData... optData) {
		super.parseOptimizationData(optData);
		// Retrieve other settings.
		for (OptimizationData data : optData) {
			if (data instanceof Intervals) {
				// Number of points per dimension is the interval count + 1.
				this.intervals = Arrays.stream(((Intervals) data).intervals).mapToInt(i -> (int) i + 1).toArray();
			}
		}
	}

	@Override
	protected PointValuePair doOptimize() {
		PointValuePair optimum = null;

		final int dimension = this.intervals.length;
		// One list of candidate values per dimension, built from its bounds with the interval
		// count as the third argument.
		final List<? extends List<Double>> rangesByDimension =
			IntStream.range(0, dimension).mapToObj(d ->
				MathUtils.fromTo(this.getLowerBound()[d], this.getUpperBound()[d], this.intervals[d] - 1))
			.map(Lists::newArrayList)
			.toList();

		// The grid size is the product of the point counts; for example, intervals {2,3} give 3*4
		// = 12 evaluations.
		final int combinationCount = Arrays.stream(this.intervals).reduce(1, (a,b) -> a * b);

		for (int combinationNo = 0; combinationNo < combinationCount; ++combinationNo) {
			final double[] startPoint = new double[dimension];
			int powerCounter = combinationNo;
			// Process the dimensions right to left.
			for (int dimNo = dimension - 1; dimNo >= 0; --dimNo) {
				// Modulo.
				final List<Double> range = rangesByDimension.get(dimNo);
				final int rangeSize = range.size();
				// Decodes combinationNo as a mixed-radix number with the last dimension changing
				// fastest. With sizes {3,4}, combination 7 picks index 7%4 = 3 in dimension 1,
				// then 7/4 = 1 picks index 1 in dimension 0.
				startPoint[dimNo] = range.get(powerCounter % rangeSize);
				// int division.
				powerCounter /= rangeSize;
			}

			final double objectiveValue = this.computeObjectiveValue(startPoint);
			// The comparison is strict, so among equal values the first point evaluated is kept.
			if (optimum == null ||
					(this.getGoalType() == GoalType.MINIMIZE && objectiveValue < (double) optimum.getValue()) ||
					(this.getGoalType() == GoalType.MAXIMIZE && objectiveValue > (double) optimum.getValue())) {
				optimum = new PointValuePair(startPoint, objectiveValue);
			}
		}
		// Null if any dimension has zero points, since then no combination is evaluated.
		return optimum;
	}

}
