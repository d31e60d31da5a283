/*
 * Builds the database tables behind a sensitivity analysis report from a SensitivityOutput. The
 * static create picks the manager class from the analysis type and the number of variables. The
 * constructor caches the analysis, the CE flag, the strategy count and the variable names and
 * descriptions from that output. createTables first creates and fills the common tables
 * (strategies, markers, identifying values), then the one-way tables, whose layout depends on the
 * CE flag. The output reference is written and read back through saveParams and loadParams, and
 * prepareGC drops it.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity;

import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.analysis.reports.sensitivity.internal.OneWayTablesBuilder;
import com.dradalia.treeagepro.analysis.reports.sensitivity.internal.ThresholdsTablesBuilder;
import com.dradalia.treeagepro.analysis.reports.sensitivity.nway.SensitivityNWayDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.tornado.SensitivityTornadoDataManager;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityBasicUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoAnalysis;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IAdapterFactory;

public class SensitivityDataManager extends DatabaseManager {


	public static final String PACKAGED_REPORT_NAME = SensitivityDataManager.class.getSimpleName();

	public static final String STRATEGY = "Strategy";
	public static final String SENSITIVITY_SIMPLE = "SensitivitySimple";
	public static final String SENSITIVITY_CE = "SensitivityCE";
	public static final String CE_DECISION_INFO_TABLE = "CEDecisionInfo";
	public static final String DUMMY_MARKERS = "markers";
	public static final String SENSITIVITY_THRESHOLDS = "SensitivityThresholds";
	public static final String SENSITIVITY_SIMPLE_VARCOL = "SensitivitySimpleVarCol";
	public static final String SENSITIVITY_SIMPLE_2WAY = "SensitivitySimpleTwoWay";
	public static final String SENSITIVITY_ICER_GAPS = "SensitivityICERGaps";

	/**
	 * Format string with four placeholders: the denominator expression, the variable name, and the
	 * C and B strategy names. SensitivityCE is self-joined on variable name and value, and ICER is
	 * 0 when the effectiveness values differ by less than 1E-13, so a near-zero denominator is
	 * never divided by.
	 */
	public static final String SENSITIVITY_ICER_QUERY = "SELECT C.VARIABLENAME, C.VARIABLE, C.STRATEGY AS CSTRATEGY, B.STRATEGY AS BSTRATEGY, C.COST AS CCOST, C.EFF" +
			" AS CEFF, B.COST AS BCOST, B.EFF AS BEFF, CASE WHEN ABS(C.EFF-B.EFF) < 1E-13 THEN 0 ELSE (C.COST-B.COST)/(%s) END AS ICER FROM " +
			"SENSITIVITYCE AS C JOIN SENSITIVITYCE AS B ON C.VARIABLENAME = B" +
			".VARIABLENAME AND C.VARIABLE = B.VARIABLE WHERE C.VARIABLENAME='%s' AND " +
			"C.STRATEGY = '%s' AND B.STRATEGY = '%s' ORDER BY C.VARIABLE";

	/**
	 * Same self-join on SensitivitySimple, with three placeholders (variable name, C strategy, B
	 * strategy); INCR is C's expected value minus B's.
	 */
	public static final String SENSITIVITY_INCR_QUERY = "SELECT C.VARIABLENAME, C.VARIABLE, C.STRATEGY AS CSTRATEGY, B.STRATEGY AS BSTRATEGY, C" +
			".EXPVALUE AS CEV, B.EXPVALUE AS BEV, (C.EXPVALUE-B.EXPVALUE) AS INCR FROM " +
			"SENSITIVITYSIMPLE AS C JOIN SENSITIVITYSIMPLE AS B ON C.VARIABLENAME = B" +
			".VARIABLENAME AND C.VARIABLE = B.VARIABLE WHERE C.VARIABLENAME='%s' AND " +
			"C.STRATEGY = '%s' AND B.STRATEGY = '%s' ORDER BY C.VARIABLE";

	/**
	 * Skipped by Java serialization; it is set only in the constructor, while loadParams restores
	 * only sensitivityOutput.
	 */
	private transient SensitivityAnalysis sensitivity;
	private SensitivityOutput sensitivityOutput;

	protected boolean isCE;
	protected int variablesNum;
	protected List<String> variableNames;
	protected List<String> variableDescriptions;
	protected int strategyCt;

	/**
	 * Nulls both references; getOptionNames then returns null.
	 */
	public void prepareGC() {
		sensitivity = null;
		this.sensitivityOutput = null;
	}

	public String getSubClassName() {
		return PACKAGED_REPORT_NAME;
	}

	@Override
	public void saveParams(Map<String, Object> map) {
		super.saveParams(map);
		new IPackagedReportFilterItem.Saver(this)
				.put(map, "sensitivityOutput", this.sensitivityOutput);
	}

	@Override
	public void loadParams(IAdapterFactory adapterFactory, Map<String, Object> map) {
		super.loadParams(adapterFactory, map);
		this.sensitivityOutput = (SensitivityOutput) new IPackagedReportFilterItem.Loader(adapterFactory, this)
				.get(map, "sensitivityOutput");
	}

	/**
	 * Tornado analyses get the base name "SENST." whatever the count. Otherwise the count is
	 * appended: 2 variables give "SENS2." and an N-way manager, while 1 gives "SENS1." and this
	 * class. Any exception is passed to ErrorHandler.wrap and rethrown.
	 */
	public static SensitivityDataManager create(SensitivityOutput sensitivityOutput, SensitivityBasicUserParams params) {
		SensitivityDataManager sensitivityDataManager = null;
		try {
			StringBuilder baseFileNameBuilder = new StringBuilder("SENS");
			int variablesNum = params.getSensVariableUtil().getVariablesCount();
			if (sensitivityOutput.getSensitivity() instanceof TornadoAnalysis) {
				baseFileNameBuilder.append("T.");
				sensitivityDataManager = new SensitivityTornadoDataManager(sensitivityOutput, baseFileNameBuilder.toString(), "", variablesNum);
			} else {
				baseFileNameBuilder.append(variablesNum)
						.append(".");
				if (variablesNum > 1) {
					sensitivityDataManager = new SensitivityNWayDataManager(sensitivityOutput, baseFileNameBuilder.toString(), "", variablesNum);
				} else {
					sensitivityDataManager = new SensitivityDataManager(sensitivityOutput, baseFileNameBuilder.toString(), "", variablesNum);
				}
			}

		} catch (Exception e) {
			throw ErrorHandler.wrap(e);
		}
		return sensitivityDataManager;
	}

	public SensitivityDataManager(SensitivityOutput sensitivityOutput, String baseFileName, String direction,
			int variablesNum) throws Exception {
		super(baseFileName, direction);
		// sensitivityOutput must be assigned first, because getVariableNames and
		// getVariableDescriptions below read it.
		this.sensitivityOutput = sensitivityOutput;
		this.sensitivity = sensitivityOutput.getSensitivity();
		this.isCE = sensitivityOutput.isCE();
		this.strategyCt = sensitivityOutput.getStrategyCt();
		this.variablesNum = variablesNum;
		this.variableNames = getVariableNames();
		this.variableDescriptions = getVariableDescriptions();
	}

	public SensitivityDataManager() {
	}

	/**
	 * Common tables are created and filled before the one-way tables; subclasses can override the
	 * protected fill steps.
	 */
	public void createTables(ReportParameters rparams) throws SQLException {
		createCommonTables();
		fillCommonTables(rparams);
		createOneWayTables();
		fillOneWayTables(rparams);

	}

	/**
	 * Returns intervals + 1 values, for indexes 0 through intervals inclusive; for example, 4
	 * intervals give 5 values.
	 */
	public static List<Double> getIntervalValues(SensitivityOutput sensOutput, int dim) {
		List<Double> values = new ArrayList<>();
		SensVar sensVar = sensOutput.getSensVariableUtil().dim(dim).getMainSensVar();
		int interval = sensVar.getIntervals();
		for (int i = 0; i != interval + 1; i++) {
			values.add(sensVar.getCurrIntervalValue(i));
		}
		return values;
	}

	/**
	 * Walks the dimensions in order and stops at the first one with no sensitivity variables, so
	 * later dimensions are ignored; the result lines up index for index with getVariableNames.
	 */
	protected List<String> getVariableDescriptions() {
		List<String> descriptions = new ArrayList<>();
		for (SensDimension dim : sensitivityOutput.getSensVariableUtil().sensitivityDimensions) {
			if (dim.numSensVars() == 0){
				break;
			}
			descriptions.add(dim.getMainSensVar().getDescription());
		}
		return descriptions;
	}

	public List<String> getVariableNames() {
		List<String> names = new ArrayList<>();
		for (SensDimension dim : sensitivityOutput.getSensVariableUtil().sensitivityDimensions) {
			if (dim.numSensVars() == 0){
				break;
			}
			names.add(dim.getMainSensVar().getVarName());
		}
		return names;
	}

	/**
	 * The null check is on sensitivityOutput, but the names are read from the cached sensitivity.
	 */
	public List<String> getOptionNames() {
		if(sensitivityOutput != null) {
			return sensitivity.getSensitivityLists().getOptionNames();
		}
		return null;
	}

	protected void createCommonTables() throws SQLException {
		createTable(STRATEGY, "(strategyNumber SMALLINT, strategyName VARCHAR)");
		createTable(DUMMY_MARKERS, OutputTableColumns.MARKERS);
		createTable("IdentifyingValues", " (variable VARCHAR, val DOUBLE, notes VARCHAR)");
	}

	/**
	 * Each extra payoff from the tree preferences becomes a column "Payoff_<name> DOUBLE" after
	 * the fixed columns. Non-CE analyses get SensitivitySimple. CE analyses get SensitivityCE and
	 * SensitivityICERGaps with identical columns, plus CEDecisionInfo.
	 */
	private void createOneWayTables() throws SQLException {
		createTable(SENSITIVITY_THRESHOLDS, OutputTableColumns.SENSITIVITY_THRESHOLDS);
		List<String> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(sensitivityOutput.getTreeDoc().getPreferences().getTreePreferencesCache()).stream()
				.map(payoff -> "Payoff_" + payoff + " DOUBLE")
				.toList();
		if (!isCE) {
			List<String> tableCols = Stream.concat(OutputTableColumns.SENSITIVITY_SIMPLE.stream(), extraPayoffs.stream()).toList();
			createTable(SENSITIVITY_SIMPLE, tableCols);
		} else {
			Iterable<String> tableCols = Iterables.concat(OutputTableColumns.SENSITIVITY_CE, extraPayoffs);
			createTable(SENSITIVITY_CE, tableCols);
			createTable(SENSITIVITY_ICER_GAPS, tableCols);
			createTable(CE_DECISION_INFO_TABLE, OutputTableColumns.CE_DECISION_INFO_COLS);
		}
	}

	/**
	 * rparams is not used here; the one-way rows are built before the thresholds.
	 */
	protected void fillOneWayTables(ReportParameters rparams) throws SQLException {
		new OneWayTablesBuilder(this, 0).create();
		fillThresholds();
	}

	protected void fillCommonTables(ReportParameters rparams) throws SQLException {
		fillStrategiesTable();
		fillIdentifyingVarsTable(rparams.getDataProviderParameters());
	}

	/**
	 * Adds one row per strategy, numbered from 1 (strategy index 0 is stored as 1). The whole
	 * batch runs once after the loop.
	 */
	protected void fillStrategiesTable() throws SQLException {
		PreparedStatement stmt = prepareInsertRequest(STRATEGY, 2);
		for (int i = 0; i < sensitivityOutput.getStrategyCt(); i++) {
			stmt.setInt(1, i + 1);
			stmt.setString(2, sensitivity.getStrategyName(i));
			stmt.addBatch();
		}

		stmt.executeBatch();
	}


	/**
	 * Passes a null range map; insertOneThresholdRow passes a real one.
	 */
	public void fillThresholds() throws SQLException {
		new ThresholdsTablesBuilder(this, null).createThresholds();
	}

	public boolean isCE() {
		return isCE;
	}

	public int getStrategyCt() {
		return strategyCt;
	}

	public SensitivityAnalysis getSensitivity() {
		return sensitivity;
	}

	public SensitivityOutput getSensitivityOutput() {
		return sensitivityOutput;
	}

	/**
	 * Computes optimal ranges for the given CE types and WTP, then writes thresholds for that
	 * output using its node labels as option names, rather than this manager's own output.
	 */
	public void insertOneThresholdRow(SensitivityOutput sensOutput, PrefConst.CEType[] ceTypes, String wtp) throws SQLException {

		var map = sensOutput.findOptimalRanges(ceTypes, wtp);
		ThresholdsTablesBuilder thresholdsTablesBuilder = new ThresholdsTablesBuilder(this, map);
		thresholdsTablesBuilder.setSensitivityOutput(sensOutput);
		thresholdsTablesBuilder.setOptionNames(sensOutput.getStrategyInfo().getNodeLabels());
		thresholdsTablesBuilder.createThresholds();
	}

	/**
	 * Column specifications for createTable, either as one parenthesized string or as a list of
	 * "name TYPE" entries.
	 */
	public interface OutputTableColumns {
		String MARKERS = "(id INTEGER, x DOUBLE, y DOUBLE, text VARCHAR)";

		List<String> SENSITIVITY_THRESHOLDS = List.of("attributeName VARCHAR", "variableName VARCHAR",
				"variable DOUBLE", "comparator VARCHAR", "baseline VARCHAR", "expValue DOUBLE", "wtp DOUBLE");

		List<String> SENSITIVITY_SIMPLE = List.of("variable DOUBLE", "variableName VARCHAR", "strategyIndex INT", "strategy VARCHAR", "expValue DOUBLE");
		List<String> SENSITIVITY_CE = List.of("variable DOUBLE", "variableName VARCHAR", "strategyIndex INT", "strategy VARCHAR",
				"cost DOUBLE", "eff DOUBLE", "ce DOUBLE", "incrCost DOUBLE", "incrEff DOUBLE", "incrCE DOUBLE", "dominated VARCHAR");
		String CE_DECISION_INFO_COLS = " (variable DOUBLE, variableName VARCHAR, strategyName VARCHAR, cost DOUBLE, " +
				"eff DOUBLE, incrCost DOUBLE, incrEff DOUBLE, incrCE DOUBLE, marginalSpecial VARCHAR, avgCE DOUBLE, origOrder INT, rank INT, subset VARCHAR)";

		String STRATEGY = "(strategyNumber SMALLINT, strategyName VARCHAR)";
	}
}
