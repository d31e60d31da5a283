/*
 * Builds a Markov survival chart from the Survival table of the report database. extractData first
 * reads the distinct Markov models, then builds one series per model for the selected state index,
 * and then fills per-series metadata naming the model and state. A check box in the plot-format
 * area flips isSurvival, queries the same database manager again and redraws the chart
 * asynchronously. The fields databaseManager, metadataMarkovNamesWithIndices and
 * metadataSourceModels are set in extractData and read later by the title, combine and table code,
 * so extractData has to run first.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.report.BaseReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.report.actions.ConvertSeriesToTableAction;
import com.dradalia.treeagepro.ui.report.actions.ScaleXAxisAction;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.ICombinable;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;

public class MarkovSurvivalJSReport extends XYChartReportViewer implements ICombinable {

    /**
     * The doubled backslash leaves a literal backslash-n in the string, so the line break appears
     * only once the text is read as JSON. The placeholders receive JSON-escaped model and state
     * names.
     */
    public static final String METADATA_TEMPLATE = "Model: %s\\nState: %s";

    /**
     * True selects rows with StateIndex 0 and false selects StateIndex 1. The plot-format check
     * box toggles it.
     */
    private boolean isSurvival = true;
    private DatabaseManager databaseManager;
    /**
     * Distinct (MarkovIndex, MarkovName) pairs in first-seen order. getSeriesMetadata pairs entry
     * i here with entry i of metadataSourceModels.
     */
    private List<Pair<Integer, String>> metadataMarkovNamesWithIndices;
    private List<String> metadataSourceModels;

    @Override
    protected List<IAction> getReportActions(ReportHelper helper, boolean withSeriesMetadata) {
        // The scale action shares this viewer's chart config, so axis scaling changes the rendered
        // chart directly.
        return List.of(getCombineAction(), getConvertToTableAction(helper), new ScaleXAxisAction(helper, getChartConfig()));
    }

    @Override
    protected List<XYChartSeries> extractData(ReportHelper input) {
        try {
            ReportParameters rparams = this.getReportParameters(input);
            databaseManager = input.getDatabaseManager();
            // Besides returning the series, extractFromDB sets metadataMarkovNamesWithIndices,
            // whose size the else branch below needs.
            final List<XYChartSeries> series = extractFromDB(databaseManager);


            final Object metadataSource = rparams.getDataProviderParameters().get("metadataSourceModel");

            // A list is present when the parameters come from createCombinableInfo, which stores
            // one under this same key. Only in that case is metadata pushed to the chart config.
            if (metadataSource instanceof List) {
                metadataSourceModels = (List<String>) metadataSource;
                getChartConfig().setSeriesMetadata(getSeriesMetadata());
            } else {
                String modelName = ((BaseReportInput) input.getDataContextInput()).getModelName();
                // Otherwise each Markov model is attributed to the current model, one copy of its
                // name per entry of the names list.
                metadataSourceModels = List.copyOf(Collections.nCopies(metadataMarkovNamesWithIndices.size(), modelName));
            }
            return series;
        } catch (SQLException e) {
            // A database failure is logged and null is returned in place of the series.
            LoggingUtil.getLog().error("", e);
            return null;
        }
    }

    private List<String> getSeriesMetadata() {
        // Example: models ["A", "B"] and names [(0, "M1"), (1, "M2")] give "Model: A\nState: M1"
        // and "Model: B\nState: M2". The names list must have at least as many entries as the
        // models list.
        return IntStream.range(0, metadataSourceModels.size()).mapToObj(index -> METADATA_TEMPLATE.formatted(StringUtil.escapeJSONString(metadataSourceModels.get(index)), StringUtil.escapeJSONString(metadataMarkovNamesWithIndices.get(index).right()))).toList();
    }

    /**
     * Duplicate indices keep the first pair seen, and the LinkedHashMap keeps the row order.
     * Example: rows (0, "M1"), (0, "M1"), (1, "M2") give [(0, "M1"), (1, "M2")].
     */
    public static List<Pair<Integer, String>> extractMarkovNamesWithIndices(DatabaseManager dbManager) {
        return JDBCUtil.resultSetToStream(() -> dbManager.execute("SELECT MarkovIndex, MarkovName FROM SURVIVAL"), resultSet -> {
                    final int markovIndex = resultSet.getInt("MarkovIndex");
                    final String markovName = resultSet.getString("MarkovName");
                    return new Pair<>(markovIndex, markovName);
                })
                .collect(Collectors.toMap(Pair::left, Function.identity(), (existing, replacement) -> existing, LinkedHashMap::new))
                .values()
                .stream()
                .toList();

    }



    private List<XYChartSeries> extractFromDB(DatabaseManager dbManager) throws SQLException {
        // The model names are refreshed on every extraction, including the re-query from the check
        // box.
        metadataMarkovNamesWithIndices = extractMarkovNamesWithIndices(dbManager);
        ResultSet res = dbManager.execute(getQuery(isSurvival));
        final List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> rows = JDBCUtil.resultSetToList(() -> res,
                resultSet -> {
                    final int markovIndex = resultSet.getInt("MarkovIndex");
                    final String markovName = resultSet.getString("MarkovName");
                    final int stateIndex = resultSet.getInt("StateIndex");
                    final int stage = resultSet.getInt("Stage");
                    final double prob = resultSet.getDouble("Probability");
                    final String state = resultSet.getString("State");

                    // Only stage, model, state index, state name and probability come from the
                    // row; the other two arguments are fixed at 0 and null.
                    return new MarkovCohortSummaryReportCommon.MarkovStateProbRow(stage, markovIndex, markovName, stateIndex, 0, state, prob, null);
                });

        // Grouping into a LinkedHashMap keeps the query's MarkovIndex order, and each group stays
        // in Stage order. Each series is named after its first row's State, and its points are
        // (stage, probability) pairs. Guava's Lists.transform gives a view that converts the rows
        // on access.
        return rows.stream().collect(Collectors.groupingBy(MarkovCohortSummaryReportCommon.MarkovStateProbRow::markovIndex, LinkedHashMap::new, Collectors.toList()))
                .values()
                .stream()
                .map(rowsByModel -> {
                    final MarkovCohortSummaryReportCommon.MarkovStateProbRow modelData = rowsByModel.get(0);
                    return new XYChartSeries(modelData.state(), Lists.transform(rowsByModel, row -> new DoublePoint(row.stage(), row.prob())));
                })
                .toList();

    }

    private static String getQuery(boolean isSurvival) {
        // Example: isSurvival true gives "SELECT * FROM Survival WHERE StateIndex = 0 ORDER BY
        // MarkovIndex, Stage".
        return "SELECT * FROM Survival WHERE StateIndex = " + (isSurvival ? "0" : "1") + " ORDER BY MarkovIndex, Stage";
    }

    @Override
    public String getChartTitle(ReportHelper helper) {
        // Example: names M1 and M2 give "Survival Curve (M1, M2)". extractData must have run, or
        // the names list is still null.
        return "Survival Curve " + metadataMarkovNamesWithIndices.stream().map(Pair::right).collect(Collectors.joining(", ", "(", ")"));
    }

    @Override
    protected void setUpChartConfig(ReportHelper input, boolean autoSelectSeries) {
        super.setUpChartConfig(input, autoSelectSeries);
        // Axis titles are set only when series are auto-selected, so other configurations keep the
        // titles they already carry.
        if (autoSelectSeries) {
            getChartConfig().setAxesTitles(new Pair<>("Stage", "% Surviving"));
        }
    }

    @Override
    protected MarkovSurvivalChartConfig createChartConfig(String reportName, ReportHelper input) {
        return new MarkovSurvivalChartConfig(reportName);
    }

    @Override
    protected MarkovSurvivalChartConfig createChartConfig(JSChartConfig origin) {
        // The origin must be a MarkovSurvivalChartConfig; any other config type fails the cast.
        return new MarkovSurvivalChartConfig((MarkovSurvivalChartConfig) origin);
    }

    @Override
    protected void createPlotFormatArea(ChartControlsPanel.TPSection section) {
        Composite mainComposite = section.getClient();
        ChartControlsPanel.addSeparator(mainComposite);
        Composite composite = ChartControlsPanel.createComposite(mainComposite);
        GridLayoutHelper.onGridLayout(composite).marginHeight(8);

        final Button survivalButton = DialogUtilities.createCheckBox(composite, "Survival / Non-survival", isSurvival, 1);
        final StrategyFormatContributor strategyFormatContributor = new StrategyFormatContributor<>(section, this::getChartConfig, this::getJSRenderer);
        // The format controls are filled once here and again after each survival toggle, so they
        // match the current series.
        strategyFormatContributor.fill(this::getChartConfig);
        survivalButton.addSelectionListener((SimpleSelectionListener) () -> {
            try {
                // The flag is set before extractFromDB because the query's StateIndex depends on
                // it.
                isSurvival = survivalButton.getSelection();
                final String chartJSON = this.createData(extractFromDB(databaseManager));
                getChartConfig().setChartJSONData(chartJSON);
                // Querying and building the JSON happen in the listener, while refilling the
                // controls, rebuilding the chart object and rendering are deferred to the UI
                // thread in that order.
                EditorsUtil.asyncExec(() -> {
                    strategyFormatContributor.fill(this::getChartConfig);
                    createChartObject();
                    renderSync();
                    refreshControllers();
                });
            } catch (SQLException e) {
                LoggingUtil.getLog().error("", e);
            }
        });


        // The base class adds its own format controls after the survival check box.
        super.createPlotFormatArea(section);

    }


    @Override
    public CombinableInfo createCombinableInfo() {
        // The model list is stored under the key that extractData reads back, so a combined report
        // can rebuild per-series metadata.
        return new CombinableInfo(databaseManager.getDatabasePath(), ImmutableMap.of("metadataSourceModel", metadataSourceModels, "D3_OverridenStrategies", getChartConfig().getSeriesPairs()));
    }

    @Override
    public String getCombinableID() {
        // The ID is the list's string form, for example "[M1, M2]".
        return metadataMarkovNamesWithIndices.stream().map(Pair::right).toList().toString();
    }

    @Override
    public IAction createCombineAction(IWorkbenchPage page, IReportContextEditorInput<?> input, List<CombinableInfo> infoList) {
        return new MarkovSurvivalCombinedAction(page, input, infoList);
    }


    public IAction getConvertToTableAction(ReportHelper helper) {
        return new ConvertSeriesToTableAction(helper) {
            @Override
            public List<String> getSeriesNames() {
                return MarkovSurvivalJSReport.this.getChartConfig().getSeriesNames().get();
            }

            @Override
            public List<List<Double>> getData(List<Integer> cleanColumns) throws SQLException {
                // Same rows as the chart series, ordered by stage first so each stage forms one table row.
                final ResultSet rs = databaseManager.execute("SELECT * FROM Survival WHERE StateIndex = " + (isSurvival ? "0" : "1") + " ORDER BY Stage, MarkovIndex");

                // One table row per stage: the stage value followed by the probabilities of that stage
                List<Double> row = null;
                // The boxed previous stage starts as null so the first row always opens a table
                // row. After that it is unboxed for comparison.
                Double lastStage = null;
                final List<List<Double>> rows = new ArrayList<>();
                while (rs.next()) {
                    final double stage = rs.getDouble("STAGE");
                    // Example: rows (stage 0, p 1.0), (stage 0, p 1.0), (stage 1, p 0.9) give [[0,
                    // 1.0, 1.0], [1, 0.9]].
                    if (lastStage == null || stage != lastStage) {
                        row = new ArrayList<>();
                        rows.add(row);
                        row.add(stage);
                        lastStage = stage;
                    }

                    int stateIndex = isSurvival ? 0 : 1;
                    // Only rows of the currently selected state add a probability to the current
                    // stage's row.
                    if (rs.getInt("STATEINDEX") == stateIndex) {
                        row.add(rs.getDouble("PROBABILITY"));
                    }
                }
                // The result set is closed once every row has been read, before the table rows are
                // returned.
                rs.close();
                return rows;
            }
        };


    }
}
