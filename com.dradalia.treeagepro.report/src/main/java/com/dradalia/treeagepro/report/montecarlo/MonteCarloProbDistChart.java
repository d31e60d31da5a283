/*
 * Builds the data behind a Monte Carlo probability distribution chart, along with the SQL that the
 * chart report reads back. The constructor reads willingness to pay, comparator, baseline and CE
 * type from a parameter map. It then calls fillTable, which creates the working tables in newDb
 * and scans simulation results from oldDb, ordered by iteration and strategy. During that scan it
 * fills one allValues row per iteration and writes comparator/baseline pairs to IncrEV.
 * calcProbDistStats then sorts each iteration's final value and passes the sorted array to one of
 * three stats blocks. The static methods build SELECT statements from report design parameters
 * alone.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloICERStatsBlock;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloIncrementalStatsBlock;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloNetBenefitStatsBlock;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

/**
 * Instances do all their reading in the constructor. calcProbDistStats is meant to be called
 * afterwards, while the static query builders need no instance.
 */
public final class MonteCarloProbDistChart {

    /** The output type for a monte carlo chart. */
    public static final String PARAM_OUTPUT_TYPE = "_monteOutputType";
    /** The item (payoff, tracker or distribution) shown in the probability distribution. */
    public static final String PARAM_ITEM = "_item";
    /** The variate of a distribution item in the probability distribution. */
    public static final String PARAM_SUB_ITEM = "_SubItem";
    /** The strategy name used in the probability distribution report. */
    public static final String PARAM_STRATEGY_NAME = "_strategyName";
    /** The table name used in the probability distribution report. */
    public static final String PARAM_TABLE_NAME = "_tableName";
    /** The statistics table name used in the probability distribution report. */
    public static final String PARAM_STATS_TABLE_NAME = "_statsTableName";
    public static final String PARAM_TITLE = "_title";
    /** The full title of this probability distribution. */
    public static final String PARAM_FULL_TITLE = "_full_title";

    /* The x axis title for cost-effectiveness probability distribution charts */
    public static final String PARAM_X_TITLE = "x_title";
    /* The x axis numeric format for cost-effectiveness probability distribution charts */
    public static final String PARAM_X_NUMERIC_FORMAT = "x_numeric_format";
    /** If the keys legend is displayed for cost-effectiveness probabily distribution charts. */
    public static final String PARAM_NO_KEYS_LEGEND = "no_keys_legend";

    /**
     * Holds the name of a PrefConst.CEType constant, which is parsed with valueOf, so any other
     * string throws.
     */
    public static final String PARAM_CE_TYPE = "_ceType";

    /**
     * An Integer strategy number that is compared against the STRATEGY column of each result row.
     */
    public static final String PARAM_COMPARATOR = "_comparator";

    /**
     * An Integer strategy number; when it is absent, the chart runs in net benefit mode and reads
     * only the comparator.
     */
    public static final String PARAM_BASELINE = "_baseline";

    /**
     * Replaces the default results query; the constructor appends an ORDER BY on iteration and
     * strategy, so the query must be able to take that clause.
     */
    public static final String PARAM_INPUT_QUERY = "input_query";

    /**
     * Receives one row per iteration, and only when a baseline is given.
     */
    private static final String INCR_EV_TABLE = "IncrEV";
    public static final String INCR_EV_COLUMNS = " (iteration INT, comparator SMALLINT, baseline SMALLINT, weight DOUBLE, comparatorValue DOUBLE, baselineValue DOUBLE, incrValue DOUBLE)";

    /**
     * A String.format template whose %d takes the integer attribute to filter on.
     */
    public static final String EXTRAPAYOFFS_QUERY = "select ITERATION, STRATEGY, VAL from ExtraPayoffsFixedCol where ATTRIBUTE = %d";

    /** The current data manager. */
    private final MonteCarloDataManager oldDb;
    /**
     * Every table is created in and written to this manager, and the output object is read from
     * it; oldDb is used only as the source of simulation rows.
     */
    private final MonteCarloDataManager newDb;
    /** The output. */
    private final MonteCarloOutput output;

