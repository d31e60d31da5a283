/*
 * Computes summary statistics for one Monte Carlo output series (a strategy's expected value,
 * cost, effectiveness or NMB, an extra payoff, a tracker or a sampled distribution variate) and
 * writes its distinct values with their probabilities and counts into a per-series database table.
 * calculate() runs init() to derive that table name, builds a lookup key, and stops early when the
 * output already holds stats for the key; otherwise getStatsData() picks the source table and
 * column for the output type and runs one of two fill paths. The default path consolidates all
 * values in memory and builds stats from the arrays; when memory runs out, or a system property
 * asks for it, values are run-length encoded through a temp file and stats come from SQL
 * aggregates and cursor reads. The fields trialNum, stats, tableName and multiVariate are shared
 * between these steps and are reset or reloaded by init().
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.google.common.math.DoubleMath;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.DistStatsFactory;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.list.array.TDoubleArrayList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.runtime.CoreException;

public class MonteCarloStatsBlock {
    /**
     * Tail probability for the custom interval in the SQL path: percentiles are read at 0.10 and
     * at 1 - 0.10 = 0.90.
     */
    static final double CUSTOM_CONF = 0.10d;

    /**
     * Number of values in the series; -1 after init() until a fill path sets it, then used as the
     * divisor for probabilities and percentile positions.
     */
    int trialNum;
    protected final double wtp;
    private final int strategy;
    private final int item;
    private final Integer subItem;
    DistStats stats;
    PrefConst.MonteOutputTypes mcOut;
    MonteCarloOutput output;
    private final boolean invertEff;
    /**
     * Per-item variate counts loaded by init(); getValuesColumn reads it for DIST, so init() must
     * run before any fill.
     */
    private int[] multiVariate;
    MonteCarloBaseDataManager dataManager;
    /**
     * Destination table for the consolidated rows, built by init() with a fallback in
     * getStatsData().
     */
    String tableName;
    MonteCarloStatsKey key;

    public MonteCarloStatsBlock(MonteCarloOutput output, PrefConst.MonteOutputTypes mcOut, int strategy, int item, Integer subItem, double wtp, boolean invertEff) {
        this.output = output;
        this.dataManager = output.getDataManager();
        this.mcOut = mcOut;
        this.strategy = strategy;
        this.item = item;
        this.subItem = subItem;
        this.wtp = wtp;
        this.invertEff = invertEff;
    }

    /**
     * When the key is already cached in the output, this block's own stats stays null, because
     * init() cleared it.
     */
    public void calculate() {
        init();
        key = getKey();
        if (key == null || output.getStats(key) != null) return;
        stats = getStatsData();
    }

    public int trackCt() {
        return output.trackerCt;
    }

    public int numBranches() {
        return output.getStrategyCt();
    }

    public int extraPayoffs() {
        return output.extraPayoffsCt;
    }

    public boolean isCE() {
        return output.isCE();
    }

    public int numFinalOutputs() {
        return output.getRowCt();
    }

    /**
     * Builds tableName from the output type; DIST maps the item through the sampled-distribution
     * indexes and passes a strategy only when distributions are per strategy, while TRACKER passes
     * the tracker's display name instead of its index.
     */
    protected void init() {
        trialNum = -1;
        stats = null;
        multiVariate = output.getDistsMultiVariate();

        if (mcOut == null) {
            // getTableName returns null for a null type, so tableName is left null here.
            tableName = getTableName(mcOut, isCE(), strategy, item, null, wtp);
        } else if (mcOut.equals(PrefConst.MonteOutputTypes.DIST)) {
            int distIndex = output.getMonteLists().getSampleTheseDistIndexes()[item];
            tableName = getTableName(mcOut, isCE(), output.isDistPerStrategy() ? strategy : null, distIndex, subItem, wtp);
        } else if (mcOut.equals(PrefConst.MonteOutputTypes.TRACKER)) {
            String trackerName = output.getMonteLists().getTrackerNamesDisplay().get(item);
            tableName = getTableName(mcOut, isCE(), strategy, trackerName, null, wtp);
        } else {
            tableName = getTableName(mcOut, isCE(), strategy, item, null, wtp);
        }
    }

    protected MonteCarloStatsKey getKey() {
        // Only when both indexes are negative is there no key, and calculate() then does nothing
        // more.
        if (item < 0 && strategy < 0) return null;
        return new MonteCarloStatsKey(mcOut, strategy, item, subItem);
    }

    /**
     * Strategy numbers are used as given, not shifted to 1-based; e.g. EV, 2, 1 gives
     * "EV_STRATEGY_2_VS_1_" plus the CE type's constant name, or its title for NOT_CETYPE, all
     * upper-cased, and a null Integer prints as "NULL".
     */
    public static String getIncrementalTableName(PrefConst.MonteOutputTypes outputType, Integer strategy, Integer prev, int ceIndex) {
        if (outputType == null) return null;

        PrefConst.CEType attribute = PrefConst.CEType.values()[ceIndex];
        String ceItem = attribute == PrefConst.CEType.NOT_CETYPE ? attribute.getTitle() : attribute.toString();
        return (outputType + "_STRATEGY_" + strategy + "_VS_" + prev + "_" + ceItem).toUpperCase();
    }

    /**
     * Only EV gets a title; every other type yields null.
     */
    public static String getIncrementalChartTitle(PrefConst.MonteOutputTypes outputType, Integer strategy, Integer prev, int ceIndex) {
        return outputType == PrefConst.MonteOutputTypes.EV ? PrefConst.CEType.values()[ceIndex].getTitle() +
                ", Strategy " + strategy + " vs. " + prev : null;
    }

    /**
     * Strategy is 0-based and shown 1-based; for EV with CE on, item is an Attributes ordinal, and
     * NMB tables also carry the WTP so each WTP gets its own table.
     */
    public static String getTableName(PrefConst.MonteOutputTypes outputType, boolean useCE, Integer strategy, Object item, Integer subItem, double wtp) {
        if (outputType == null) return null;

        String table = null;
        switch (outputType) {
            case EV:
                if (useCE) {
                    PrefConst.Attributes attribute = PrefConst.Attributes.values()[(int)item];
                    table = outputType + "_STRATEGY_" + (strategy + 1) + "_" + attribute;
                    if (attribute.equals(PrefConst.Attributes.NMB)) {
                        // Every non-digit becomes "_", so a WTP of 50000.0 adds "50000_0".
                        table += Double.toString(wtp).replaceAll("[^\\d]", "_");
                    }
                } else {
                    table = outputType + "_STRATEGY_" + (strategy + 1);
                }
                break;
            case EXTRAPAY:
                table = outputType + "_STRATEGY_" + (strategy + 1) + "_PAYOFF_" + ((Integer)item + 1);
                break;
            case TRACKER:
                table = outputType + "_STRATEGY_" + (strategy + 1) + "_TRACKER_" + item;
                break;
            case DIST:
                // An Integer item is turned into the data manager's column name, and any other
                // item is prefixed with "DIST_"; the strategy is appended 1-based with no
                // separator, and the subItem is appended as given.
                String distColumn = item instanceof Integer ? MonteCarloBaseDataManager.getDistColumnName((Integer) item) : "DIST_" + item;
                table = outputType + "_" + distColumn + (strategy == null ? "" : strategy + 1) + "_VARIATE_" + subItem;
                break;
        }
        // Types with no case above leave table null.
        return table != null ? table.toUpperCase() : table;
    }

    /**
     * Strategy is shown 1-based; a DIST variate number appears only for subItem > 0, so subItem 0
     * gives "Dist(x)" and subItem 1 gives "Dist(x; 2)".
     */
    public static String getChartTitle(PrefConst.MonteOutputTypes outputType, Integer strategy, Object item, Integer subItem) {
        if (outputType == null) return null;

        String title = "";
        if (strategy != null) {
            title += "Strategy " + (strategy + 1) + ", ";
        }
        switch (outputType) {
            case EV:
                title += PrefConst.CEType.values()[(int)item].getTitle();
                break;
            case EXTRAPAY:
                title += "Attribute " + ((Integer)item + 1);
                break;
            case TRACKER:
                title += item;
                break;
            case DIST:
                title += subItem > 0 ? "Dist(" + item + "; " + (subItem + 1) + ")" :  "Dist(" + item + ")";
                break;
        }
        return title;
    }

    /**
     * Maps the attribute to its source table and its strategy-specific column.
     */
    private DistStats fillMonteProbDistTable(PrefConst.Attributes attribute) {
        String column = getValuesColumn(attribute);
        return fillMonteProbDistTable(getTable(attribute), column);
    }

    /**
     * @return Stats of NMB array
     * create NMB formula and table from COST and EFF columns
     */
    private DistStats fillMonteProbDistTableNMB() {
        String table = "SimulationResultsVariCol";
        String strColCost = getValuesColumn(PrefConst.Attributes.COST);
        String strColEff = getValuesColumn(PrefConst.Attributes.EFF);
        // NMB is built as an SQL expression over the simulation results table, e.g. strategy 0
        // with WTP 50000.0 gives "STRATEGY_1_EFF*50000.0-STRATEGY_1_COST".
        String strColNMB = getNMBFormula(strColCost, strColEff);

        return fillMonteProbDistTable(table, strColNMB);
    }

    private DistStats fillMonteProbDistTable(String strTable, String strCol) {
        try {
            // VAL is UNIQUE, so each path has to merge equal values into one row before inserting;
            // the truncate below clears rows from any earlier run.
            dataManager.createTableIfNotExists(tableName, " (VAL DOUBLE UNIQUE, PROB DOUBLE, COUNT INT)");
            dataManager.execute("TRUNCATE TABLE " + tableName);

            if (forceUsingFileAndSQL()) { // calculate statistics using saved file and more SQL operations
                return fillMonteProbDistTableUsingFileAndSQL(strTable, strCol);
            }

            try { // calculate statistics using arrays and Trove library
                MathUtils.DistData distData = fillProbDistTable(strTable, strCol); // values, probabilities, counts arrays
                return DistStatsFactory.getDistStats(distData.values(), distData.probabilities(), trialNum);
            } catch (OutOfMemoryError e) { // not enough memory for arrays or Trove
                LoggingUtil.getLog().error(e.getMessage(), e);
                System.out.println("Not enough memory. Trying to use disk instead of memory.");
                return fillMonteProbDistTableUsingFileAndSQL(strTable, strCol);
            }
        } catch (SQLException e) {
            // SQL failures surface as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * True only when the property equals "true", ignoring case; an absent property keeps the
     * in-memory path.
     */
    private static boolean forceUsingFileAndSQL() {
        String prop = System.getProperty("monteForceUsingFileAndSQL");
        if (prop != null && prop.equalsIgnoreCase(Boolean.TRUE.toString())) return true;

        return false;
    }

    /**
     * Order matters: saveProbDistToFile sets trialNum, which both the probability division and the
     * percentile positions need.
     */
    private DistStats fillMonteProbDistTableUsingFileAndSQL(String strTable, String strCol) throws SQLException {
        String tempFileName = saveProbDistToFile(strCol, strTable);
        fillProbDistFromFile(tempFileName);

        // Passes false for the 95% interval flag, and CUSTOM_CONF gives the 10th and 90th
        // percentiles.
        return calculateStats(strCol, strTable, false, CUSTOM_CONF);
    }

    /**
     * Tracker and extra-payoff values come straight from the output's in-memory data (dynamic
     * trackers when dynamic trials are saved), so strTable and strCol are used only for the other
     * types.
     */
    private MathUtils.DistData fillProbDistTable(String strTable, String strCol) throws SQLException {
        double[] vals = mcOut == PrefConst.MonteOutputTypes.TRACKER ?
                output.getBasicParams().saveDynamicTrials() ? output.getData().getDynamicTrackers(item, strategy) : output.getData().getTrackers(item, strategy) :
                mcOut == PrefConst.MonteOutputTypes.EXTRAPAY ? output.getData().getExtraPayoffs(item, strategy) : getValuesToArray(strCol, strTable);

        // This counts every value, duplicates included, so probabilities from consolidation refer
        // to this total.
        trialNum = vals.length;

        // Consolidation yields parallel arrays of distinct values, probabilities and counts, and
        // these are inserted row by row.
        MathUtils.DistData distData = MathUtils.consolidate(vals);
        fillProbDistFromArray(distData);
        return distData;
    }

    private double[] getValuesToArray(String strCol, String strTable) throws SQLException {
        TDoubleArrayList arr = new TDoubleArrayList();
        try (ResultSet rsGetVals = dataManager.execute("SELECT " + strCol + " FROM " + strTable)) {
            while (rsGetVals.next()) {
                // JDBC getDouble returns 0 for SQL NULL, so without this check each NULL would be
                // counted as a real zero.
                if (rsGetVals.getObject(1) != null) { // skip null values
                    arr.add(rsGetVals.getDouble(1));
                }
            }
            return arr.toArray();
        }
    }

    private void fillProbDistFromArray(MathUtils.DistData distData) throws SQLException {
        try (PreparedStatement setVals = dataManager.prepareInsertRequest(tableName, 3)) {
            for (int i = 0; i < distData.values().length; i++) {
                addOneRow(distData.values()[i], distData.probabilities()[i], distData.counts()[i], setVals);
            }
        }
    }

    /**
     * Run-length encodes the column: the SQL ORDER BY puts equal values next to each other, and
     * each run is written as a double and an int count; e.g. 1, 1, 2 writes (1.0, 2) and (2.0, 1),
     * with cnt 3.
     */
    private String saveProbDistToFile(String strCol, String strTable) throws SQLException {
        String tempFileName;
        int cnt = 0;
        try {
            tempFileName = ResourcesManager.getInstance().getNewTempFileAbsolutePath("probdist", null, null);
            try (FileOutputStream out = new FileOutputStream(tempFileName);
                 BufferedOutputStream bos = new BufferedOutputStream(out);
                 DataOutputStream dos = new DataOutputStream(bos);
                 ResultSet rsGetVals = dataManager.execute("SELECT " + strCol + " FROM " + strTable + " ORDER BY " + strCol)) {
                double encVal = 0.0d;
                int encNum = 0;
                while (rsGetVals.next()) {
                    cnt++;
                    double val = rsGetVals.getDouble(1);
                    // encNum is zero only before the first row.
                    if (encNum == 0) { // start of new run
                        encVal = val;
                        encNum = 1;
                    } else {
                        if (encVal == val) {
                            encNum++;
                        } else {
                            dos.writeDouble(encVal);
                            dos.writeInt(encNum);
                            encVal = val;
                            encNum = 1;
                        }
                    }
                }
                // Skipped for an empty result, which leaves the file empty.
                if (encNum > 0) { // save the last run
                    dos.writeDouble(encVal);
                    dos.writeInt(encNum);
                }
            }
        } catch (IOException | CoreException e) {
            throw new RuntimeException(e);
        }
        // trialNum is the total number of rows read, the sum of all run counts.
        trialNum = cnt;
        return tempFileName;
    }

    /**
     * Each stored run becomes one row with probability count / trialNum; e.g. a run of 2 out of 3
     * trials gives about 0.667.
     */
    private void fillProbDistFromFile(String tempFileName) throws SQLException {
        try (PreparedStatement setVals = dataManager.prepareInsertRequest(tableName, 3)) {
            try (FileInputStream in = new FileInputStream(tempFileName);
                BufferedInputStream bos = new BufferedInputStream(in);
                DataInputStream dis = new DataInputStream(bos)) {
                // The only exit is the EOFException thrown once every pair has been read.
                while (true) {
                    double val = dis.readDouble();
                    int cntSame = dis.readInt(); // count

                    addOneRow(val, (double)cntSame / (double)trialNum, cntSame, setVals);
                }
            } catch (EOFException e) {
                // it's just end of file. Nothing to do.
            } finally {
                // The temp file is removed whether reading ended at end of file or failed.
                new File(tempFileName).delete();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each aggregate is a separate query; VAR_POP gives the population variance, and the last two
     * arguments are var / n and its square root.
     */
    private DistStats calculateStats(String strCol, String strTable, boolean for95_025, double customConf) throws SQLException {
        double mean = calculateAggregate(strCol, strTable, "AVG");
        double var = calculateAggregate(strCol, strTable, "VAR_POP");
        double min = calculateAggregate(strCol, strTable, "MIN");
        double max = calculateAggregate(strCol, strTable, "MAX");

        // Sum comes from the count and the mean rather than a SUM query; e.g. 4 trials with mean
        // 2.5 gives 10.
        double sum = trialNum * mean;

        double[] percents = calculatePercentiles(strCol, strTable, new double[]{ 0.5,
                DistStats.get025Prob(for95_025),
                DistStats.get095Prob(for95_025),
                customConf,
                1.0 - customConf });
        double median = percents[0];
        double conf2_5 = percents[1];
        double conf95 = percents[2];
        double custom1 = percents[3];
        double custom2 = percents[4];

        return new DistStats(trialNum, mean, median, 0.0, Math.sqrt(var), var, sum, min, max,
            conf2_5, conf95, custom1, custom2, var / trialNum, Math.sqrt(var / trialNum));
    }

    private double calculateAggregate(String strCol, String strTable, String functionName) throws SQLException {
        return dataManager.getSingleValue("SELECT " + functionName + "(" + strCol + ") FROM " + strTable);
    }

    private double[] calculatePercentiles(String strCol, String strTable, double[] probs) throws SQLException {
        // Each probability becomes a 1-based row position, rounded up; with 10 trials 0.5 → 5, 0.1
        // → 1 and 0.9 → 9, and the sorted copy lets the cursor visit those positions in ascending
        // order.
        int[] percentFutureIndex = Arrays.stream(probs).mapToInt(p -> DoubleMath.roundToInt(trialNum * p, RoundingMode.CEILING)).toArray();
        int[] percentFutureIndexSorted = Arrays.copyOf(percentFutureIndex, percentFutureIndex.length);
        Arrays.sort(percentFutureIndexSorted);

        double[] percentiles = new double[percentFutureIndex.length];
        try (ResultSet rsResOut = dataManager.execute("SELECT " + strCol + " AS VAL FROM " + strTable + " ORDER BY VAL")) {
            for (int i = 0; i < probs.length; i++) {
                // Position 0, which every probability gives when trialNum is 0, moves the cursor
                // before the first row, returns false and zeroes all the results.
                boolean isValid = rsResOut.absolute(percentFutureIndexSorted[i]); // set cursor to the row of the next percentile
                if (!isValid) {
                    Arrays.fill(percentiles, 0.0); // if the row does not exist, return all percentiles as zero
                    return percentiles;
                }
                for (int j = 0; j < percentFutureIndex.length; j++) {
                    // Several probabilities can map to the same position, and each of them gets
                    // that row's value.
                    if (percentFutureIndex[j] == percentFutureIndexSorted[i]) {
                        percentiles[j] = rsResOut.getDouble(1);
                    }
                }
            }
            return percentiles;
        }
    }

    /**
     * Gives effectiveness × WTP − cost, with effectiveness negated when invertEff is set, e.g.
     * "-STRATEGY_1_EFF*50000.0-STRATEGY_1_COST".
     */
    private String getNMBFormula(String strColCost, String strColEffectiveness) {
        return (invertEff? "-" + strColEffectiveness : strColEffectiveness) + "*" + wtp +
                "-" + strColCost;
    }

    /**
     * NaN and negative infinity are stored as -Double.MAX_VALUE and positive infinity as
     * Double.MAX_VALUE, so only finite doubles reach the table; each row is executed on its own.
     */
    protected void addOneRow(double val, double prob, int count, PreparedStatement setVals) throws SQLException {
        if (Double.NEGATIVE_INFINITY == val || Double.isNaN(val)) {
            val = -(Double.MAX_VALUE);
        } else if (Double.POSITIVE_INFINITY == val) {
            val = Double.MAX_VALUE;
        }
        setVals.setDouble(1, val);
        setVals.setDouble(2, prob);
        setVals.setInt(3, count);
        setVals.execute();
    }

    /**
     * COST, EFF and EV share the simulation results table; any other attribute besides DIST and
     * TRACKER throws.
     */
    private static String getTable(PrefConst.Attributes attribute) {
        if (attribute == PrefConst.Attributes.COST || attribute == PrefConst.Attributes.EFF || attribute == PrefConst.Attributes.EV) {
            return "SimulationResultsVariCol";
        } else if (attribute == PrefConst.Attributes.DIST) {
            return "DistributionsVariCol";
        } else if (attribute == PrefConst.Attributes.TRACKER) {
            return "TrackersVariCol";
        }

        throw new UnsupportedOperationException("Attribute type " + attribute + " is not supported yet");
    }

    /**
     * Strategy suffixes are 1-based; tracker columns use the display name and get a strategy
     * suffix only when there is more than one strategy.
     */
    private String getValuesColumn(PrefConst.Attributes attribute) {
        String strCol;
        switch (attribute) {
            case EV:
                strCol = "STRATEGY_" + (strategy + 1);
                break;
            case COST:
                strCol = "STRATEGY_" + (strategy + 1) + "_COST";
                break;
            case EFF:
                strCol = "STRATEGY_" + (strategy + 1) + "_EFF";
                break;
            case TRACKER:
                strCol = output.getMonteLists().getTrackerNamesDisplay().get(item) +
                    (output.getStrategyCt() == 1 ? "" : "_STRATEGY_" + (strategy + 1));
                break;
            case DIST:
                int colIndex = output.getMonteLists().getSampleTheseDistIndexes()[item];
                String defaultColumnName = MonteCarloBaseDataManager.getDistColumnName(colIndex);
                // E.g. per-strategy distributions, strategy 1, two variates and subItem 0 give the
                // base column name + "_STRATEGY_2_VAR_1".
                strCol = (output.isDistPerStrategy() ? defaultColumnName + "_STRATEGY_" + (strategy + 1) : defaultColumnName) +
                        (multiVariate[item] > 1 ? ("_VAR_" + (subItem + 1)) : "");
                break;
            default:
                throw new UnsupportedOperationException("Attribute type " + attribute + " is not supported");
        }
        return strCol;
    }

    protected DistStats getStatsData() {
        String coltype;
        if (tableName == null) {
            // The fallback name keeps the 0-based strategy, unlike getTableName.
            tableName = mcOut + "_STRATEGY_" + strategy;
        }

        DistStats monteProbDistTable;
        switch (mcOut) {
            case EV:
                // For EV the item is read as an Attributes ordinal; NMB has its own formula path,
                // while AVERAGE_CE and NHB throw.
                PrefConst.Attributes attribute = PrefConst.Attributes.values()[item];
                switch (attribute) {
                    case AVERAGE_CE:
                    case NHB:
                        throw new UnsupportedOperationException("Method unsupported: " + attribute.getTitle());
                    case NMB:
                        monteProbDistTable = fillMonteProbDistTableNMB();
                        break;
                    default:
                        monteProbDistTable = fillMonteProbDistTable(attribute);
                        break;
                }
                break;
            case EXTRAPAY:
                // The column is needed only by the SQL fallback path, because the in-memory path
                // reads extra payoffs from the output data.
                coltype = dataManager.getExtraPayoffColumnName(item, strategy);
                monteProbDistTable = fillMonteProbDistTable("ExtraPayoffsVariCol", coltype);
                break;
            case TRACKER:
                monteProbDistTable = fillMonteProbDistTable(PrefConst.Attributes.TRACKER);
                break;
            case DIST:
                monteProbDistTable = fillMonteProbDistTable(PrefConst.Attributes.DIST);
                break;
            default:
                throw new UnsupportedOperationException("Output type is not supported: " + mcOut);
        }
        return monteProbDistTable;
    }

    public DistStats getStats() {
        return stats;
    }

    public String getStrategyName() {
        // The strategy index selects from the output's option names.
        return output.getMonteLists().getOptionNames().get(strategy);
    }

    public int getItem() {
        return item;
    }

    public int getStrategy() {
        return strategy;
    }

    public Integer getSubItem() {
        return subItem;
    }

    /**
     * Identity of one statistics series across four fields, used by calculate() to find stats the
     * output already holds.
     */
    public static final class MonteCarloStatsKey {

        private final PrefConst.MonteOutputTypes outputType;
        private final int strategy;
        private final int item;
        private final Integer subItem;

        public MonteCarloStatsKey(PrefConst.MonteOutputTypes outputType, int strategy, int item, Integer subItem) {
            this.outputType = outputType;
            this.strategy = strategy;
            this.item = item;
            this.subItem = subItem;
        }

        @Override
        public int hashCode() {
            return Objects.hash(outputType, strategy, item, subItem);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof MonteCarloStatsKey)) return false;

            MonteCarloStatsKey other = (MonteCarloStatsKey) obj;
            // Output types are compared by reference, and subItem goes through Objects.equals, so
            // two null subItems match.
            return outputType == other.outputType && strategy == other.strategy &&
                    item == other.item && Objects.equals(subItem, other.subItem);
        }
    }
}
