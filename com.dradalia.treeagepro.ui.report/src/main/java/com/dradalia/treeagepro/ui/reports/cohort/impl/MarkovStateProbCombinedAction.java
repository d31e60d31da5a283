/*
 * Merges the state-probability rows of several saved report databases into one new database and
 * opens a combined chart on it. run takes each CombinableInfo in turn: it opens that entry's
 * dataset database and reads its rows through MarkovStateProbJS.getRows. It shifts each row's
 * markov index by an offset that grows from source to source, and it collects model names and
 * overridden series from the entry's metadata. After the loop it stores those lists in the editor
 * input's report parameters, writes the rows into a fresh StateProbData table through fillTable,
 * and opens the report editor. Any exception is logged, and then the editor is not opened.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.util.Pair;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.eclipse.ui.IWorkbenchPage;

public class MarkovStateProbCombinedAction extends MarkovReportChartAction {

    /**
     * One entry per source chart. Its dataset is a database path, and its metadata must hold lists
     * under "metadataSourceModel" and "D3_OverridenStrategies", because both are used below
     * without null checks.
     */
    private final List<CombinableInfo> combinableInfos;

    public MarkovStateProbCombinedAction(
            IWorkbenchPage workbenchPage,
            IReportContextEditorInput<?> reportContext,
            List<CombinableInfo> combinableInfos) {
        super(
                "Combined Action",
                "markov-graph-state-probability-combined",
                workbenchPage,
                reportContext);
        this.combinableInfos = combinableInfos;
    }

    @Override
    public void run() {
        try {
            AnalysisReportEditorInput editorInput = getEditorInput();
            Stream.Builder<MarkovCohortSummaryReportCommon.MarkovStateProbRow> rowsBuilder = Stream
                    .builder();
            Stream.Builder<String> modelNamesBuilder = Stream.builder();
            Stream.Builder<Pair<Boolean, String>> overriddenSeriesBuilder = Stream.builder();
            // A running offset that the row-mapping lambda can read while the loop changes it.
            // Example: if the first source lists 2 model names, its rows keep their indices, and
            // the next source's rows are shifted by 2.
            AtomicInteger markovIndexIncrement = new AtomicInteger(0);
            for (CombinableInfo combinableInfo : combinableInfos) {
                String sourceDatabasePath = combinableInfo.getDataset();
                // Opened for each source and closed in the finally block, so a failing source does
                // not leave its database open.
                DatabaseManager reportDatabase = new DatabaseManager(sourceDatabasePath);
                try {
                @SuppressWarnings("unchecked")
                List<String> sourceModel = (List<String>) combinableInfo.getMetadata()
                        .get("metadataSourceModel");
                @SuppressWarnings("unchecked")
                List<Pair<Boolean, String>> sourceOverridenStrategies = (List<Pair<Boolean, String>>) combinableInfo
                        .getMetadata().get("D3_OverridenStrategies");
                // Shift markov indices so series from different sources stay distinct
                Collections2
                        .transform(
                                MarkovStateProbJS.getRows(reportDatabase),
                                markovStateProbRow -> new MarkovCohortSummaryReportCommon.MarkovStateProbRow(
                                        markovStateProbRow.stage(),
                                        markovStateProbRow.markovIndex()
                                                + markovIndexIncrement.get(),
                                        markovStateProbRow.markovName(),
                                        markovStateProbRow.stateIndex(),
                                        markovStateProbRow.tunnelIndex(),
                                        markovStateProbRow.state(),
                                        markovStateProbRow.prob(),
                                        markovStateProbRow.nodeType()))
                        .forEach(rowsBuilder::add);
                sourceModel.forEach(modelNamesBuilder::add);
                sourceOverridenStrategies.forEach(overriddenSeriesBuilder::add);
                // The offset advances by the number of model names in this source's metadata, not
                // by the number of rows read.
                markovIndexIncrement.set(markovIndexIncrement.get() + sourceModel.size());
                } finally {
                reportDatabase.close();
                }
            }
            List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> data = rowsBuilder.build()
                    .toList();

            // Overridden series from all sources are concatenated in source order.
            JSChartReportViewer.saveOverridenSeries(editorInput.getReportParameters(),
                    overriddenSeriesBuilder.build().toList());

            // The concatenated model names are read back by MarkovStateProbJS.extractData as the
            // source model for each series, which switches that viewer into its combined mode.
            editorInput.getReportParameters().getDataProviderParameters().put(
                    "metadataSourceModel",
                    modelNamesBuilder.build().toList());

            // A new database. Its path is stored as "databasePath" so that the opened editor reads
            // the merged rows instead of any source database.
            DatabaseManager database = new DatabaseManager("markov.combined.", "");
            editorInput.getReportParameters().putDataProviderParameter("databasePath",
                    database.getDatabasePath());
            String tableName = "StateProbData";
            // The column order here must match the parameter order that fillTable uses.
            database.createTable(
                    tableName,
                    "(Stage DOUBLE, MarkovIndex INT, MarkovName VARCHAR," +
                            " StateIndex INT, TunnelIndex INT, State VARCHAR, NodeType VARCHAR, Probability DOUBLE)"
            );

            fillTable(data, database, tableName);

            ReportEditorFactory.openReportEditor(workbenchPage, editorInput);

        } catch (Exception e) {
            // Logged only and not rethrown, so a failed combine leaves no editor open.
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * Inserts each row with eight parameters in the table's column order. The probability is bound
     * last to match the Probability column, and a null node type is stored as SQL null rather than
     * by name.
     */
    private static void fillTable(
            List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> data,
            DatabaseManager database, String tableName) throws SQLException {
        PreparedStatement statement = database.prepareInsertRequest(tableName, 8);
        for (MarkovCohortSummaryReportCommon.MarkovStateProbRow markovStateProbRow : data) {
            int stmtParamIdx = 0;
            statement.setDouble(++stmtParamIdx, markovStateProbRow.stage());
            statement.setInt(++stmtParamIdx, markovStateProbRow.markovIndex());
            statement.setString(++stmtParamIdx, markovStateProbRow.markovName());
            statement.setInt(++stmtParamIdx, markovStateProbRow.stateIndex());
            statement.setInt(++stmtParamIdx, markovStateProbRow.tunnelIndex());
            statement.setString(++stmtParamIdx, markovStateProbRow.state());
            statement.setString(++stmtParamIdx, markovStateProbRow.nodeType() == null ? null : markovStateProbRow.nodeType().getName());
            statement.setDouble(++stmtParamIdx, markovStateProbRow.prob());
            statement.execute();
        }
    }

}
