/*
 * Builds the column names, SQL text and tables that reports use over a Monte Carlo simulation
 * database, using counts copied from a Monte Carlo output object. init reads the strategy,
 * attribute, distribution and tracker counts, and the column-name builders then loop over those
 * counts, adding a 1-based strategy suffix when results are split by strategy. Statistics requests
 * are forwarded to a stats cache, which init creates or which is created on first use. The nested
 * generator writes and runs a CREATE TABLE statement for per-iteration results, and
 * fillTrackersTable copies tracker values from a wide table into a long one with one row per
 * sample, strategy and tracker.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.internal.MonteCarloStatsCache;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.preferences.PrefConst.MonteOutputTypes;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MonteCarloBaseDataManager extends DatabaseManager {

    public static final String PACKAGED_REPORT_NAME = MonteCarloBaseDataManager.class.getSimpleName();

    public static final String VARI_COL                  = "VariCol";
    public static final String EVPI_DETAILS_VARI_COL_TABLE            = "EVPIDetailsVariCol";
    public static final String SIMULATION_RESULTS_VARI_COL_TABLE                  = "SimulationResultsVariCol";

    public static final String DISTRIBUTIONS_VARI_COL        = "DistributionsVariCol";
    public static final String TRACKERS_VARI_COL          = "TrackersVariCol";
    public static final String EXTRAPAY_VARI_COL     = "ExtraPayoffsVariCol";
    /**
     * Joins a column base name to a 1-based strategy number, e.g. attribute 2 of strategy 3
     * becomes "Attr_2_STRATEGY_3".
     */
    public static final String STRATEGY_QUALIFIER = "_STRATEGY_";
    public static final String STATS_TABLES         = "Stats";
    /**
     * Closes the underlying databases first, then calls the prepareGC hook, which is empty here
     * but can be overridden.
     */
    @Override
    public void close() {
        super.close();
        prepareGC();
    }
    protected transient MonteCarloOutput monteCarloOutput;
    protected transient MonteCarlo monte;
    private transient MonteCarloStatsCache statsCache;

    protected int rowCt;
    /**
     * Filled by init only when dynamic trials are saved; otherwise it stays null, so readers must
     * check it.
     */
    protected int[] dynamicRowCt;
    private int attributeCt;
    protected int distCt;
    protected int trackerCt;
    private int strategyCt;
    protected boolean invertEff;
    private transient ReportParameters reportParameters;

    public MonteCarloBaseDataManager() {}

    public MonteCarloBaseDataManager(MonteCarloOutput mco, String fromDB) throws Exception {
        super(fromDB);
        init(mco);
    }

    public MonteCarloBaseDataManager(MonteCarloOutput mco, String fromDB, String toDB) throws Exception {
        super(fromDB, toDB);
        init(mco);
    }

    /**
     * Must run before any column builder or stats call, since they rely on the counts set here;
     * both database-opening constructors call it after the superclass has opened the databases,
     * while the no-argument constructor leaves every count at zero.
     */
    protected void init(MonteCarloOutput mco) {
        monteCarloOutput = mco;
        monte = monteCarloOutput.getMonteCarlo();
        invertEff = mco.isInvertEff();
        strategyCt = mco.getStrategyCt();
        rowCt = mco.getRowCt();
        if (mco.getBasicParams().saveDynamicTrials())
            dynamicRowCt = mco.getData().getDynamicRowCt();
        attributeCt = mco.getAttributeCt();
        distCt = mco.getDistCt();
        trackerCt = mco.getTrackerCt();

        // The cache is given this manager so that it can query the same databases.
        setStatsCache(new MonteCarloStatsCache(this));
    }

    private int getExtraPayoffCount() {
        // Prefers the live MonteCarlo object's count when one is attached, else the count stored
        // on the output.
        return monte != null ? monte.getExtraPayoffCount() : monteCarloOutput.getExtraPayoffsCt();
    }

    /**
     * Indexes are 0-based but the names are 1-based: with three strategies, attributeIndex 0 and
     * strategyIndex 1 give "Attr_1_STRATEGY_2"; with a single strategy the same call gives just
     * "Attr_1".
     */
    public String getExtraPayoffColumnName(int attributeIndex, int strategyIndex) {
        String extraPayoffColumnName;
        if(getStrategyCt() > 1) {
            extraPayoffColumnName = "Attr_" + (attributeIndex + 1) + STRATEGY_QUALIFIER + (strategyIndex + 1);
        } else {
            extraPayoffColumnName = "Attr_" + (attributeIndex + 1);
        }
        return extraPayoffColumnName;
    }

    public ArrayList<String> getTrackerNamesDisplay() {
        return getMonteLists().getTrackerNamesDisplay();
    }

    public List<String> getGlobalTrackerNamesDisplay(){
        return getGlobalTrackers().stream().map(Variable::getName).collect(Collectors.toList());
    }

    /**
     * Columns are ordered tracker by tracker, each followed by all its strategies, and are wrapped
     * in backticks for SQL, unlike the extra payoff and distribution names, which are returned
     * bare. Example: tracker "age" with two strategies gives `age_STRATEGY_1` then
     * `age_STRATEGY_2`.
     */
    public List<String> getTrackerColumns() {
        // The check uses trackerCt copied in init, not the length of the name list, so a zero
        // count yields an empty list whatever names exist.
        if(trackerCt > 0) {
            Stream.Builder<String> builder = Stream.builder();
            for(String trackerName : getTrackerNamesDisplay()) {
                String trackerColumnName;
                for(int strategyIndex = 0; strategyIndex < getStrategyCt(); ++strategyIndex) {
                    trackerColumnName = trackerName;
                    if(getStrategyCt() > 1) {
                        trackerColumnName = trackerName + STRATEGY_QUALIFIER + (strategyIndex + 1);
                    }
                    builder.add("`" + trackerColumnName + "`");
                }
            }
            return builder.build().toList();
        } else {
            return List.of();
        }
    }

    public List<String> getExtraPayoffColumns() {
        return getExtraPayoffColumnsExcept(List.of());
    }

    /**
     * excludePayoffs holds 1-based payoff numbers, matched against i + 1; passing [2] drops
     * attribute index 1 for every strategy, and an empty list keeps all payoffs.
     */
    public List<String> getExtraPayoffColumnsExcept(List<Integer> excludePayoffs) {
        if(getExtraPayoffCount() > 0) {
            Stream.Builder<String> builder = Stream.builder();
            for(int i = 0; i < getExtraPayoffCount(); i++) {
                if (!excludePayoffs.contains(i+1)) {
                    for(int j = 0; j < getStrategyCt(); j++) {
                        builder.add(getExtraPayoffColumnName(i, j));
                    }
                }
            }
            return builder.build().toList();
        } else {
            return List.of();
        }
    }

    public List<String> getDistColumns() {
        if(distCt > 0) {
            Stream.Builder<String> builder = Stream.builder();
            int[] sampleTheseDistIndexes = getMonteLists().getSampleTheseDistIndexes();
            // The outer loop runs once per strategy when distributions are stored per strategy,
            // otherwise once with no strategy suffix.
            for(int strategyIndex = 0; strategyIndex < (monteCarloOutput.isDistPerStrategy() ? strategyCt : 1); ++strategyIndex) {
                String distColumnName;
                for(int i = 0; i < sampleTheseDistIndexes.length; ++i) {
                    // The multivariate count is looked up by position in the sampled list, not by
                    // distribution index; a count of zero adds no column for that entry.
                    int multiVariateCt = getMonteLists().getDistsMultiVariate()[i];
                    for(int j = 0; j < multiVariateCt; j++) {
                        // Example: sampled index 3 with two variates, per-strategy output and two
                        // strategies gives DIST_3_STRATEGY_1_VAR_1, DIST_3_STRATEGY_1_VAR_2, then
                        // the same pair for strategy 2.
                        distColumnName = getDistColumnName(sampleTheseDistIndexes[i]);
                        if(monteCarloOutput.isDistPerStrategy()) {
                            distColumnName +=  STRATEGY_QUALIFIER + (strategyIndex + 1);
                        }
                        if(multiVariateCt > 1) {
                            distColumnName += "_VAR_" + (j + 1);
                        }
                        builder.add(distColumnName);
                    }
                }
            }
            return builder.build().toList();
        } else {
            return List.of();
        }
    }

    /**
     * Returns every event column first and then every time column, all typed DOUBLE; isSorted
     * sorts the payoff numbers in both halves alike, so payoffs [3, 1] sorted give attr1_event,
     * attr3_event, attr1_time, attr3_time.
     */
    public List<Pair<String, String>> getTimeReportAttributeColumns(boolean isSorted) {
        List<Integer> list = TimeReportsUtil.getFilteredPayoffs(getMonteCarloOutput().getTreePrefs(), getMonteCarloOutput());
        return Stream.concat(
                (isSorted ? list.stream().sorted() : list.stream()).map((attributeIndex) -> {
                    return new Pair<>("attr" + attributeIndex + "_event", "DOUBLE");
                }),
                (isSorted ? list.stream().sorted() : list.stream()).map((attributeIndex) -> {
                    return new Pair<>("attr" + attributeIndex + "_time", "DOUBLE");
                })).toList();
    }

    /**
     * Each filtered payoff becomes one select expression summing its event and time columns under
     * the alias "Payoff n".
     */
    private List<String> getTimeReportAttributes() {
        List<Integer> list = TimeReportsUtil.getFilteredPayoffs(getMonteCarloOutput().getTreePrefs(), getMonteCarloOutput());
        Stream.Builder<String> builder = Stream.builder();
            for(Integer i : list) {
                builder.add("attr" + i + "_event + attr" + i + "_time" + " AS `Payoff " + i + "`");
            }
        return builder.build().toList();
    }

    /**
     * Builds a SELECT over TimeDataVariCol left-joined to Nodes on NODE = NODEINDEX; trial,
     * strategy, stage and time are always selected, the flags add optional columns, and payoff,
     * distribution and tracker columns come last. It calls mco.getDataManager(), so that manager
     * must already be set on the output.
     */
    public static String getTimeReportQuery(MonteCarloOutput mco, boolean includeVOISample, boolean includeSample, boolean includeIDType, boolean includeNodeLabel, boolean includeNodeID) {
        List<String> timeReportColumns = Lists.newArrayList();
        if (includeVOISample) {
            timeReportColumns.add("voiSample AS `VOI Sample`");
        }
        if (includeSample) {
            timeReportColumns.add("sample");
        }
        timeReportColumns.add("trial");
        timeReportColumns.add("strategy");
        timeReportColumns.add("stage");
        timeReportColumns.add("time");
        if (includeNodeID) {
            timeReportColumns.add("id AS `Node ID`");
        }
        if (includeIDType) {
            timeReportColumns.add("type AS `Node Type`");
        }
        if (includeNodeLabel) {
            timeReportColumns.add("label AS `Node Label`");
        }

        timeReportColumns.addAll(mco.getDataManager().getTimeReportAttributes());
        timeReportColumns.addAll(mco.getDataManager().getTimeReportDistributions());
        timeReportColumns.addAll(TimeReportsUtil.getFilteredTrackers(mco.getTreePrefs(), mco, true));

        String query = String.format("SELECT %s FROM %s LEFT JOIN %s ON NODE=NODEINDEX ORDER BY ", Joiner.on(", ").join(timeReportColumns), "TimeDataVariCol", "Nodes");
        StringBuilder orderBy = new StringBuilder(query);
        // Sample keys lead the ordering when they are selected; parallel trials are then ordered
        // by strategy and rowIndex without trial, while other runs put trial first.
        if (includeVOISample) {
            orderBy.append("voiSample, sample, ");
        } else if (includeSample) {
            orderBy.append("sample, ");
        }
        if (mco.getBasicParams().isDoParallelTrials()) {
            orderBy.append("strategy, rowIndex");
        } else {
            orderBy.append("trial, strategy, rowIndex");
        }
        return orderBy.toString();
    }

    public List<String> getTimeReportDistributions() {
        MonteCarloOutput mco = getMonteCarloOutput();
        // A filtered distribution can contribute several columns; transformAndConcat flattens them
        // in distribution order.
        return FluentIterable.from(TimeReportsUtil.getFilteredDistributions(mco.getTreePrefs(), mco)).transformAndConcat(TimeReportsUtil.DistInfo::getColumns).toList();
    }


    /**
     * Creates SimulationResultsVariCol with an integer iteration key plus one DOUBLE column per
     * strategy and attribute, and, for cost-effectiveness output, optionally one NMB column per
     * strategy. execute returns the column names in row 0 and their types in row 1.
     */
    public static final class VariColumnTableGenerator {

        public static String getTable() {
            return SIMULATION_RESULTS_VARI_COL_TABLE;
        }

        private static String getPrefixColumns() {
            return "";
        }

        private final MonteCarloBaseDataManager db;

        /**
         * Cleared at the start of each execute call, so after a call it holds the last statement
         * that was run.
         */
        public StringBuilder sql = new StringBuilder();

        private boolean addNMBColumns;

        public VariColumnTableGenerator(MonteCarloBaseDataManager parent, boolean addNMBColumns) {
            db = parent;
            this.addNMBColumns = addNMBColumns;
        }

        public String[][] execute() throws SQLException {

            final String DOUBLE = " DOUBLE";

            sql.setLength(0);
            sql.append("CREATE TABLE ").append(getTable()).append(" (iteration INT primary key");

            // NMB columns are kept only for cost-effectiveness output; the field itself is
            // overwritten, so later calls on the same instance see the reduced value.
            addNMBColumns = addNMBColumns && db.monteCarloOutput.isCE();

            // Example: two strategies and two attributes with NMB give 4 + 2 = 6 returned columns.
            int nColumns = db.strategyCt * db.attributeCt;
            if (addNMBColumns) {
                nColumns += db.strategyCt;
                // The weight column goes into the SQL but not into the returned name and type
                // arrays.
                sql.append(" , ");
                sql.append("weight").append(DOUBLE);
            }
            sql.append(getPrefixColumns());
            String[][] columnNamesAndTypes = new String[2][nColumns];

            nColumns = 0;
            for (int strategyIndex = 0; strategyIndex < db.strategyCt; strategyIndex++) {
                // with NMB columns, one extra column per strategy follows the attribute columns
                for (int attrIndex = 0; attrIndex < db.attributeCt || addNMBColumns; attrIndex++) {
                    sql.append(" , ");
                    StringBuilder columnName = new StringBuilder("strategy_");
                    columnName.append(strategyIndex + 1);
                    // For cost-effectiveness output, attribute index 0 takes the cost title, every
                    // other attribute index takes the effectiveness title, and the index equal to
                    // attributeCt takes the NMB title; otherwise the name is just the strategy
                    // number.
                    if (db.monteCarloOutput.isCE()) {
                        columnName.append("_");
                        if (attrIndex < db.attributeCt) {
                            columnName.append(attrIndex == 0 ? Attributes.COST.getTitle() : Attributes.EFF.getTitle());
                        } else {
                            columnName.append(Attributes.NMB.getTitle());
                        }
                    }
                    columnNamesAndTypes[0][nColumns] = columnName.toString();
                    sql.append(columnName);
                    columnNamesAndTypes[1][nColumns] = DOUBLE;
                    sql.append(DOUBLE);
                    ++nColumns;
                    // Stops after the NMB column; without this break the "|| addNMBColumns" loop
                    // condition would never end the loop.
                    if (attrIndex == db.attributeCt) {
                        break;
                    }
                }
            }

            sql.append(");");
            // Runs through the parent manager, so the table is created in that manager's database.
            db.execute(sql.toString());

            return columnNamesAndTypes;
        }
    }

    public MonteCarloLists getMonteLists() {
        // Same preference as the extra payoff count: the live MonteCarlo's lists when attached,
        // else the output's.
        return monte != null ? monte.getMonteLists() : monteCarloOutput.getMonteLists();
    }

    public List<TreeTracker> getGlobalTrackers() {
        return monteCarloOutput.getGlobalTrackers();
    }

    /**
     * The first three arguments are passed in order as getEVStats' strategy index, padSides and
     * useCache.
     */
    public MonteCarloStatsBlock getKidStats(int kidIndex, boolean includeTrials, boolean wantDetails, MonteParams.MyMonteTextOptions optOptions) throws SQLException {
        return getEVStats(kidIndex, includeTrials, wantDetails);
    }

    /**
     * CREATE ALIAS is the H2 way to expose Java static methods as SQL functions; IF NOT EXISTS
     * lets this run again on a database that already has them.
     */
    protected void createDBProcedures() throws SQLException {
        execute("CREATE ALIAS IF NOT EXISTS probDist FOR \"com.dradalia.h2.Procedures.probDist\" ");
        execute("CREATE ALIAS IF NOT EXISTS confEllipse FOR \"com.dradalia.h2.Procedures.confidenceEllipse\" ");
    }

    public void setReportParameters(ReportParameters parameters) {
        this.reportParameters = parameters;
    }

    public ReportParameters getReportParameters() {
        return this.reportParameters;
    }

    public MonteCarloOutput getMonteCarloOutput() {
        return monteCarloOutput;
    }

    public MonteCarloStatsBlock getStats(Attributes attribute, MonteOutputTypes table, int strategyIndex, int index, boolean padSides, boolean useCache) throws SQLException {
        return getStats(attribute, table, strategyIndex, index, null, padSides, useCache, true);
    }

    public MonteCarloStatsBlock getStats(Attributes attribute, MonteOutputTypes table, int strategyIndex, int index, boolean padSides, boolean useCache, boolean checkFiltered) throws SQLException {
        return getStats(attribute, table, strategyIndex, index, null, padSides, useCache, checkFiltered);
    }
    /**
     * The shorter overloads pass null for lastSampleNum, and the first also sets checkFiltered to
     * true; every overload hands the cache a fixed 0D extra argument.
     */
    public MonteCarloStatsBlock getStats(Attributes attribute, MonteOutputTypes table, int strategyIndex, int index, Integer lastSampleNum, boolean padSides, boolean useCache, boolean checkFiltered) throws SQLException {
        return getStatsCache().getStatsFromMap(attribute, table, strategyIndex, index, lastSampleNum, 0D, padSides, useCache, checkFiltered);
    }

    public MonteCarloStatsBlock getEVStats(int strategyIndex, boolean padSides, boolean useCache) throws SQLException {
        return getStatsCache().getStatsFromMap(Attributes.EV, strategyIndex, padSides, useCache);
    }

    protected int getAttributeCt() {
        return attributeCt;
    }

    public int getStrategyCt() {
        return strategyCt;
    }

    protected void setStatsCache(MonteCarloStatsCache statsCache) {
        this.statsCache = statsCache;
    }

    protected MonteCarloStatsCache getStatsCache() {
        // Creates the cache on first use when none was set, as after the no-argument constructor.
        return statsCache != null ? statsCache : (statsCache = new MonteCarloStatsCache(this));
    }

    /**
     * Empty hook called by close after the databases are closed.
     */
    public void prepareGC() {}

    public boolean isInvertEff() {
        return invertEff;
    }

    public static String getDistColumnName(int distIndex) {
        return getDistColumnName("DIST_", distIndex);
    }
    // negative indexes are written as "N" followed by their absolute value
    public static String getDistColumnName(String prefix, int distIndex) {
        // Example: index 5 gives "DIST_5" and index -5 gives "DIST_N5"; Math.absExact throws
        // ArithmeticException for Integer.MIN_VALUE.
        return prefix + (distIndex >= 0 ? distIndex : "N" + Math.absExact(distIndex));
    }
    /**
     * Table names join the output-type enum name with "Stats", and the VariCol variants append
     * "VariCol", e.g. "EVStats" and "EVStatsVariCol".
     */
    public static final String EV_STATS_TABLE = MonteOutputTypes.EV.name() + STATS_TABLES;
    public static final String EV_STATS_VARI_COL_TABLE               = EV_STATS_TABLE   + VARI_COL;
    public static final String DIST_STATS_TABLE = MonteOutputTypes.DIST.name() + STATS_TABLES;
    public static final String DIST_STATS_VARI_COL        = DIST_STATS_TABLE + VARI_COL;
    public static final String TRACKER_STATS_TABLE = MonteOutputTypes.TRACKER.name() + STATS_TABLES;
    public static final String TRACKER_STATS_VARI_COL          = TRACKER_STATS_TABLE + VARI_COL;
    public static final String EXTRAPAY_STATS_TABLE = MonteOutputTypes.EXTRAPAY.name() + STATS_TABLES;
    public static final String EXTRAPAY_STATS_VARI_COL     = EXTRAPAY_STATS_TABLE + VARI_COL;

    /**
     * Returns null when the key is absent and throws ClassCastException when the stored value is
     * not a MonteCarloOutput.
     */
    static MonteCarloOutput extractMCOutput(Map<String, Object> configMap) {
        return (MonteCarloOutput) configMap.get(MonteCarloBaseOutput.PACKAGED_REPORT_KEY);
    }

    public String getSubClassName() {
        return PACKAGED_REPORT_NAME;
    }

    /**
     * Creates the strategies and trackers tables in the outgoing database, filling strategies only
     * when the two managers differ. The output comes from outgoingDB or, failing that, the config
     * map, and with no trackers the method returns after creating the tables.
     */
    public static void fillTrackersTable(MonteCarloBaseDataManager outgoingDB, DatabaseManager incomingDB, Map<String, Object> configMap) throws SQLException {
        MonteCarloDataManager.createStrategiesTable(outgoingDB);
        MonteCarloDataManager.createTrackersTable(outgoingDB);
        if (outgoingDB != incomingDB) {
            MonteCarloDataManager.fillStrategiesTable(outgoingDB, configMap);
        }
        MonteCarloOutput mc = outgoingDB.getMonteCarloOutput();
        if (mc == null) mc = extractMCOutput(configMap);
        int trackerCt = mc.getTrackerCt();
        if (trackerCt == 0) return;

        // Column 1 holds the sample number and values start at column 2, tracker by tracker with
        // strategies inside, matching getTrackerColumns; with two trackers and three strategies,
        // columns 2 to 4 are tracker 1 and columns 5 to 7 are tracker 2.
        try (ResultSet resultSet = incomingDB.execute("SELECT * FROM TrackersVariCol ORDER BY ITERATION")) {

            String table = "TrackersFixedCol";
            Connection con = outgoingDB.getConnection();
            // Auto-commit is turned off so that each sample's rows commit together, and the
            // finally block turns it back on even when an insert fails.
            con.setAutoCommit(false);
            // The four insert parameters are the sample, the 1-based strategy, the 1-based tracker
            // and the value.
            try (PreparedStatement pstmt = outgoingDB.prepareInsertRequest(table, 4)) {
                int incomingCol;
                while (resultSet.next()) {
                    incomingCol = 2;
                    int sample = resultSet.getInt(1);
                    for (int tracker = 0; tracker < trackerCt; ++tracker) {
                        int nStrategies = mc.getStrategyCt();
                        for (int strategy = 0; strategy < nStrategies; ++strategy) {
                            final double value = resultSet.getDouble(incomingCol);
                            pstmt.setInt(1, sample);
                            pstmt.setInt(2, strategy + 1);
                            pstmt.setInt(3, tracker + 1);
                            pstmt.setDouble(4, value);
                            pstmt.addBatch();
                            ++incomingCol;
                        }
                    }
                    // The batch is sent and committed once per incoming row, so a failure leaves
                    // earlier samples committed.
                    pstmt.executeBatch();
                    con.commit();
                }
            } finally {
                con.setAutoCommit(true);
            }
        }
    }

}
