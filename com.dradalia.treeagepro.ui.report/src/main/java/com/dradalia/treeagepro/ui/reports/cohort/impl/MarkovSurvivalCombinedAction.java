/*
 * Combines several survival charts into one. For each source database it reads the Survival table
 * rows and shifts their markov indices by the number of markov names found in earlier sources. It
 * also gathers model names and overridden series from each source's metadata. The merged rows go
 * through MarkovSurvivalAction.createDatabase and createTable into a new database whose path the
 * editor input records, and the editor then opens on it. Any exception is logged and stops the
 * combine.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.ui.IWorkbenchPage;

public class MarkovSurvivalCombinedAction extends MarkovReportChartAction {

    private final List<CombinableInfo> combinableInfos;

    public MarkovSurvivalCombinedAction(IWorkbenchPage workbenchPage, IReportContextEditorInput<?> reportContext,
                                        List<CombinableInfo> combinableInfos) {
        super(
                "Combined Survival Curve",
                "markov-graph-survival-combined",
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
            Stream.Builder<String> markovNamesBuilder = Stream.builder();
            Stream.Builder<Pair<Boolean, String>> overriddenSeriesBuilder = Stream.builder();
            // A plain int offset. It is copied into a final local for each source, because the
            // row-mapping lambda can only capture effectively final values.
            int markovIndexIncrement = 0;
            for (CombinableInfo combinableInfo : combinableInfos) {
                String sourceDatabasePath = combinableInfo.getDataset();
                DatabaseManager reportDatabase = new DatabaseManager(sourceDatabasePath);
                try {
                // The markov names are read from the source database itself, and their count (not
                // the metadata's model list) sets how far the next source is shifted.
                List<Pair<Integer, String>> markovNameWithIndices = MarkovSurvivalJSReport
                        .extractMarkovNamesWithIndices(reportDatabase);
                @SuppressWarnings("unchecked")
                List<String> sourceModel = (List<String>) combinableInfo.getMetadata()
                        .get("metadataSourceModel");
                @SuppressWarnings("unchecked")
                List<Pair<Boolean, String>> sourceOverridenStrategies = (List<Pair<Boolean, String>>) combinableInfo
                        .getMetadata().get("D3_OverridenStrategies");
                // Reads the table that MarkovSurvivalAction.createTable wrote. The ordering by
                // markov, state and stage keeps each curve's points contiguous and in stage order.
                String query = "SELECT Stage, MarkovIndex, MarkovName, StateIndex, Probability FROM Survival" +
                        " ORDER BY MarkovIndex, StateIndex, Stage";
                final int finalMarkovIndexIncrement = markovIndexIncrement;
                // Shift markov indices so curves from different sources stay distinct
                JDBCUtil.resultSetToList(
                        () -> reportDatabase.execute(query),
                        resultSet -> {
                            int stage = resultSet.getInt("Stage");
                            int markovIndex = resultSet.getInt("MarkovIndex");
                            String markovName = resultSet.getString("MarkovName");
                            int stateIndex = resultSet.getInt("StateIndex");
                            // The Survival table stores no state name, so the label is derived:
                            // state index 0 becomes "Survival" and any other index becomes
                            // "Non-Survival". The tunnel index is fixed at 0 and the node type at
                            // null.
                            String state = (stateIndex == 0) ? "Survival" : "Non-Survival";
                            double prob = resultSet.getDouble("Probability");
                            return new MarkovCohortSummaryReportCommon.MarkovStateProbRow(
                                    stage,
                                    markovIndex + finalMarkovIndexIncrement,
                                    markovName,
                                    stateIndex,
                                    0,
                                    state,
                                    prob,
                                    null
                            );
                        }
                )
                        .forEach(rowsBuilder::add);
                markovNameWithIndices.forEach(item -> markovNamesBuilder.add(item.right()));
                sourceModel.forEach(modelNamesBuilder::add);
                sourceOverridenStrategies.forEach(overriddenSeriesBuilder::add);
                // Example: sources with 2 and 1 markov names get offsets 0 and 2, so their curves
                // carry indices 0–1 and 2.
                markovIndexIncrement += markovNameWithIndices.size();
                } finally {
                reportDatabase.close();
                }
            }
            List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> data = rowsBuilder.build()
                    .toList();
            JSChartReportViewer.saveOverridenSeries(editorInput.getReportParameters(), overriddenSeriesBuilder.build().toList());
            editorInput.getReportParameters().getDataProviderParameters().put(
                    "metadataSourceModel",
                    modelNamesBuilder.build().toList());
            // Always uses the non-CE temporary file name, whatever the sources were.
            DatabaseManager database = MarkovSurvivalAction.createDatabase(editorInput, false);
            MarkovSurvivalAction.createTable(database, data);
            ReportEditorFactory.openReportEditor(workbenchPage, editorInput);
        } catch (Exception e) {
            // Logged only and not rethrown, so a failed combine opens no editor.
            LoggingUtil.getLog().error("", e);
        }
    }

}
