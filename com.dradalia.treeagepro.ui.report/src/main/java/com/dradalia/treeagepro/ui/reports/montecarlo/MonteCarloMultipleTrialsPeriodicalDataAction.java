/*
 * Builds the TimeDataVariColPeriodical table, which gives Monte Carlo time data as one value per
 * time period. The report parameters come from DataItemByTimeParametersDialog, or from a preset
 * map that is merged into the new parameters in place of the dialog. transformReportData reads the
 * start and end indices and prepares the per-time data through TimeReportHelper. It then picks the
 * items to report and computes the latest time in range. For each item, fillTable writes one row
 * per trial, sample and VOI sample combination that has data, with NULL in any trailing periods
 * left empty.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.base.Stopwatch;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloDistributionsReportWriter;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.DataItemByTimeParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.Triple;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloMultipleTrialsPeriodicalDataAction extends MonteCarloTimeDataAction {

	/**
	 * TRIALS_BY_TIME reports one chosen data item across a range of trials and samples, with those
	 * indices as row keys. DATA_ITEMS_BY_TIME reports every filtered payoff, tracker and
	 * distribution for a single index combination, with the item name as the row key.
	 */
	public enum Type {
		DATA_ITEMS_BY_TIME,
		TRIALS_BY_TIME
	}

	private final Type type;
	/**
	 * When present, these values are copied into the report design parameters and getDialog
	 * returns null instead of a dialog.
	 */
	private final Optional<Map<String, Object>> designParameters;

	public MonteCarloMultipleTrialsPeriodicalDataAction(IWorkbenchPage page,
	                                                    IReportContextEditorInput<AnalysisParams> input,
	                                                    String name,
	                                                    int numTrials, int numVOISamples, int numInnerSamples,
	                                                    Type type, int numTimeIterations,
	                                                    Optional<Map<String, Object>> designParameters) {
		super(page, name, getReportId(type), input, numTrials, numVOISamples, numInnerSamples, numTimeIterations);
		this.designParameters = designParameters;
		this.type = type;
	}

	public MonteCarloMultipleTrialsPeriodicalDataAction(IWorkbenchPage page,
	                                                    IReportContextEditorInput<AnalysisParams> input,
	                                                    String name,
	                                                    int numTrials, int numVOISamples, int numInnerSamples,
	                                                    Type type, int numTimeIterations) {
		this(page, input, name, numTrials, numVOISamples, numInnerSamples, type, numTimeIterations, Optional.empty());
	}

	private static String getReportId(Type type) {
		return type == Type.TRIALS_BY_TIME ? "montecarlo-time-trials-periodical-text" :
			"montecarlo-time-data-periodical-text";
	}

	@Override
	protected ReportParametersDialog getDialog() {
		if (designParameters.isEmpty()) {
			return new DataItemByTimeParametersDialog(getMonteCarloOutput(),
			                                          input.getTreePreferences(),
			                                          numTrials, numVOISamples, numInnerSamples, type);
		}
		// Preset design parameters replace the dialog
		getNewParameters().getReportDesignParameters().putAll(designParameters.get());
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean transformReportData() throws Exception {
		final var params = input.getReportParameters();
		final var reportParams = params.getReportDesignParameters();

		// The parameter map must hold Integer values under these keys; a missing key fails on
		// unboxing with NullPointerException.
		int startTrial = (Integer) reportParams.get("startTrial");
		int startSample = (Integer) reportParams.get("startSample");
		int startVoiSample = (Integer) reportParams.get("startVoiSample");
		// End equals start unless the type is TRIALS_BY_TIME, so DATA_ITEMS_BY_TIME iterates
		// exactly one index combination.
		int endTrial = startTrial;
		int endSample = startSample;
		int endVoiSample = startVoiSample;

		Optional<String> enabledStrategies = Optional.ofNullable((String) reportParams.get("enabledStrategies"));

		// timeInterval is stored as an int and widened to double for the period arithmetic.
		double timeInterval = (int) reportParams.get("timeInterval");

		if (type == Type.TRIALS_BY_TIME) {
			endTrial = (Integer) reportParams.get("endTrial");
			endSample = (Integer) reportParams.get("endSample");
			endVoiSample = (Integer) reportParams.get("endVoiSample");
		}

		// Runs before getMaxTime and the row reads below, which query the new database that this
		// call receives.
		TimeReportHelper.prepareVariColTable(
			getMonteCarloOutput(), getCurrentDB(), getNewDB(),
			doVOI(), doSamples(), numTrials, numInnerSamples, numStrategies,
			startTrial, startSample, startVoiSample,
			endTrial, endSample, endVoiSample, enabledStrategies);

		final var output = getMonteCarloOutput();
		// Node map used only by decodeItemName to give distribution items their display names.
		final var nodesMap = (Map<Integer, NodeInfo>) params.getDataProviderParameters().get("strategiesMap");

		final Iterable<String> items;

		if (type == Type.TRIALS_BY_TIME) {
			items = Collections.singleton((String) reportParams.get("timeDataItem"));
		} else {
			final var preferences = input.getTreePreferences();
			final var payoffs = TimeReportsUtil.getFilteredPayoffs(preferences, output);
			final var trackers = TimeReportsUtil.getFilteredTrackers(preferences, output, false);
			final var distributions = TimeReportsUtil.getFilteredDistributions(preferences, output);

			// Items are encoded by prefix: "P" plus a payoff id, "T" plus a tracker name, and
			// distribution columns produced by getColumns("D"). decodeItemName and
			// getDiscountingRate branch on that first character.
			items = Iterables.concat(Iterables.transform(payoffs, it -> "P" + it),
			                         Iterables.transform(trackers, "T"::concat),
			                         FluentIterable.from(distributions).transformAndConcat(it -> it.getColumns("D")));
		}

		final var time = getMaxTime(startTrial, startSample, startVoiSample,
		                            endTrial, endSample, endVoiSample);

		// The ranges are inclusive, so trials 1 to 3 with single sample and VOI values give 3
		// triples. The iterable is walked again for every item, so it must be re-iterable.
		final var xyzIter =
			IterableUtil.product3(io.atlassian.fugue.Iterables.rangeTo(startVoiSample, endVoiSample),
			                      io.atlassian.fugue.Iterables.rangeTo(startSample, endSample),
			                      io.atlassian.fugue.Iterables.rangeTo(startTrial, endTrial));

		final var stopwatch = Stopwatch.createStarted();
		// fillTable runs once per item, each time with a freshly prepared insert statement on the
		// same table name, so rows for all items accumulate in one table.
		for (final var item : items) {
			fillTable(xyzIter, time, timeInterval, item, enabledStrategies,
			          input.getTreePreferences(), output.getMonteLists(), nodesMap);
		}
		LoggingUtil.getLog().info("Report generation time: {}", stopwatch.stop());

		return true;
	}

	/**
	 * Returns a rate only for a payoff item whose id (the text after "P") is among the filtered
	 * payoffs; trackers, distributions and unlisted payoffs get 0. For example, "P2" returns the
	 * rate for attribute 2 at the given trial and sample.
	 */
	private double getDiscountingRate(String item, int sample, int trial) {
		if (item.startsWith("P")) {
			final var preferences = input.getTreePreferences();
			final var payoffs = TimeReportsUtil.getFilteredPayoffs(preferences, getMonteCarloOutput());
			final var payoffAttrId = Integer.parseInt(item.substring(1));

			for (final var payoffId : payoffs) {
				if (payoffId == payoffAttrId) {
					return getMonteCarloOutput().getMonteLists().getDiscountingRatesList().getRate(trial, sample,
					                                                                               payoffAttrId);
				}
			}
		}
		return 0;
	}

	private void fillTable(Iterable<Triple<Integer, Integer, Integer>> outerLoopRanges, double timeMax,
	                       double timeInterval, String item, Optional<String> enabledStrategies,
	                       TreePreferencesCache preferences,
	                       MonteCarloLists monteLists, Map<Integer, NodeInfo> nodesMap) throws SQLException {
		// Period boundaries are derived from the maximum time and the interval; their count sets
		// both the table's time columns and the number of parameters bound per row.
		final var periods = TimeReportHelper.getPeriods(timeMax, timeInterval, true);

		try (final var insertStmt = createTableAndPrepareRequest("TimeDataVariColPeriodical", periods)) {
		// The left element is the database column to read and the right element is the label
		// written to the Attribute column.
		final var itemNamePair = decodeItemName(item, preferences, monteLists, nodesMap);
		final var itemName = itemNamePair.left();
		final var displayName = itemNamePair.right();
		final var isPayoff = item.startsWith("P");

		for (final var indices : outerLoopRanges) {
			final var trial = indices.get1();
			final var sample = indices.get2();
			final var voiSampleNr = indices.get3();
			final var discountingRate = getDiscountingRate(item, sample, trial);

			final var data = new ArrayList<Double>();
			try (final var resultSet = TimeReportHelper.getIterationRow(
				doVOI(), doSamples(), getNewDB(), itemName, isPayoff,
				voiSampleNr, sample, trial, enabledStrategies)) {
				// A combination with no result row is skipped, so no table row is inserted for it.
				if (resultSet.first()) {
					TimeReportHelper.forEachPeriod(resultSet, isPayoff, timeInterval, discountingRate,
											 data::add);
					// JDBC parameter positions start at 1. Key values are bound first and then one
					// value per period, so the total must equal the column count given to
					// prepareInsertRequest.
					int indexForSql = 1;

					if (type == Type.DATA_ITEMS_BY_TIME) {
						insertStmt.setString(indexForSql++, displayName);
					} else {
						if (doVOI()) {
							insertStmt.setInt(indexForSql++, trial);
						}

						if (doSamples()) {
							insertStmt.setInt(indexForSql++, sample);
						}

						insertStmt.setInt(indexForSql++, voiSampleNr);
					}

					for (final var val : data) {
						insertStmt.setDouble(indexForSql++, val);
					}
					// Periods without data are stored as NULL
					for (int i = 0; i < Iterables.size(periods) - data.size(); i++) {
						insertStmt.setNull(indexForSql++, Types.DOUBLE);
					}

					insertStmt.execute();
				}
			}
		}
		}
	}

	/**
	 * Builds a WHERE clause with inclusive bounds on only the index columns that exist: voiSample,
	 * sample and trial when VOI is on; sample and trial when only samples are on; otherwise trial
	 * alone.
	 */
	private double getMaxTime(int startTrial, int startSample, int startVoiSample,
	                          int endTrial, int endSample, int endVoiSample) throws SQLException {
		var maxTimeQuery = "SELECT MAX(time) FROM TimeDataVariCol WHERE ";
		if (doVOI()) {
			maxTimeQuery += String.format("voiSample >= %d AND sample >= %d AND trial >= %d " +
			                              "AND voiSample <= %d AND sample <= %d AND trial <= %d",
			                              startVoiSample, startSample, startTrial, endVoiSample, endSample, endTrial);
		} else {
			if (doSamples()) {
				maxTimeQuery += String.format("sample >= %d AND trial >= %d AND sample <= %d AND trial <= %d",
				                              startSample, startTrial, endSample, endTrial);
			} else {
				maxTimeQuery += String.format("trial >= %d AND trial <= %d", startTrial, endTrial);
			}
		}

		return getNewDB().getSingleValue(maxTimeQuery);
	}

	/**
	 * "P2" becomes ("ATTR2", the extra payoff name for 2), and a tracker keeps its name as both
	 * elements. Any other item is treated as a distribution: its first character is dropped and
	 * the rest is appended to "DIST_" for both the column and the name lookup.
	 */
	private static Pair<String, String> decodeItemName(String item,
	                                                   TreePreferencesCache preferences,
	                                                   MonteCarloLists monteLists,
	                                                   Map<Integer, NodeInfo> nodesMap) {
		final var num = item.substring(1);
		if (item.startsWith("P")) {
			final var displayName = preferences.getExtraPayoffName(Integer.parseInt(num), false);
			return new Pair<>("ATTR" + num, displayName);
		} else if (item.startsWith("T")) {
			return new Pair<>(num, num);
		}
		final var columnName = "DIST_" + num;
		final var displayName = MonteCarloDistributionsReportWriter.getDistNameByColumnName(
			"DIST_" + num, monteLists, nodesMap, false);
		return new Pair<>(columnName, displayName);
	}

	private PreparedStatement createTableAndPrepareRequest(String newTableName,
	                                                       Iterable<Double> periods) throws SQLException {
		// Key columns come first, matching the binding order in fillTable: Attribute for
		// DATA_ITEMS_BY_TIME, otherwise the optional VoiSample and Sample columns and then Trial.
		final var columns = Stream.<String>builder();
		if (type == Type.DATA_ITEMS_BY_TIME) {
			columns.add("Attribute VARCHAR");
		} else {
			if (numVOISamples > 0) {
				columns.add("VoiSample INT");
			}
			if (numInnerSamples > 0) {
				columns.add("Sample INT");
			}
			columns.add("Trial INT");
		}

		for (final var period : periods) {
			// Each period becomes a backquoted "Time=" column holding the period rounded to six
			// decimals, so close values share one label format.
			columns.add('`' + "Time=" + StringUtil.doubleToString(MathUtils.round(period, 6)) + '`' + " DOUBLE");
		}

		final var columnsList = columns.build().toList();
		// Any SQLException from createTable is swallowed and the insert is still prepared, so the
		// calls for the second and later items reuse the table.
		try {
			getNewDB().createTable(newTableName, columnsList);
		} catch (SQLException ignored) {
		}

		// The placeholder count equals the number of columns built above.
		return getNewDB().prepareInsertRequest("TimeDataVariColPeriodical", columnsList.size());
	}
}
