/*
 * Builds a Monte Carlo scatter chart in which each point pairs one iteration's X value with the
 * same iteration's Y value, each read by its own SQL query. getParams reads both axes' settings
 * from the report's data-provider parameters. extractDBData builds one query per axis through
 * getQuery and the column-expression helpers, then zips the two result lists by index into points.
 * Both queries order by Iteration, so the pairing relies on them returning the same iterations in
 * the same order. When live, setUpChartConfig reuses the same parameters to set axis titles and
 * number formats.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.MCScatterChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.IntStream;

/**
 * Monte Carlo Custom Scatterplot
 */
public final class MCCustomScatterChartReport extends MCScatterChartReport {

	public static final String PARAM_ATTRIBUTE = "MonteCarloCustomScatterChartReportAttribute";
	public static final String PARAM_NAME = "MonteCarloCustomScatterChartReportName";
	public static final String PARAM_COLUMN_NAME = "MonteCarloCustomScatterChartReportColumnName";
	public static final String PARAM_COMPARATOR = "MonteCarloCustomScatterChartReportComparator";
	public static final String PARAM_BASELINE = "MonteCarloCustomScatterChartReportBaseline";
	public static final String PARAM_DIST_PER_STRATEGY = "MonteCarloCustomScatterChartReportDistPerStrategy";

	/**
	 * Each axis setting is looked up as a shared prefix plus "X" or "Y". Willingness-to-pay, the
	 * invert flag and the per-strategy flag default to 0, false and false when absent, while the
	 * other values stay null if missing.
	 */
	public static MCCustomScatterChartReportParams getParams(ReportHelper helper) {
		Map<String, Object> params = getParameters(helper).getDataProviderParameters();
		var strategies = (Map<Integer, NodeInfo>) params.get("strategiesMap");
		double wtp = Objects.requireNonNullElse((Double) params.get("willingnessToPay"), 0D);
		boolean invertEff = Objects.requireNonNullElse((Boolean) params.get("invertIncrementalEff"), false);
		var attrX = (PrefConst.Attributes) params.get(PARAM_ATTRIBUTE + "X");
		var attrY = (PrefConst.Attributes) params.get(PARAM_ATTRIBUTE + "Y");
		var nameX = (String) params.get(PARAM_NAME + "X");
		var nameY = (String) params.get(PARAM_NAME + "Y");
		var colNameX = (String) params.get(PARAM_COLUMN_NAME + "X");
		var colNameY = (String) params.get(PARAM_COLUMN_NAME + "Y");
		var comparatorX = (Integer) params.get(PARAM_COMPARATOR + "X");
		var comparatorY = (Integer) params.get(PARAM_COMPARATOR + "Y");
		var baselineX = (Integer) params.get(PARAM_BASELINE + "X");
		var baselineY = (Integer) params.get(PARAM_BASELINE + "Y");
		boolean distPerStrategy = Objects.requireNonNullElse((Boolean) params.get(PARAM_DIST_PER_STRATEGY), false);
		return new MCCustomScatterChartReportParams(strategies, wtp, invertEff,
				attrX, attrY, nameX, nameY, colNameX, colNameY, comparatorX, comparatorY, baselineX, baselineY,
				distPerStrategy);
	}

	@Override
	protected List<XYChartSeries> extractData(ReportHelper helper) {
		return extractDBData(helper);
	}

	/**
	 * Returns a single series, or logs the SQLException and returns null if either query fails.
	 */
	public static List<XYChartSeries> extractDBData(ReportHelper helper) {
		try {
			MCCustomScatterChartReportParams params = getParams(helper);
			var databaseManager = helper.getDatabaseManager();
			var xValues = JDBCUtil.resultSetToList(() -> databaseManager.execute(getQuery(
							params.attrX, params.colNameX, params.comparatorX, params.baselineX, params.wtp, params.invertEff,
							params.strategies, params.isDistPerStrategy)),
					rs -> getNumberFromResultSet(rs));
			var yValues = JDBCUtil.resultSetToList(() -> databaseManager.execute(getQuery(
							params.attrY, params.colNameY, params.comparatorY, params.baselineY, params.wtp, params.invertEff,
							params.strategies, params.isDistPerStrategy)),
					rs -> getNumberFromResultSet(rs));
			// Walks X's indices and drops any iteration where either value is SQL NULL. For
			// example, an ICER iteration with a zero effect difference is dropped.
			var list = IntStream.range(0, xValues.size())
					.filter(idx -> xValues.get(idx) != null && yValues.get(idx) != null)
					.mapToObj(idx -> new DoublePoint(xValues.get(idx), yValues.get(idx))).toList();
			return List.of(new XYChartSeries(getSeriesName(params), list));
		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
		}
		return null;
	}

