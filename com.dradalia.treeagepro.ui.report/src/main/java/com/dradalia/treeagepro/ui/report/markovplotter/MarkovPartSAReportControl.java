/*
 * Builds partitioned-survival (PartSA) curves from Markov cohort state probabilities and shows
 * them in a `ReportControl` inside the given composite. `createPartSAReport` turns each cohort
 * output into one series per survival column. In sensitivity mode it interleaves the min, base and
 * max series. It then writes them, with the time horizon and mode flag, into the data provider
 * parameters of a report input that is created once and reused. `setTable` and `setDistribution`
 * fill four overlay slots, which `requery` later publishes with the table curve types before
 * re-querying the control. The report input and control are created lazily by the first
 * `createPartSAReport`, so `requery` does nothing before that.
 */
package com.dradalia.treeagepro.ui.report.markovplotter;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.StateToSurvivalData;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportControl;
import com.dradalia.treeagepro.ui.reports.util.SurvivalUtils;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import org.eclipse.swt.widgets.Composite;

public class MarkovPartSAReportControl {

    private Composite composite;
    private TreeDocument treeDocument;
    /**
     * Created on the first report and then reused, so later reports overwrite entries in the same
     * parameter map.
     */
    private AnalysisReportEditorInput reportInput;

    public MarkovPartSAReportControl(Composite composite, TreeDocument treeDocument) {
        this.composite = composite;
        this.treeDocument = treeDocument;
    }

    // index 0,1 - Sensitivity Tables;
    // index 2,3 - Sensitivity Distributions
    private CurveType[] tableCurveType = new CurveType[2];

    /**
     * Slots 0 and 1 hold lookup-table series from `setTable`; slots 2 and 3 hold distribution
     * series from `setDistribution`, which stores at `index + 2`.
     */
    private XYChartSeries[] overlaySeries = new XYChartSeries[4];

    private ReportControl reportControl;

    /**
     * `index` must be 0 or 1, since `tableCurveType` has two entries. Clearing a slot keeps its
     * old curve type, but that value is unused because empty overlay slots are skipped when the
     * chart data is built.
     */
    public void setTable(int index, Table table) {
        if (table != null) {
            // Only the first series produced for the table is used as the overlay.
            XYChartSeries series = SurvivalUtils.getTableSeries(table)[0];
            overlaySeries[index] = series;
            tableCurveType[index] = CurveType.fromLookupMethod(table.getLookupMethod());
        } else {
            overlaySeries[index] = null;
        }
    }

    public void setDistribution(int index, DistributionSampler distribution) {
        if (distribution != null) {
            // The distribution is evaluated against the active root node, with dummy calc
            // requirements that supply the current tree globals and their identifier tables.
            AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(treeDocument.getActiveRootNode());

            AnalysisBase.CalcRequirements calcRequirements = AnalysisBase.createDummyAnalysis()
                    .createDummyCalcRequirements(analysisNode.getTreeDocumentProxy(), 1);
            ITreeGlobalsCache treeGlobalsCacheCurrent = calcRequirements.getTreeGlobalsCacheCurrent();

            // As with tables, only the first series produced for the distribution is kept.
            XYChartSeries series = SurvivalUtils.getDistributionSeries(
                            new DistSamplerAnalyze(distribution,
                                    treeGlobalsCacheCurrent.getIdentifierTables().getTables(),
                                    calcRequirements, analysisNode),
                            Optional.empty())[0];
            // Distribution overlays sit after the two table slots, so index 0 maps to slot 2 and
            // index 1 to slot 3.
            overlaySeries[index + 2] = series;
        } else {
            overlaySeries[index + 2] = null;
        }
    }

    public void createSimplePartSAReport(MarkovCohortOutput mco, List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> stateProb, TreePreferencesCache prefsCache) {
        // With every min, max and variable argument null, sensitivity mode is off and the series
        // names carry no variable value.
        createPartSAReport(mco, null, null, stateProb, null, null,
                null, null, null, prefsCache);
    }