    /**
     * Names the chart table created with val, prob and count columns; the same name is also passed
     * on to the stats block.
     */
    private final String tableName;

    /**
     * Unboxed in int comparisons, so these fields must be set whenever fillTable reaches them.
     */
    private final Integer comparator;
    private final Integer baseline;

    /**
     * Comes from the "willingnessToPay" parameter as a Double or a parsed String, and is 0
     * otherwise.
     */
    private final double willingnessToPay;

    /** The CE type of the chart (simple EV or C-E type). */
    private final PrefConst.CEType ceType;
    /** The array of all values iterated over. */
    private final double[][] allValues;
    /**
     * One allValues row per Monte Carlo iteration.
     */
    private final int rowCt;

    /**
     * True exactly when no baseline was supplied.
     */
    private final boolean netBenefits;

    /**
     * Null unless PARAM_INPUT_QUERY was given, in which case fillTable uses it instead of the
     * default results table.
     */
    private final String customQuery;

    /**
     * Initialize the new chart, execute the query, and get the data in it.
     *
     * @param oldDb
     *            the current data manager
     * @param newDb
     *            the data manager the chart tables are written to
     * @param parameters
     *            the parameters
     * @throws SQLException
     *             if a SQL exception occurred
     */
    public MonteCarloProbDistChart(
        MonteCarloDataManager oldDb,
        MonteCarloDataManager newDb,
        Map<String, Object> parameters
    ) throws SQLException {
        this.oldDb = oldDb;
        this.newDb = newDb;
        // Must be set before willingness is parsed, because a String value is parsed through this
        // output's tree preferences.
        output = this.newDb.getMonteCarloOutput();
        final Object willingnessObj = parameters.get("willingnessToPay");
        if (willingnessObj instanceof Double) {
            willingnessToPay = (Double) willingnessObj;
        }
        else if (willingnessObj instanceof String) {
            willingnessToPay = output.getTreePrefs().parseDouble((String) willingnessObj);
        }
        else {
            willingnessToPay = 0.0;
        }
        comparator = ((Integer) parameters.get(PARAM_COMPARATOR));
        baseline = ((Integer) parameters.get(PARAM_BASELINE));
        netBenefits = baseline == null;
        ceType = PrefConst.CEType.valueOf((String) parameters.get(PARAM_CE_TYPE));
        // Chooses the five-column layout; net benefit without a baseline falls to the three-column
        // one, where the result sits in column 2.
        final boolean icer = ceType.equals(PrefConst.CEType.CETYPE_ICER)
            || ceType.equals(PrefConst.CEType.CETYPE_INMB)
            || (!netBenefits && ceType.equals(PrefConst.CEType.CETYPE_NETBENEFIT));
        tableName = (String) parameters.get(PARAM_TABLE_NAME);
        rowCt = output.getRowCt();
        // Layouts: ICER/INMB, and net benefit with a baseline, use comparator cost and
        // effectiveness at 0,1, baseline cost and effectiveness at 2,3, and the result at 4.
        // Otherwise comparator is at 0, baseline at 1 and the result at 2.
        allValues = icer
            ? new double[rowCt][5]
            : new double[rowCt][3];

        customQuery = (String) parameters.get(PARAM_INPUT_QUERY);

        // Runs here so that allValues is fully populated before calcProbDistStats reads it.
        fillTable();
    }