	/**
	 * Reads VAL as any Number so that integer and decimal columns both convert to Double, while
	 * SQL NULL stays null for the caller to filter.
	 */
	private static Double getNumberFromResultSet(ResultSet rs) throws SQLException {
		Object obj = rs.getObject("VAL");
		Double val = null;
		if (obj != null) {
			val = ((Number) obj).doubleValue();
		}
		return val;
	}

	/**
	 * Most attributes become an expression over the per-strategy columns of
	 * SimulationResultsVariCol. ATTRIBUTE, TRACKER and DIST instead read a named column from their
	 * own table. JOINTCE, AVERAGE_CE and NHB throw UnsupportedOperationException.
	 */
	private static String getQuery(Attributes attr, String colName, Integer cmpStrategy, Integer baseline, double wtp,
			boolean invertEff, Map<Integer, NodeInfo> strategies, boolean isDistPerStrategy) {
		return switch (attr) {
			case COST -> getQuery(() -> getCostCol(cmpStrategy));
			case EFF -> getQuery(() -> getEffCol(cmpStrategy));
			case EV -> getQuery(() -> getSimpleCol(cmpStrategy));
			case ICE -> getQuery(() -> getICERCol(cmpStrategy, baseline));
			case NMB -> getQuery(() -> getNMBCol(cmpStrategy, wtp, invertEff));
			case INCR -> getQuery(() -> getIncrCol(cmpStrategy, baseline));
			case INMB -> getQuery(() -> getINMBCol(cmpStrategy, baseline, wtp, invertEff));
			case ATTRIBUTE -> "SELECT %s AS VAL FROM %s ORDER BY Iteration"
					.formatted(getCol(colName, cmpStrategy, strategies), "ExtraPayoffsVariCol");
			case INCRCOST -> getQuery(() -> getIncrCostCol(cmpStrategy, baseline));
			case INCREFF -> getQuery(() -> getIncrEffCol(cmpStrategy, baseline));
			case TRACKER -> "SELECT %s AS VAL FROM TrackersVariCol ORDER BY Iteration"
					.formatted(getCol(colName, cmpStrategy, strategies));
			case DIST -> "SELECT %s AS VAL FROM %s ORDER BY Iteration"
					.formatted(getDistCol(colName, cmpStrategy, strategies, isDistPerStrategy),
							"DistributionsVariCol");
			case JOINTCE,
			AVERAGE_CE,
			NHB -> throw new UnsupportedOperationException("Unsupported attribute: " + attr);
		};
	}

	// for COST, EFF, ICE, NMB, EV, INCR, INCR <ATTR> cols
	private static String getQuery(Supplier<String> col) {
		// Every query yields a single column VAL with one row per iteration, in Iteration order.
		return "SELECT %s AS VAL FROM %s ORDER BY Iteration".formatted(col.get(), "SimulationResultsVariCol");
	}

	/**
	 * Strategy indices are zero-based while column names are one-based, and null counts as 0:
	 * cmpStrategy 0 or null gives "STRATEGY_1".
	 */
	private static String getSimpleCol(Integer cmpStrategy) {
		return "STRATEGY_" + (Objects.requireNonNullElse(cmpStrategy, 0) + 1);
	}

	/**
	 * Builds a plain subtraction; for example, cmpStrategy 2 and baseline 0 give
	 * "STRATEGY_3-STRATEGY_1".
	 */
	private static String getIncrCol(int cmpStrategy, int baseline) {
		return getSimpleCol(cmpStrategy) + "-" + getSimpleCol(baseline);
	}

	private static String getCostCol(Integer cmpStrategy) {
		return "STRATEGY_"
				+ (Objects.requireNonNullElse(cmpStrategy, 0) + 1)
				+ "_COST";
	}

	private static String getEffCol(Integer cmpStrategy) {
		return "STRATEGY_"
				+ (Objects.requireNonNullElse(cmpStrategy, 0) + 1)
				+ "_EFF";
	}

