/*
 * Builds the database tables behind a tornado sensitivity report: createTables first creates and
 * fills the common sensitivity tables, then creates the tornado tables and fills them from the
 * sensitivity output. SensitivitySimple gets one row per variable, interval value and strategy,
 * holding the expected value (net benefit when the run is cost-effectiveness) plus one column per
 * extra payoff taken from the tree preferences. CE runs also create the CE, ICER-gap and
 * decision-info tables and use a one-way tables builder per variable to create CE data. Thresholds
 * are filled only when there is more than one strategy.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.tornado;

import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.internal.OneWayTablesBuilder;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.Threshold;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;
import com.dradalia.treeagepro.report.ReportParameters;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class SensitivityTornadoDataManager extends SensitivityDataManager {

	public static final String PACKAGED_REPORT_NAME = SensitivityTornadoDataManager.class.getSimpleName();

	public static final String TORNADO_SIMPLE = "TornadoSimple";

	@Override
	public String getSubClassName() {
		return PACKAGED_REPORT_NAME;
	}

	public SensitivityTornadoDataManager() {}

	@Override
	public void saveParams(Map<String, Object> map) {
		super.saveParams(map);
		IPackagedReportFilterItem.Saver filterSaver = new IPackagedReportFilterItem.Saver(this);

		// Records the pairwise-ICER filter as false for this report, on top of whatever the base
		// class saved.
		filterSaver.put(map, "doPairwiseICER", false);
	}

	public SensitivityTornadoDataManager(SensitivityOutput sensitivityOutput, String tableName, String columnName, int curRun) throws Exception {
		super(sensitivityOutput, tableName, columnName, curRun);
	}

	@Override
	public void createTables(ReportParameters rep) throws SQLException {
		// Tables are created before they are filled, and the common tables come before the tornado
		// tables.
		createCommonTables();
		fillCommonTables(rep);
		createTornadoTables();
		fillTornadoTables();
	}

	private void createTornadoTables() throws SQLException {
		var prefs = getSensitivityOutput().getTreeDoc().getPreferences().getTreePreferencesCache();

		//Create SENSITIVITY_SIMPLE table.
		List<String> payoffCols = TreePreferencesUtils.getExtraPayoffs(prefs).stream().map(e -> "Payoff_" + e + " DOUBLE").toList();
		List<String> columns = OutputTornadoTableColumns.SENSITIVITY_SIMPLE;
		Stream<String> concat = Stream.concat(columns.stream(), payoffCols.stream());
		List<String> columns2 = concat.toList();
		// The five fixed columns come first and the extra-payoff columns follow, so extra payoffs
		// 2 and 3 add Payoff_2 and Payoff_3 as columns six and seven; the insert in
		// simpleFixedTornadoTable binds parameters in this same order.
		createTable("SensitivitySimple", columns2);

		//Create the SENSITIVITY_THRESHOLDS table
		createTable("SensitivityThresholds", OutputTableColumns.SENSITIVITY_THRESHOLDS);

		//Create SENSITIVITY_CE table.
		if (isCE) {
			// The CE and ICER-gap tables share one column list: the eleven CE columns followed by
			// the extra-payoff columns.
			Iterable<String> concat2 = Iterables.concat(OutputTornadoTableColumns.SENSITIVITY_CE, payoffCols);
			createTable("SensitivityCE", concat2);
			createTable("SensitivityICERGaps", concat2);
			createTable("CEDecisionInfo",
					" (variable DOUBLE, variableName VARCHAR, strategyName VARCHAR, cost DOUBLE, eff DOUBLE, incrCost DOUBLE, incrEff DOUBLE, incrCE DOUBLE, marginalSpecial VARCHAR, avgCE DOUBLE, origOrder INT, rank INT, subset VARCHAR)");
		}
	}

	private void fillTornadoTables() throws SQLException {
		fillStrategiesTable();

		// One builder is made per variable index, but only CE runs ask it to create CE data.
		for (int var = 0; var < variableNames.size(); var++) {
			OneWayTablesBuilder oneWayTablesBuilder = createOneWayTablesBuilder(var);
			if (isCE)
				oneWayTablesBuilder.createCE();
		}

		simpleFixedTornadoTable(getSensitivity().getNumBranches(), getOptionNames());
	}

	OneWayTablesBuilder createOneWayTablesBuilder(int var) {
		return new OneWayTablesBuilder(this, var);
	}

	private void simpleFixedTornadoTable(int nStrategies, List<String> strategyNames) throws SQLException {
		// One matrix per strategy, indexed [variable][interval value]; CE runs replace it with
		// net-benefit values, so expValue holds net benefit there.
		List<double[][]> outputVals = getSensitivityOutput().create2WayValuesList(PrefConst.CEType.NOT_CETYPE);
		if (isCE())
			outputVals = getSensitivityOutput().create2WayValuesList(PrefConst.CEType.CETYPE_NETBENEFIT);
		String varName;
		List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(getSensitivityOutput().getTreeDoc().getPreferences().getTreePreferencesCache());
		// Five fixed parameters plus one per extra payoff, matching the SensitivitySimple column
		// order.
		PreparedStatement insertPreparedStmt = prepareInsertRequest("SensitivitySimple", 5 + extraPayoffs.size());

		for (int v = 0; v < variableNames.size(); v++) {
			varName = variableNames.get(v);
			List<Double> varVals = getIntervalValues(getSensitivityOutput(), v);

			for (int vv = 0; vv < varVals.size(); vv++) {

				double varVal = varVals.get(vv);
				for (int s = 0; s != nStrategies; ++s) {
					insertPreparedStmt.setDouble(1, varVal);
					insertPreparedStmt.setString(2, varName);
					insertPreparedStmt.setInt(3, s);
					insertPreparedStmt.setString(4, strategyNames.get(s));

					insertPreparedStmt.setDouble(5, outputVals.get(s)[v][vv]);
					for (int p = 0; p < extraPayoffs.size(); ++p) {
						// Extra payoff numbers start at 1, hence the -1 when indexing the extras
						// matrix; the third index is fixed at 0.
						insertPreparedStmt.setDouble(6 + p, getSensitivityOutput().getRawDataMatrix_Extras()[extraPayoffs.get(p) - 1][s][0][v][vv]);
					}

					insertPreparedStmt.addBatch();
				}
			}
			// The batch runs once per variable, so it holds interval values × strategies rows; 11
			// values and 3 strategies give 33 rows.
			insertPreparedStmt.executeBatch();
		}

		// Thresholds between strategies need at least two strategies to compare.
		if (strategyCt > 1)
			fillThresholds();
	}

	/**
	 * Copies each threshold's y value into destArray in order, up to the shorter of the two: 5
	 * thresholds into a 3-slot array fill slots 0 to 2 and drop the rest, while 2 thresholds into
	 * 3 slots leave slot 2 as it was.
	 */
	public static void getThresholdEVs(ArrayList<Threshold> thresholds, Double[] destArray) {
		int thLen = thresholds.size();
		int maxLen = Math.min(thLen, destArray.length);
		for (int i = 0; i < maxLen; ++i) {
			Threshold threshold = thresholds.get(i);
			destArray[i] = threshold.y;
		}
	}

	/**
	 * Column definitions for the tornado tables; each entry is a column name followed by its SQL
	 * type.
	 */
	interface OutputTornadoTableColumns {

		List<String> SENSITIVITY_SIMPLE = List.of("variable DOUBLE", "variableName VARCHAR", "strategyIndex INT", "strategy VARCHAR", "expValue DOUBLE");

		List<String> SENSITIVITY_CE = List.of("variable DOUBLE", " variableName VARCHAR", "strategyIndex INT", "strategy VARCHAR", "cost DOUBLE", "eff DOUBLE", "ce DOUBLE",
				"incrCost DOUBLE", "incrEff DOUBLE", "incrCE DOUBLE", "dominated VARCHAR");

	}

}
