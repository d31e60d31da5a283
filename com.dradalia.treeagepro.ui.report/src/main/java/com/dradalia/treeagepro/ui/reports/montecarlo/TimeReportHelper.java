/*
 * Copies Monte Carlo time data into a report database and turns one iteration's time series into
 * one value per report period. prepareVariColTable copies the selected trial, sample and voiSample
 * range of TimeDataVariCol from one data manager into another. getIterationRow reads one
 * iteration's rows from that table as a scrollable result set. forEachPeriod puts a zero-time
 * entry in front of those rows, walks the stop times from getPeriods, and passes the value from
 * interpolate at each stop to a consumer.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.base.Equivalence;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawDataFiltered;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.DoubleStream;

final class TimeReportHelper {
	private TimeReportHelper() {}

	static void prepareVariColTable(
			MonteCarloOutput output, MonteCarloBaseDataManager dataManagerToLoad,
			MonteCarloBaseDataManager dataManagerToWriteTo, boolean voi, boolean sample,
			@SuppressWarnings("unused") int product, @SuppressWarnings("unused") int totalProduct,
			@SuppressWarnings("unused") int basicProduct,
			int lowerTrial, int lowerSample, int lowerVOISample, int upperTrial, int upperSample,
			int upperVOISample, Optional<String> strategies) throws SQLException {
		// The strategies text goes verbatim inside IN (...), so it must already be a
		// comma-separated list of SQL values.
		final var strategyFilter = strategies.isPresent()
				? String.format("AND strategy IN (%s) ", strategies.get())
				: "";
		// This must run before the query, because the filtered queries join FilteredIterations,
		// which this call writes into dataManagerToLoad.
		if (output.getData().isFiltered())
			((MonteCarloOutputRawDataFiltered) output.getData()).writeFilteredIterationsTable(dataManagerToLoad);
		// With voi set, the query bounds voiSample, sample and trial; with sample set, it bounds
		// sample and trial; otherwise it bounds trial alone, and all bounds are inclusive.
		// Filtered data joins realIteration on the outermost iteration column, so only filtered
		// iterations remain.
		final var query = output.getData().isFiltered()
				? voi
					? String.format("SELECT * FROM %s "
							+ "INNER JOIN %s ON %2$s.realIteration = voiSample "
							+ "WHERE (voiSample >= %d AND sample >= %d AND trial >= %d AND voiSample <= %d AND sample <= %d AND trial <= %d) "
							+ strategyFilter
							+ " ORDER BY voiSample, sample, trial, strategy",
							"TimeDataVariCol",
							"FilteredIterations",
							lowerVOISample, lowerSample, lowerTrial, upperVOISample, upperSample, upperTrial)
					: sample
						? String.format("SELECT * FROM %s "
								+ "INNER JOIN %s ON %2$s.realIteration = sample "
								+ "WHERE (sample >= %d AND trial >= %d AND sample <= %d AND trial <= %d) "
								+ strategyFilter
								+ " ORDER BY sample, trial, strategy",
								"TimeDataVariCol",
								"FilteredIterations",
								lowerSample, lowerTrial, upperSample, upperTrial)
						: String.format("SELECT * FROM %s "
								+ "INNER JOIN %s ON %2$s.realIteration = trial "
								+ "WHERE trial >= %d AND trial <= %d "
								+ strategyFilter
								+ " ORDER BY trial, strategy",
								"TimeDataVariCol",
								"FilteredIterations",
								lowerTrial, upperTrial)
				: voi
					? String.format("SELECT * FROM %s "
							+ "WHERE (voiSample >= %d AND sample >= %d AND trial >= %d AND voiSample <= %d AND sample <= %d AND trial <= %d) "
							+ strategyFilter
							+ "ORDER BY voiSample, sample, trial, strategy",
							"TimeDataVariCol",
							lowerVOISample, lowerSample, lowerTrial, upperVOISample, upperSample, upperTrial)
					: sample
						? String.format("SELECT * FROM %s "
								+ "WHERE (sample >= %d AND trial >= %d AND sample <= %d AND trial <= %d) "
								+ strategyFilter
								+ "ORDER BY sample, trial, strategy",
								"TimeDataVariCol",
								lowerSample, lowerTrial, upperSample, upperTrial)
						: String.format("SELECT * FROM %s "
								+ "WHERE trial >= %d AND trial <= %d "
								+ strategyFilter
								+ "ORDER BY trial, strategy",
								"TimeDataVariCol",
								lowerTrial, upperTrial);
		DatabaseManager.copyTable(dataManagerToLoad, dataManagerToLoad.execute(query),
				dataManagerToWriteTo, "TimeDataVariCol");
	}

	/**
	 * Each row becomes a pair of column 1, the time, and an array of column 2, or of columns 2 and
	 * 3 when createDoubleValue is set. The zero entry in front has a zero array of the same
	 * length. Rows are pulled lazily from the set, so a second walk does not restart them.
	 */
	@SuppressWarnings("null")
	private static Iterable<Pair<Double, double[]>> resultSetToIterable(
			final ResultSet set, final boolean createDoubleValue) {
		// A zero-time entry comes before the rows of the result set.
		return Iterables.concat(List.of(new Pair<>(0.0, new double[createDoubleValue ? 2 : 1])),
				() -> new AbstractIterator<Pair<Double, double[]>>() {
			@Override protected Pair<Double, double[]> computeNext() {
				try {
					if (set.next())
						return createDoubleValue
								? new Pair<>(
										set.getDouble(1),
										new double[] { set.getDouble(2), set.getDouble(3) }
								) : new Pair<>(set.getDouble(1), new double[] {  set.getDouble(2) });
				} catch (final SQLException e) {
					throw new RuntimeException(e);
				}
				return endOfData();
			}
		});
	}

	/**
	 * Builds the stop times with MathUtils.fromTo, and a non-positive endTime yields only endTime.
	 * For example, endTime 10 with period 2.5 is exactly 4 intervals, giving fromTo(0, 10, 4).
	 * With period 3 there are 3 complete intervals, giving fromTo(0, 9, 3) plus a last stop of 10,
	 * or 12 when addTime is set.
	 */
	static Iterable<Double> getPeriods(
			final double endTime, final double periodLength,
			final boolean addTime) {
		MathUtils.checkPositive(periodLength);
		if (endTime <= 0) return List.of(endTime);
		final var completeIntervalsD = endTime/periodLength;
		final var completeIntervals = (int) completeIntervalsD;
		if (completeIntervalsD == completeIntervals)
			return MathUtils.fromTo(0.0, endTime, completeIntervals);
		// Add one extra entry so that the graph ends at the end.
		final var extraEndTime = addTime
				? (completeIntervals + 1)*periodLength
				: endTime;
		return Iterables.concat(
				MathUtils.fromTo(0.0, completeIntervals*periodLength, completeIntervals),
				List.of(extraEndTime));
	}

	/**
	 * Only the second array entry is interpolated linearly, and the first is taken from the lower
	 * value. A one-entry value keeps its lower value until the stop reaches upperTime. Example
	 * with discount 0: lower (0, [1, 0]) and upper (2, [1, 4]) at time 1 give 1 + 0 + 4*(1 - 0)/(2
	 * - 0) = 3.
	 */
	static double interpolate(
			double interpolationTime, final double discount, double lowerTime,
			double upperTime, final double[] lowerValue, final double[] upperValue) {
		// This preserves precision more, specifically when not interpolating.
		if (interpolationTime == upperTime || Arrays.equals(lowerValue, upperValue))
			return DoubleStream.of(upperValue).sum();
		if (interpolationTime == lowerTime)
			return DoubleStream.of(lowerValue).sum();

		if (discount != 0.0) {
			// Interpolate over the discount factors instead of the times.
			final var log = Math.log(1.0 + discount);
			// Times become discount factors (1 + discount)^-t, which fall as t grows. The fraction
			// used below still runs from 0 at lowerTime to 1 at upperTime.
			interpolationTime = Math.exp(-log*interpolationTime);
			lowerTime = Math.exp(-log*lowerTime);
			upperTime = Math.exp(-log*upperTime);
		}
		// A single value is not interpolated.
		if (lowerValue.length == 1) return lowerValue[0];
		return lowerValue[0] + lowerValue[1]
				+ (upperValue[1] - lowerValue[1])*(interpolationTime - lowerTime)/(upperTime - lowerTime);
	}

	/**
	 * The time column comes first, then either overallRewardName_event and _time or the single
	 * quoted column, which is the layout resultSetToIterable reads. The strategy text is appended
	 * unquoted. The scroll-insensitive type lets forEachPeriod jump to the last row and back.
	 */
	@SuppressWarnings("null")
	public static ResultSet getIterationRow(
			final boolean hasVOISample, final boolean hasSample,
			final MonteCarloBaseDataManager dataManager,
			final String overallRewardName, final boolean isDoubleValue,
			final int trial, final int sample, final int voiSample,
			final Optional<String> strategy) throws SQLException {
		final var columns = "time, " + (isDoubleValue
				? overallRewardName + "_event, " + overallRewardName + "_time"
				: "`" + overallRewardName + "`");
		final var filter = hasVOISample
				? "trial = " + trial + " AND sample = " + sample + " AND voiSample = " + voiSample
				: hasSample
					? "trial = " + trial + " AND sample = " + sample
					: "trial = " + trial;
		final var filter2 = strategy.isPresent() ? filter + " AND strategy = " + strategy.get() : filter;
		return dataManager.execute(String.format(
				"SELECT %s FROM %s WHERE %s ORDER BY rowIndex",
				columns, "TimeDataVariCol", filter2),
				ResultSet.TYPE_SCROLL_INSENSITIVE);
	}

	static void forEachPeriod(
			final ResultSet set, final boolean valueContainsDepthTraversalValue,
			final double periodLength, final double discount, final Consumer<Double> f) throws SQLException {
		// The set must be scrollable and hold at least one row.
		set.last();
		final var endTime = set.getDouble(1);
		set.beforeFirst();
		final var sameTimeEquivalence = Equivalence
				.equals().onResultOf((final Pair<Double, double[]> p) -> p.left());
		final var it = IterableUtil.groupAndKeepLastOccurrence(
				resultSetToIterable(set, valueContainsDepthTraversalValue), sameTimeEquivalence).iterator();
		var lowerTimeValue = it.next();
		if (!it.hasNext()) {
			// Only a single time: the sum of its values.
			f.accept(DoubleStream.of(lowerTimeValue.right()).sum());
			return;
		}
		var upperTimeValue = it.next();
		// Without addTime, no stop passes endTime, the last row's time, so the advancing loop
		// finds an upper entry for every stop.
		for (final var stopD : getPeriods(endTime, periodLength, false)) {
			final var stopTime = (double) stopD;

			// At the first stop, 0, no step is taken, and interpolate returns the zero entry's
			// sum.
			while (upperTimeValue.left() < stopTime) {
				lowerTimeValue = upperTimeValue;
				upperTimeValue = it.next();
			}

			f.accept(interpolate(
					stopTime, discount,
					lowerTimeValue.left(), upperTimeValue.left(),
					lowerTimeValue.right(), upperTimeValue.right()));
		}
	}
}