	/**
	 * Computes net monetary benefit as effect times wtp minus cost. For example, cmpStrategy 0,
	 * wtp 50000.0 and invertEff false give "STRATEGY_1_EFF*50000.0-STRATEGY_1_COST". With
	 * invertEff, the effect column is negated before the multiplication.
	 */
	private static String getNMBCol(Integer cmpStrategy, double wtp, boolean invertEff) {
		String costColStr = getCostCol(cmpStrategy);
		String effColStr = getEffCol(cmpStrategy);
		return (invertEff ? "-" + effColStr : effColStr) + "*" + wtp + "-" + costColStr;
	}

	private static String getIncrCostCol(int cmpStrategy, int baseline) {
		String costColStr = getCostCol(cmpStrategy);
		String baselineColStr = getCostCol(baseline);
		return costColStr + "-" + baselineColStr;
	}

	private static String getIncrEffCol(int cmpStrategy, int baseline) {
		String effColStr = getEffCol(cmpStrategy);
		String baselineColStr = getEffCol(baseline);
		return effColStr + "-" + baselineColStr;
	}

	/**
	 * The parentheses make the baseline's whole NMB expression get subtracted; without them, the
	 * baseline's cost term would be added instead of subtracted.
	 */
	private static String getINMBCol(int cmpStrategy, int baseline, double wtp, boolean invertEff) {
		return "(" + getNMBCol(cmpStrategy, wtp, invertEff) + ")"
				+ "-" + "(" + getNMBCol(baseline, wtp, invertEff) + ")";
	}

	/**
	 * Appends the strategy suffix only when more than one strategy exists. For example, colName
	 * "ABC", cmpStrategy 1 and two strategies give "ABC_STRATEGY_2", while with one strategy the
	 * result is just "ABC".
	 */
	private static String getCol(String colName, Integer cmpStrategy, Map<Integer, NodeInfo> strategies) {
		return colName + (strategies.size() > 1 ? "_STRATEGY_" + (cmpStrategy + 1) : "");
	}

	/**
	 * In per-strategy mode, the strategy suffix goes before the "_VAR_" part. For example,
	 * "ABC_VAR_3" with cmpStrategy 1 and two strategies becomes "ABC_STRATEGY_2_VAR_3". Only the
	 * text before the first and second occurrences of "_VAR_" is kept. Outside per-strategy mode,
	 * the name is used unchanged.
	 */
	private static String getDistCol(String colName, Integer cmpStrategy, Map<Integer, NodeInfo> strategies,
			boolean isDistPerStrategy) {
		if (isDistPerStrategy) {
			if (colName.contains("_VAR_")) {
				String[] colNameInfo = colName.split("_VAR_");
				return getCol(colNameInfo[0], cmpStrategy, strategies) + "_VAR_" + colNameInfo[1];
			} else {
				return getCol(colName, cmpStrategy, strategies);
			}
		} else {
			return colName;
		}
	}

	private static String getICERCol(int cmpStrategy, int baseline) {
		String costColStr = getCostCol(cmpStrategy);
		String baselineColStr = getCostCol(baseline);
		String effColStr = getEffCol(cmpStrategy);
		String baselineEffColStr = getEffCol(baseline);
		// NULLIF turns a zero effect difference into NULL, so the division yields NULL instead of
		// failing, and extractDBData then drops that iteration.
		return "(" + costColStr + "-" + baselineColStr + ")" + "/" + "NULLIF(" + effColStr + "-" + baselineEffColStr + ",0)";
	}

	/**
	 * Names the series after strategies only when both axes share the same comparator and either
	 * share the same baseline ("A vs. B") or both have no baseline ("A"); otherwise it stays
	 * "Points". The strategies map is keyed by the zero-based index plus one.
	 */
	private static String getSeriesName(MCCustomScatterChartReportParams params) {
		var strategyName = "Points";
		if (params.comparatorX != null && params.comparatorY != null
				&& params.comparatorX.intValue() == params.comparatorY.intValue()) {
			if (params.baselineX != null && params.baselineY != null
					&& params.baselineX.intValue() == params.baselineY.intValue()) {
				strategyName = params.strategies.get(params.comparatorX + 1).getName() + " vs. "
						+ params.strategies.get(params.baselineX + 1).getName();
			} else if (params.baselineX == null && params.baselineY == null) {
				strategyName = params.strategies.get(params.comparatorX + 1).getName();
			}
		}
		return strategyName;
	}

