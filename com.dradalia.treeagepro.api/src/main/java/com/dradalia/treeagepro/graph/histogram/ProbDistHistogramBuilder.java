/*
 * Fills a database table with histogram bars built from query rows, acting as a
 * Procedures.HistogramDataBuilder. Preferences and report parameters reach it through static
 * fields set beforehand, so every instance shares them. fillTable reads value, probability and
 * count rows and runs them through HistogramToolSet as one data set named after the table. It then
 * writes the settings actually used back into the parameter map and stores one row per bar.
 */
package com.dradalia.treeagepro.graph.histogram;

import com.dradalia.h2.Procedures;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProbDistHistogramBuilder extends Procedures.HistogramDataBuilder {

    /**
     * These keys match the literals that the HistogramToolSet constructors read.
     */
    public static final String PARAM_PROB_DIST_REDO = "PROB_DIST_REDO";

    public static final String PARAM_PROB_DIST_INTERVALS = "PROB_DIST_INTERVALS";
    public static final String PARAM_PROB_DIST_INTERVAL_SIZE = "PARAM_PROB_DIST_INTERVAL_SIZE";
    public static final String PARAM_PROB_DIST_MIN = "PROB_DIST_MIN";
    public static final String PARAM_PROB_DIST_MAX = "PROB_DIST_MAX";
    public static final String PARAM_PROB_DIST_TREND_LINE = "PROB_DIST_TREND_LINE";
    public static final String PARAM_PROB_DIST_USE_CUSTOM_SETTINGS = "PARAM_PROB_DIST_USE_CUSTOM_SETTINGS";
    public static final String PARAM_PROB_DIST_USE_INTERVAL_COUNT = "PARAM_PROB_DIST_USE_INTERVAL_SIZE";

    /**
     * A null preferences cache is replaced in fillTable with one built from a fresh preferences
     * set. A null parameter map leads HistogramToolSet to use its defaults and skips the
     * write-back.
     */
    private static TreePreferencesCache tempTreePreferencesCache;
    private static Map<String, Object> tempDataProviderParams;

    public static void setGlobalReportParameters(TreePreferencesCache treePreferencesCache) {
        ProbDistHistogramBuilder.tempTreePreferencesCache = treePreferencesCache;
    }

    public static void setGlobalDataProviderParameters(Map<String, Object> dataProviderParams) {
        ProbDistHistogramBuilder.tempDataProviderParams = dataProviderParams;
    }


    /**
     * The summed count from the rows is passed to HistogramToolSet as line, which hands it to the
     * settings dialog. Only SQLException is caught here, so runtime errors such as the
     * too-many-intervals error propagate.
     */
    @Override
    protected boolean fillTable(Statement statement, ResultSet resultSet, String tableName) {
        TreePreferencesCache treePreferencesCache = tempTreePreferencesCache;
        if (treePreferencesCache == null) {
            treePreferencesCache = new TreePreferencesCache(TreeFactory.eINSTANCE.createTreePreferencesSet());
        }
        try {
            Pair<ProbDistDataItem[], Integer> pddData = getProbDistData(resultSet);
            ProbDistDataItem[] data = pddData.left();
            int line = pddData.right();
            ProbDistData pdd = new ProbDistData(tableName, data);
            List<ProbDistData> list = List.of(pdd);

            ProbDistChartManager probDistToolSet = new ProbDistChartManager(false, false, list);
            statement.execute("DROP TABLE IF EXISTS " + tableName);
            statement.execute("CREATE TABLE " + tableName + " (barMin DOUBLE, barMax DOUBLE, val DOUBLE, prob DOUBLE, count INT)");
            // calcOnever is false, so the dialog can open whenever PROB_DIST_REDO is set in the
            // parameters.
            HistogramToolSet htToolSet = new HistogramToolSet(probDistToolSet, treePreferencesCache, tempDataProviderParams, line, false);
            final List<ProbDistDataItem> chartData = htToolSet.getHistogramReadyData();

            if (tempDataProviderParams != null) { // Save report parameters:
                // Written after getHistogramReadyData has applied any custom settings to the
                // manager, so the stored values are the ones the bars were built with and a later
                // run can start from them.
                tempDataProviderParams.put(PARAM_PROB_DIST_INTERVALS, probDistToolSet.getIntervals());
                tempDataProviderParams.put(PARAM_PROB_DIST_INTERVAL_SIZE, probDistToolSet.getIntervalSize());
                tempDataProviderParams.put(PARAM_PROB_DIST_MIN, probDistToolSet.getMin());
                tempDataProviderParams.put(PARAM_PROB_DIST_MAX, probDistToolSet.getMax());
                tempDataProviderParams.put(PARAM_PROB_DIST_TREND_LINE, probDistToolSet.getTrendLine());
                tempDataProviderParams.put(PARAM_PROB_DIST_USE_CUSTOM_SETTINGS, htToolSet.useCustomSettings());
                tempDataProviderParams.put(PARAM_PROB_DIST_USE_INTERVAL_COUNT, htToolSet.useIntervalCount());
            }

            for (ProbDistDataItem dataItem : chartData) {
                // Each row holds the bar bounds, its centre, its height and its summed count,
                // concatenated as Java double and int text.
                statement.execute("INSERT INTO " + tableName + " VALUES (" + dataItem.barMin + ", " + dataItem.barMax + ", " + dataItem.getValue() + ", " + dataItem.prob + ", " + dataItem.count + ")");
            }
        } catch (SQLException e) {
            // SQL errors are logged and fillTable returns false.
            LoggingUtil.getLog().error("", e);
            return false;
        }
        return true;
    }

    /**
     * Reads column 1 as the value, column 2 as the probability and column 3 as the count. The
     * literal 0 selects the constructor that takes a bar width, so each item's barMin and barMax
     * equal its value. The second result is the total of the count column, so rows with counts 3
     * and 5 give 8.
     */
    public static Pair<ProbDistDataItem[], Integer> getProbDistData(ResultSet resultSet) throws SQLException {
        List<ProbDistDataItem> items = new ArrayList<>();
        int lines = 0;
        while (resultSet.next()) {
            items.add(new ProbDistDataItem(
                    resultSet.getDouble(1),
                    resultSet.getDouble(2),
                    resultSet.getInt(3),
                    0));
            lines += resultSet.getInt(3);
        }
        return new Pair<>(items.toArray(new ProbDistDataItem[]{}), lines);
    }
}
