/*
 * Builds the data behind a filtered Monte Carlo global trackers graph in a long layout, with one
 * value per record. transformReportData copies the source table into a new database and reads the
 * tracker names and strategy numbers from the data provider parameters. It checks each tracker
 * against the copied table's columns, then reads the chosen strategies' rows in stage and strategy
 * order. It writes one record per stage, strategy and tracker into FilteredGlobalTrackersFixedCol,
 * labelled by tracker and strategy.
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

public class GlobalTrackersFilteredGraphReport extends MonteCarloDataAction {

    public GlobalTrackersFilteredGraphReport(
            Map<String, Object> parameters,
            IWorkbenchPage context,
            IReportContextEditorInput<AnalysisParams> input) {
        super(parameters, null, "", "montecarlo-globaltrackers-filtered", context, input);
    }

    @Override
    protected boolean transformReportData() throws Exception {
        MonteCarloDataManager database = getNewDB();
        String tableName = "GlobalTrackersTimeDataVariCol";
        String newTableName = "FilteredGlobalTrackersFixedCol";
        // The column check and the query both run on the new database, so the copy must come
        // first.
        DatabaseManager.copyTable(getCurrentDB(), database, tableName);
        Map<String, Object> parameters = getReportDataContext().getReportParameters().getDataProviderParameters();
        String tWeigthedColumns = parameters.get("filteradGlobalTrackers").toString();
        String[] tGlobalTrackers = tWeigthedColumns.split(",");
        String strategiesString = parameters.get("filteredStrategies").toString();
        // Parsing and rejoining lets only integer text reach the IN clause, so "1,03" becomes
        // "1,3"; a non-number throws NumberFormatException.
        int[] iStrategies = Arrays.stream(strategiesString.split(",")).mapToInt(Integer::parseInt).toArray();
        strategiesString = Arrays.stream(iStrategies).mapToObj(String::valueOf).collect(Collectors.joining(","));
        // An unknown tracker name fails here with IllegalArgumentException, before any table is
        // created.
        requireColumns(database, tableName, tGlobalTrackers);

        database.createTable(newTableName, "(Stage INT, Tracker VARCHAR, Val DOUBLE)");
        PreparedStatement sInsertGlobalTrackers = database.prepareInsertRequest(newTableName, 3);
        try {
            ResultSet rsGlobalTrackers =
                    database.execute("SELECT Stage, Strategy, " + tWeigthedColumns + " FROM " + tableName + " WHERE Strategy IN (" + strategiesString + ") ORDER BY stage, strategy");
            try {
                boolean hasRows = rsGlobalTrackers.next();
                while (hasRows && !rsGlobalTrackers.isAfterLast()) {
                    // Stage is set once per stage; JDBC keeps a set parameter across executes, so
                    // every record of that stage carries it.
                    sInsertGlobalTrackers.setInt(1, rsGlobalTrackers.getInt("stage"));
                    // Each stage has one row per strategy; every tracker value becomes its own record
                    for (int s : iStrategies) {
                        for (String tracker : tGlobalTrackers) {
                            // With trackers "A,B" and strategies "1,2", one stage yields "A
                            // Strategy 1", "B Strategy 1", "A Strategy 2" and "B Strategy 2".
                            sInsertGlobalTrackers.setString(2, tracker + " Strategy " + s);
                            sInsertGlobalTrackers.setDouble(3, rsGlobalTrackers.getDouble(tracker));
                            sInsertGlobalTrackers.execute();
                        }
                        // Moves to the next strategy's row; after the last row the cursor is past
                        // the end and the while loop stops.
                        rsGlobalTrackers.next();
                    }
                }
            }
            finally {
                rsGlobalTrackers.close();
            }
        }
        finally {
            sInsertGlobalTrackers.close();
        }
        return true;
    }

    /**
     * Takes column labels from an empty result, since WHERE 1=0 gives metadata but no rows. Names
     * are trimmed and upper-cased with Locale.ROOT, so " cost" matches COST.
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