	@Override
	protected void setUpChartConfig(final ReportHelper helper, final boolean live) {
		// The superclass sets up the chart first; axis titles and formats are overwritten only in
		// live mode.
		super.setUpChartConfig(helper, live);
		if (live) {
			var params = getParams(helper);
			TreePreferencesCache treePreferences = helper.getDataContextInput().getTreePreferences();
			getChartConfig().setAxesTitles(new Pair<>(
					getAttrName(treePreferences, params.attrX, params.nameX, params.comparatorX, params.baselineX, params.comparatorY, params.baselineY, params.strategies),
					getAttrName(treePreferences, params.attrY, params.nameY, params.comparatorY, params.baselineY, params.comparatorX, params.baselineX, params.strategies)));
			getChartConfig().setNumericFormatX(getNumericFormat(treePreferences, params.attrX, params.colNameX));
			getChartConfig().setNumericFormatY(getNumericFormat(treePreferences, params.attrY, params.colNameY));
		}
	}

	/**
	 * Builds the label for the attribute, then adds the strategy text in parentheses only when it
	 * differs from the other axis's. When both axes show the same comparison, the series name
	 * already carries it. For example, X and Y both with comparator 1 and baseline 0 get no
	 * suffix, but if Y's comparator is 2, X becomes "label (B vs. A)".
	 */
	public static String getAttrName(
			TreePreferencesCache treePreferences, Attributes attr, String name,
			Integer cmpStrategy, Integer baseline,
			Integer cmpStrategyY, Integer baselineY,
			Map<Integer,	NodeInfo> strategies
	) {
		String attrName = switch (attr) {
			case COST -> treePreferences.getCostName(true);
			case EFF -> treePreferences.getEffName(true);
			case EV -> treePreferences.getMainPayoffName("Value", true);
			case ICE -> "ICER";
			case NMB -> treePreferences.getNMBName(true);
			case INCR -> "Incremental " + treePreferences.getMainPayoffName("Value", true);
			case INMB -> "Incremental " + treePreferences.getNMBName(true);
			case ATTRIBUTE, TRACKER, DIST -> name;
			case INCRCOST -> "Incremental " + treePreferences.getCostName(true);
			case INCREFF -> "Incremental " + treePreferences.getEffName(true);
			case JOINTCE,
			AVERAGE_CE,
			NHB -> throw new UnsupportedOperationException("Unsupported attribute: " + attr);
		};

		String title = null;
		if (cmpStrategy != null && baseline != null && (cmpStrategyY == null || baselineY == null || cmpStrategy.intValue() != cmpStrategyY.intValue() || baseline.intValue() != baselineY.intValue())) {
			title = strategies.get(cmpStrategy + 1).getName() + " vs. " + strategies.get(baseline + 1).getName();
		} else if (cmpStrategy != null && baseline == null && (cmpStrategyY == null || baselineY != null || cmpStrategy.intValue() != cmpStrategyY.intValue())) {
			title = strategies.get(cmpStrategy + 1).getName();
		}

		return title == null ? attrName : attrName + " (" + title + ")";
	}

	private static NumericFormatInfo getNumericFormat(TreePreferencesCache tp, Attributes attr, String colName) {
		return switch (attr) {
			case COST, NMB, INMB, INCRCOST -> tp.getCostNF();
			case EFF, INCREFF -> tp.getEffectivenessNF();
			case EV, INCR -> tp.getValueNF();
			case ICE -> tp.getCostEffectivenessNF();
			// Takes the payoff number from the last "_"-separated token of the column name:
			// "..._3" gives getPayoffNF(3). A non-numeric last token throws NumberFormatException.
			case ATTRIBUTE -> tp.getPayoffNF(Integer.parseInt(Arrays.asList(colName.split("_")).getLast()));
			case TRACKER, DIST -> NumericFormatInfo.DEFAULT;
			case JOINTCE,
			AVERAGE_CE,
			NHB -> throw new UnsupportedOperationException("Unsupported attribute: " + attr);
		};
	}

	/**
	 * Comparator and baseline are zero-based strategy indices, and null means the axis has none.
	 */
	public record MCCustomScatterChartReportParams(Map<Integer, NodeInfo> strategies, double wtp, boolean invertEff,
			Attributes attrX, Attributes attrY, String nameX, String nameY, String colNameX, String colNameY,
			Integer comparatorX, Integer comparatorY, Integer baselineX, Integer baselineY, boolean isDistPerStrategy) {
	}

	@Override
	protected String getReportID() {
		return "montecarlo-CE-scatter-chart";
	}

	@Override
	public String getChartTitle(ReportHelper helper) {
		return "Monte Carlo Custom Scatterplot";
	}
}
