/*
 * Builds a survival chart from the Summary table. It reads all state-probability rows and opens
 * MarkovGraphSurvivalParametersDialog with each markov model's survival rows so the user can
 * choose dead states. It then collapses the rows with collapseSurvivalAndDeadRows, writes them to
 * a Survival table in a new temporary database, and opens the report editor. Cancelling the dialog
 * writes nothing. createDatabase and createTable are public static methods that
 * MarkovSurvivalCombinedAction also uses.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortDataManager;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.report.dialogs.MarkovGraphSurvivalParametersDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.PreparedStatement;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;

public class MarkovSurvivalAction extends MarkovReportChartAction {

    private static final String TABLE_NAME = "Survival";
    /**
     * Supplies the source database, the data context input and the CE flag.
     */
    private final ReportHelper helper;

    public MarkovSurvivalAction(IWorkbenchPage workbenchPage, ReportHelper helper) {
        this(workbenchPage, helper, "markov-graph-survival");
    }

    /**
     * The same survival chart opened under another report id (the JS chart).
     */
    public MarkovSurvivalAction(IWorkbenchPage workbenchPage, ReportHelper helper, String reportId) {
        super(
                Messages.MarkovReport_rptSurvival,
                reportId,
                workbenchPage,
                helper.getDataContextInput());
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            DatabaseManager database = helper.getDatabaseManager();
            List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> rows = getRows(database);
            // Maps each markov index to its survival rows. Maps.transformValues returns a lazy
            // view, so ImmutableMap.copyOf takes a fixed snapshot before the dialog sees it.
            var survivalRows = ImmutableMap.copyOf(Maps.transformValues(
                    MarkovCohortSummaryReportCommon.getMarkovIndexToStateTunnelIndexToSurvivalRowMap(rows),
                    stateRows -> List.copyOf(stateRows.values())));
            MarkovGraphSurvivalParametersDialog dialog = new MarkovGraphSurvivalParametersDialog(survivalRows);
            // Only the OK result goes on to collapse the rows, build the database and open the
            // editor.
            if (dialog.open() == Window.OK) {
                rows = MarkovCohortSummaryReportCommon.collapseSurvivalAndDeadRows(rows, dialog.getDeadStates());

                AnalysisReportEditorInput reportContext = getEditorInput();
                database = createDatabase(reportContext, helper.isCE());
                createTable(database, rows);
                ReportEditorFactory.openReportEditor(
                        workbenchPage, reportContext);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> getRows(DatabaseManager reportDatabase) {
        // Unlike the table conversion in MarkovStateProbJS, this query applies no NodeType filter,
        // so entry-node rows are included.
        String query = "SELECT * FROM Summary ORDER BY Stage, StateIndex, TunnelIndex";
        return JDBCUtil.resultSetToList(
                () -> reportDatabase.execute(query),
                resultSet -> {
                    int stage = resultSet.getInt("Stage");
                    int markovIndex = resultSet.getInt("MarkovIndex");
                    String markovName = resultSet.getString("MarkovName");
                    int stateIndex = resultSet.getInt("StateIndex");
                    int tunnelIndex = resultSet.getInt("TunnelIndex");
                    String state = resultSet.getString("State");
                    double prob = resultSet.getDouble("Probability");
                    // The node type is decoded by MarkovCohortReportCommon from the current
                    // result-set row.
                    Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);
                    return new MarkovCohortSummaryReportCommon.MarkovStateProbRow(
                            stage,
                            markovIndex,
                            markovName,
                            stateIndex,
                            tunnelIndex,
                            state,
                            prob,
                            nodeType
                    );
                }
        );

    }

    /**
     * The temporary file name depends on the ce flag. The new path is stored as "databasePath" so
     * the editor opened afterwards reads this database.
     */
    public static DatabaseManager createDatabase(AnalysisReportEditorInput editorInput,
                                                 boolean ce) throws Exception {
        DatabaseManager database = new DatabaseManager(
                MarkovCohortDataManager.getTempFileName(ce), "");
        editorInput.getReportParameters().putDataProviderParameter("databasePath",
                database.getDatabasePath());
        return database;
    }

    public static void createTable(
            DatabaseManager database,
            List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> rows) throws Exception {
        // Six columns: tunnel index and node type are not stored. The column order matches the
        // parameter indexes 1 to 6 used below.
        List<String> columns = List.of(
                "MarkovIndex INTEGER",
                "MarkovName VARCHAR",
                "StateIndex INTEGER",
                "Stage INTEGER",
                "Probability DOUBLE",
                "State VARCHAR");
        database.createTable(TABLE_NAME, columns);
        // The try-with-resources block closes the statement even when an insert fails.
        try (PreparedStatement statement = database.prepareInsertRequest(TABLE_NAME, columns.size())) {
            for (MarkovCohortSummaryReportCommon.MarkovStateProbRow row : rows) {
                statement.setInt(1, row.markovIndex());
                statement.setString(2, row.markovName());
                statement.setInt(3, row.stateIndex());
                // The stage is narrowed to int, so 2.0 becomes 2 and any fractional part is
                // dropped.
                statement.setInt(4, (int) row.stage());
                statement.setDouble(5, row.prob());
                statement.setString(6, row.state());
                statement.execute();
            }
        }
    }

}
