/*
 * Builds the text tables for one-, two- and three-way sensitivity reports from SQL result sets. A
 * query string from the get*Query methods is run elsewhere, and the rows it returns are read into
 * SensitivityTextReportRow objects. Those rows are grouped into nested SequencedMaps keyed by each
 * variable value, and each innermost group of strategies is ranked by DecisionInfo or
 * CEDecisionInfo into SensitivityTextReportChildItem objects. The ranked maps are then flattened
 * into tree rows with header items, depths and group indexes, or into per-strategy lists for the
 * consolidated layout. columns/values and columnsConsolidated/valuesConsolidated must emit cells
 * in the same order, so a change to one needs the same change to its partner.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.google.common.collect.Streams;
import com.google.common.primitives.Doubles;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportTreeItem;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.Triple;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SequencedMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class SensitivityTextReportUtil {
	/**
	 * Parameter key whose value, when present, is an int[] of strategy indexes that is passed to
	 * DecisionInfo.StrategyComparator.getCustom to order the ranked strategies.
	 */
	public static final String STRATEGIES_INDEXES = "strategiesIndexes";
	/**
	 * Parameter key for an int[] that reorders the two or three variables of each row; for example
	 * {1, 0} makes Variable2 the first grouping key.
	 */
	public static final String VARIABLES_INDEXES = "variablesIndexes";
	/**
	 * Parameter key holding the Integer payoff id read by getPayoff.
	 */
	public static final String SENSITIVITY_CHART_PAYOFF = "SensitivityChartPayoff";

	private SensitivityTextReportUtil() {}

	/**
	 * The variable name goes into a quoted string literal, while the strategy indexes are Integers
	 * and are concatenated as numbers; rows come back sorted by variable value first, so equal
	 * values are adjacent for the grouping in getOneWayVariablesMap.
	 */
	public static String getOneWayQuery(ReportHelper h) {
		var variableId = h.getParameters().get("variableId");
		// Quotes are doubled so the name stays inside the SQL string literal
		var variableName = String.valueOf(variableId).replace("'", "''");
		var dataProviderParameters = h.getDataContextInput().getReportParameters().getDataProviderParameters();
		var strategyIndex = (Integer) dataProviderParameters.get("strategyIndex");
		var comparatorIndex = (Integer) dataProviderParameters.get("comparatorIndex");
		var baselineIndex = (Integer) dataProviderParameters.get("baselineIndex");
		// A single strategyIndex takes precedence; the comparator/baseline pair is used only when
		// strategyIndex is absent and both of the pair are present, and with neither the query is
		// not filtered by strategy.
		String strategyClause = null;
		if (strategyIndex != null) {
			strategyClause = " AND StrategyIndex=" + strategyIndex;
		}
		else if (comparatorIndex != null && baselineIndex != null) {
			// comparatorIndex and baselineIndex are each lowered by one before being compared with
			// StrategyIndex; for example, comparator 2 and baseline 1 give "IN (1, 0)".
			strategyClause = String.format(" AND StrategyIndex IN (%d, %d)", comparatorIndex - 1, baselineIndex - 1);
		}
		// The cost-effectiveness table sorts ties by Cost and the simple table by ExpValue, so
		// within one variable value the strategies arrive in payoff order before ranking.
		return h.isCostEffectivenessCalcMethod()
			? "SELECT * FROM SensitivityCE WHERE VariableName='" + variableName + '\'' +
			Objects.requireNonNullElse(strategyClause, "") + " ORDER BY Variable, Cost, StrategyIndex"
			: "SELECT * FROM SensitivitySimple WHERE VariableName='" + variableName + '\'' +
			Objects.requireNonNullElse(strategyClause, "") + " ORDER BY Variable, ExpValue, StrategyIndex";
	}

	/**
	 * Unfiltered; ordering by both variables keeps all rows of one (Variable1, Variable2) pair
	 * adjacent.
	 */
	public static String getTwoWayQuery(ReportHelper h) {
		return "SELECT * FROM " + (h.isCostEffectivenessCalcMethod()
			? "SensitivityCETwoWay ORDER BY Variable1, Variable2, Cost, StrategyIndex"
			: "SensitivitySimpleTwoWay ORDER BY Variable1, Variable2, Val, StrategyIndex");
	}

	public static String getThreeWayQuery(ReportHelper h) {
		return "SELECT * FROM " + (h.isCostEffectivenessCalcMethod()
			? "SensitivityCEThreeWay ORDER BY Variable1, Variable2, Variable3, Cost, StrategyIndex"
			: "SensitivitySimpleThreeWay ORDER BY Variable1, Variable2, Variable3, Val, StrategyIndex");
	}

	/**
	 * Header row for the tree layout, one entry per cell that values emits, in the same order; n
	 * is the enabled payoff count, and with n of 1 or less the incremental columns and Dominance
	 * are left out.
	 */
	public static List<String> columns(ReportHelper h, TreePreferencesCache p, int n, String[] varNames) {
		var s = Stream.<String>builder();
		for (var varName : varNames) s.add(varName);
		s.add("Strategy");
		s.add("Strategy Index");
		if (h.isCostEffectivenessCalcMethod()) {
			s.add("Cost");
			if (n > 1) {
				s.add("Incr Cost");
			}
			s.add("Eff");
			if (n > 1) {
				s.add("Incr Eff");
				s.add("ICER");
			}
			s.add("NMB");
			s.add("C/E");
			if (n > 1) {
				s.add("Dominance");
			}
		}
		else {
			s.add("Value");
			if (n > 1) {
				s.add("Incr Value");
			}
		}
		// Extra payoff columns depend on the count in the sensitivity output, while their names
		// come from the preferences; values adds one cell per entry of the item's extraPayoffs
		// map, so both must list the same payoffs.
		if (TornadoReport.getSensitivityOutput(h).getExtraPayoffsCt() > 0) {
			TreePreferencesUtils.getExtraPayoffs(p).forEach(payoffId -> s.add(TreePreferencesUtils.getPayoffNameAny(payoffId, p)));
		}
		return s.build().toList();
	}

	/**
	 * Header groups for the consolidated layout, where each row holds every strategy side by side;
	 * items is one row's strategies, and each strategy gets a group of consecutive columns.
	 */
	public static List<ConsolidatedColumnGroup> columnsConsolidated(ReportHelper h, TreePreferencesCache p, List<SensitivityTextReportChildItem> items, int n, String[] varNames) {
		var s = Stream.<ConsolidatedColumnGroup>builder();
		// The first group has no strategy label and covers only the variable columns, 0 through
		// varNames.length - 1.
		s.add(new ConsolidatedColumnGroup("", 0, varNames.length - 1, Stream.of(varNames).toList()));
		int firstColumn = varNames.length;
		var sensitivityOutput = TornadoReport.getSensitivityOutput(h);
		for (int i = 0; i < items.size(); i++) {
			var item = items.get(i);
			var strategy = item.strategy;
			var c = Stream.<String>builder();
			if (h.isCostEffectivenessCalcMethod()) {
				c.add("Cost");
				// The first strategy in a row has nothing to be incremental against, so its group
				// has no incremental columns; consolidated groups never include Dominance.
				if (n > 1 && i > 0) {
					c.add("Incr Cost");
				}
				c.add("Eff");
				if (n > 1 && i > 0) {
					c.add("Incr Eff");
					c.add("ICER");
				}
				c.add("NMB");
				c.add("C/E");
			}
			else {
				c.add("Value");
				if (n > 1 && i > 0) {
					c.add("Incr Value");
				}
			}
			if (sensitivityOutput.getExtraPayoffsCt() > 0) {
				TreePreferencesUtils.getExtraPayoffs(p).forEach(payoffId -> c.add(TreePreferencesUtils.getPayoffNameAny(payoffId, p)));
			}
			var columns = c.build().toList();
			// start and end are inclusive. Example with one variable, cost-effectiveness, n = 2
			// and two strategies: variables [0,0], first strategy Cost/Eff/NMB/C/E at [1,4],
			// second strategy with Incr Cost, Incr Eff and ICER added at [5,11].
			s.add(new ConsolidatedColumnGroup(strategy, firstColumn, firstColumn + columns.size() - 1, columns));
			firstColumn += columns.size();
		}
		return s.build().toList();
	}

	/**
	 * Cell values for one tree row, aligned with columns. In simple mode the cost field holds the
	 * expected value and incrCost the marginal value (see doRankings), which is why they are added
	 * outside the cost-effectiveness branch and line up with "Value" and "Incr Value".
	 */
	public static List<Object> values(ReportHelper h, SensitivityTextReportChildItem item, int n) {
		var s = Stream.builder();
		for (var value : item.values) s.add(value);
		s.add(item.strategy);
		s.add(item.strategyIndex);
		// Slot filled under "Cost" in cost-effectiveness mode and under "Value" in simple mode.
		s.add(item.cost);
		if (n > 1) {
			s.add(item.incrCost);
		}
		if (h.isCostEffectivenessCalcMethod()) {
			s.add(item.eff);
			if (n > 1) {
				s.add(item.incrEff);
				s.add(item.icer);
			}
			s.add(item.nmb);
			s.add(item.ce);
			if (n > 1) {
				s.add(item.dominance);
			}
		}
		if (TornadoReport.getSensitivityOutput(h).getExtraPayoffsCt() > 0) {
			// Values are appended in the map's iteration order, which doRankings builds from the
			// result set's payoff column order.
			item.extraPayoffs.forEach((payoffId, value) -> s.add(value));
		}
		return s.build().toList();
	}

	/**
	 * One consolidated row built from all strategies at one variable value; the cell order mirrors
	 * columnsConsolidated, with variable values taken only from the first item and incremental
	 * cells skipped for the first item.
	 */
	public static List<Object> valuesConsolidated(ReportHelper h, List<SensitivityTextReportChildItem> list, int n) {
		var s = Stream.builder();
		var sensitivityOutput = TornadoReport.getSensitivityOutput(h);
		for (int i = 0; i < list.size(); i++) {
			var item = list.get(i);
			if (i == 0) {
				for (var value : item.values) s.add(value);
			}
			s.add(item.cost);
			if (n > 1 && i > 0) {
				s.add(item.incrCost);
			}
			if (h.isCostEffectivenessCalcMethod()) {
				s.add(item.eff);
				if (n > 1 && i > 0) {
					s.add(item.incrEff);
					s.add(item.icer);
				}
				s.add(item.nmb);
				s.add(item.ce);
			}
			if (sensitivityOutput.getExtraPayoffsCt() > 0) {
				item.extraPayoffs.forEach((payoffId, value) -> s.add(value));
			}
		}
		return s.build().toList();
	}

	/**
	 * Tree layout for one-way results; only the first variable name is used to label the header
	 * rows.
	 */
	public static Pair<List<SensitivityTextReportItem>, String[]> getOneWayReportItems(ReportHelper h, TreePreferencesCache p, ResultSet rs) {
		var o = getOneWayVariablesMap(h, p, rs, false);
		var m = o.left();
		var vn = o.right();
		return new Pair<>(getOneWayTableItems(vn[0], m), vn);
	}

	/**
	 * Consolidated layout: one list per variable value, each holding every ranked strategy at that
	 * value.
	 */
	public static Pair<List<List<SensitivityTextReportChildItem>>, String[]> getOneWayConsolidatedReportItems(ReportHelper h, TreePreferencesCache p, ResultSet rs) {
		var o = getOneWayVariablesMap(h, p, rs, true);
		var m = o.left();
		var vn = o.right();
		return new Pair<>(List.copyOf(m.values()), vn);
	}

	/**
	 * Shared by both one-way layouts: reads preferences and parameters, loads the rows, groups
	 * them by variable value and ranks each group. consolidated only affects how strategy indexes
	 * are chosen.
	 */
	private static Pair<Map<Double, List<SensitivityTextReportChildItem>>, String[]> getOneWayVariablesMap(
		ReportHelper h,
		TreePreferencesCache p,
		ResultSet rs,
		boolean consolidated
	) {
		var sensitivityOutput = TornadoReport.getSensitivityOutput(h);
		// With no sensitivity output the optimal-path flag defaults to true.
		boolean isOptPathHigh = sensitivityOutput == null || sensitivityOutput.optPathHigh();

		var reportParams = h.getDataContextInput().getReportParameters();
		var chartParams = reportParams.getDataProviderParameters();
		// The one-way path reads willingness to pay from the data provider parameters, while the
		// two- and three-way paths read it from the report parameters.
		var wtp = (Double) chartParams.get("willingnessToPay");
		var invertEff = TreePreferencesUtils.getPrefEnum(p, "invertIncrementalEff", CEDecisionPrefs.InvertEffectiveness.values(), CEDecisionPrefs.InvertEffectiveness.eff_inv_none);
		var strategiesIndexes = getStrategiesIndexes(h, sensitivityOutput, consolidated);
		int nValues = TreePreferencesUtils.getEnabledPayoffs(p).size();
		// Extra payoff ids come from the result set's column names, so getOneWayRows reads exactly
		// the Payoff_ columns that the query returned.
		var extraPayoffs = getExtraPayoffs(rs);

		var rows = getOneWayRows(rs, h, extraPayoffs);
		// Requires at least one row: on an empty result set rows.get(0) throws before any grouping
		// happens.
		var vn = rows.get(0).variablesNames;

		// Rows are keyed by the variable value; because the query sorts by Variable, the rows for
		// one value are consecutive.
		var m = rows.stream().collect(IterableUtil.groupingBySequenced(row -> row.values[0]));
		return new Pair<>(doOneWayRankings(h, vn, m, strategiesIndexes, p, isOptPathHigh, wtp, invertEff, nValues, extraPayoffs), vn);
	}

	public static Pair<List<SensitivityTextReportItem>, String[]> getTwoWayReportItems(ReportHelper h, TreePreferencesCache p, ResultSet rs) {
		var o = getTwoWayVariablesMap(h, p, rs, false);
		var m = o.left();
		var vn = o.right();
		return new Pair<>(getTwoWayTableItems(vn, m), vn);
	}

	public static Pair<List<List<SensitivityTextReportChildItem>>, String[]> getTwoWayConsolidatedReportItems(ReportHelper h, TreePreferencesCache p, ResultSet rs) {
		var o = getTwoWayVariablesMap(h, p, rs, true);
		var m = o.left();
		var vn = o.right();
		return new Pair<>(m.values().stream().flatMap(mm -> mm.values().stream()).toList(), vn);
	}

	/**
	 * Two-way version of getOneWayVariablesMap, producing first value -> second value -> ranked
	 * strategies.
	 */
	private static Pair<SequencedMap<Double, SequencedMap<Double, List<SensitivityTextReportChildItem>>>, String[]> getTwoWayVariablesMap(
		ReportHelper h,
		TreePreferencesCache p,
		ResultSet rs,
		boolean consolidated
	) {
		var sensitivityOutput = TornadoReport.getSensitivityOutput(h);
		boolean isOptPathHigh = sensitivityOutput == null || sensitivityOutput.optPathHigh();

		// Read from h.getParameters(), unlike the one-way path; a missing value stays null and is
		// passed on to MathUtils.nmb.
		var wtp = (Double) h.getParameters().get("willingnessToPay");
		var invertEff = TreePreferencesUtils.getPrefEnum(p, "invertIncrementalEff", CEDecisionPrefs.InvertEffectiveness.values(), CEDecisionPrefs.InvertEffectiveness.eff_inv_none);
		var strategiesIndexes = getStrategiesIndexes(h, sensitivityOutput, consolidated);
		// Null leaves the variables in query order; otherwise getTwoWayRows permutes names and
		// values before they are grouped.
		var varIndexes = (int[]) h.getParameters().get(VARIABLES_INDEXES);
		int nValues = TreePreferencesUtils.getEnabledPayoffs(p).size();
		var extraPayoffs = getExtraPayoffs(rs);

		var rows = getTwoWayRows(rs, h, varIndexes, extraPayoffs);
		var byFirstVar = rows
			.stream()
			.collect(IterableUtil.groupingBySequenced(row -> row.values[0]));

		// Each first-value group is split again by the second value, giving the nested map that
		// doTwoWayRankings walks.
		var m = transformMap(byFirstVar, (v1, list) -> list.stream().collect(IterableUtil.groupingBySequenced(row -> row.values[1])));

		var vn = rows.get(0).variablesNames;
		var ranked = doTwoWayRankings(h, vn, m, strategiesIndexes, p, isOptPathHigh, wtp, invertEff, nValues, extraPayoffs);
		return new Pair<>(ranked, vn);
	}

	public static Pair<List<SensitivityTextReportItem>, String[]> getThreeWayReportItems(ReportHelper h, TreePreferencesCache p, ResultSet rs) {
		var o = getThreeWayVariablesMap(h, p, rs, false);
		var m = o.left();
		var vn = o.right();
		return new Pair<>(getThreeWayTableItems(vn, m), vn);
	}

	public static Pair<List<List<SensitivityTextReportChildItem>>, String[]> getThreeWayConsolidatedReportItems(ReportHelper h, TreePreferencesCache p, ResultSet rs) {
		var o = getThreeWayVariablesMap(h, p, rs, true);
		var m = o.left();
		var vn = o.right();
		return new Pair<>(m.values().stream().flatMap(mm -> mm.values().stream()).flatMap(mmm -> mmm.values().stream()).toList(), vn);
	}

	/**
	 * Three-way version, producing first -> second -> third value -> ranked strategies, built by
	 * the same nested grouping.
	 */
	private static Pair<SequencedMap<Double, SequencedMap<Double, SequencedMap<Double, List<SensitivityTextReportChildItem>>>>, String[]> getThreeWayVariablesMap(
		ReportHelper h,
		TreePreferencesCache p,
		ResultSet rs,
		boolean consolidated
	) {
		var sensitivityOutput = TornadoReport.getSensitivityOutput(h);
		boolean isOptPathHigh = sensitivityOutput == null || sensitivityOutput.optPathHigh();

		var wtp = (Double) h.getParameters().get("willingnessToPay");
		var invertEff = TreePreferencesUtils.getPrefEnum(p, "invertIncrementalEff", CEDecisionPrefs.InvertEffectiveness.values(), CEDecisionPrefs.InvertEffectiveness.eff_inv_none);
		var strategiesIndexes = getStrategiesIndexes(h, sensitivityOutput, consolidated);
		var varIndexes = (int[]) h.getParameters().get(VARIABLES_INDEXES);
		int nValues = TreePreferencesUtils.getEnabledPayoffs(p).size();
		var extraPayoffs = getExtraPayoffs(rs);

		var rows = getThreeWayRows(rs, h, varIndexes, extraPayoffs);
		var byFirstVar = rows
			.stream()
			.collect(IterableUtil.groupingBySequenced(row -> row.values[0]));

		// Groups at three levels: by values[0], then values[1] inside each, then values[2], so
		// each innermost list holds the strategies for one value triple.
		var m = transformMap(byFirstVar, (k1, map2) -> {
			var map3 = map2
				.stream()
				.collect(IterableUtil.groupingBySequenced(row -> row.values[1]));

			return transformMap(map3, (k2, map4) -> map4.stream().collect(IterableUtil.groupingBySequenced(row -> row.values[2])));
		});

		var vn = rows.get(0).variablesNames;
		var ranked = doThreeWayRankings(h, vn, m, strategiesIndexes, p, isOptPathHigh, wtp, invertEff, nValues, extraPayoffs);
		return new Pair<>(ranked, vn);
	}

	/**
	 * Reads every row of the one-way result set. payoffs holds {Cost, Eff} in cost-effectiveness
	 * mode and {ExpValue} otherwise, and doRankings relies on that position.
	 */
	private static List<SensitivityTextReportRow> getOneWayRows(ResultSet rs, ReportHelper h, List<Integer> extraPayoffs) {
		return JDBCUtil.resultSetToList(() -> rs, rs2 -> {
			var varName = rs2.getString("VariableName");
			var var = rs2.getDouble("Variable");
			var strategyIndex = rs2.getInt("StrategyIndex");
			var strategy = rs2.getString("Strategy");
			double[] payoffs = h.isCostEffectivenessCalcMethod()
				? new double[] { rs2.getDouble("Cost"), rs2.getDouble("Eff") }
				: new double[] { rs2.getDouble("ExpValue") };
			var extraPayoffsValues = new LinkedHashMap<Integer, Double>();
			// Column labels are built as Payoff_<id> from the ids that getExtraPayoffs found; the
			// map keeps insertion order so extra payoffs stay in column order.
			for (var payoffId : extraPayoffs) extraPayoffsValues.put(payoffId, rs2.getDouble("Payoff_" + payoffId));
			return new SensitivityTextReportRow(new String[] { varName }, new double[] { var }, strategyIndex, strategy, payoffs, extraPayoffsValues);
		});
	}

	/**
	 * Same as getOneWayRows for two-way tables, except that the variables may be permuted by
	 * indexes.
	 */
	private static List<SensitivityTextReportRow> getTwoWayRows(ResultSet rs, ReportHelper h, int[] indexes, List<Integer> extraPayoffs) {
		return JDBCUtil.resultSetToList(() -> rs, rs2 -> {
			var varNames = new String[] {
				rs2.getString("Variable1Name"),
				rs2.getString("Variable2Name")
			};
			var vars = new double[] {
				rs2.getDouble("Variable1"),
				rs2.getDouble("Variable2")
			};

			// Reorder the variables when a custom order is requested
			var vn = varNames;
			var v = vars;
			// Each entry of indexes selects a source position; for example {1, 0} on names {A, B}
			// and values {5, 7} gives {B, A} and {7, 5}. An entry outside 0..1 throws.
			if (indexes != null) {
				vn = IntStream.of(indexes).mapToObj(i -> varNames[i]).toArray(String[]::new);
				v = IntStream.of(indexes).mapToDouble(i -> vars[i]).toArray();
			}

			var strategyIndex = rs2.getInt("StrategyIndex");
			var strategy = rs2.getString("Strategy");
			double[] payoffs = h.isCostEffectivenessCalcMethod()
				? new double[] { rs2.getDouble("Cost"), rs2.getDouble("Eff") }
				: new double[] { rs2.getDouble("VAL") };
			var extraPayoffsValues = new LinkedHashMap<Integer, Double>();
			for (var payoffId : extraPayoffs) extraPayoffsValues.put(payoffId, rs2.getDouble("Payoff_" + payoffId));
			return new SensitivityTextReportRow(vn, v, strategyIndex, strategy, payoffs, extraPayoffsValues);
		});
	}

	/**
	 * Three-way counterpart of getTwoWayRows; the value is read from the VAL column and indexes
	 * entries must be within 0..2.
	 */
	private static List<SensitivityTextReportRow> getThreeWayRows(ResultSet rs, ReportHelper h, int[] indexes, List<Integer> extraPayoffs) {
		return JDBCUtil.resultSetToList(() -> rs, rs2 -> {
			var varNames = new String[] {
				rs2.getString("Variable1Name"),
				rs2.getString("Variable2Name"),
				rs2.getString("Variable3Name")
			};
			var vars = new double[] {
				rs2.getDouble("Variable1"),
				rs2.getDouble("Variable2"),
				rs2.getDouble("Variable3")
			};

			// Reorder the variables when a custom order is requested
			var vn = varNames;
			var v = vars;
			if (indexes != null) {
				vn = IntStream.of(indexes).mapToObj(i -> varNames[i]).toArray(String[]::new);
				v = IntStream.of(indexes).mapToDouble(i -> vars[i]).toArray();
			}

			var strategyIndex = rs2.getInt("StrategyIndex");
			var strategy = rs2.getString("Strategy");
			double[] payoffs = h.isCostEffectivenessCalcMethod()
				? new double[] { rs2.getDouble("Cost"), rs2.getDouble("Eff") }
				: new double[] { rs2.getDouble("VAL") };
			var extraPayoffsValues = new LinkedHashMap<Integer, Double>();
			for (var payoffId : extraPayoffs) extraPayoffsValues.put(payoffId, rs2.getDouble("Payoff_" + payoffId));
			return new SensitivityTextReportRow(vn, v, strategyIndex, strategy, payoffs, extraPayoffsValues);
		});
	}

	/**
	 * Returns the requested order if one was given. Otherwise it returns every strategy index in
	 * order for consolidated layouts, and null for the tree layout, so that doRankings falls back
	 * to the default comparator.
	 */
	private static int[] getStrategiesIndexes(ReportHelper h, SensitivityOutput sensitivityOutput, boolean consolidated) {
		var strategiesIndexes = (int[]) h.getParameters().get(STRATEGIES_INDEXES);
		if (strategiesIndexes == null && consolidated) {
			strategiesIndexes = IntStream.range(0, sensitivityOutput.getStrategyInfo().getNodeLabels().size()).toArray();
		}
		return strategiesIndexes;
	}

	/**
	 * Scans the result set's metadata for extra payoff columns and returns their ids in column
	 * order; for example Payoff_3 and payoff_7 give [3, 7].
	 */
	public static List<Integer> getExtraPayoffs(ResultSet rs) {
		try {
			var rsmd = rs.getMetaData();
			var s = Stream.<Integer>builder();
			// Extra payoff columns are named payoff_<id>
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				var name = rsmd.getColumnName(i).toLowerCase();
				// The name is lowercased first, so the prefix match ignores case; a suffix that is
				// not an integer throws NumberFormatException, which is not caught here.
				if (name.startsWith("payoff_")) {
					s.add(Integer.parseInt(name.substring("payoff_".length())));
				}
			}
			return s.build().toList();
		}
		catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
			return List.of();
		}
	}

	/**
	 * Replaces each one-way group of rows with its ranked child items and keeps the map's keys.
	 */
	private static SequencedMap<Double, List<SensitivityTextReportChildItem>> doOneWayRankings(
		ReportHelper h,
		String[] vn,
		SequencedMap<Double, List<SensitivityTextReportRow>> m,
		int[] strategiesIndexes,
		TreePreferencesCache p,
		boolean isOptPathHigh,
		Double wtp,
		CEDecisionPrefs.InvertEffectiveness invertEff,
		int nValues,
		List<Integer> extraPayoffs
	) {
		// The boolean passed on is isOptPathHigh, which doRankings receives in its parameter named
		// consolidated and forwards to the ranking routine.
		return transformMap(m, (var, list) ->
			doRankings(h, vn, new double[] { var }, list, strategiesIndexes, p, isOptPathHigh, wtp, invertEff, nValues, extraPayoffs));
	}

	private static SequencedMap<Double, SequencedMap<Double, List<SensitivityTextReportChildItem>>> doTwoWayRankings(
		ReportHelper h,
		String[] varNames,
		SequencedMap<Double, SequencedMap<Double, List<SensitivityTextReportRow>>> m,
		int[] strategiesIndexes,
		TreePreferencesCache p,
		boolean isOptPathHigh,
		Double w,
		CEDecisionPrefs.InvertEffectiveness invertEff,
		int n,
		List<Integer> extraPayoffs
	) {
		// Ranks each innermost list and passes both variable values so that every child item
		// records its full coordinates.
		return transformMap(m, (var1, map) -> transformMap(map, (var2, list) ->
			doRankings(h, varNames, new double[] { var1, var2 }, list, strategiesIndexes, p, isOptPathHigh, w, invertEff, n, extraPayoffs)));
	}

	private static SequencedMap<Double, SequencedMap<Double, SequencedMap<Double, List<SensitivityTextReportChildItem>>>> doThreeWayRankings(
		ReportHelper h,
		String[] varNames,
		SequencedMap<Double, SequencedMap<Double, SequencedMap<Double, List<SensitivityTextReportRow>>>> m,
		int[] strategiesIndexes,
		TreePreferencesCache p,
		boolean isOptPathHigh,
		Double w,
		CEDecisionPrefs.InvertEffectiveness invertEff,
		int n,
		List<Integer> extraPayoffs
	) {
		// Same as the two-way case one level deeper; each child gets a three-element values array.
		return transformMap(m, (var1, map1) -> transformMap(map1, (var2, map2) -> transformMap(map2, (var3, list) ->
			doRankings(h, varNames, new double[] { var1, var2, var3 }, list, strategiesIndexes, p, isOptPathHigh, w, invertEff, n, extraPayoffs))));
	}

	/**
	 * Builds a new SequencedMap with the same keys, applying f to each key and value; keys are
	 * unique because they come from a map, so the collector sees no duplicate keys.
	 */
	private static <K, V1, V2> SequencedMap<K, V2> transformMap(SequencedMap<K, V1> m, BiFunction<K, V1, V2> f) {
		return m.entrySet().stream().map(entry -> new Pair<>(entry.getKey(), f.apply(entry.getKey(), entry.getValue()))).collect(IterableUtil.toSequencedMap(Pair::left, Pair::right));
	}

	/**
	 * Ranks the strategies that share one set of variable values. The ranking is done by
	 * DecisionInfo or CEDecisionInfo, and the strategy objects they return are copied into report
	 * items carrying the variable names and values.
	 */
	private static List<SensitivityTextReportChildItem> doRankings(
		ReportHelper h,
		String[] vn,
		double[] v,
		List<SensitivityTextReportRow> l,
		int[] strategiesIndexes,
		TreePreferencesCache p,
		boolean consolidated,
		Double wtp,
		CEDecisionPrefs.InvertEffectiveness invertEff,
		int nValues,
		List<Integer> extraPayoffs
	) {
		if (h.isCostEffectivenessCalcMethod()) {
			// Without a custom index order the library's default strategy comparator is used.
			var strategyComparator = strategiesIndexes == null
				? DecisionInfo.StrategyComparator.getDefault()
				: DecisionInfo.StrategyComparator.getCustom(strategiesIndexes);
			// Collected into a mutable ArrayList rather than with Stream.toList, which would be
			// unmodifiable, because the ranking call receives this list itself and the results are
			// read back from it afterwards.
			var strategies = l
				.stream()
				.map(x -> CEDecisionInfo.newSimpleCEStrategy(x.strategyIndex, x.strategy, invertEff, x.payoffs[0], x.payoffs[1], x.extraPayoffs))
				.collect(Collectors.toCollection(ArrayList::new));

			// The cost-effectiveness ranking call receives the strategies, the optimal-path flag,
			// the comparator and the preferences; the getters read below are taken only after it
			// returns.
			CEDecisionInfo.doCERankings(strategies, consolidated, strategyComparator, p);

			return IterableUtil.mapList(strategies, item -> {
				var s = item;
				// NMB is computed here from cost, effectiveness and willingness to pay, and its
				// last argument is true only when incremental effectiveness is inverted. The extra
				// payoff map keeps the order of extraPayoffs and keeps the first value if an id
				// repeats.
				return new SensitivityTextReportChildItem(
					vn,
					v,
					s.getOrigOrder(),
					s.getName(),
					s.getCost(),
					s.getIncrCost(),
					s.getEff(),
					s.getIncrEff(),
					s.getIncrCE(),
					MathUtils.nmb(s.getCost(), s.getEff(), wtp, invertEff == CEDecisionPrefs.InvertEffectiveness.eff_inv_incr),
					s.getAvgCE(),
					formatDominance(s.getDominanceType()),
					extraPayoffs.stream().collect(Collectors.toMap(Function.identity(), payoffId -> s.getEVStore().getExtra(payoffId), (a, b) -> a, LinkedHashMap::new))
				);
			});
		}
		else {
			var strategyComparator = strategiesIndexes == null
				? DecisionInfo.StrategyComparator.getDefault()
				: DecisionInfo.StrategyComparator.getCustom(strategiesIndexes);
			// In simple mode payoffs[0] is the expected value, and nValues tells the ranking how
			// many payoffs are enabled.
			var strategies = l
				.stream()
				.map(x -> DecisionInfo.newSimpleStrategy(x.strategyIndex, x.strategy, x.payoffs[0], nValues, x.extraPayoffs))
				.collect(Collectors.toCollection(ArrayList::new));

			DecisionInfo.doRankings(strategies, consolidated, strategyComparator, p);

			return IterableUtil.mapList(strategies, item -> {
				var s = item;
				// The cost slot holds the expected value and incrCost holds the marginal value,
				// with -0.0 turned into 0.0 by the ternary so it does not print as a negative
				// zero. The remaining numeric fields are zero and dominance is null, because the
				// simple-mode columns never show them.
				return new SensitivityTextReportChildItem(
					vn,
					v,
					s.getOrigOrder(),
					s.getName(),
					s.getEV(),
					s.getMarginalValue() == 0 ? 0 : s.getMarginalValue(),
					0,
					0,
					0,
					0,
					0,
					null,
					extraPayoffs.stream().collect(Collectors.toMap(Function.identity(), payoffId -> s.getEVStore().getExtra(payoffId), (a, b) -> a, LinkedHashMap::new))
				);
			});
		}
	}

	/**
	 * Turns a dominance type into its column label; any other type, including non-dominated
	 * strategies, gives an empty cell.
	 */
	private static String formatDominance(CEDecisionInfo.DominanceType d) {
		return switch (d) {
			case dom_dominated -> "Absolute";
			case dom_extDom -> "Extended";
			case dom_minEff -> "Min Effectiveness";
			case dom_maxCost -> "Max Cost";
			default -> "";
		};
	}

	/**
	 * Flattens the one-way map into tree rows. Each variable value gets the next groupIndex, and a
	 * value with one strategy shows only that strategy row. With several strategies a header row
	 * carrying the value comes first and the strategies follow at depth 1.
	 */
	private static List<SensitivityTextReportItem> getOneWayTableItems(String varName, Map<Double, List<SensitivityTextReportChildItem>> map) {
		return Streams.mapWithIndex(map.entrySet().stream(), (entry, index) -> Triple.triple((int) index, entry.getKey(), entry.getValue()))
			.flatMap(triple -> {
				int groupIndex = triple.get1();
				double varVal = triple.get2();
				var list = triple.get3();
				// The child items are changed in place, so any other holder of the same objects
				// sees the new groupIndex.
				list.forEach(item -> item.groupIndex = groupIndex);
				if (list.size() == 1) {
					return list.stream();
				}
				else {
					// A header row is built only when there is more than one strategy; for example
					// value 0.2 with three strategies gives one header followed by three rows.
					var varItem = new SensitivityTextReportItem(new String[] { varName }, new double[] { varVal });
					varItem.children = List.copyOf(list);
					varItem.groupIndex = groupIndex;
					list.forEach(item -> item.depth = 1);
					return Stream.concat(Stream.of(varItem), list.stream());
				}
			})
			.toList();
	}

	/**
	 * Each first-variable value becomes a header row, followed by the rows that getTableLeaves
	 * produces for its second-variable values, all sharing one groupIndex.
	 */
	private static List<SensitivityTextReportItem> getTwoWayTableItems(String[] varNames, SequencedMap<Double, SequencedMap<Double, List<SensitivityTextReportChildItem>>> map) {
		return Streams.mapWithIndex(map.entrySet().stream(), (entry, index) -> Triple.triple((int) index, entry.getKey(), entry.getValue()))
			.flatMap(triple -> {
				int groupIndex = triple.get1();
				double firstVarValue = triple.get2();
				var map2 = triple.get3();
				// With firstWayIndex 2, a second value with a single strategy yields that strategy
				// at depth 1; with several it yields a depth-1 header and strategy rows at depth
				// 2.
				var items = getTableLeaves(map2, varNames, groupIndex, 2, firstVarValue);

				// NaN in the second slot marks the header as describing only the first variable;
				// its children are the depth-1 rows, meaning second-level headers or single
				// strategies.
				var firstVarItem = new SensitivityTextReportItem(varNames, new double[] { firstVarValue, Double.NaN });
				firstVarItem.children = items.stream().filter(item -> item.depth == 1).toList();
				firstVarItem.groupIndex = groupIndex;
				return Stream.concat(Stream.of(firstVarItem), items.stream());
			})
			.toList();
	}

	/**
	 * Three-level version of getTwoWayTableItems, adding a second-variable header at depth 1
	 * between the first-variable header and the leaves.
	 */
	private static List<SensitivityTextReportItem> getThreeWayTableItems(String[] varNames, SequencedMap<Double, SequencedMap<Double, SequencedMap<Double, List<SensitivityTextReportChildItem>>>> map) {
		return Streams.mapWithIndex(map.entrySet().stream(), (entry, index) -> Triple.triple((int) index, entry.getKey(), entry.getValue()))
			.flatMap(triple -> {
				int groupIndex = triple.get1();
				double firstVarValue = triple.get2();
				var map2 = triple.get3();
				var items = map2.entrySet().stream().flatMap(entry -> {
					double secondVarValue = entry.getKey();
					var map3 = entry.getValue();
					// With firstWayIndex 3, leaves sit at depth 2 when alone and at depth 3 under
					// a depth-2 header.
					var items2 = getTableLeaves(map3, varNames, groupIndex, 3, firstVarValue, secondVarValue);
					// The third slot is NaN because this header fixes only the first two
					// variables.
					var secondVarItem = new SensitivityTextReportItem(varNames, new double[] { firstVarValue, secondVarValue, Double.NaN });
					secondVarItem.children = items2.stream().filter(item -> item.depth == 2).toList();
					secondVarItem.depth = 1;
					secondVarItem.groupIndex = groupIndex;
					return Stream.concat(Stream.of(secondVarItem), items2.stream());
				}).toList();

				// This header's values array holds only the first value and NaN; its children are
				// the second-variable headers at depth 1.
				var firstVarItem = new SensitivityTextReportItem(varNames, new double[] { firstVarValue, Double.NaN });
				firstVarItem.children = items.stream().filter(item -> item.depth == 1).toList();
				firstVarItem.groupIndex = groupIndex;
				return Stream.concat(Stream.of(firstVarItem), items.stream());
			})
			.toList();
	}

	/**
	 * Shared leaf builder for the innermost map. vars holds the outer variable values and is
	 * extended with each inner value for the header, and firstWayIndex sets the depths: a lone
	 * strategy sits at firstWayIndex - 1, and a group has a header at that depth with its
	 * strategies one level deeper.
	 */
	private static List<SensitivityTextReportItem> getTableLeaves(
		Map<Double, List<SensitivityTextReportChildItem>> map,
		String[] varNames,
		int groupIndex,
		int firstWayIndex,
		double... vars
	) {
		return map.entrySet().stream().flatMap(entry -> {
			double varVal = entry.getKey();
			// List.copyOf widens the list to the base item type so it can be the header's
			// children; it also rejects null elements.
			List<SensitivityTextReportItem> list = List.copyOf(entry.getValue());
			list.forEach(item -> item.groupIndex = groupIndex);
			// A single strategy is shown directly, without a grouping row
			if (list.size() == 1) {
				list.forEach(item -> item.depth = firstWayIndex - 1);
				return list.stream();
			}
			else {
				// For example, outer values {0.1, 0.5} and inner value 2 give header values {0.1,
				// 0.5, 2}.
				var varItem = new SensitivityTextReportItem(varNames, Doubles.concat(vars, new double[] { varVal }));
				varItem.children = list;
				varItem.groupIndex = groupIndex;
				varItem.depth = firstWayIndex - 1;
				list.forEach(item -> item.depth = firstWayIndex);
				return Stream.concat(Stream.of(varItem), list.stream());
			}
		}).toList();
	}

	/**
	 * Builds a table name from chartId, "HideBaseline" when the baseline is hidden, "_" plus the
	 * attribute unless it is ICE, then the variable index and count; for example "Tornado", 1, 3,
	 * ICE, hidden gives "TornadoHideBaseline_1_3".
	 */
	public static String getTableName(String chartId, int varIndex, int varsCount, PrefConst.Attributes attr, boolean hideBaseline) {
		var baselineId = hideBaseline ? "HideBaseline" : "";
		var attributeSuffix = attr == PrefConst.Attributes.ICE ? "" : "_" + attr;
		return String.format("%s%s%s_%d_%d", chartId, baselineId, attributeSuffix, varIndex, varsCount);
	}

	/**
	 * Returns null when the parameter is not set.
	 */
	public static Integer getPayoff(ReportHelper h) {
		return (Integer) h.getParameters().get(SENSITIVITY_CHART_PAYOFF);
	}

	/**
	 * The payoff parameter must be set: it is unboxed to int, so a missing value throws
	 * NullPointerException.
	 */
	public static String getPayoffName(ReportHelper h, boolean inclCost) {
		int payoffId = getPayoff(h);
		return h.getTreePreferences().getExtraPayoffName(payoffId, inclCost);
	}

	/**
	 * One result-set row, meaning one strategy at one combination of variable values. values is
	 * parallel to variablesNames, and payoffs holds {cost, eff} or {expected value} depending on
	 * the calculation method.
	 */
	public static final class SensitivityTextReportRow {
		public final String[] variablesNames;
		public final double[] values;
		public final int strategyIndex;
		public final String strategy;
		public final double[] payoffs;
		public final Map<Integer, Double> extraPayoffs;

		public SensitivityTextReportRow(String[] variablesNames, double[] values, int strategyIndex, String strategy, double[] payoffs, Map<Integer, Double> extraPayoffs) {
			this.variablesNames = variablesNames;
			this.values = values;
			this.strategyIndex = strategyIndex;
			this.strategy = strategy;
			this.payoffs = payoffs;
			this.extraPayoffs = extraPayoffs;
		}
	}

	/**
	 * A tree row in the text report; instances of this base class are the header rows that carry
	 * only variable values, so every format method returns an empty cell.
	 */
	public static class SensitivityTextReportItem extends ReportTreeItem<SensitivityTextReportItem> {
		public final String[] variablesNames;
		public final double[] values;
		public int groupIndex;

		public SensitivityTextReportItem(String[] variablesNames, double[] values) {
			this.variablesNames = variablesNames;
			this.values = values;
		}

		/**
		 * Every attribute gets the same group index, which the table builders set so that the rows
		 * of one first-variable value share it.
		 */
		@Override
		public int groupIndex(int attributeIndex) {
			return groupIndex;
		}

		public String formatStrategy() {
			return "";
		}

		public String formatCost(TreePreferencesCache p) {
			return "";
		}

		public String formatIncrCost(TreePreferencesCache p) {
			return "";
		}

		public String formatEff(TreePreferencesCache p) {
			return "";
		}

		public String formatIncrEff(TreePreferencesCache p) {
			return "";
		}

		public String formatICER(TreePreferencesCache p) {
			return "";
		}

		public String formatNMB(TreePreferencesCache p) {
			return "";
		}

		public String formatCE(TreePreferencesCache p) {
			return "";
		}

		public String formatDominance() {
			return "";
		}
	}

	/**
	 * A ranked strategy row. The format methods use the preferences' numeric formatting, and in
	 * simple mode cost and incrCost hold the expected and marginal values.
	 */
	public static final class SensitivityTextReportChildItem extends SensitivityTextReportItem {
		public final int strategyIndex;
		public final String strategy;
		public final double cost;
		public final double incrCost;
		public final double eff;
		public final double incrEff;
		public final double icer;
		public final double nmb;
		public final double ce;
		public final Map<Integer, Double> extraPayoffs;
		public final String dominance;

		/**
		 * Package-private; instances are created by doRankings, and the extraPayoffs map is kept
		 * as passed rather than copied.
		 */
		SensitivityTextReportChildItem(
			String[] variablesNames,
			double[] values,
			int strategyIndex,
			String strategy,
			double cost,
			double incrCost,
			double eff,
			double incrEff,
			double icer,
			double nmb,
			double ce,
			String dominance,
			Map<Integer, Double> extraPayoffs
		) {
			super(variablesNames, values);
			this.strategyIndex = strategyIndex;
			this.strategy = strategy;
			this.cost = cost;
			this.incrCost = incrCost;
			this.eff = eff;
			this.incrEff = incrEff;
			this.icer = icer;
			this.nmb = nmb;
			this.ce = ce;
			this.dominance = dominance;
			this.extraPayoffs = extraPayoffs;
		}

		@Override
		public String formatStrategy() {
			return strategy;
		}

		@Override
		public String formatCost(TreePreferencesCache p) {
			return p.getNumericFormattingHelper().formatCost(p, cost, true);
		}

		@Override
		public String formatIncrCost(TreePreferencesCache p) {
			return p.getNumericFormattingHelper().formatCost(p, incrCost, true);
		}

		@Override
		public String formatEff(TreePreferencesCache p) {
			return p.getNumericFormattingHelper().formatEffectiveness(p, eff, true);
		}

		@Override
		public String formatIncrEff(TreePreferencesCache p) {
			return p.getNumericFormattingHelper().formatEffectiveness(p, incrEff, true);
		}

		@Override
		public String formatICER(TreePreferencesCache p) {
			return p.getNumericFormattingHelper().formatCE(p, icer, true);
		}

		@Override
		public String formatNMB(TreePreferencesCache p) {
			return p.getNumericFormattingHelper().formatCost(p, nmb, true);
		}

		@Override
		public String formatCE(TreePreferencesCache p) {
			return p.getNumericFormattingHelper().formatCE(p, ce, true);
		}

		@Override
		public String formatDominance() {
			return dominance;
		}
	}

	/**
	 * Header description for one column block of the consolidated layout; start and end are
	 * inclusive column indexes, and strategy is empty for the variable block.
	 */
	public static final class ConsolidatedColumnGroup {
		public final String strategy;
		public final int start;
		public final int end;
		public final List<String> columns;

		ConsolidatedColumnGroup(String strategy, int start, int end, List<String> columns) {
			this.strategy = strategy;
			this.start = start;
			this.end = end;
			this.columns = columns;
		}
	}
}
