/*
 * Builds a discrete distribution from a lookup table in which every column is its own set of
 * probabilities over the rows' index values. The constructor reads the rows once in sorted order
 * and precomputes, for each column, running cumulative probabilities and a probability-weighted
 * mean. If the table is missing or a column's probabilities do not sum to 1, the problem is stored
 * as a message instead of being thrown. Every later call that starts with checkError throws that
 * message. Sampling draws one uniform number and uses it for all columns, writing one value per
 * column into the sampler's shared array.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.model.tree.TableRow;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.TableLookup;

import java.util.Optional;
import java.util.stream.Stream;

public final class DistTableCustom extends Distribution {

	public DistTableCustom(TreeDistSamplerI sampler, NumericFormatting numericFormatting) {
		super(sampler, numericFormatting);
		// nextSample writes one value per column into this array taken from the sampler, but
		// returns only the column 0 entry directly.
		this.cache = sampler.getSamp(); 
		Optional<TableLookup> nTable = sampler.getTreeTable();
		if (nTable.isPresent()) {
			this.table = nTable.get();
			
			int nCols = table.getColumnsCount();
			int nRows = table.getRowsCount();
			cumulativeProbs = new double[nRows][nCols];
			indexValues = new double[nRows];
			means = new double[nCols];
			stdDevs = new double[nCols];
			
			double [] sums = new double[nCols];
			int row = 0;
			// Rows are walked in the table's sorted order, so cumulativeProbs[row][col] is the
			// running total of column col up to that row; column values 0.2, 0.3, 0.5 give 0.2,
			// 0.5, 1.0.
			for (TableRow r : table.getSortedList()) {
				int col = 0;
				indexValues[row] = r.getIndex();
				for (Double d : r.getValues()) {
					// This only accumulates the sum of index times probability. It is divided by
					// the column total below, and only when that total is not exactly 1.
					means[col] += (indexValues[row] * d);
					cumulativeProbs[row][col] = sums[col] + d;
					sums[col] = cumulativeProbs[row][col];
					++col;
				}
				col = 0;
				for (Double d : r.getValues()) {
					double tmp = means[col] - indexValues[row];
					stdDevs[col] += (tmp * tmp * d);
					++col;
				}
				++row;
			}
			String tmpErrorMsg = null;
			for (int col = 0; col < nCols; ++col) {
				stdDevs[col] = Math.sqrt(stdDevs[col]);
				double diffFromOne = Math.abs(1. - sums[col]);
				// A total that is off by more than PROB_SLUSH records the error message. A later
				// failing column replaces an earlier column's message.
				if (diffFromOne > 0.) {
					means[col] = means[col] / sums[col];
					if (diffFromOne > PROB_SLUSH) {
						tmpErrorMsg = sampler.getName() + " is a table distribution referencing table " + table.getTreeTable().getNameID() + ". The probability values in table " + table.getTreeTable().getNameID() + " do not sum to 1. Please correct the probabilities in the table.";
					}
				}
			}
			// Errors are not thrown here; checkError throws them on first use, so a broken
			// distribution can still be constructed.
			errorMessage = tmpErrorMsg;
		} else {
			this.table = null;
			this.cumulativeProbs = null;
			this.means = null;
			this.stdDevs = null;
			this.indexValues = null;
			errorMessage = sampler.getName() + " is a table distribution referencing nonexistent table " + sampler.getTableName();
		}
	}
	
	@Override public int multiVariate() {
		// Counts only the columns after the first, so a one-column table reports 0.
		return table == null ? 0 : table.getColumnsCount() - 1;				
	}
	
	@Override public double nextSample() {
		checkError();
		// first generate one sample that's used for all columns of sampling
		final double sample = rand();

		// fill the cache for every column
		final int nCols = table.getColumnsCount();
		final int nRows = table.getRowsCount();
		// With a shared draw of 0.4 and cumulatives 0.2, 0.5, 1.0, every column picks its first
		// row whose cumulative value is at least 0.4, here the second row.
		for (int col = 0; col < nCols; ++col) {
			for (int row = 0; row < nRows; ++row) {
				if (cumulativeProbs[row][col] >= sample) {
					cache[col] = indexValues[row];					
					break;
				}
			}	
		}
		return cache[0];
	}
	
	@Override public boolean isDiscrete() {
		return true;
	}
	
	@Override public Stream<DiscreteProbability> discreteProbabilities() {
		checkError();
		// Only the first column's raw, non-cumulative values are reported, paired with each row's
		// index.
		return table.getSortedList().stream()
		                            .map(r -> new DiscreteProbability(r.getIndex(), 
		                            		                          r.getValues().get(0)));
	}
	
	@Override public double mean(int col) {
		checkError();
		return means[col];
	}
	
	@Override public double cumulativeProb(double value, int col) {
		checkError();
		// given a value, return the value of cumulative probability p(value <= x)
		// where x is acting as the dependent var.		
		if (table.getRowsCount() > 0 && value < indexValues[0]) {
			return 0.;
		}
		// This is a step function that returns the cumulative value of the last row whose index is
		// not above value. With indices 1, 2, 3 and cumulatives 0.2, 0.5, 1.0, the result is 0 for
		// 0.5, 0.5 for 2.5 and 1 for 3 or more.
		for (int i = 1; i < table.getRowsCount(); ++i) {
			if (value < indexValues[i]) {
				return cumulativeProbs[i-1][col];
			}
		}
		return 1.;
	}
	
	@Override public double valueAt(double probability, int column) {
		throw new UnsupportedOperationException("The inverse cumulative probability function is not applicable for the Table distribution");
	}
	
	@Override public DistributionRange bounds(boolean supportsInfinities) {
		return new DistributionRange(0., 1., true);
	}
	
	@Override public DistributionRange range(int column, boolean supportsInfinities) {
		checkError();
		return new DistributionRange(indexValues[0], indexValues[indexValues.length-1], true);
	}
	
	// ****************************************************************************
	//                    PRIVATE HELPERS
	// ****************************************************************************
	
	private void checkError() {
		// Every method that depends on the table calls this first, so a stored constructor error
		// surfaces as a RuntimeException at the point of use.
		if (errorMessage != null) {
			throw new RuntimeException(errorMessage);
		}
	}
	
	// ****************************************************************************
	//                    PRIVATE DATA
	// ****************************************************************************
	
	private static final double PROB_SLUSH = 1E-9;

	private final TableLookup table;
	//there is one row for each x along with all of the ys. the x is the index value in each row.
	private final double [][] cumulativeProbs;
	private final double[] means;
	private final double[] stdDevs;
	private final double [] indexValues; // x values.
	private final String errorMessage;
}