    /**
     * Fill in the table with analyzed data.
     * @throws SQLException
     */
    void fillTable() throws SQLException {
        newDb.createTable(INCR_EV_TABLE, INCR_EV_COLUMNS);
        // ProbDistTempl is the table that the static bar and raw queries fall back to when no
        // table name is set.
        newDb.createTable("ProbDistTempl", " (barMin DOUBLE, barMax DOUBLE, val DOUBLE, prob DOUBLE, count INT)");
        newDb.createTable(tableName, " (val DOUBLE, prob DOUBLE, count INT)");
        newDb.createTable(MonteCarloBaseDataManager.EV_STATS_TABLE,
            " (attributeName VARCHAR, statistic VARCHAR, strategyIndex SMALLINT, strategy VARCHAR, val DOUBLE)");
        newDb.createTable("StatisticsIndexes",
            " (statistic VARCHAR, index SMALLINT, PRIMARY KEY(index))");

        // Inserts one row per StatsBasic constant, keyed by its ordinal. That ordinal is the
        // primary key, so the table has to be freshly created for these inserts to succeed.
        try (PreparedStatement stat = newDb.prepareInsertRequest("StatisticsIndexes", 2)) {
            for (DistStats.StatsBasic a : DistStats.StatsBasic.values()) {
                stat.setString(1, a.title);
                stat.setInt(2, a.ordinal());
                stat.execute();
            }
        }

        MonteCarloOutput monteOutput = newDb.getMonteCarloOutput();
        final int strategies = monteOutput.getStrategyCt();
        final boolean prefixed = monteOutput.isCE();
        String query;
        if (customQuery != null) {
            query = customQuery;
        }
        else {
            query = "Select * from " +
                (prefixed ? "CESimulationResultsFixedCol" : "SimpleSimulationResultsFixedCol");
        }
        // Ordering by iteration then strategy is what lets each row's position map to its
        // iteration below.
        query += " order by ITERATION, STRATEGY";
        try (ResultSet result = oldDb.execute(query);
            PreparedStatement incrEV = newDb.prepareInsertRequest(INCR_EV_TABLE, 7)) {
            // Parameters 2 and 4 stay bound for the whole scan; the rest are rebound before each
            // insert.
            incrEV.setInt(2, comparator);
            incrEV.setDouble(4, willingnessToPay);
            while (result.next()) {
                final int iteration = result.getInt(1);
                // Row positions are 1-based, so with 3 strategies rows 1–3 go to allValues[0] and
                // rows 4–6 to allValues[1]. This assumes every iteration has exactly one row per
                // strategy.
                final double[] values = allValues[(result.getRow() - 1) / strategies];
                final int strategy = result.getInt(2);
                if (netBenefits) {
                    if (strategy == comparator) {
                        getDoubleValue(values, 0, result);
                        // values[1] is filled only for CE types that read two columns; for cost or
                        // an undefined type it stays 0 when it reaches netBenefit.
                        values[2] = MathUtils.netBenefit(
                            values[0],
                            values[1],
                            true,
                            willingnessToPay,
                            output.isInvertEff()
                        );
                    }
                }
                else {
                    if (strategy == comparator) {
                        getDoubleValue(values, 0, result);
                    }
                    else if (strategy == baseline) {
                        getDoubleValue(values, 1, result);
                    }
                }
                // Fires on the last strategy number of each iteration, which assumes strategies
                // are numbered 1 to strategies. The comparator and baseline reads above run first,
                // so this still works when either of them is the last strategy.
                if (!netBenefits && strategy == strategies) {
                    getDoubleValue(values);
                    // Columns 5 to 7 receive values[0] to values[2] as they stand in the current
                    // layout.
                    incrEV.setInt(1, iteration);
                    incrEV.setInt(3, baseline);
                    incrEV.setDouble(5, values[0]);
                    incrEV.setDouble(6, values[1]);
                    incrEV.setDouble(7, values[2]);
                    incrEV.execute();
                }
            }
        }
    }

