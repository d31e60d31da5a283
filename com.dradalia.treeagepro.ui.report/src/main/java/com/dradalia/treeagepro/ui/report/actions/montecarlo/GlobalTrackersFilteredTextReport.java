/*
 * Builds the data behind a filtered Monte Carlo global trackers text report in a wide layout: one
 * record per stage, with a column for each tracker and strategy pair. Like the graph variant,
 * transformReportData copies the source table into a new database and reads tracker names and
 * strategy numbers from the data provider parameters. It validates the trackers against the copied
 * table's columns and queries the chosen strategies in stage and strategy order. It then creates
 * FilteredGlobalTrackers with columns named tracker_Strategy_n and fills one row per stage.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloDataAction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.ui.IWorkbenchPage;

public class GlobalTrackersFilteredTextReport extends MonteCarloDataAction {

    public GlobalTrackersFilteredTextReport(
            Map<String, Object> parameters,
            IWorkbenchPage context,
            IReportContextEditorInput<AnalysisParams> input) {
        super(parameters, null, "", "montecarlo-globaltrackers-filtered-text", context, input);
    }

    @Override
    protected boolean transformReportData() throws Exception {
        MonteCarloDataManager db = getNewDB();
        var tableName = "GlobalTrackersTimeDataVariCol";

        DatabaseManager.copyTable(getCurrentDB(), db, tableName);

        Map<String, Object> params = getReportDataContext().getReportParameters().getDataProviderParameters();
        var tWeighted = (String) params.get("filteradGlobalTrackers");
        var globalTrackers = tWeighted.split(",");
        var sStrategies = (String) params.get("filteredStrategies");
        // Each entry is parsed to int and back, so only integer text reaches the IN clause and the
        // column names; "1,03" gives "1" and "3", and a non-number throws NumberFormatException.
        var strategies = Arrays.stream(sStrategies.split(","))
                .mapToInt(Integer::parseInt)
                .mapToObj(String::valueOf)
                .toArray(String[]::new);
        sStrategies = String.join(",", strategies);
        requireColumns(db, tableName, globalTrackers);

        var newTableName = "FilteredGlobalTrackers";
        // Columns are tracker-major: trackers "A,B" with strategies "1,2" give Stage,
        // A_Strategy_1, A_Strategy_2, B_Strategy_1, B_Strategy_2.
        var colsAndTypes =
                "(Stage INT, " + Arrays.stream(globalTrackers)
                        .flatMap(tracker -> Arrays.stream(strategies).map(s -> tracker + "_Strategy_" + s))
                        .map(s -> s + " DOUBLE")
                        .collect(Collectors.joining(", "))
                        + ");";

        db.createTable(newTableName, colsAndTypes);

        // There is one placeholder per tracker and strategy pair plus one for Stage, so the
        // example above needs five.
        PreparedStatement insertSql = db.prepareInsertRequest(newTableName, globalTrackers.length * strategies.length + 1);
        try {
            ResultSet globalTrackersRS =
                    db.execute("SELECT Stage, Strategy, " + tWeighted + " FROM " + tableName + " WHERE Strategy IN (" + sStrategies + ") ORDER BY stage, strategy");
            try {
                boolean hasRows = globalTrackersRS.next();
                // Each stage must have exactly one row per listed strategy, because the cursor moves one
                // row per strategy. Values are placed at the tracker-major positions in which the
                // columns were created.
                while (hasRows && !globalTrackersRS.isAfterLast()) {
                    // Placeholder 1 holds Stage, so value positions start at 2.
                    int index = 2;
                    insertSql.setInt(1, globalTrackersRS.getInt("stage"));
                    // Each stage has one row per strategy; all of them are combined into a single record
                    for (int s = 0; s < strategies.length; s++) {
                        for (int t = 0; t < globalTrackers.length; t++) {
                            // For tracker B (t = 1) and strategy 1 (s = 0), with two strategies,
                            // the position is 2 + 2 + 0 = 4, which is the B_Strategy_1 column.
                            insertSql.setDouble(index + t * strategies.length + s, globalTrackersRS.getDouble(globalTrackers[t]));
                        }
                        globalTrackersRS.next();
                    }
                    // One insert per stage, made only after every strategy row of that stage has
                    // been read.
                    insertSql.execute();
                }
            }
            finally {
                globalTrackersRS.close();
            }
        }
        finally {
            insertSql.close();
        }

        return true;
    }

    /**
     * Works like the graph report's check: labels come from an empty WHERE 1=0 result, and names
     * match after trimming and upper-casing with Locale.ROOT.
     */
    private static void requireColumns(MonteCarloDataManager db, String table, String[] names) throws Exception {
        Set<String> columns = new HashSet<>();
        ResultSet rs = db.execute("SELECT * FROM " + table + " WHERE 1=0");
        try {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.add(meta.getColumnLabel(i).toUpperCase(Locale.ROOT));
            }
        }
        finally {
            rs.close();
        }
        for (String name : names) {
            if (!columns.contains(name.trim().toUpperCase(Locale.ROOT))) {
                throw new IllegalArgumentException("Unknown column: " + name);
            }
        }
    }
}