    public void createPartSAReport(
            MarkovCohortOutput mco,
            MarkovCohortOutput mcoMin,
            MarkovCohortOutput mcoMax,
            List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> stateProb,
            List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> stateProbMin,
            List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> stateProbMax,
            Object var,
            Object varMin,
            Object varMax,
            TreePreferencesCache prefsCache) {

        List<XYChartSeries> reportSeriesData = getPartSAReportSeries(mco, stateProb, var, prefsCache);

        // Sensitivity mode is chosen by `stateProbMin` alone, so `mcoMin`, `mcoMax` and
        // `stateProbMax` must then be non-null too.
        if (stateProbMin != null) {
            List<XYChartSeries> fs = reportSeriesData;
            List<XYChartSeries> sMin = getPartSAReportSeries(mcoMin, stateProbMin, varMin, prefsCache);
            List<XYChartSeries> sMin2 =  getPartSAReportSeries(mcoMax, stateProbMax, varMax, prefsCache);
            reportSeriesData = new ArrayList<>();
            // Each column becomes a min, base, max triple; with two columns the order is min0,
            // base0, max0, min1, base1, max1. The chart relies on this by colouring by i / 3 and
            // drawing i % 3 == 1 as the solid, thicker base line.
            for (int i = 0; i < fs.size(); i++) {
                reportSeriesData.add(sMin.get(i));
                reportSeriesData.add(fs.get(i));
                reportSeriesData.add(sMin2.get(i));
            }
        }

        if (reportInput == null) {
            // Created only once, so the control built below and later requeries share this input.
            reportInput = MarkovPlottingReport.createReportInput(treeDocument);
        }
        Map<String, Object> dataProviderParameters = reportInput.getReportParameters().getDataProviderParameters();
        // The horizon is the largest last x among non-empty series; for series ending at stages 40
        // and 39 it is 40. At least one non-empty series is needed, or `getAsDouble` throws.
        double timeHorizonValue = reportSeriesData.stream().filter(s -> !s.points().isEmpty())
                .mapToDouble(s -> s.points().getLast().x()).max().getAsDouble();
        dataProviderParameters.put(MarkovPlottingReport.REPORT_ID, "markov-partsa-survival");
        dataProviderParameters.put(MarkovPlottingReport.TIME_HORIZON, timeHorizonValue);
        dataProviderParameters.put(MarkovPlottingReport.SERIES_DATA, reportSeriesData);
        dataProviderParameters.put(MarkovPlottingReport.TITLE_PARAM, "Markov PartSA Survival Curves");
        dataProviderParameters.put(MarkovPlottingReport.SENSITIVITY_MODE, stateProbMin != null);

        // The control is built only on the first call; later calls only replace parameters in the
        // shared map.
        if (reportControl == null) {
            reportControl = new ReportControl(composite, reportInput);
            reportControl.createControl();
        }
    }

