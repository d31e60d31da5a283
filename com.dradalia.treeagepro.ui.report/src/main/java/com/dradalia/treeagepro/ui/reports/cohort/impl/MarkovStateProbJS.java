/*
 * A chart viewer that plots Markov state probabilities against stage and can be combined with
 * other charts of the same kind. extractData reads rows from the report database and records
 * either a list of per-series source models (combined databases) or the single model name.
 * createData groups the rows by MarkovStateTunnelIndex key, sets one series name per state, and
 * emits one JSON array of [stage, prob] pairs per group. The fields that createData fills are
 * later read by getChartTitle, getSeriesMetadata, getCombinableID and createCombinableInfo, so
 * those calls need createData to have run first. createCombineAction passes the collected
 * CombinableInfo list to MarkovStateProbCombinedAction, which builds a merged database that this
 * viewer then reads.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.BaseReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.report.actions.ConvertSeriesToTableAction;
import com.dradalia.treeagepro.ui.report.actions.ScaleXAxisAction;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.ICombinable;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;

public class MarkovStateProbJS
        extends JSChartReportViewer<List<MarkovCohortSummaryReportCommon.MarkovStateProbRow>>
        implements ICombinable {

    /**
     * One (markov index, markov name) pair per series, in the grouped map's iteration order. It is
     * set in createData.
     */
    private List<Pair<Integer, String>> metadataMarkovNamesWithIndices;
    /**
     * The source model for each series. It comes either from the "metadataSourceModel" parameter
     * or from copies of modelName.
     */
    private List<String> metadataSourceModels;

    /**
     * Recorded in extractData and passed as the dataset of createCombinableInfo.
     */
    private String databasePath;
    private String modelName;

    @Override
    public String getChartTitle(ReportHelper helper) {
        // Collecting into a LinkedHashMap with a keep-first merge lists each markov index once, in
        // first-seen order. Example: the pairs (0,"A"), (0,"A"), (1,"B") give "Markov State Graph
        // (A, B)".
        return metadataMarkovNamesWithIndices.stream()
                .collect(Collectors.toMap(Pair::left, Pair::right, (left, right) -> left, LinkedHashMap::new))
                .values()
                .stream()
                .collect(Collectors.joining(", ", "Markov State Graph (", ")"));
    }

    @Override
    protected String createData(List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> data) {
        Map<MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex, List<MarkovCohortSummaryReportCommon.MarkovStateProbRow>>
                markovStateProbRowsMap = MarkovCohortSummaryReportCommon
                .getMarkovStateTunnelIndexToStateProbRowsMap(data);
        List<String> states = MarkovCohortSummaryReportCommon.getStates(markovStateProbRowsMap);
        metadataMarkovNamesWithIndices = getMarkovNamesWithIndices(markovStateProbRowsMap);
        String jsData = dataToJSON(markovStateProbRowsMap);

        getChartConfig().setSeriesNames(states);
        // When there is a single model, every series gets the same model name and no per-series
        // metadata is set. In combined mode, metadataSourceModels came from the parameters, and
        // tooltip-style metadata is built from it.
        if (modelName != null) {
            metadataSourceModels = List
                    .copyOf(Collections.nCopies(metadataMarkovNamesWithIndices.size(), modelName));
        } else {
            getChartConfig().setSeriesMetadata(getSeriesMetadata());
        }
        return jsData;
    }

    /**
     * Builds one string per source model, pairing index i with the i-th markov name. The doubled
     * backslash puts a literal backslash-n into the text for the JS side. The names list must be
     * at least as long as the models list, or get(i) throws.
     */
    private List<String> getSeriesMetadata() {
        return IntStream.range(0, metadataSourceModels.size())
                .mapToObj(
                        i -> String.format(
                                "Model: %s\\nState: %s",
                                StringUtil.escapeJSONString(metadataSourceModels.get(i)),
                                StringUtil.escapeJSONString(metadataMarkovNamesWithIndices.get(i).right())))
                .toList();
    }

    /**
     * The name is taken from the first row of each group, so every group must be non-empty;
     * getFirst throws NoSuchElementException on an empty list.
     */
    private static List<Pair<Integer, String>> getMarkovNamesWithIndices(
            Map<MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex, List<MarkovCohortSummaryReportCommon.MarkovStateProbRow>> map) {
        return map.entrySet().stream()
                .map(entry -> new Pair<>(
                        entry.getKey().markovIndex(),
                        entry.getValue().getFirst().markovName())
                )
                .toList();
    }

    /**
     * Produces nested arrays shaped like [[[s, p], [s, p]], [[s, p]]]: one inner array per group
     * in map order, and one [stage, probability] pair per row.
     */
    static String dataToJSON(
            Map<MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex, List<MarkovCohortSummaryReportCommon.MarkovStateProbRow>> markovStateProbRowsMap) {
        return markovStateProbRowsMap.values().stream()
                .map(markovStateProbRows -> markovStateProbRows.stream()
                        .map(row ->
                                "[" + JSChartConfig.format(Double.valueOf(row.stage())) + ", "
                                        + JSChartConfig.format(Double.valueOf(row.prob()))
                                        + "]")
                        .collect(Collectors.joining(", ", "[", "]"))
                )
                .collect(Collectors.joining(", ", "[", "]"));
    }

    @Override
    protected List<IAction> getReportActions(
            ReportHelper helper, boolean isClimate) {
        // The combine action comes first, followed by table conversion and x-axis scaling.
        return List.of(
                getCombineAction(),
                getConvertToTableAction(helper),
                new ScaleXAxisAction(helper, getChartConfig())
        );
    }

    @Override
    protected List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> extractData(ReportHelper reportHelper) {
        // On SQLException the error is logged and null is returned instead of rows.
        ReportParameters params = getReportParameters(reportHelper);
        try {
            DatabaseManager database = reportHelper.getDatabaseManager();
            databasePath = database.getDatabasePath();
            Object metadataSourceModelObj = params.getDataProviderParameters()
                    .get("metadataSourceModel");
            // Only a combined database's report parameters carry a list here, because
            // MarkovStateProbCombinedAction puts it there. Otherwise the data context input is
            // cast to BaseReportInput to read a single model name.
            if (metadataSourceModelObj instanceof List<?>) {
                @SuppressWarnings("unchecked")
                List<String> metadataSourceModelTyped = (List<String>) metadataSourceModelObj;
                metadataSourceModels = metadataSourceModelTyped;
            } else {
                modelName = ((BaseReportInput) reportHelper.getDataContextInput())
                        .getModelName();
            }
            return getRows(database);
        } catch (SQLException e) {
            LoggingUtil.getLog().error("", e);
            return null;
        }
    }

    /**
     * Shared with MarkovStateProbCombinedAction, which reads each source database through it.
     */
    public static List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> getRows(DatabaseManager reportDatabase) {
        return MarkovCohortSummaryReportCommon.getStateProbRows(reportDatabase);
    }

    @Override
    protected void createPlotFormatArea(ChartControlsPanel.TPSection section) {
        // The strategy format controls are added before the base class fills the rest of the
        // section.
        new StrategyFormatContributor<>(
                section,
                this::getChartConfig,
                this::getJSRenderer
        ).fill(this::getChartConfig);
        super.createPlotFormatArea(section);
    }

    @Override
    protected String getReportID() {
        return "markov-graph-state-probability";
    }

    @Override
    protected List<String> getDependencies() {
        return List.of("standard-xy");
    }

    @Override
    protected MarkovStateProbChartConfig createChartConfig(
            String reportID, ReportHelper context) {
        return new MarkovStateProbChartConfig(reportID, false);
    }

    @Override
    protected MarkovStateProbChartConfig createChartConfig(JSChartConfig chartConfig) {
        // The copy constructor casts, so the config passed in must be a
        // MarkovStateProbChartConfig, or a ClassCastException follows.
        return new MarkovStateProbChartConfig((MarkovStateProbChartConfig) chartConfig);
    }

    @Override
    protected MarkovStateProbChartConfig getChartConfig() {
        return (MarkovStateProbChartConfig) super.getChartConfig();
    }

    @Override
    public String getCombinableID() {
        // Renders a list such as [A - Healthy, A - Sick] that pairs each markov name with the
        // series name at the same index. It needs at least as many series names as markov names,
        // because get(i) on a shorter or empty list throws.
        return IntStream.range(0, metadataMarkovNamesWithIndices.size())
                .mapToObj(i -> new Pair<>(
                        metadataMarkovNamesWithIndices.get(i).right(),
                        getChartConfig().getSeriesNames().orElse(List.of()).get(i)))
                .map(item -> item.left() + " - " + item.right())
                .toList()
                .toString();
    }

    @Override
    public CombinableInfo createCombinableInfo() {
        // Map.of rejects null values, so metadataSourceModels and the series pairs must both be
        // set before this call.
        return new CombinableInfo(databasePath, Map.of(
                "metadataSourceModel", metadataSourceModels,
                "D3_OverridenStrategies", getChartConfig().getSeriesPairs()));

    }

    @Override
    public IAction createCombineAction(
            IWorkbenchPage workbenchPage,
            IReportContextEditorInput<?> reportContext, List<CombinableInfo> combinableInfos) {
        return new MarkovStateProbCombinedAction(workbenchPage, reportContext, combinableInfos);
    }

    public IAction getConvertToTableAction(ReportHelper helper) {
        return new ConvertSeriesToTableAction(
                helper
        ) {

            @Override
            public List<String> getSeriesNames() {
                // Optional.get throws if no series names have been set yet.
                return MarkovStateProbJS.this.getChartConfig().getSeriesNames().get();
            }

            @Override
            public List<List<Double>> getData(
                    List<Integer> selectedSeries) throws SQLException {
                // EntryNode rows are left out. Ordering by stage first makes each stage's rows
                // contiguous, so a row's position within its stage is the series index that
                // selectedSeries refers to.
                ResultSet resultSet = helper
                        .getDatabaseManager()
                        .execute(
                                "SELECT * FROM Summary WHERE NodeType IS NULL " +
                                        "OR NodeType <> 'EntryNode' " +
                                        " ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex");
                Double lastStage = null;
                List<Double> row = null;
                int index = 0;
                List<List<Double>> data = new ArrayList<>();
                // One table row per stage; columns are the selected series in result order
                while (resultSet.next()) {
                    double stage = resultSet.getDouble("STAGE");
                    // A stage change starts a new output row and resets the series counter.
                    // Example: stages 0,0,1,1 with selectedSeries [1] give [0, p(0,1)] and [1,
                    // p(1,1)].
                    if (lastStage == null || stage != lastStage) {
                        lastStage = stage;
                        index = 0;
                        row = new ArrayList<>();
                        data.add(row);
                        row.add(stage);
                    }
                    if (selectedSeries.contains(index)) {
                        row.add(resultSet.getDouble("PROBABILITY"));
                    }
                    ++index;
                }
                resultSet.close();
                return data;
            }
        };
    }
}
