/*
 * Builds a continuous, piecewise-linear distribution from the first value column of a lookup
 * table. The table holds either cumulative probabilities or, when the "subtype" parameter is 1,
 * per-step probabilities that are first turned into cumulative ones. The constructor checks the
 * table with verifyTable before reading it. It then keeps parallel x and cumulative-probability
 * arrays and precomputes the mean. Sampling, valueAt, cumulativeProb and density all interpolate
 * linearly between neighbouring entries of those arrays. A validation failure is stored and thrown
 * by checkError when a method needs the data.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.model.tree.TableRow;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.ParseableI;
import com.dradalia.treeagepro.util.math.TableLookup;

import gnu.trove.list.array.TDoubleArrayList;

import java.util.List;
import java.util.Optional;

public final class DistTableProb extends Distribution {

	public DistTableProb(TreeDistSamplerI sampler, NumericFormatting nf) {
		super(sampler, nf);
		// Integer.parseInt throws NumberFormatException if the subtype value is not an integer.
		// Any value other than 1 selects a cumulative table.
		this.isProbabilityTable = Integer.parseInt(sampler.getParseableParam("subtype", 0).getValue()) == 1;
		errorMessage = verifyDistribution(sampler, isProbabilityTable);
		if (errorMessage == null) {
			// The Optional is present here because verifyDistribution returns a message when the
			// table is missing.
			this.table = sampler.getTreeTable().get();
			List<TableRow> rows = table.getSortedList();
			double[] indices = new double [rows.size()];
			double[] probs = new double [rows.size()];
			for (int i = 0; i < rows.size(); ++i) {
				indices[i] = rows.get(i).getIndex();
				probs[i] = rows.get(i).getValues().get(0);
			}
			
			if (isProbabilityTable) {
				// The optional interpolate parameter can add intermediate rows before the per-step
				// values are accumulated.
				final Pair<double[],double[]> p = convertProbabilityToCumulativeProbabilityTable(indices, probs, interpolate());
				this.values = p.left();
				this.cumulativeProbs = p.right();
			}
			else {
				this.values = indices;
				this.cumulativeProbs = probs;
			}
			// The mean is computed from the final arrays, so it reflects any interpolated rows.
			mean = calculateMean(values, cumulativeProbs);
		} else {
			this.table = null;
			this.values = null;
			this.cumulativeProbs = null;
			this.mean = 0.;
		}
	}
	
	public static Pair<double[], double[]> convertProbabilityToCumulativeProbabilityTable(double[] indices, double[] probs, boolean interpolate) {
		// Fills every unit-wide gap between neighbouring indices with linearly interpolated
		// probabilities. For indices 0 and 3 with probabilities 0 and 0.3, the rows 1 → 0.1 and 2
		// → 0.2 are added. Gaps of 1 or less are left as they are. The expanded arrays then take
		// the non-interpolating path.
		if (interpolate) {
			double interval = 1.;
			TDoubleArrayList newIndices = new TDoubleArrayList();
			TDoubleArrayList newProbs = new TDoubleArrayList();
			
			for (int i = 0; i < indices.length - 1; ++i) {
				final double v1 = indices[i];
				final double v2 = indices[i+1];
				final double p1 = probs[i];
				final double p2 = probs[i+1];

				newIndices.add(v1);
				newProbs.add(p1);
				if (interval < v2-v1) {
					for (double v3 = v1 + interval; v3 < v2; v3 += interval) {
						newIndices.add(v3);
						newProbs.add(((p2-p1) * v3 + p1 * v2 - p2 * v1) / (v2-v1));
					}
				}
			}
			newIndices.add(indices[indices.length-1]);
			newProbs.add(probs[probs.length-1]);
			
			return convertProbabilityToCumulativeProbabilityTable(newIndices.toArray(), newProbs.toArray(), false);
		}
		else {
			// Each entry from the third onward becomes the earlier cumulative value plus its share
			// of what remains. For probs 0, 0.2, 0.5, 1, entry 2 becomes 0.5·0.8 + 0.2 = 0.6 and
			// entry 3 becomes 1·0.4 + 0.6 = 1. The passed array is changed in place and returned.
			for (int i = 2; i < probs.length; ++i) { // start at index 2; the first two entries are kept unchanged.
				probs[i] = probs[i] * (1. - probs[i-1]) + probs[i-1];
			}
			return new Pair<double[], double[]>(indices, probs);
		}
	}
	
	static public double[] convertCumulativeProbabilityToProbabilityTable(double[] cumulativeProbs) {
		double[] p = new double[cumulativeProbs.length];
		p[0] = 0.;
		p[1] = cumulativeProbs[1];
		for (int i = 2; i < cumulativeProbs.length; ++i) {
			// Reverses the conversion above: cumulatives 0, 0.2, 0.6, 1 give 0, 0.2, 0.5, 1. Entry
			// 0 is always set to 0, and an input shorter than two entries fails at p[1].
			p[i] = (cumulativeProbs[i] - cumulativeProbs[i-1]) / (1. - cumulativeProbs[i-1]);
		}
		return p;
	}
	
	private static String verifyDistribution(TreeDistSamplerI sampler, boolean isProbabilityTable) {
		Optional<TableLookup> table = sampler.getTreeTable();
		if (table.isEmpty()) {
			return sampler.getName() + " is a table distribution referencing nonexistent table " + sampler.getTableName();
		}
		String prefix = sampler.getName() + " is a TableProb distribution referencing table " + sampler.getTableName() + ". ";
		return verifyTable(table.get().getSortedList(), isProbabilityTable, prefix);
	}
	
	/**
	 * Returns null when valid. Tables of fewer than two rows are rejected. Values must lie in [0, 1]
	 * and indices must strictly increase. Cumulative values must not decrease, and the first value
	 * must be about 0 and the last about 1.
	 */
	public static String verifyTable(List<TableRow> rows, boolean isProbabilityTable, String prefix) {
		String errorPrefix = prefix + "The table is not a proper " + (isProbabilityTable ? "probability (mortality)" : "cumulative probability") + " table. ";
		
		if (rows.size() < 2) {
			return errorPrefix + "The table must have at least 2 rows.";
		}
		
		for (TableRow row : rows) {
			// Despite its name, this is each row's first value, not its index.
			double index = row.getValues().get(0);
			if (index < 0. || index > 1.) {
				return errorPrefix + "The value at index " + StringUtil.doubleToString(row.getIndex()) + " (" + index + ") is out of [0; 1] range.";
			}
		}
		
		for (int i = 0; i < rows.size() - 1; ++i) {
			TableRow r1 = rows.get(i);
			TableRow r2 = rows.get(i + 1);
			double i1 = r1.getIndex();
			double i2 = r2.getIndex();
			if (i2 <= i1) {
				return errorPrefix + "Indices must be increasing.";
			}
			// Only cumulative tables need non-decreasing values. Both kinds need strictly
			// increasing indices.
			if (!isProbabilityTable) {
				double vi1 = r1.getValues().get(0);
				double vi2 = r2.getValues().get(0);
				if (vi2 < vi1) {
					return errorPrefix + "The cumulative probability value at index " + StringUtil.doubleToString(i1) + " (" + vi1 + ") is greater than the value at index " + StringUtil.doubleToString(i2) + " (" + vi2 + ")";
				}
			}
		}
		
		// The first-entry and last-entry checks apply to both table kinds, with closeness judged
		// by MathUtils.
		double firstValue = rows.get(0).getValues().get(0);
		if (!MathUtils.veryCloseToZero(firstValue)) {
			return errorPrefix + "The first entry (" + firstValue + ") is not equal to 0.";
		}
		
		double lastValue = rows.get(rows.size() - 1).getValues().get(0);
		if (!MathUtils.veryClose(lastValue, 1.)) {
			return errorPrefix + "The last entry (" + lastValue + ") is not equal to 1.";
		}

		return null;
	}
	
	private static double calculateMean(double[] values, double[] cumulativeProbs) {
		double mean = 0.;
		for (int i = 0; i < values.length - 1; ++i) {
			double min = values[i];
			double max = values[i + 1];
			double p1 = cumulativeProbs[i];
			double p2 = cumulativeProbs[i + 1];
			// Each segment adds its midpoint times the probability between its ends. Values 0 and
			// 10 with cumulatives 0 and 1 give a mean of 5.
			mean += (max + min) / 2. * (p2 - p1);
		}
		return mean;
	}
	
	// ****************************************************************************
	//                    DISTRIBUTION OVERRIDES
	// ****************************************************************************

	@Override public double mean(int column) {
		checkError();
		return mean;
	}
	
	@Override protected double nextSample() {
		checkError();
		return lookup(rand());
	}

	@Override public double density(double x, int column) {
		checkError();
		// The density is the slope of the segment containing x. It is 0 outside the table,
		// including at exactly the last value.
		if (x < values[0] || x >= values[values.length - 1]) {
			return 0;
		}
		for (int i = 0; i < values.length - 1; ++i) {
			final double v1 = values[i];
			final double v2 = values[i + 1];
			final double p1 = cumulativeProbs[i];
			final double p2 = cumulativeProbs[i + 1];

			if (x < v2) {
				return (p2 - p1) / (v2 - v1);
			}
		}
		return 0;
	}

	@Override public double cumulativeProb(double x, int column) {
		checkError();
		if (x <= values[0]) {
			return 0;
		}
		if (x >= values[values.length - 1]) {
			return 1;
		}
		for (int i = 0; i < values.length - 1; ++i) {
			final double v1 = values[i];
			final double v2 = values[i + 1];
			final double p1 = cumulativeProbs[i];
			final double p2 = cumulativeProbs[i + 1];

			// For values 0 and 10 with cumulatives 0 and 1, x = 4 gives 0 + 1·4/10 = 0.4.
			if (x <= v2) {
				if (v2 == v1) {
					return p1;
				}
				// linear interpolation
				final double n = (p2 - p1) * (x - v1);
				final double d = (v2 - v1);
				return p1 + n / d;
			}
		}
		return 0;
	}
	
	@Override public double valueAt(double cumulativeProbability, int column) {
		checkError();
		// The value returned by MathUtils.checkInRange is the one that gets looked up.
		cumulativeProbability = MathUtils.checkInRange(cumulativeProbability, 0., 1.);
		return lookup(cumulativeProbability);
	}
	
	@Override public DistributionRange bounds(boolean supportsInfinities) {
		return new DistributionRange(0., 1., true);
	}
	
	@Override public DistributionRange range(int column, boolean supportsInfinities) {
		checkError();
		return new DistributionRange(values[0], values[values.length-1], true);
	}
	
	// ****************************************************************************
	//                    PRIVATE HELPERS
	// ****************************************************************************
	
	private double lookup(double cumulativeProbability) {

		// This inverts cumulativeProb by interpolating x within the first segment whose upper
		// probability reaches the argument. A flat segment returns its lower value.
		for (int i = 0; i < values.length - 1; ++i) {
			double minValue = values[i];
			double maxValue = values[i + 1];
			double p1 = cumulativeProbs[i];
			double p2 = cumulativeProbs[i + 1];

			if (cumulativeProbability <= p2) {
				if (p2 == p1) {
					return minValue;
				}
				final double n = (maxValue - minValue) * (cumulativeProbability - p1);
				final double d = (p2 - p1);
				return minValue + n / d;
			}
		}

		// This is reached only when no segment's upper probability reaches the argument.
		return 0;
	}
	
	private void checkError() {
		if (errorMessage != null) {
			throw new RuntimeException(errorMessage);
		}
	}
	
	private boolean interpolate() {
		// the interpolate parameter is optional
		Optional<ParseableI> peterpolateParameter = distSamplerAnalyze.getParseableParam("interpolate");
		// The match ignores case, and an absent or other value means no interpolation.
		if (peterpolateParameter.isPresent() && Boolean.TRUE.toString().equalsIgnoreCase(peterpolateParameter.get().getValue())) {
			return true;
		}
		return false;
	}

	
	// ****************************************************************************
	//                    PRIVATE DATA
	// ****************************************************************************
	
	private final double[] values; // x values
	private final double[] cumulativeProbs; // y values
	private final double mean;
	private final String errorMessage;
	private final TableLookup table;
	private final boolean isProbabilityTable;
}