    private static List<XYChartSeries> getPartSAReportSeries(MarkovCohortOutput mco, List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> stateProb, Object var, TreePreferencesCache prefsCache) {
        // The point lists are indexed by survival column, matching the names split from the same
        // column string below.
        List<List<DoublePoint>> partSaSeries = calcPartSASeriesData(mco, stateProb);

        String statesToSurvivalColumns = mco.getAnalysisNodeInfo().getStatesToSurvivalColumns();
        List<String> survivalCols = Arrays.stream(statesToSurvivalColumns.split(","))
                .map(String::trim)
                .toList();

        // One series per column except the last, so series i pairs column name i with point list
        // i; a Dead column yields a series with no points.
        return IntStream.range(0, survivalCols.size() - 1).mapToObj(i ->
                new XYChartSeries(
                        MarkovPlottingPage.getSeriesNameWithVariable(survivalCols.get(i), var, prefsCache),
                                partSaSeries.get(i)
                )).toList();
    }
    /**
     * See design of partSA calculation:
     * List of lists of points changes over time for each column.
     *
     * In case of four states and five columns where entry=4 is Dead:
     * and (Dead X E)  where E - entry states
     * E0 + E1 + E2 + E3
     * E0 + E1 + E2
     * E0 + E1
     * E0
     * Dead **ignore**
     */
    public static List<List<DoublePoint>> calcPartSASeriesData(MarkovCohortOutput mco, List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> stateProb) {
        // The entries read from the node's states-to-survival mapping become the true or false
        // cells looked up by state and entry below.
        NodeInfo analysisNodeInfo = mco.getAnalysisNodeInfo();
        var entries = StateToSurvivalData.loadEntries(analysisNodeInfo.getStatesToSurvival());

        String statusesStr = analysisNodeInfo.getStatesToSurvivalColumns();
        List<String> statuses = Arrays.stream(statusesStr.split(",")).map(String::trim).toList();
        // The state order here must match the order of the probability rows within each stage,
        // because `stateIndex` indexes both this list and `stageValues`.
        List<String> terminalStates = mco.getStates().stream().map(NodeInfo::getName).toList();
        // part-SA for columns except last
        int maxEntries = statuses.size() - 1;
        StateToSurvivalData statusToSurvivalData = new StateToSurvivalData(statuses, terminalStates);
        // The Dead column is matched case-insensitively; without one the index is -1 and no column
        // is skipped.
        int deadIndexEntry = statuses.stream().map(String::toLowerCase).toList().indexOf("Dead".toLowerCase());

        // One list per column except the last, matching `maxEntries`.
        List<List<DoublePoint>> series = new ArrayList<>();
        for (int entry = 0; entry < maxEntries; ++entry) {
            series.add(new ArrayList<>());
        }

        statusToSurvivalData.setEntries(entries);

        // `sorted` keeps the original row order within equal stages for this ordered stream, which
        // preserves the state order inside each stage.
        List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> sortedStateProb = stateProb.stream()
                .sorted(Comparator.comparing(MarkovCohortSummaryReportCommon.MarkovStateProbRow::stage))
                .toList();

        // `stateProb` must not be empty, and each stage from 0 to this value is expected to have
        // one row per state.
        int lastStage = (int) sortedStateProb.getLast().stage();

        for (int stage = 0; stage <= lastStage; ++stage) {
            int finalStage = stage;
            // grouped by stage values array.
            final List<Double> stageValues = sortedStateProb.stream()
                    .filter(row -> row.stage() == finalStage)
                    .mapToDouble(MarkovCohortSummaryReportCommon.MarkovStateProbRow::prob).boxed()
                    .toList();
            // Each column sums the probabilities of states flagged in any entry up to and
            // including it. For example, with probabilities 0.5, 0.3 and 0.2 for A, B and C, A
            // flagged in entry 0 and B in entry 1, column 0 gets 0.5 and column 1 gets 0.8.
            for (int columnIndex = 0; columnIndex < maxEntries; columnIndex++) {
                // The Dead column gets no points, so its series stays empty and the chart skips it
                // when finding the x range.
                if (deadIndexEntry != columnIndex) {
                    double sum = 0.0;
                    for (int stateIndex = 0; stateIndex < terminalStates.size(); stateIndex++) {
                        for (int entryInColumn = 0; entryInColumn <= columnIndex; entryInColumn++) {
                            if (entryInColumn == deadIndexEntry) {
                                continue;
                            }
                            Optional<Boolean> aBoolean = statusToSurvivalData.getValue(stateIndex, entryInColumn);
                            if (aBoolean
                                    .filter(Boolean::booleanValue)
                                    .isPresent()) {
                                sum += stageValues.get(stateIndex);
                            }
                        }
                    }
                    series.get(columnIndex).add(new DoublePoint(stage, sum));
                }
            }
        }
        return series;
    }

    /**
     * Sets the chart overlay series parameters and requeries the report if its control is visible.
     */
    public void requery(double visibleWindow) {
        // Nothing is published while the control is missing or hidden; the overlays are written at
        // the next requery made while it is visible.
        if (reportControl == null || !reportControl.isVisible()) {
            return;
        }

        Map<String, Object> dataProviderParameters = reportInput.getReportParameters().getDataProviderParameters();
        // `Arrays.asList` returns a list backed by the overlay array, so later `setTable` or
        // `setDistribution` calls also show through this stored list.
        dataProviderParameters.put(MarkovPlottingReport.OVERLAY_SERIES, Arrays.asList(overlaySeries));
        dataProviderParameters.put(MarkovPlottingReport.TABLE1_CURVE_TYPE, tableCurveType[0]);
        dataProviderParameters.put(MarkovPlottingReport.TABLE2_CURVE_TYPE, tableCurveType[1]);
        reportControl.requery(visibleWindow);
    }

    public ReportControl getReportControl() {
        return reportControl;
    }

    public AnalysisReportEditorInput getReportInput() {
        return reportInput;
    }
}