    /**
     * Combines comparator and baseline values, already placed by the column reader, into the
     * result slot of the active layout.
     */
    private void getDoubleValue(double[] values) {
        switch (ceType) {
            case NOT_CETYPE:
            case CETYPE_COST:
            case CETYPE_EFF:
                // Comparator minus baseline, so 10 and 4 give 6.
                values[2] = values[0] - values[1];
                break;
            case CETYPE_NETBENEFIT:
                // Passes comparator-minus-baseline deltas for cost and effect; the only difference
                // from the INMB case below is the false flag.
                values[4] = MathUtils.netBenefit(
                    values[0] - values[2],
                    values[1] - values[3],
                    false,
                    willingnessToPay,
                    output.isInvertEff()
                );
                break;
            case CETYPE_ICER:
                // With comparator cost 300 and effect 5 against baseline 100 and 3, this gives 200
                // / (3 − 5) = −100, which becomes 100 when effectiveness is not inverted. Equal
                // effects divide by zero, producing an infinity or NaN that calcProbDistStats
                // clamps later.
                values[4] = (values[0] - values[2]) / (values[3] - values[1]) *
                    (output.isInvertEff() ? 1 : -1); // sign depends on whether effectiveness is inverted
                break;
            case CETYPE_INMB:
                values[4] = MathUtils.netBenefit(
                    values[0] - values[2],
                    values[1] - values[3],
                    true,
                    willingnessToPay,
                    output.isInvertEff()
                );
                break;
            default:
                // Reached only if CEType gains a constant that this switch does not handle.
                throw new RuntimeException();
        }
    }

    /** @param column - 0 is current, 1 is alternate
     * @param result
     * @throws SQLException */
    private void getDoubleValue(double[] values, int column, ResultSet result) throws SQLException {
        switch (ceType) {
            case NOT_CETYPE:
            case CETYPE_COST:
                values[column] = result.getDouble(3);
                break;
            case CETYPE_EFF:
                values[column] = result.getDouble(4);
                break;
            default:
                // Covers net benefit, ICER and INMB, so column 1 fills slots 2 and 3.
                values[column * 2] = result.getDouble(3); // 0 or 2
                values[(column * 2) + 1] = result.getDouble(4); // 1 or 3
                break;
        }
    }

    /**
     * Calculates the probability distribution statistics of the collected
     * values and writes them to the DB through the matching stats block.
     */
    public void calcProbDistStats() {
        // When rowCt is 0 the array stays empty and no rows are read.
        final double[] values = new double[rowCt];
        if (allValues.length > 0) {
            // Index 2 or 4 depending on the layout, which is the slot every result was written to.
            final int column = allValues[0].length - 1;
            for (int row = 0; row < rowCt; ++row) {
                values[row] = allValues[row][column];
            }
        }
        // Replaces non-finite ratios with finite values, so NaN becomes 0 and ±infinity becomes
        // ±Integer.MAX_VALUE, before sorting and statistics.
        if (ceType.equals(PrefConst.CEType.CETYPE_ICER) || ceType.equals(PrefConst.CEType.CETYPE_INMB)) {
            for (int i = 0; i < rowCt; ++i) {
                if (Double.isNaN(values[i])) {
                    values[i] = 0;
                }
                else if (values[i] == Double.NEGATIVE_INFINITY) {
                    values[i] = -Integer.MAX_VALUE;
                }
                else if (values[i] == Double.POSITIVE_INFINITY) {
                    values[i] = Integer.MAX_VALUE;
                }
            }
        }

        // Sorting discards iteration order; from here on values[i] no longer matches allValues[i].
        Arrays.sort(values);

        if (netBenefits) {
            // Receives one less than the comparator strategy number, whereas the other two blocks
            // receive comparator unchanged.
            new MonteCarloNetBenefitStatsBlock(values, output, comparator - 1,
                ceType.ordinal(), willingnessToPay, newDb, tableName);
        }
        else {
            if (ceType.equals(PrefConst.CEType.CETYPE_ICER)) {
                // Baseline minus comparator for each iteration, in iteration order rather than the
                // sorted order of values.
                final double[] deltaCost = new double[rowCt];
                final double[] deltaEff = new double[rowCt];
                for (int i = 0; i < rowCt; ++i) {
                    deltaCost[i] = allValues[i][2] - allValues[i][0];
                    deltaEff[i] = allValues[i][3] - allValues[i][1];
                }

                // The blocks are built only for their effect on newDb; no reference to them is
                // kept.
                new MonteCarloICERStatsBlock(values, deltaCost, deltaEff, output, comparator, baseline,
                    ceType.ordinal(), willingnessToPay, newDb, tableName);
            }
            else {
                new MonteCarloIncrementalStatsBlock(values, output, comparator, baseline,
                    ceType.ordinal(), willingnessToPay, newDb, tableName);
            }
        }
    }

