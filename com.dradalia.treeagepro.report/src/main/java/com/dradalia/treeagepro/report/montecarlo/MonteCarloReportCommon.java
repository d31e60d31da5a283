/*
 * Turns rows of Monte Carlo result tables into report items, and builds the report columns that
 * display them. Statistics rows and per-iteration rows are read from a ResultSet into nested
 * arrays indexed by strategy and then by attribute, tracker or extra payoff, with sampled
 * distribution values one level deeper. getColumns builds ReportColumns whose lambdas index into
 * those same arrays, so the two sides must agree on order and sizes. Lower and upper bound rows
 * are not kept as read; they are recomputed from the mean and standard error rows seen earlier in
 * the same stream, using a normal quantile. The query helpers build the SQL those ResultSets come
 * from.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.math.DistStats;

import io.atlassian.fugue.Checked;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.distribution.NormalDistribution;

public final class MonteCarloReportCommon
{
	private MonteCarloReportCommon()
	{
	}


	/**
	 * For "summary" and "all values" we need to add the distribution columns for only the sample-these dists
	 * The column names are taken from the data manager, based on the 0-based dist index, and appended w/ _VAR_n when needed (n is 1-based)
	 */
	public static double[][][] getDistValuesFromResultSet(MonteCarloOutput output, ResultSet rs, int distStrategyCt) throws SQLException
	{
		// Shape is [distStrategyCt][number of sampled dists][variate count]; when no sampled dist
		// indexes exist, an empty outer array is returned and the column lambdas never index it.
		double[][][] dists;
		int[] sampleTheseDistIndexes = output.getMonteLists().getSampleTheseDistIndexes();
		if (sampleTheseDistIndexes != null)
		{
			dists = new double[distStrategyCt][sampleTheseDistIndexes.length][];
			for (int strategyIndex = 0 ; strategyIndex < distStrategyCt ; ++strategyIndex)
			{
				for (int sampleDistIndex = 0 ; sampleDistIndex < sampleTheseDistIndexes.length ; ++sampleDistIndex)
				{
					int distIndex = sampleTheseDistIndexes[sampleDistIndex];
					// The variate count is looked up by position in the sampled list, not by the
					// underlying dist index.
					int multiVariateCt = output.getMonteLists().getDistsMultiVariate()[sampleDistIndex];
					dists[strategyIndex][sampleDistIndex] = new double[multiVariateCt];
					for (int varIndex = 0 ; varIndex < multiVariateCt ; ++varIndex)
					{
						String columnName = MonteCarloBaseDataManager.getDistColumnName(distIndex);
						// The strategy suffix depends only on isDistPerStrategy, not on the
						// strategy count as in getColumnName, so one strategy still gets
						// "_STRATEGY_1". Example: strategy index 1 and variate index 0 of a
						// two-variate dist give the base name plus "_STRATEGY_2_VAR_1".
						if (output.isDistPerStrategy())
							columnName += "_STRATEGY_" + (strategyIndex+1);
						if (multiVariateCt > 1)
							columnName += "_VAR_" + (varIndex+1);
						dists[strategyIndex][sampleDistIndex][varIndex] = rs.getDouble(columnName);
					}
				}
			}
		}
		else
			dists = new double[0][][];
		return dists;
	}

	/**
	 * Example: root "COST" with strategy index 0 gives "COST_STRATEGY_1" when strategyCt is 2, and
	 * plain "COST" when strategyCt is 1.
	 */
	public static String getColumnName(String rootName, int strategyIndex, int strategyCt)
	{
		return strategyCt > 1 ? rootName + "_STRATEGY_" + (strategyIndex+1) : rootName;
	}

	/**
	 * Calculates the columns for most reports
	 */
	public static <T extends MonteCarloReportItem>
	List<ReportColumn<T>> getColumns(TreePreferencesCache prefs,
									 MonteCarloOutput output,
									 String firstColumnTitle,
									 Function<T, String> rowSelectorText,
									 List<PrefConst.Attributes> attributeTypes,
									 List<Integer> extraPayoffIds,
									 Map<Integer,NodeInfo> strategyInfo,
									 boolean showOptimalStrategy)
	{
		// Columns are emitted in groups in this order: row title, attributes, trackers, sampled
		// dists, extra payoffs. Every column in one group shares a colIndex, which advances once
		// after the group, so one index spans all strategies of a value.
		final List<String> trackerNames = output.getMonteLists().getTrackerNamesDisplay();

		var numericFormatByAttribute = attributeTypes.stream()
													 .collect(Collectors.toMap(Function.identity(), prefs::getNumericFormat));
		var numericFormatByPayoff = extraPayoffIds.stream().collect(Collectors.toMap(Function.identity(), prefs::getPayoffNF));

		Stream.Builder<ReportColumn<T>> columns = Stream.builder();


		int colIndex = 0;
		// The title column takes index 0; the post-increment makes the first value group start at
		// 1.
		columns.add(new ReportColumn<T>(firstColumnTitle, colIndex++, rowSelectorText));

		// strategyInfo is keyed by 1-based strategy number, which is why later header lookups pass
		// strategyIndex + 1.
		int strategyCt = strategyInfo.size();

		for (int attributeIndex : IterableUtil.fromUntil(0, attributeTypes.size()))
		{
			final PrefConst.Attributes attributeType = attributeTypes.get(attributeIndex);
			for (int strategyIndex : IterableUtil.fromUntil(0, strategyCt))
			{
				// The enhanced-for variables are fresh per iteration, so each lambda captures its
				// own strategyIndex and attributeIndex and reads
				// values[strategyIndex][attributeIndex] from the row.
				columns.add(new ReportColumn<T>(getPayoffHeader(strategyIndex, attributeType, strategyInfo, prefs), colIndex,
						row -> formatValue(row.values, strategyIndex, attributeIndex, attributeType, prefs, numericFormatByAttribute)));
			}

			// For NMB, optionally add a column naming the optimal strategy
			if (attributeType == PrefConst.Attributes.NMB && showOptimalStrategy)
			{
				// Shares the NMB group's colIndex. The row's optimal strategy is used as a
				// strategyInfo key directly, and an empty string is shown when it is null or
				// unknown; items other than per-iteration ones return null here.
				columns.add(new ReportColumn<T>("Optimal\nStrategy", colIndex, row ->
				{
					Integer optimalStrat = row.getOptimalStrategy();
					return optimalStrat == null || !strategyInfo.containsKey(optimalStrat) ? "" : strategyInfo.get(optimalStrat).getName();
				}));
			}

			colIndex++;
		}

		NumericFormatting nfh = prefs.getNumericFormattingHelper();


		for (int trackerIndex : IterableUtil.fromUntil(0, trackerNames.size()))
		{
			for (int strategyIndex : IterableUtil.fromUntil(0, strategyCt))
			{
				columns.add(new ReportColumn<T>(getHeader(trackerNames.get(trackerIndex), strategyIndex + 1, strategyInfo, true), colIndex,
						row -> nfh.formatVar(row.trackerValues[strategyIndex][trackerIndex])));
			}
			colIndex++;
		}

		// With one shared set of dist samples, only strategy slot 0 exists in distValues, matching
		// getDistValuesFromResultSet.
		int distStrategyCt = output.isDistPerStrategy() ? strategyCt : 1;
		int[] sampleTheseDistIndexes = output.getMonteLists().getSampleTheseDistIndexes();
		if (sampleTheseDistIndexes != null)
		{
			List<String> distNames = output.getMonteLists().getDistNamesDisplay();

			for (int dynDistIndex : IterableUtil.fromUntil(0, sampleTheseDistIndexes.length))
			{
				for (int strategyIndex : IterableUtil.fromUntil(0, distStrategyCt))
				{
					// One column per variate; multivariate dists get a 1-based suffix such as "
					// (2)", and per-strategy dists also get the strategy name.
					int multiVariateCt = output.getMonteLists().getDistsMultiVariate()[dynDistIndex];
					for (int dynMultiVariateIndex : IterableUtil.fromUntil(0, multiVariateCt))
					{
						String distHeader = distNames.get(dynDistIndex);
						if (multiVariateCt > 1)
							distHeader += " (" + (dynMultiVariateIndex+1) + ")";
						if (output.isDistPerStrategy())
							distHeader = getHeader(distHeader, strategyIndex + 1, strategyInfo, true);
						columns.add(new ReportColumn<T>(distHeader, colIndex,
								row -> nfh.formatVar(row.distValues[strategyIndex][dynDistIndex][dynMultiVariateIndex])));
					}
				}
				// All variates and strategies of one sampled dist share a colIndex.
				colIndex++;
			}
		}

		for (int payoffIndex : IterableUtil.fromUntil(0, extraPayoffIds.size()))
		{
			for (int strategyIndex : IterableUtil.fromUntil(0, strategyCt))
			{
				Integer payoffID = extraPayoffIds.get(payoffIndex);
				// Falls back to "Payoff " plus the id when no name is set.
				String name = prefs.getPayoffName(payoffID, "Payoff " + payoffID);
				columns.add(new ReportColumn<T>(getHeader(name, strategyIndex + 1, strategyInfo, true), colIndex,
						row -> formatValue(row.extraValues, strategyIndex, payoffIndex, payoffID, prefs, numericFormatByPayoff)));
			}
			colIndex++;
		}
		return columns.build().toList();
	}

	private static String getPayoffHeader(int strategyIndex, PrefConst.Attributes attributeType, Map<Integer, NodeInfo> strategyInfo,
										  TreePreferencesCache prefs)
	{
		// this could just be attributeType.getTitle(),
		// and works fine when you have both cost and efficiency as payoffs,
		// but if you have a single payoff (and EV) then it is nicer to use the payoff name instead
		Integer singlePayoff = null;
		// EV takes the active payoff's name only under the simple calculation method; COST and EFF
		// take the cost-effectiveness payoff names; any other attribute, or a null payoff, keeps
		// the attribute title.
		if (attributeType == PrefConst.Attributes.EV)
		{
			if (TreePreferencesUtils.getCalculationMethod(prefs) == PrefConst.CalcType.ct_simple)
				singlePayoff = prefs.activePayoff();
		}
		else if (attributeType == PrefConst.Attributes.COST)
			singlePayoff = prefs.costPayoffCE();
		else if (attributeType == PrefConst.Attributes.EFF)
			singlePayoff = prefs.effectivenessPayoffCE();
		var header = singlePayoff == null ? attributeType.getTitle() : prefs.getPayoffName(singlePayoff, "Payoff " + singlePayoff);
		return getHeader(header, strategyIndex + 1, strategyInfo, true);
	}

	/**
	 * With one strategy and a non-empty base, the base is returned unchanged. Example: base
	 * "Cost", strategy 2 named "Drug A" among several gives "Cost\n(Drug A)" for a column and
	 * "Cost (Drug A)" otherwise; an empty base gives just the strategy name.
	 */
	public static String getHeader(String baseHeader, int strategyNum, Map<Integer, NodeInfo> strategyInfo, boolean isColumn)
	{
		String header = baseHeader;
		if (strategyInfo.size() > 1 || header.isEmpty())
		{
			NodeInfo info = strategyInfo.get(strategyNum);
			// A missing NodeInfo or empty name falls back to "Strategy #" and the 1-based number.
			String stratName = info == null || info.getName().isEmpty() ? "Strategy #" + strategyNum : info.getName();
			if (header.isEmpty())
				header = stratName;
			else
				header += (isColumn ? "\n" : " " ) + "(" + stratName + ")";
		}

		return header;
	}

	private static <T> String formatValue(double[][] values, int strategyIndex, int index, T key, TreePreferencesCache prefs,
										  Map<T,NumericFormatInfo> numericFormatByObject)
	{
		double value = values[strategyIndex][index];

		NumericFormatInfo nfi = numericFormatByObject.get(key);
		// Returns null, not an empty string, when no numeric format was collected for the key.
		return nfi == null ? null : prefs.getNumericFormattingHelper().format(value, nfi);
	}

	/**
	 * Reads the basic statistics rows; lower and upper bound rows are calculated from the mean and standard error rows
	 */
	public static Stream<MonteCarloStatsReportItem> getStatReportItems(Checked.Supplier<ResultSet, SQLException> rsSupplier,
																   MonteCarloOutput output,
																   List<PrefConst.Attributes> attributeTypes,
																   List<Integer> extraPayoffIds)
	{
		int strategyCt = output.getStrategyCt();
		int distStrategyCt = output.isDistPerStrategy() ? strategyCt : 1;
		List<String> trackerNames = output.getMonteLists().getTrackerNamesDisplay();

		// Holds the latest mean row in slot 0 and standard error row in slot 1, shared across all
		// rows of the stream. Bound rows rely on both having been read earlier in the ResultSet's
		// order, since the stream is consumed row by row and the bounds item reads these slots
		// when it is built.
		MonteCarloStatsReportItem[] temp = new MonteCarloStatsReportItem[2];

		return JDBCUtil.resultSetToStream(rsSupplier, rs ->
		{
			String statName = rs.getString("Statistic");

			double[][] values = new double[strategyCt][attributeTypes.size()];
			double[][] trackerValues = new double[strategyCt][trackerNames.size()];
			double[][] extraValues = new double[strategyCt][extraPayoffIds.size()];

			for (int strategyIndex = 0 ; strategyIndex < strategyCt ; ++strategyIndex)
			{
				for (int tableIndex = 0 ; tableIndex < attributeTypes.size() ; ++tableIndex)
				{
					PrefConst.Attributes attribute = attributeTypes.get(tableIndex);
					// Stats columns use the root name plus a strategy suffix only when there is
					// more than one strategy, unlike the per-iteration table.
					String columnName = getColumnName(attribute.getSqlName(), strategyIndex, strategyCt);
					values[strategyIndex][tableIndex] = rs.getDouble(columnName);
				}
				for (int trackerIndex = 0 ; trackerIndex < trackerNames.size() ; ++trackerIndex)
				{
					String trackerName = trackerNames.get(trackerIndex);
					trackerValues[strategyIndex][trackerIndex] = rs.getDouble(getColumnName(trackerName, strategyIndex, strategyCt));
				}
				for (int extraPayoffIndex = 0 ; extraPayoffIndex < extraPayoffIds.size() ; ++extraPayoffIndex)
				{
					int payoffId = extraPayoffIds.get(extraPayoffIndex);
					extraValues[strategyIndex][extraPayoffIndex] = rs.getDouble(getColumnName("ATTR_" + payoffId, strategyIndex, strategyCt));
				}
			}

			double[][][] distValues = getDistValuesFromResultSet(output, rs, distStrategyCt);

			MonteCarloStatsReportItem item = new MonteCarloStatsReportItem(statName, values, trackerValues, distValues, extraValues);
			// Title matches decide which rows feed the bounds; a duplicate statistic name
			// overwrites the earlier reference.
			if (statName.equals(DistStats.StatsBasic.MEAN_STAT.title))
				temp[0] = item;
			if (statName.equals(DistStats.StatsBasic.STD_ERR_MEAN.title))
				temp[1] = item;

			if (statName.equals(DistStats.StatsBasic.LOWER_BOUND.title) ||
					statName.equals(DistStats.StatsBasic.UPPER_BOUND.title))
			{
				// The values just read for a bound row are dropped and replaced by values
				// recomputed at a fixed 95% confidence level.
				MonteCarloBoundsItem item2 = new MonteCarloBoundsItem(statName, temp);
				item2.calculate(0.95);
				return item2;
			}
			else
				return item;
		});
	}


	/**
	 * Returns the normal quantile at (1 + c) / 2. Example: mean 100, stdErr 10, c = 0.95 gives the
	 * 0.975 quantile, about 119.6; c = -0.95 gives the 0.025 quantile, about 80.4. A zero stdErr
	 * returns the mean, since a normal distribution cannot have zero spread.
	 */
	private static double calcConfidenceValue(double mean, double stdErr, double adjustedConfInt)
	{
		if (stdErr == 0.0)
			return mean;
		else
		{
			NormalDistribution dist = new NormalDistribution(mean, stdErr);
			return dist.inverseCumulativeProbability((1.0 + adjustedConfInt) / 2.0);
		}
	}


	/**
	 * Expects data[0] to be the mean row and data[1] the standard error row, with matching shapes;
	 * the item's outer arrays were sized by its constructor, and only their rows are filled here.
	 */
	static void calcBounds(CalculatableMonteCarloStatsReportItem statue, double adjustedConfInt)
	{
		MonteCarloStatsReportItem dataMean = statue.data[0];
		MonteCarloStatsReportItem dataStdErr = statue.data[1];

		// Any statistic other than the lower bound title is computed as an upper bound; the sign
		// of the confidence value picks the tail.
		boolean doLowerBound = statue.statistic.equals(DistStats.StatsBasic.LOWER_BOUND.title);

		double[][] values = statue.values;
		double[][] trackerValues = statue.trackerValues;
		double[][] extraValues = statue.extraValues;
		double[][][] distValues = statue.distValues;

		for (int i0 : IterableUtil.fromUntil(0, values.length))
		{
			values[i0] = new double[dataMean.values[i0].length];
			for (int i1 : IterableUtil.fromUntil(0, values[0].length))
				values[i0][i1] = calcConfidenceValue(dataMean.values[i0][i1], dataStdErr.values[i0][i1],
						doLowerBound ? -adjustedConfInt : adjustedConfInt);
		}

		for (int i0 : IterableUtil.fromUntil(0, trackerValues.length))
		{
			// The clone only supplies a row of the right length; every entry is overwritten below.
			trackerValues[i0] = dataMean.trackerValues[i0].clone();
			for (int i1 : IterableUtil.fromUntil(0, trackerValues[i0].length))
				trackerValues[i0][i1] = calcConfidenceValue(dataMean.trackerValues[i0][i1], dataStdErr.trackerValues[i0][i1],
						doLowerBound ? -adjustedConfInt : adjustedConfInt);
		}

		for (int i0 : IterableUtil.fromUntil(0, extraValues.length))
		{
			extraValues[i0] = dataMean.extraValues[i0].clone();
			for (int i1 : IterableUtil.fromUntil(0, extraValues[i0].length))
				extraValues[i0][i1] = calcConfidenceValue(dataMean.extraValues[i0][i1], dataStdErr.extraValues[i0][i1],
						doLowerBound ? -adjustedConfInt : adjustedConfInt);
		}

		for (int i0 : IterableUtil.fromUntil(0, distValues.length))
		{
			// Dist rows are rebuilt level by level so each strategy, dist and variate gets its own
			// array sized like the mean row's.
			distValues[i0] = new double[dataMean.distValues[i0].length][];
			for (int i1 : IterableUtil.fromUntil(0, distValues[i0].length))
			{
				distValues[i0][i1] = new double[dataMean.distValues[i0][i1].length];
				for (int i2 : IterableUtil.fromUntil(0, distValues[i0][i1].length))
				{
					distValues[i0][i1][i2] = calcConfidenceValue(dataMean.distValues[i0][i1][i2], dataStdErr.distValues[i0][i1][i2],
							doLowerBound ? -adjustedConfInt : adjustedConfInt);
				}
			}
		}
	}

	/**
	 * Per-iteration attribute columns use a different naming scheme from the stats table. Example:
	 * strategy index 1 gives "Strategy_2" for EV and "Strategy_2_" plus the SQL name for any other
	 * attribute.
	 */
	private static String getAttrColumnName(PrefConst.Attributes attribute, int strategyIndex)
	{
		String name = "Strategy_" + (strategyIndex + 1);
		if (attribute != PrefConst.Attributes.EV)
			name += "_" + attribute.getSqlName();
		return name;
	}

	public static Stream<MonteCarloAllValuesReportItem> getAllReportItems(Checked.Supplier<ResultSet, SQLException> rsSupplier,
																	  MonteCarloOutput output,
																	  List<PrefConst.Attributes> attributeTypes,
																	  List<String> trackerNames,
																	  List<Integer> extraPayoffIds,
																	  int strategyCt, int distStrategyCt)
	{

		// Maps rows lazily, one item per row, in the order the query returns them.
		return JDBCUtil.resultSetToStream(rsSupplier, rs -> getAllReportItem(rs, output, attributeTypes, trackerNames, extraPayoffIds, strategyCt, distStrategyCt));
	}

	public static MonteCarloAllValuesReportItem getAllReportItem(ResultSet rs, MonteCarloOutput output,
																 List<PrefConst.Attributes> attributeTypes,
																 List<String> trackerNames,
																 List<Integer> extraPayoffIds,
																 int strategyCt, int distStrategyCt) throws SQLException
	{
		int iteration = rs.getInt("Iteration");

		double[][] values = new double[strategyCt][attributeTypes.size()];
		double[][] trackerValues = new double[strategyCt][trackerNames.size()];
		double[][] extraValues = new double[strategyCt][extraPayoffIds.size()];

		for (int strategyIndex = 0 ; strategyIndex < strategyCt ; ++strategyIndex)
		{
			for (int tableIndex = 0 ; tableIndex < attributeTypes.size() ; ++tableIndex)
			{
				PrefConst.Attributes attribute = attributeTypes.get(tableIndex);
				values[strategyIndex][tableIndex] = rs.getDouble(getAttrColumnName(attribute, strategyIndex));
			}

			for (int trackerIndex = 0 ; trackerIndex < trackerNames.size() ; ++trackerIndex)
			{
				String trackerName = trackerNames.get(trackerIndex);
				trackerValues[strategyIndex][trackerIndex] = rs.getDouble(getColumnName(trackerName, strategyIndex, strategyCt));
			}

			for (int extraPayoffIndex = 0 ; extraPayoffIndex < extraPayoffIds.size() ; ++extraPayoffIndex)
			{
				int payoffId = extraPayoffIds.get(extraPayoffIndex);
				extraValues[strategyIndex][extraPayoffIndex] = rs.getDouble(getColumnName("ATTR_" + payoffId, strategyIndex, strategyCt));
			}
		}

		double[][][] distValues = getDistValuesFromResultSet(output, rs, distStrategyCt);

		// OptimalStrategy is read only when NMB is among the attributes; getObject returns null
		// for an SQL NULL, so the item may carry a null strategy.
		return new MonteCarloAllValuesReportItem(iteration, values, trackerValues, distValues, extraValues,
				attributeTypes.contains(PrefConst.Attributes.NMB) ? (Integer) rs.getObject("OptimalStrategy") : null);
	}


	public static String getValuesQuery(ReportHelper helper)
	{
		return getQuery(helper, "SimulationResultsVariCol");
	}

	public static String getTrackersQuery(ReportHelper helper)
	{
		return getQuery(helper, "TrackersVariCol");
	}

	public static String getExtraPayoffsQuery(ReportHelper helper)
	{
		return getQuery(helper, "ExtraPayoffsVariCol");
	}

	public static String getDistributionsQuery(ReportHelper helper)
	{
		return getQuery(helper, "DistributionsVariCol");
	}


	public static String getCEScatterQuery()
	{
		// The table name is a constant; rows come ordered by strategy and then iteration.
		return "SELECT Strategy, Iteration, Cost, Eff FROM %s".formatted("CESimulationResultsFixedCol") + " ORDER BY Strategy, Iteration";
	}

	public static String getICEScatterQuery()
	{
		return "SELECT Component, Quadrant, IncrCost, IncrEff, IncrCE, Frequency, Proportion FROM EllipseICEReportTable";
	}

	public static String getICETextQuery(ReportHelper helper)
	{
		// All four parameters must be present as Integers, since each is unboxed into an int.
		int comparator = ((Integer) helper.getParameters().get("comparator"));
		int base = ((Integer) helper.getParameters().get("baseline"));
		int start = ((Integer) helper.getParameters().get("startIteration"));
		int end = ((Integer) helper.getParameters().get("endIteration"));

		// Self-join pairs the comparator's and the baseline's rows for the same iteration;
		// incremental values are comparator minus baseline, and the iteration range is checked on
		// the comparator side only.
		return """
                SELECT S1.Iteration,
                  S1.Cost AS CostComparator, S2.Cost AS CostBase,
                  S1.Eff AS EffComparator, S2.Eff AS EffBase,
                  S1.Cost-S2.Cost AS IncrCost, S1.Eff-S2.Eff AS IncrEff
                FROM CESimulationResultsFixedCol AS S1
                JOIN CESimulationResultsFixedCol AS S2 ON S2.ITERATION = S1.ITERATION
                WHERE S1.Strategy = %d AND S2.Strategy = %d AND S1.Iteration >= %d AND S1.Iteration <= %d
                ORDER BY Iteration""".formatted(comparator, base, start, end);
	}


	public static String getEVPIDetailQuery()
	{
		return "SELECT * FROM EVPIDetail";
	}

	public static String getEVPISummaryQuery()
	{
		// Averages over every row of EVPIDetail, giving a single summary row.
		return "SELECT Avg(EVPI) AS AvgEVPI, Avg(OverallOptimal) AS AvgOverallOptimal FROM EVPIDetail";
	}

	public static String getEVPISummaryQueryCE()
	{
		// Averages each cost-effectiveness EVPI measure, and the optimal strategy number, over all
		// detail rows.
		return """
                SELECT Avg(WTP) AS AvgWTP,
                       Avg(EVPIINMB) AS AvgEVPIINMB,
                       Avg(EVPICost) AS AvgEVPICost,
                       Avg(EVPIEff) AS AvgEVPIEff,
                       Avg(OverallOptimalStrat) AS OptStrat
                FROM EVPIDetail""";
	}

	public static String getEVPIvsWTPQuery()
	{
		return "SELECT * FROM EVPIvsWTP";
	}

	public static String getTimeDataPeriodicalQuery()
	{
	  return "SELECT * FROM " + "TimeDataVariColPeriodical";
	}



	/**
	 * The iteration filter is added only when both bounds are set. Example: table T with start 1
	 * and end 100 gives "SELECT * FROM T WHERE Iteration >= 1 AND Iteration <= 100 ORDER BY
	 * Iteration".
	 */
	private static String getQuery(ReportHelper helper, String table)
	{
		Integer startIt = (Integer)helper.getParameters().get("startIteration");
		Integer endIt = (Integer)helper.getParameters().get("endIteration");

		return "SELECT * FROM %s ".formatted(table) +
			(startIt == null || endIt == null ? "" : "WHERE Iteration >= " + startIt + " AND Iteration <= " + endIt + " ") +
			"ORDER BY Iteration";
	}


	public static class MonteCarloStatsReportItem extends MonteCarloReportItem
	{
		/**
		 * Matched against DistStats titles to find the mean, standard error and bound rows.
		 */
		public final String statistic;

		public MonteCarloStatsReportItem(String statistic, double[][] values, double[][] trackerValues,
										 double[][][] distValues, double[][] extraValues)
		{
			super(values, trackerValues, distValues, extraValues);
			this.statistic = statistic;
		}
	}


	/**
	 * The array fields are final but their contents are not; bound items fill their rows after
	 * construction.
	 */
	public static abstract class MonteCarloReportItem implements ReportItem
	{
		/**
		 * Indexed [strategy][attribute], in the order of the attribute list used to read the row
		 * and build the columns.
		 */
		public final double[][] values;
		public final double[][] trackerValues;
		public final double[][] extraValues;
		/**
		 * Indexed [dist strategy][sampled dist][variate]; the first dimension is 1 when dists are
		 * not per strategy.
		 */
		public final double[][][] distValues;

		public MonteCarloReportItem(double[][] values, double[][] trackerValues, double[][][] distValues, double[][] extraValues)
		{
			this.values = values;
			this.trackerValues = trackerValues;
			this.distValues = distValues;
			this.extraValues = extraValues;
		}

		/**
		 * Only per-iteration items override this; statistics rows leave the optimal strategy
		 * column blank.
		 */
		public Integer getOptimalStrategy() {return null;}
	}

	public static final class MonteCarloAllValuesReportItem extends MonteCarloReportItem
	{
		public final int iteration;
		/**
		 * Null when NMB was not read or the database value was NULL.
		 */
		public final Integer optimalStrategy;

		MonteCarloAllValuesReportItem(int iteration, double[][] values, double[][] trackerValues, double[][][] distValues, double[][] extraValues, Integer optimalStrategy)
		{
			super(values, trackerValues, distValues, extraValues);
			this.iteration = iteration;
			this.optimalStrategy = optimalStrategy;
		}

		@Override
		public Integer getOptimalStrategy()
		{
			return optimalStrategy;
		}
	}

	public static abstract class CalculatableMonteCarloStatsReportItem extends MonteCarloStatsReportItem
	{
		/**
		 * A reference to the caller's array, not a copy; slot 0 is the mean row and slot 1 the
		 * standard error row, and both must be non-null when the constructor runs.
		 */
		private final MonteCarloStatsReportItem[] data;

		public CalculatableMonteCarloStatsReportItem(String statistic, MonteCarloStatsReportItem[] data)
		{
			// Only the outer dimension of each array is sized here, from the mean row; the rows
			// stay null until calculate fills them.
			super(statistic,
					new double[data[0].values.length][],
					new double[data[0].trackerValues.length][],
					new double[data[0].distValues.length][][],
					new double[data[0].extraValues.length][]);
			this.data = data;
		}

		/**
		 * Must be called before the item is displayed, since until then every inner row is null.
		 */
		public abstract void calculate(double adjustedConfInt);
	}
}
