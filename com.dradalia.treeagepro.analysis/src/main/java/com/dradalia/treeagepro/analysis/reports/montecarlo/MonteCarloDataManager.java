/*
 * Builds and fills the SQL tables that Monte Carlo reports read, taking the data from a finished
 * simulation's output. create picks this class or the cost-effectiveness subclass, and a name
 * prefix, from the run options. createTables then runs a fixed sequence: create the common and
 * simple tables, fill them, build and fill the decision-info table, then compute the optimal
 * average EV and the tracker EVs and clear the stats cache. Each fill step reads per-row values
 * from the shared monteCarloOutput data and the inherited counts (rowCt, distCt, trackerCt,
 * dynamicRowCt), and binds them by position into prepared inserts. The static queries and
 * OutputTableColumns give the table schemas and the joins used to read results back.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.internal.DecisionInfoImpl;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCarloCostEffDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.internal.MonteCarloStatsData;
import com.dradalia.treeagepro.arrays.DoubleArrayStream;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.DistStats.StatsBasic;

import io.atlassian.fugue.Checked;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;

public class MonteCarloDataManager extends MonteCarloBaseDataManager
{
	/**
	 * Reads the EV statistics with their numeric indexes by joining on the statistic, strategy and
	 * attribute names. Rows are ordered attribute first, then strategy, then statistic, using the
	 * index tables filled in fillCommonTables.
	 */
	public static final String MC_STATS_QUERY = "SELECT Ev.*, Ix.Index AS StatisticIndex, Strategies.Index AS StrategyIndex, Attrs.Index AS AttributeIndex "
														 + "FROM EVStats AS Ev "
														 + "JOIN StatisticsIndexes AS Ix ON Ev.Statistic = Ix.Statistic "
														 + "JOIN Strategies ON Strategies.Strategy = Ev.Strategy "
														 + "JOIN AttributesIndexes AS Attrs ON Attrs.AttributeName = Ev.AttributeName "
														 + "ORDER BY Attrs.Index, Strategies.Index, Ix.Index";

	/**
	 * Summary of every statistic across the EV, distribution, tracker and extra-payoff statistic
	 * tables, ordered by statistic index. The %PAYSTATS% token is not SQL, so it has to be
	 * replaced with column text before the query can run. Left joins keep a statistic row even
	 * when a side table has no matching row.
	 */
	public static final String MC_SUMMARY_QUERY = "select EV.*, TR.*, DIST.*, %PAYSTATS% "
																 + "from(((EVSTATSVARICOL as EV left join DISTSTATSVARICOL as DIST on EV.STATISTIC = DIST.STATISTIC) left join TRACKERSTATSVARICOL as TR "
																 + "on EV.STATISTIC = TR.STATISTIC) left join EXTRAPAYSTATSVARICOL as PAY on EV.STATISTIC = PAY.STATISTIC) inner join STATISTICSINDEXES as IX on EV.STATISTIC = IX.STATISTIC "
																 + "order by IX.INDEX";

	public static final String STRATEGY_SELECTION_TABLE = "StrategySelectionFreq";
	public static final String PROB_DIST_TEMPL_TABLE = "ProbDistTempl";
	public static final String COMMENTS_TABLE = "SimulationComments";
	public static final String ATTRIBUTES_INDEXES_TABLE = "AttributesIndexes";
	public static final String STATISTICS_INDEXES_TABLE = "StatisticsIndexes";
	public static final String STRATEGIES_TABLE = "Strategies";
	public static final String TRACKERS_TABLE = "Trackers";
	public static final String GLOBAL_TRACKERS_TABLE = "GlobalTrackers";
	public static final String DISTRIBUTIONS_FIXED_COL_TABLE = "DistributionsFixedCol";
	public static final String TRACKERS_FIXED_COL_TABLE = "TrackersFixedCol";
	public static final String EXTRAPAY_FIXED_COL_TABLE = "ExtraPayoffsFixedCol";
	public static final String SIMPLE_SIMULATION_RESULTS_FIXED_COL_TABLE = "SimpleSimulationResultsFixedCol";
	public static final String TIMEDATA_VARI_COL_TABLE = "TimeDataVariCol";
	public static final String GLOBALTRACKERS_TIMEDATA_VARI_COL_TABLE = "GlobalTrackersTimeDataVariCol";
	public static final String TIMEDATA_VARI_COL_PERIODICAL_TABLE = "TimeDataVariColPeriodical";
	public static final String TIMEDATA_COHORT_TABLE = "TimeDataCohort";
	/**
	 * NULLS LAST puts cohort rows that have no stage after all staged rows; within each group,
	 * rows are ordered by node index.
	 */
	public static final String TIMEDATA_COHORT_TABLE_QUERY = "SELECT * FROM " + TIMEDATA_COHORT_TABLE + " ORDER BY Stage NULLS LAST, NodeIndex";
	public static final String TIMEDATA_GLOBAL_TRACKERS_QUERY = "SELECT * FROM " + GLOBALTRACKERS_TIMEDATA_VARI_COL_TABLE + " ORDER BY strategy, stage";
	public static final String GLOBAL_TRACKERS_QUERY = "SELECT * FROM " + GLOBAL_TRACKERS_TABLE + " ORDER BY index";
	public static final String NODES_TABLE = "Nodes";
	public static final String FILTERED_ITERATIONS_TABLE = "FilteredIterations";
	public static final String FILTERED_GLOBALTRACKERS_TABLE = "FilteredGlobalTrackers";
	public static final String FILTERED_GLOBALTRACKERS_FIXEDCOL_TABLE = "FilteredGlobalTrackersFixedCol";

	public static final String SIMULATION_BATCH_SUMMARY_TABLE = "SimulationBatchSummary";
	public static final String SIMULATION_BATCH_INCREMENTALS_TABLE = "SimulationBatchIncrementals";

	public static final String DECISION_INFO_TABLE = "DecisionInfo";

	/**
	 * identifyingValueTitles is pasted into the select list verbatim, so it must already be valid
	 * column text. With bNMB set, the NMB table's columns are also selected and joined on
	 * iteration. For example, allDataQuery("X", false) selects "Ev.*, X, Tr.*, Dist.*" with no NMB
	 * join.
	 */
	public static String allDataQuery(String identifyingValueTitles, boolean bNMB) {
		return "SELECT DISTINCT Ev.*, " + identifyingValueTitles + ", Tr.*, Dist.*"
				+ (bNMB ? ", NMB.*" : "") + " "
				+ "FROM SimulationResultsVariCol AS EV "
				+ "LEFT JOIN DistributionsVariCol AS Dist ON EV.Iteration = Dist.Iteration "
				+ "LEFT JOIN ExtraPayoffsVariCol AS Pay ON EV.Iteration = Pay.Iteration "
				+ "LEFT JOIN TrackersVariCol AS Tr ON EV.Iteration = Tr.Iteration " +
				(bNMB ? "LEFT JOIN SimulationNMBVariCol AS NMB ON EV.Iteration = NMB.Iteration " : "") +
				"ORDER BY EV.Iteration";
	}

	/**
	 * Creates the per-iteration EV table, keyed by iteration and strategy, and the
	 * strategy-selection frequency table. It uses createTable rather than the if-not-exists form,
	 * so it is meant for a fresh database.
	 */
	public static void createSimpleSimulationTables(
			MonteCarloBaseDataManager dataManager) throws SQLException {
		dataManager.createTable(SIMPLE_SIMULATION_RESULTS_FIXED_COL_TABLE,
				" (iteration INT, strategy SMALLINT, ev DOUBLE, PRIMARY KEY(iteration, strategy))");
		dataManager.createTable(STRATEGY_SELECTION_TABLE,
				" (strategyIndex SMALLINT, strategy VARCHAR, frequency DOUBLE, difference DOUBLE)");
	}

	/**
	 * Despite the name, this creates three lookup tables (trackers, global trackers, strategies),
	 * each mapping a name to a SMALLINT primary key. Because the if-not-exists form is used, a
	 * second call keeps the existing tables.
	 */
	public static void createStrategiesTable(MonteCarloBaseDataManager dataManager) throws SQLException {
		dataManager.createTableIfNotExists(TRACKERS_TABLE, " (tracker VARCHAR, index SMALLINT, PRIMARY KEY(index))");

		dataManager.createTableIfNotExists(GLOBAL_TRACKERS_TABLE, " (globalTracker VARCHAR, index SMALLINT, PRIMARY KEY(index))");

		dataManager.createTableIfNotExists(STRATEGIES_TABLE, " (strategy VARCHAR, index SMALLINT, PRIMARY KEY(index))");
	}

	/**
	 * Long-format tracker table with one row per iteration, strategy and tracker, holding the
	 * final value.
	 */
	public static void createTrackersTable(MonteCarloBaseDataManager dataManager) throws SQLException {
		dataManager.createTableIfNotExists(TRACKERS_FIXED_COL_TABLE,
				" (iteration INT, strategy SMALLINT, tracker SMALLINT, finalValue DOUBLE,PRIMARY KEY(iteration, strategy, tracker))");
	}

	/**
	 * Inserts each strategy name with a 1-based index, so the first option name gets index 1. When
	 * the data manager holds no output, it is rebuilt from the report's data-provider parameters.
	 * An SQLException is logged and swallowed, which leaves the rows already inserted in place.
	 */
	public static void fillStrategiesTable(MonteCarloBaseDataManager dataManager, Map<String, Object> dataProviderParameters) {
		try {
			PreparedStatement ps = dataManager.prepareInsertRequest(STRATEGIES_TABLE, 2);
			MonteCarloOutput output = dataManager.getMonteCarloOutput();
			if(output == null){
				output = extractMCOutput(dataProviderParameters);
			}
			ArrayList<String> strategies = output.getMonteLists().getOptionNames();

			for (int s = 0; s < output.getStrategyCt(); s++) {
				ps.setString(1, strategies.get(s));
				ps.setInt(2, s + 1);
				ps.execute();
			}
		}
		catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	/**
	 * Builds the database name from the run type: VOI gives "MCS3", second-order gives "MCS2",
	 * anything else gives "MCS1". VOI wins when both flags are set. A cost-effectiveness run then
	 * appends "-CE." and gets the cost-effectiveness subclass; other runs append "." and get this
	 * class. Example: a second-order CE run is named "MCS2-CE.". Any failure is rethrown through
	 * ErrorHandler.wrap.
	 */
	public static MonteCarloDataManager create(MonteCarloOutput output, MonteBasicUserParams params) {
		try {
			StringBuilder sb = new StringBuilder("MCS");
			if (params.isDoVOI()) {
				sb.append("3");
			}
			else if (params.isDo2ndOrder()) {
				sb.append("2"); 
			}
			else {
				sb.append("1");
			}

			String uid = "";
			sb.append(output.isCE() ? "-CE." : ".");
			return output.isCE()
					? new MonteCarloCostEffDataManager(output, sb.toString(), uid)
					: new MonteCarloDataManager(output, sb.toString(), uid);
		}
		catch (final Exception e) {
			throw ErrorHandler.wrap(e);
		}
	}

	/**
	 * Used by create. The name and uid are passed straight to the base class.
	 */
	public MonteCarloDataManager(MonteCarloOutput obj, String name, String uid) throws Exception {
		super(obj, name, uid);
	}

	public MonteCarloDataManager(MonteCarloOutput obj, String name) throws Exception {
		super(obj, name);
	}

	/**
	 * No-arg form with no output attached. Methods that read monteCarloOutput need it set before
	 * they run.
	 */
	public MonteCarloDataManager() {
		super();
	}

	/**
	 * Order matters: tables must exist before they are filled, and the decision-info table is
	 * built only after the strategy and tracker lookups exist. checkCancelled between steps lets
	 * the monitor stop the build early. The two MonteCarloStats calls run last because they read
	 * the filled tables; the stats cache is cleared after them.
	 */
	@Override
	public void createTables(ReportParameters reportParams, IProgressMonitor monitor) throws Exception {
		checkCancelled(monitor);
		createCommonTables();
		checkCancelled(monitor);
		createSimpleTables();
		checkCancelled(monitor);
		fillCommonTables(reportParams, monitor);
		checkCancelled(monitor);
		fillSimpleTables();
		checkCancelled(monitor);
		createDecisionInfoTable(DECISION_INFO_TABLE, OutputTableColumns.DECISION_INFO_COLS);
		checkCancelled(monitor);
		fillDecisionInfoTable();

		MonteCarloStats.getOptimalAverageEV(this, monteCarloOutput.isOptPathHigh());
		MonteCarloStats.getTrackerEVs(this);
		setStatsCache(null);//clear
	}

	/**
	 * Fixed-schema tables come first. The variable-width tables follow, with one DOUBLE column per
	 * distribution, tracker or extra-payoff column name plus a key column. Each statistic table is
	 * created before its createEmptyDatabaseStatsRows call, so the table already exists when that
	 * call runs.
	 */
	protected void createCommonTables() throws SQLException {
		createTable(PROB_DIST_TEMPL_TABLE, OutputTableColumns.PROB_DIST_TEMPL_COLUMNS);
		createTable("IdentifyingValues", " (variable VARCHAR, val DOUBLE, notes VARCHAR)");
		createTable(COMMENTS_TABLE, OutputTableColumns.TITLE_VARCHAR_NOTES_CLOB);
		createTable(ATTRIBUTES_INDEXES_TABLE, OutputTableColumns.VARCHAR_INDEX_SMALLINT);
		createTable(STATISTICS_INDEXES_TABLE, OutputTableColumns.STATISTIC_VARCHAR_INDEX_SMALLINT);

		// The per-strategy schema adds a strategy column to the distribution keys;
		// fillDistributionsTables binds 5 parameters instead of 4 to match.
		createTable(DISTRIBUTIONS_FIXED_COL_TABLE,
				monteCarloOutput.isDistPerStrategy()
						? OutputTableColumns.DISTRIBUTIONS_PER_STRATEGY_FIXED_COL_COLUMNS
						: OutputTableColumns.DISTRIBUTIONS_FIXED_COL_COLUMNS);

		createTable(EXTRAPAY_FIXED_COL_TABLE, OutputTableColumns.EXTRAPAY_FIXED_COL_COLUMNS);
		createStrategiesTable(this);
		createTrackersTable(this);

		createTable(EV_STATS_TABLE, OutputTableColumns.EV_STATS_COLUMNS);
		createTable(DIST_STATS_TABLE,
				monteCarloOutput.isDistPerStrategy()
						? OutputTableColumns.DIST_STATS_PER_STRATEGY_COLUMNS
						: OutputTableColumns.DIST_STATS_COLUMNS);
		createTable(TRACKER_STATS_TABLE, OutputTableColumns.TRACKER_STATS_COLUMNS);
		createTable(EXTRAPAY_STATS_TABLE, OutputTableColumns.EXTRAPAY_STATS_COLUMNS);

		// Wide distribution table keyed by iteration; its column order is the order
		// fillDistributionsTables binds values.
		List<String> distColsList = Lists.newArrayList("iteration INT primary key");
		for (String distCol : getDistColumns()) {
			distColsList.add(distCol + " DOUBLE");
		}
		this.createTable("DistributionsVariCol", distColsList);

		// Statistic-keyed twin of the table above, with the same distribution columns but one row
		// per statistic.
		List<String> distStatsColsList = Lists.newArrayList("statistic VARCHAR primary key");
		for (String distCol : getDistColumns()) {
			distStatsColsList.add(distCol + " DOUBLE");
		}
		this.createTable(DIST_STATS_VARI_COL, distStatsColsList);
		MonteCarloStatsData.createEmptyDatabaseStatsRows(this, Attributes.DIST);

		// Wide tracker table keyed by iteration, with the same column names as the tracker
		// statistic table below.
		List<String> trackersColsList = Lists.newArrayList("iteration INT" +
				" primary key");
		for (String trackerCol : getTrackerColumns()) {
			trackersColsList.add(trackerCol + " DOUBLE");
		}
		this.createTable("TrackersVariCol", trackersColsList);

		List<String> trackerStatsColsList = Lists.newArrayList("statistic VARCHAR primary key");
		for (String trackerCol : getTrackerColumns()) {
			trackerStatsColsList.add(trackerCol + " DOUBLE");
		}
		this.createTable(TRACKER_STATS_VARI_COL, trackerStatsColsList);
		MonteCarloStatsData.createEmptyDatabaseStatsRows(this, Attributes.TRACKER);

		// Wide extra-payoff table keyed by iteration; fillExtraPayoffsTables binds 1 + payoffs ×
		// strategies parameters to it.
		List<String> extraPayColsList = Lists.newArrayList("iteration INT primary key");
		for (String extraPayCol : getExtraPayoffColumns()) {
			extraPayColsList.add(extraPayCol + " DOUBLE");
		}
		this.createTable("ExtraPayoffsVariCol", extraPayColsList);

		List<String> extraPayStatsColsList = Lists.newArrayList("statistic VARCHAR primary key");
		for (String extraPayCol : getExtraPayoffColumns()) {
			extraPayStatsColsList.add(extraPayCol + " DOUBLE");
		}
		this.createTable(EXTRAPAY_STATS_VARI_COL, extraPayStatsColsList);
		MonteCarloStatsData.createEmptyDatabaseStatsRows(this, Attributes.ATTRIBUTE);

		createTimeDataTables();
	}

	/**
	 * The global-tracker time table is always created, even when time reports are off. The
	 * per-trial time data and nodes tables exist only when time reports are enabled, and
	 * fillNodesTable checks the same flag so it never writes to a missing table.
	 */
	private void createTimeDataTables() throws SQLException {
		createGlobalTrackersTimeDataVariableWidthTable();

		if (!TimeReportsUtil.isTimeReportsEnabled(monteCarloOutput.getTreePrefs(), monteCarloOutput)) return;
		createTimeDataVariableWidthTable();
		createTable(NODES_TABLE, OutputTableColumns.NODE_COLUMNS);
	}

	/**
	 * Creates variable-width global trackers time data table.
	 *
	 * @throws SQLException if something goes wrong in SQL land
	 */
	private void createGlobalTrackersTimeDataVariableWidthTable() throws SQLException {
		// Columns are strategy and stage, then one DOUBLE per global tracker display name. The two
		// indexes match the strategy/stage ordering used by TIMEDATA_GLOBAL_TRACKERS_QUERY.
		List<String> cols = new ArrayList<>(OutputTableColumns.GLOBAL_TRACKERS_TIMEDATA_VARIABLE_WIDTH_COLUMNS);
		for (String trackerName : getGlobalTrackerNamesDisplay()) cols.add(trackerName + " DOUBLE");
		createTable(GLOBALTRACKERS_TIMEDATA_VARI_COL_TABLE, cols);
		execute("create index on " + GLOBALTRACKERS_TIMEDATA_VARI_COL_TABLE + " (strategy)");
		execute("create index on " + GLOBALTRACKERS_TIMEDATA_VARI_COL_TABLE + " (stage)");
	}

	/**
	 * Get columns to save time data. VOI simulations get a voiSample column, VOI and PSA
	 * simulations get a sample column, followed by the fixed time data columns, the time report
	 * attributes, distributions and filtered trackers.
	 * @return list of columns (pairs of column name & type)
	 */
	private List<Pair<String, String>> getTimeDataColumns(boolean includeAttributeColumns) {
		// The column order must match the order in which time-data records supply their integer
		// values and then their double values, because fillTimeDataTable binds them by position.
		// For a VOI run, the list starts voiSample, sample, trial, strategy, rowIndex, node,
		// stage, time.
		Stream.Builder<Pair<String, String>> columns = Stream.builder();

		boolean VOI = getMonteCarloOutput().getBasicParams().isDoVOI();
		// Every VOI run counts as PSA here, so it gets both the voiSample and the sample column.
		boolean PSA = VOI || getMonteCarloOutput().getBasicParams().isDo2ndOrder();

		if (VOI) {
			columns.add(new Pair<>("voiSample", "INT"));
		}
		if (PSA) {
			columns.add(new Pair<>("sample", "INT"));
		}
		OutputTableColumns.TIMEDATA_VARIABLE_WIDTH_COLUMNS.forEach(columns);
		getTimeReportAttributeColumns(includeAttributeColumns).forEach(columns);
		for (String distName : getTimeReportDistributions()) {
			columns.add(new Pair<>(distName, "DOUBLE"));
		}
		for (String trackName : TimeReportsUtil.getFilteredTrackers(monteCarloOutput.getTreePrefs(), monteCarloOutput, true)) {
			columns.add(new Pair<>(trackName, "DOUBLE"));
		}
		// The creating call passes false and the inserting call in fillCommonTables passes true.
		// Only the attribute part of the list depends on the flag.
		return columns.build().toList();
	}

	/**
	 * Creates variable-width time data table.
	 *
	 * @throws SQLException if something goes wrong in SQL land
	 */
	private void createTimeDataVariableWidthTable() throws SQLException {
		// If sensitivity analysis was performed, the sample columns get indexes too
		boolean VOI = getMonteCarloOutput().getBasicParams().isDoVOI();
		// Same VOI-implies-PSA rule as getTimeDataColumns, so the sample indexes are created only
		// when those columns exist.
		boolean PSA = VOI || getMonteCarloOutput().getBasicParams().isDo2ndOrder();

		createTable(TIMEDATA_VARI_COL_TABLE, IterableUtil.mapList(
				getTimeDataColumns(false),
				column -> column.left() + " " + column.right()));

		if (VOI) {
			execute("create index on " + TIMEDATA_VARI_COL_TABLE + " (voiSample)");
		}

		if (PSA)
			execute("create index on " + TIMEDATA_VARI_COL_TABLE + " (sample)");

		// trial, strategy and rowIndex are always present from TIMEDATA_VARIABLE_WIDTH_COLUMNS, so
		// these three indexes are created unconditionally.
		execute("create index on " + TIMEDATA_VARI_COL_TABLE + " (trial)");
		execute("create index on " + TIMEDATA_VARI_COL_TABLE + " (strategy)");
		execute("create index on " + TIMEDATA_VARI_COL_TABLE + " (rowIndex)");

	}

	/**
	 * Columns are the base list, then "payoffN DOUBLE" for each enabled payoff, then one DOUBLE
	 * for each tracker shown in rankings, wrapped in backticks as a quoted identifier.
	 * fillDecisionInfoTable sizes its insert from the same three parts, so the two must stay in
	 * step.
	 */
	protected void createDecisionInfoTable(String tableName, List<String> tableColumnNames) throws SQLException {
		List<String> columns = Lists.newArrayList(tableColumnNames);
		for (int payoff : TreePreferencesUtils.getEnabledPayoffs(monteCarloOutput.getTreePrefs()))
			columns.add("payoff" + payoff + " DOUBLE");
		for (String tracker : getTrackerNamesDisplay())
			if (TreePreferencesUtils.showTrackerInRankings(monteCarloOutput.getTreePrefs(), tracker))
				columns.add("`" + tracker + "` DOUBLE");
		createTable(tableName, columns);
	}

	/**
	 * Creates the simple EV tables and the variable-column tables built by
	 * VariColumnTableGenerator. It then builds the EV statistic table keyed by statistic name.
	 */
	private void createSimpleTables() throws SQLException {
		createSimpleSimulationTables(this);
		new VariColumnTableGenerator(this, false).execute();

		List<String> colsList = Lists.newArrayList("statistic VARCHAR primary key");
		// One column per strategy and attribute. The name is plain "EV" when there is a single
		// strategy; otherwise "_STRATEGY_" and the 1-based strategy number are appended, as in
		// EV_STRATEGY_2.
		for (int s = 0; s < getStrategyCt(); s++) {
			for (int attributeNr = 0; attributeNr < getAttributeCt(); attributeNr++) {
				{
					String columnName = "EV";
					if (getStrategyCt() > 1)
						columnName = columnName + "_STRATEGY_" + (s + 1);
					colsList.add(columnName + " DOUBLE");
				}
			}
		}

		createTable(EV_STATS_VARI_COL_TABLE, colsList);
		MonteCarloStatsData.createEmptyDatabaseStatsRows(this, Attributes.EV);
	}

	/**
	 * Fills the lookup, raw-data and time tables in a fixed order, checking for cancellation
	 * between groups. The identifying values come first from the report's data-provider
	 * parameters.
	 */
	protected void fillCommonTables(ReportParameters reportParams, IProgressMonitor monitor) throws Exception {
		Map<String, Object> dataProviderParameters = reportParams.getDataProviderParameters();
		fillIdentifyingVarsTable(dataProviderParameters);

		try {
			// The timestamp is written as the simulation comment. A failure here is only logged,
			// so a bad comment never stops the table build.
			String simComment = "Time: " + StringUtil.DateUtils.now("yyyy.MM.dd G 'at' hh:mm:ss z");
			execute("INSERT INTO " + COMMENTS_TABLE + " VALUES ('Simulation Comment', '" + simComment + "');");
		}
		catch (Exception ex) {
			LoggingUtil.getLog().error("", ex);
		}

		// Each attribute title is stored with its enum ordinal as the index used by
		// MC_STATS_QUERY's ordering.
		PreparedStatement ps = prepareInsertRequest(ATTRIBUTES_INDEXES_TABLE, 2);
		for (Attributes attribute : Attributes.values()) {
			ps.setString(1, attribute.getTitle());
			ps.setInt(2, attribute.ordinal());
			ps.execute();
		}

		ps = prepareInsertRequest(STATISTICS_INDEXES_TABLE, 2);
		StatsBasic[] stats = StatsBasic.values();
		// Arrays.asList is backed by the array, so the swap reorders stats itself. When the sum is
		// used as the value, the sum statistic takes the mean's index and the mean takes the
		// sum's.
		if (monteCarloOutput.getBasicParams().useSumForValue()) {
			Collections.swap(Arrays.asList(stats), StatsBasic.SUM_STAT.ordinal(), StatsBasic.MEAN_STAT.ordinal());
		}
		// The index stored is the position in the possibly swapped array, not the enum ordinal.
		for (int s = 0; s < stats.length; s++) {
			ps.setString(1, stats[s].title);
			ps.setInt(2, s);
			ps.execute();
		}

		checkCancelled(monitor);

		fillStrategiesTable(this, dataProviderParameters);
		// Tracker indexes are 1-based, matching the strategy indexes from fillStrategiesTable.
		ps = prepareInsertRequest(TRACKERS_TABLE, 2);
		for (int t = 0; t < trackerCt; t++) {
			ps.setString(1, getTrackerNamesDisplay().get(t));
			ps.setInt(2, t + 1);
			ps.execute();
		}
		checkCancelled(monitor);

		ps = prepareInsertRequest(GLOBAL_TRACKERS_TABLE, 2);
		for (int t = 0; t < getGlobalTrackerNamesDisplay().size(); t++) {
			ps.setString(1, getGlobalTrackerNamesDisplay().get(t));
			ps.setInt(2, t + 1);
			ps.execute();
		}
		checkCancelled(monitor);

		fillDistributionsTables();
		checkCancelled(monitor);
		fillTrackersTable();
		checkCancelled(monitor);
		fillExtraPayoffsTables();
		checkCancelled(monitor);
		// The global-tracker parameter count is the stream's integer columns plus its double
		// columns. The supplier defers building the statement until fillTimeDataTable has
		// confirmed the stream is non-null.
		fillTimeDataTable(monteCarloOutput.getData().getGlobalTrackersTimeData(),
				() -> prepareInsertRequest(GLOBALTRACKERS_TIMEDATA_VARI_COL_TABLE,
						monteCarloOutput.getData().getGlobalTrackersTimeData().intColumns() +
								monteCarloOutput.getData().getGlobalTrackersTimeData().doubleColumns()));
		checkCancelled(monitor);
		// Insert column names come from the same list used to create the table, but with attribute
		// columns included.
		fillTimeDataTable(monteCarloOutput.getData().getTimeData(),
				() -> prepareInsertRequest(TIMEDATA_VARI_COL_TABLE,
						IterableUtil.mapList(getTimeDataColumns(true), Pair::left)));
		checkCancelled(monitor);
		fillNodesTable();
	}

	/**
	 * Does nothing without distributions. Otherwise it fills the long-format table with one row
	 * per iteration, optional strategy, distribution and variate, then the wide table with one row
	 * per iteration.
	 */
	private void fillDistributionsTables() throws SQLException {
		if (distCt <= 0) {
			return;
		}
		PreparedStatement ps = prepareInsertRequest(DISTRIBUTIONS_FIXED_COL_TABLE,
				(monteCarloOutput.isDistPerStrategy() ? 5 : 4));
		// Distributions sampled per strategy repeat every loop once per strategy; otherwise one
		// pass covers all strategies.
		int distLoopCt = (monteCarloOutput.isDistPerStrategy()
				? getStrategyCt()
				: 1);//If distributions are saved per strategy, saved data will be larger

		int[] sampleTheseDistIndexes = getMonteLists().getSampleTheseDistIndexes();
		int[] MV = getMonteLists().getDistsMultiVariate();
		// Dynamic-trial runs read from the dynamic store, bounded by each strategy's own row
		// count; other runs read raw values for rowCt rows.
		if (monteCarloOutput.getBasicParams().saveDynamicTrials()) {
			for (int s = 0; s < distLoopCt; s++) {
				for (int r = 0, n = dynamicRowCt[s]; r < n; r++) {
					// destColIndex walks all variates of all distributions in order. With MV = {1,
					// 3}, distribution 0 uses source column 0 and distribution 1 uses columns 1 to
					// 3.
					int destColIndex = 0;
					for (int d = 0; d < distCt; d++) {
						for (int v = 0; v < MV[d]; v++) {
							double val = monteCarloOutput.getData().getDynamicDistValue(destColIndex, s, r);
							int j = 1;
							ps.setInt(j++, monteCarloOutput.getData().getRowIteration(r) + 1);
							if (monteCarloOutput.isDistPerStrategy())
								ps.setInt(j++, s + 1);
							// The stored distribution id is the sampled-distribution index from
							// the lists, not the loop counter d. Variates are stored 1-based.
							ps.setInt(j++, sampleTheseDistIndexes[d]);
							ps.setInt(j++, v + 1);
							ps.setDouble(j++, val);
							ps.execute();
							destColIndex++;
						}
					}
				}
			}
		}
		else {
			for (int s = 0; s < distLoopCt; s++) {
				for (int r = 0; r < rowCt; r++) {
					int destColIndex = 0;
					for (int d = 0; d < distCt; d++) {
						for (int v = 0; v < MV[d]; v++) {
							double val = monteCarloOutput.getData().getRawDistValue(destColIndex, s, r);
							int j = 1;
							// Iterations are stored 1-based, using the iteration the row belongs
							// to.
							ps.setInt(j++, monteCarloOutput.getData().getRowIteration(r) + 1);
							if (monteCarloOutput.isDistPerStrategy())
								ps.setInt(j++, s + 1);
							ps.setInt(j++, sampleTheseDistIndexes[d]);
							ps.setInt(j++, v + 1);
							ps.setDouble(j++, val);
							ps.execute();
							destColIndex++;
						}
					}
				}
			}
		}
		// Wide table, dynamic case: one row per r up to the longest strategy's row count, with the
		// row number as the iteration key. A strategy that has run out of rows gets NULL in its
		// columns. Example: dynamicRowCt = {3, 5} gives 5 rows, and strategy 1 is NULL in rows 4
		// and 5.
		if (monteCarloOutput.getBasicParams().saveDynamicTrials() == true) {
			int maxDynamicRowCt = Ints.max(dynamicRowCt);
			// Starts at 1 for the iteration column, then adds every variate of every distribution
			// once per strategy.
			int varColTableCt = 1;
			for (int s = 0; s < getStrategyCt(); s++) {
				for (int d = 0; d < distCt; d++) {
					varColTableCt = varColTableCt + MV[d];
				}
			}
			ps = prepareInsertRequest("DistributionsVariCol", varColTableCt);
			for (int r = 0; r < maxDynamicRowCt; r++) {
				ps.setInt(1, r + 1);
				int addrColIndex = 2;
				for (int s = 0; s < getStrategyCt(); s++) {
					int sourceColIndex = 0;
					for (int d = 0; d < distCt; d++) {
						for (int v = 0; v < MV[d]; v++) {
							if (r >= dynamicRowCt[s])
								ps.setObject(addrColIndex, null);
							else {
								double val = monteCarloOutput.getData().getDynamicDistValue(sourceColIndex, s, r);
								ps.setDouble(addrColIndex, val);
							}
							sourceColIndex++;
							addrColIndex++;
						}
					}
				}
				ps.execute();
			}
		}
		else {
			// colsPerRow is the total number of variates. With MV = {1, 3} and two distribution
			// loops, the insert has 1 + 4 × 2 = 9 parameters.
			int colsPerRow = 0;
			for (int d = 0; d < distCt; d++) {
				colsPerRow = colsPerRow + MV[d];
			}

			int distVariCount = colsPerRow * distLoopCt;
			ps = prepareInsertRequest("DistributionsVariCol", 1 + distVariCount);
			for (int r = 0; r < rowCt; r++) {
				ps.setInt(1, monteCarloOutput.getData().getRowIteration(r) + 1);
				int addrColIndex = 2;
				for (int s = 0; s < distLoopCt; s++) {
					// sourceColIndex restarts for each strategy while addrColIndex keeps
					// advancing, so each strategy's values sit in their own block of columns.
					int sourceColIndex = 0;
					for (int d = 0; d < distCt; d++) {
						for (int v = 0; v < MV[d]; v++) {
							double val = monteCarloOutput.getData().getRawDistValue(sourceColIndex, s, r);
							ps.setDouble(addrColIndex++, val);
							sourceColIndex++;
						}
					}
				}
				ps.execute();
			}
		}
	}

	/**
	 * Fills the wide tracker table; it returns early when there are no trackers. Columns are
	 * grouped by tracker, then strategy.
	 */
	private void fillTrackersTable() throws SQLException {
		{
			if (trackerCt <= 0) {
				return;
			}
			PreparedStatement ps = prepareInsertRequest("TrackersVariCol", 1 + trackerCt * getStrategyCt());
			if (monteCarloOutput.getBasicParams().saveDynamicTrials() == false) {
				for (int r = 0; r < rowCt; r++) {
					ps.setInt(1, monteCarloOutput.getData().getRowIteration(r) + 1);
					for (int ts = 0; ts < trackerCt; ts++) {
						for (int s = 0; s < getStrategyCt(); s++) {
							double val = monteCarloOutput.getData().getRawTrackerValue(ts, s, r);
							// Parameter position is tracker × strategyCt + strategy + 2, because
							// parameter 1 is the iteration. With 2 strategies, tracker 1 and
							// strategy 1 land at 1 × 2 + 1 + 2 = 5.
							ps.setDouble(ts * getStrategyCt() + s + 2, val);
						}
					}
					ps.execute();
				}
			}
			else {
				// Dynamic runs produce as many rows as the longest strategy. Shorter strategies
				// get NULL past their own row count, and the key is the row number rather than a
				// source iteration.
				int trackerVariRowCt = Ints.max(dynamicRowCt);
				for (int r = 0; r < trackerVariRowCt; r++) {
					ps.setInt(1, r + 1);
					for (int ts = 0; ts < trackerCt; ts++) {
						for (int s = 0; s < getStrategyCt(); s++) {
							int addrColIndex = ts * getStrategyCt() + s + 2;
							if (r >= dynamicRowCt[s])
								ps.setObject(addrColIndex, null);
							else {
								double val = monteCarloOutput.getData().getDynamicTrackerValue(ts, s, r);
								ps.setDouble(addrColIndex, val);
							}
						}
					}
					ps.execute();
				}
			}
		}
	}

	/**
	 * Writes the extra payoffs twice: once in long format with one row per iteration, strategy and
	 * payoff, and once in the wide table. It returns early when there are no extra payoffs.
	 */
	private void fillExtraPayoffsTables() throws SQLException {
		{
			final int extraPayoffsCt = monteCarloOutput.extraPayoffsCt;
			if (extraPayoffsCt <= 0) {
				return;
			}
			//Fill Mass Table
			PreparedStatement ps = prepareInsertRequest(EXTRAPAY_FIXED_COL_TABLE, 4);

			// The long table always uses the raw values for rowCt rows, even when dynamic trials
			// are saved.
			for (int r = 0; r < rowCt; r++) {
				for (int ts = 0; ts < extraPayoffsCt; ts++) {

					for (int s = 0; s < getStrategyCt(); s++) {
						ps.setInt(1, monteCarloOutput.getData().getRowIteration(r) + 1);
						ps.setInt(2, s + 1);
						ps.setInt(3, ts + 1);
						double val = monteCarloOutput.getData().getRawExtraValue(ts, s, r);
						ps.setDouble(4, val);
						ps.execute();
					}
				}
			}

			//Fill Variable Column Table
			ps = prepareInsertRequest("ExtraPayoffsVariCol", 1 + extraPayoffsCt * getStrategyCt());
			if (monteCarloOutput.getBasicParams().saveDynamicTrials() == false) {
				for (int r = 0; r < rowCt; r++) {
					ps.setInt(1, monteCarloOutput.getData().getRowIteration(r) + 1);
					int addrColIndex = 2;
					for (int ts = 0; ts < extraPayoffsCt; ts++) {
						for (int s = 0; s < getStrategyCt(); s++) {
							double val = monteCarloOutput.getData().getRawExtraValue(ts, s, r);
							ps.setDouble(addrColIndex++, val);
						}
					}
					ps.execute();
				}
			}
			else {
				int extraPayoffsVariRowCt = Ints.max(dynamicRowCt);
				for (int r = 0; r < extraPayoffsVariRowCt; r++) {
					ps.setInt(1, r + 1);
					int addrColIndex = 2;
					for (int ts = 0; ts < extraPayoffsCt; ts++) {
						for (int s = 0; s < getStrategyCt(); s++) {
							// addrColIndex advances for NULLs too, so later strategies keep their
							// positions.
							if (r >= dynamicRowCt[s])
								ps.setObject(addrColIndex++, null);
							else {
								double val = monteCarloOutput.getData().getDynamicExtraValue(ts, s, r);
								ps.setDouble(addrColIndex++, val);
							}
						}
					}
					ps.execute();
				}
			}
		}
	}

	/**
	 * Binds each record's integers and then its doubles from parameter 1 onward and executes one
	 * insert per record. A null stream means there is no time data and nothing is written. The
	 * SQLException is wrapped because the foreach callback cannot throw it. try-with-resources
	 * closes the statement after the last record.
	 */
	private static void fillTimeDataTable(DoubleArrayStream timeData, Checked.Supplier<PreparedStatement, SQLException> insertRequest) throws SQLException {
		if (timeData == null)
			return;

		try (PreparedStatement ps = insertRequest.get()) {
			timeData.foreach((integers, doubles) -> {
				try {
					int destColIndex = 1;
					for (int value : integers)
						ps.setInt(destColIndex++, value);
					for (double value : doubles)
						ps.setDouble(destColIndex++, value);
					ps.execute();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			});
		}
	}

	/**
	 * Writes one row per node only when time reports are enabled, matching the condition under
	 * which the nodes table is created. A missing nodes map leaves the table empty.
	 */
	private void fillNodesTable() throws Exception {
		if (!TimeReportsUtil.isTimeReportsEnabled(monteCarloOutput.getTreePrefs(), monteCarloOutput)) {
			return;
		}

		PreparedStatement ps = prepareInsertRequest(NODES_TABLE, OutputTableColumns.NODE_COLUMNS.size());
		if (monteCarloOutput.getData().getNodesMap() != null)
			for (MonteCarloOutputRawData.NodesTableRow node : monteCarloOutput.getData().getNodesMap().valueCollection()) {
				try {
					ps.setInt(1, node.id);
					ps.setInt(2, node.index);
					// setObject lets a node without a parent store NULL in parentIndex.
					ps.setObject(3, node.parentIndex);
					ps.setInt(4, node.strategy);
					// The subtype's name is stored when present; otherwise the type's name is
					// used.
					ps.setString(5, MoreObjects.firstNonNull(node.subtype, node.type).getName());
					ps.setString(6, node.label);
					ps.execute();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
	}

	/**
	 * Both tables take value index 0 for each strategy: the long table gets one row per iteration
	 * and strategy, and the wide table gets one row per iteration with one column per strategy.
	 */
	private void fillSimpleTables() throws Exception {
		PreparedStatement ps = prepareInsertRequest(SIMPLE_SIMULATION_RESULTS_FIXED_COL_TABLE, 3);
		for (int r = 0; r < rowCt; r++) {
			for (int s = 0; s < getStrategyCt(); s++) {
				ps.setInt(1, monteCarloOutput.getData().getRowIteration(r) + 1);
				ps.setInt(2, s + 1);
				double val = monteCarloOutput.getData().getRawValue(0, s, r);
				ps.setDouble(3, val);
				ps.execute();
			}
		}

		// Wide layout: parameter 1 is the iteration and parameter 2 + s is strategy s, so 1 +
		// strategyCt parameters in all.
		ps = prepareInsertRequest("SimulationResultsVariCol", 1 + getStrategyCt());

		if (monteCarloOutput.getBasicParams().saveDynamicTrials() == false) {
			for (int r = 0; r < rowCt; r++) {

				ps.setInt(1, monteCarloOutput.getData().getRowIteration(r) + 1);

				for (int s = 0; s < getStrategyCt(); s++) {
					double val = monteCarloOutput.getData().getRawValue(0, s, r);
					ps.setDouble(2 + s, val);
				}
				ps.execute();
			}
		}
		else {
			// Dynamic runs produce as many rows as the longest strategy, with NULL where a
			// strategy has no row r, as in the distribution and tracker tables.
			int dyanmicRowCt = Ints.max(dynamicRowCt);
			for (int r = 0; r < dyanmicRowCt; r++) {

				ps.setInt(1, r + 1);

				for (int s = 0; s < getStrategyCt(); s++) {
					int destColIndex = 2 + s;
					if (r >= dynamicRowCt[s])
						ps.setObject(destColIndex, null);
					else {
						double val = monteCarloOutput.getData().getDynamicValue(0, s, r);
						ps.setDouble(destColIndex, val);
					}
				}
				ps.execute();
			}
		}

	}

	/**
	 * Inserts one row per strategy in the order DecisionInfoImpl sorts them. Values are bound in
	 * the same order createDecisionInfoTable defined the columns: rank, name, EV, marginal value,
	 * payoffs, then trackers.
	 */
	private void fillDecisionInfoTable() throws SQLException {
		TreePreferencesCache dataPrefs = monteCarloOutput.getTreePrefs();
		DecisionInfoImpl decisionInfo = new DecisionInfoImpl(monteCarloOutput, dataPrefs);

		List<Strategy> strategies = decisionInfo.getStrategiesSorted();

		Iterable<Integer> payoffs = TreePreferencesUtils.getEnabledPayoffs(dataPrefs);
		// Counts only the trackers shown in rankings, matching the tracker columns created for
		// this table.
		int rankedTrackerCount = (int) monteCarloOutput.getMonteLists().getTrackerNamesDisplay()
				.stream()
				.filter(trackerName -> TreePreferencesUtils.showTrackerInRankings(dataPrefs, trackerName))
				.count();
		PreparedStatement ps = prepareInsertRequest(DECISION_INFO_TABLE,
				OutputTableColumns.DECISION_INFO_COLS.size() + Iterables.size(payoffs) + rankedTrackerCount);

		ArrayList<String> strategyNames = monteCarloOutput.getMonteLists().getOptionNames();
		for (Strategy strategy : strategies) {
			int col = 0;
			ps.setInt(++col, strategy.getRank());
			// The display name is looked up by the strategy's original position, because the loop
			// runs in sorted order.
			ps.setString(++col, strategyNames.get(strategy.getOrigOrder()));
			ps.setDouble(++col, strategy.getEV());
			ps.setDouble(++col, strategy.getMarginalValue());
			// Payoff values are bound only when extra payoffs are calculated.
			if ((TreePreferencesUtils.calculateExtraPayoffs(dataPrefs))) {
				for (int p : payoffs) {
					ps.setDouble(++col, strategy.payoff(p));
				}
			}
			if (strategy.getTrackers() != null)
				for (int t = 0; t < strategy.getTrackers().length; t++) {
					ps.setDouble(++col, strategy.getTrackers()[t]);
				}
			ps.execute();
		}
	}

	public MonteCarlo getMonte() {
		return monte;
	}

	public MonteCarloOutput getOutput() {
		return monteCarloOutput;
	}

	/**
	 * Rounds the willingness-to-pay to the nearest whole number for use as a short label. For
	 * example, 49999.6 gives "50000"; Math.round sends halves upward, so -2.5 gives "-2".
	 */
	public static String getAbbrevNameWTP(double lambda) {
		return Long.toString(Math.round(lambda));
	}

	/**
	 * Schema fragments. Each String constant starts with a space and a parenthesis so it can be
	 * appended directly after a table name. The List constants hold one column definition each and
	 * are extended or passed whole to createTable.
	 */
	public static class OutputTableColumns {
		public static final String VALUE_DOUBLE_PROB_DOUBLE = " (val DOUBLE, prob DOUBLE, count INT)";
		public static final String PROB_DIST_TEMPL_COLUMNS = " (barMin DOUBLE, barMax DOUBLE, val DOUBLE, prob DOUBLE, count INT)";
		public static final String TITLE_VARCHAR_NOTES_CLOB = " (title VARCHAR, NOTES CLOB)";
		public static final String INCR_NMB_COLUMNS = " (iteration INT, comparator SMALLINT, baseline SMALLINT, weight DOUBLE, val DOUBLE)";
		public static final String DISTRIBUTIONS_FIXED_COL_COLUMNS = " (iteration INT, distribution SMALLINT, variate SMALLINT, sampleValue DOUBLE,PRIMARY KEY(iteration, distribution, variate))";
		public static final String DISTRIBUTIONS_PER_STRATEGY_FIXED_COL_COLUMNS = " (iteration INT, strategy SMALLINT, distribution SMALLINT, variate SMALLINT, sampleValue DOUBLE,PRIMARY KEY(iteration, strategy, distribution, variate))";
		public static final String STATISTIC_VARCHAR_STRATEGY_VARCHAR_WEIGHT_DOUBLE_VALUE_DOUBLE = " (statistic VARCHAR, strategy VARCHAR, weight DOUBLE, val DOUBLE)";
		public static final String ITERATION_INT_COMPARATOR_SMALLINT_BASELINE_SMALLINT_VALUE_DOUBLE = " (iteration INT, comparator SMALLINT, baseline SMALLINT, val DOUBLE)";
		public static final String NMB_COLUMNS = " (iteration INT, strategy SMALLINT, weight DOUBLE, val DOUBLE)";
		public static final String EV_STATS_COLUMNS = " (attributeName VARCHAR, statistic VARCHAR, strategyIndex SMALLINT, strategy VARCHAR, val DOUBLE)";
		public static final String STATISTIC_VARCHAR_STRATEGY_VARCHAR_VALUE_DOUBLE = " (statistic VARCHAR, strategy VARCHAR, val DOUBLE)";
		public static final String STATISTIC_VARCHAR_STRATEGYATTR_VARCHAR_VALUE_DOUBLE = " (statistic VARCHAR, strategy_attribute VARCHAR, val DOUBLE)";
		public static final String EXTRAPAY_STATS_COLUMNS = " (statistic VARCHAR, strategyIndex SMALLINT, strategy VARCHAR, payoff SMALLINT, val DOUBLE)";
		public static final String ITERATION_INT_STRATEGY_SMALLINT_EV_DOUBLE = " (iteration INT, strategy SMALLINT, ev DOUBLE, PRIMARY KEY(iteration, strategy))";
		public static final String TRACKERSFIXEDCOL_LOLUMNS = " (iteration INT, strategy SMALLINT, tracker SMALLINT, finalValue DOUBLE,PRIMARY KEY(iteration, strategy, tracker))";
		public static final String EXTRAPAY_FIXED_COL_COLUMNS = " (iteration INT, strategy SMALLINT, attribute SMALLINT, val DOUBLE,PRIMARY KEY( iteration, strategy, attribute ))";
		public static final String DIST_STATS_COLUMNS = " (statistic VARCHAR, distribution SMALLINT, variate SMALLINT, val DOUBLE)";
		public static final String DIST_STATS_PER_STRATEGY_COLUMNS = " (statistic VARCHAR, strategyIndex SMALLINT, strategy VARCHAR, distribution SMALLINT, variate SMALLINT, val DOUBLE)";
		public static final String TRACKER_STATS_COLUMNS = " (statistic VARCHAR, tracker VARCHAR, strategyIndex SMALLINT, strategy VARCHAR, val DOUBLE)";
		public static final String WEIGHT_DOUBLE_VALUE_DOUBLE = " (weight DOUBLE, val DOUBLE)";
		public static final String STRATEGY_VARCHAR_FREQUENCY_DOUBLE_DIFFERENCE_DOUBLE = " (strategyIndex SMALLINT, strategy VARCHAR, frequency DOUBLE, difference DOUBLE)";
		public static final String STRATEGIES_COLUMNS = " (strategy VARCHAR, index SMALLINT, PRIMARY KEY(index))";
		public static final String STATISTIC_VARCHAR_INDEX_SMALLINT = " (statistic VARCHAR, index SMALLINT, PRIMARY KEY(index))";
		public static final String VARCHAR_INDEX_SMALLINT = " (attributeName VARCHAR, index SMALLINT, PRIMARY KEY(index))";
		public static final String TRACKERS_COLUMNS = " (tracker VARCHAR, index SMALLINT, PRIMARY KEY(index))";
		public static final String GLOBAL_TRACKERS_COLUMNS = " (globalTracker VARCHAR, index SMALLINT, PRIMARY KEY(index))";
		/**
		 * Fixed leading columns of the global-tracker time table; the global tracker columns are
		 * appended after them.
		 */
		public static final List<String> GLOBAL_TRACKERS_TIMEDATA_VARIABLE_WIDTH_COLUMNS = List.of("strategy INT", "stage INT");
		/**
		 * Column name and type pairs; getTimeDataColumns places these after the optional sample
		 * columns and before the attribute, distribution and tracker columns.
		 */
		public static final List<Pair<String, String>> TIMEDATA_VARIABLE_WIDTH_COLUMNS = List.of(
				new Pair<>("trial", "INT"), new Pair<>("strategy", "INT"), new Pair<>("rowIndex", "INT"),
				new Pair<>("node", "INT"), new Pair<>("stage", "INT"), new Pair<>("time", "DOUBLE"));
		/**
		 * fillNodesTable binds exactly this many parameters, in this order.
		 */
		public static final List<String> NODE_COLUMNS = List.of("id INT", "nodeIndex INT PRIMARY KEY", "parentIndex INT",
				"strat INT", "type VARCHAR", "label VARCHAR");
		/**
		 * Private, yet reachable from the enclosing class, which both creates the decision-info
		 * table and sizes its insert from this list.
		 */
		private static final List<String> DECISION_INFO_COLS = List.of("rank INT", "strategyName VARCHAR", "ev DOUBLE", "incrEV DOUBLE");

		public static final List<String> SIMULATION_BATCH_SUMMARY_COLUMNS = List.of(
				"iteration INT",
				"strategyIndex INT",
				"attribute VARCHAR",
				"val DOUBLE",
				"lower_bound DOUBLE",
				"upper_bound DOUBLE");

		public static final List<String> SIMULATION_BATCH_INCREMENTALS_COLUMNS = List.of(
				"iteration INT",
				"attribute VARCHAR",
				"comparator INT",
				"baseline INT",
				"val DOUBLE",
				"lower_bound DOUBLE",
				"upper_bound DOUBLE");
	}
}