    public static String getProbDistBarsQuery(ReportParameters params) {
        final String table = (String) params.getReportDesignParameters().get(PARAM_TABLE_NAME);
        // A missing table name selects the template table; otherwise the table's "_BARS" companion
        // is used.
        return "SELECT * FROM " + (table == null ? "ProbDistTempl" : table + "_BARS");
    }

    public static String getProbDistRawQuery(ReportParameters params) {
        // Map.getOrDefault falls back only when the key is absent, so a key that maps to null is
        // concatenated as is.
        return "SELECT * FROM " + params.getReportDesignParameters().getOrDefault(PARAM_TABLE_NAME,
            "ProbDistTempl");
    }

    public static String getProbDistStatsQuery(ReportParameters params) {
        // A missing table or output type throws AssertionError before any SQL is built.
        final String table = getRequiredParam(params, PARAM_STATS_TABLE_NAME);
        final PrefConst.MonteOutputTypes type = getRequiredParam(params, PARAM_OUTPUT_TYPE);
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(table);
        switch (type) {
            case DIST:
                // item and subItem must be Integers; a different type fails with
                // ClassCastException as they are unboxed.
                int item = getRequiredParam(params, PARAM_ITEM);
                int subItem = getRequiredParam(params, PARAM_SUB_ITEM);
                final Integer strategyIndex = (Integer) params.getReportDesignParameters()
                    .get(PARAM_COMPARATOR);
                query.append(" WHERE Distribution=").append(item);
                // subItem counts from 0 while Variate counts from 1, so subItem 0 filters on
                // Variate=1.
                query.append(" AND Variate=").append(subItem + 1);
                if (strategyIndex != null) {
                    query.append(" AND StrategyIndex=").append(strategyIndex);
                }
                return query.toString();
            case EXTRAPAY:
                item = getRequiredParam(params, PARAM_ITEM);
                final int strategyIndex2 = getRequiredParam(params, PARAM_COMPARATOR);
                // Both parameters are still required for the EV stats table, but that table gets
                // no WHERE clause.
                if (!table.equalsIgnoreCase(MonteCarloBaseDataManager.EV_STATS_TABLE)) {
                    query.append(" WHERE Payoff=").append(item + 1);
                    query.append(" AND StrategyIndex=").append(strategyIndex2);
                }
                break;
            case TRACKER:
                final String tracker = getRequiredParam(params, PARAM_ITEM);
                final int strategyIndex3 = getRequiredParam(params, PARAM_COMPARATOR);
                // quotes in the tracker name are doubled for the SQL literal
                query.append(" WHERE Tracker='").append(tracker.replace("'", "''")).append("'");
                query.append(" AND StrategyIndex=").append(strategyIndex3);
                break;
            case EV:
                final String ceTypeStr = getRequiredParam(params, PARAM_CE_TYPE);
                final int comparator = getRequiredParam(params, PARAM_COMPARATOR);
                final PrefConst.CEType ceType = PrefConst.CEType.valueOf(ceTypeStr);
                // Picks the Attributes constant at the same ordinal as the CE type, so the two
                // enums must keep matching orders.
                final PrefConst.Attributes attrib = PrefConst.Attributes.values()[ceType.ordinal()];
                query.append(" WHERE AttributeName='").append(attrib.getTitle()).append("'");
                query.append(" AND StrategyIndex=").append(comparator);
                break;
            // Other output types return the whole stats table unfiltered.
            default:
                break;
        }
        return query.toString();
    }

    /**
     * The cast is unchecked, so a value of the wrong type only fails at the caller's assignment or
     * unboxing.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getRequiredParam(ReportParameters params, String name)
        throws AssertionError {
        final Object param = params.getReportDesignParameters().get(name);
        // Signals a missing parameter with an Error rather than an exception, which ordinary catch
        // (Exception) blocks do not catch.
        if (param == null) {
            throw new AssertionError(name + " is not provided");
        }
        return (T) param;
    }
}
