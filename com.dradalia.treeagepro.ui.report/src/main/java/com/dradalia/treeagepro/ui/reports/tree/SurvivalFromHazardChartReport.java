/*
 * Draws a survival curve with the series it was derived from, and can overlay the document's
 * tables and distributions with a goodness-of-fit readout for each. The report's data provider
 * parameters are the shared state: extractData reads the survival, original, table and
 * distribution series from them, and the overlay listener writes or removes the table and
 * distribution entries before asking for a redraw. When the overlay section exists, updateDataArea
 * sends every refresh through that listener. Overlay series and fit labels are therefore rebuilt
 * from the current widget state before the chart data is read again.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.util.SurvivalUtils;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import io.atlassian.fugue.Either;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class SurvivalFromHazardChartReport extends XYChartReportViewerWithOnScaleCallback {
    public static final String ORIGINAL_SERIES = "originalSeries";
    public static final String SURVIVAL_SERIES = "survivalSeries";
    /**
     * Key for a double array read as [x minimum, x maximum, x tick interval].
     */
    public static final String X_MIN_MAX_INTERVAL = "xMinMaxInterval";
    /**
     * Keys written only by the overlay listener, each holding an array of series. A key is absent
     * while its overlay is off.
     */
    private static final String TABLE_SERIES = "tableSeries";
    private static final String DIST_SERIES = "distSeries";
    public static final String INITIAL_OVERLAY = "initialOverlay";
    public static final String TREE_DOCUMENT = "treeDocument";

    /**
     * Set only when the overlay section is built. While it is null, updateDataArea falls through
     * to the plain base refresh.
     */
    private SimpleSelectionListener overlayUpdateListener;

    @Override
    protected List<XYChartSeries> extractData(ReportHelper rh) {
        // Both base series are expected, while the overlay arrays and the table curve type may be
        // absent.
        XYChartSeries originalSeries = getDataParam(rh, ORIGINAL_SERIES);
        XYChartSeries survivalSeries = getDataParam(rh, SURVIVAL_SERIES);
        XYChartSeries[] tableSeries = getDataParam(rh, TABLE_SERIES);
        XYChartSeries[] distSeries = getDataParam(rh, DIST_SERIES);
        CurveType tableCurveType = getDataParam(rh, "tableCurveType");
        double[] minMaxInterval = getDataParam(rh, X_MIN_MAX_INTERVAL);
        // With an explicit x range the scale is fixed: x ticks use the given interval, y ticks are
        // 0.1 apart, and the y axis shows 0 to 1, while setMinMax still records the y extent of
        // both base series. Both base series must be present here, because their points are
        // streamed.
        if (minMaxInterval != null) {
            getChartConfig().setManualScale(true);
            getChartConfig().getIntervals()[0] = minMaxInterval[2];
            getChartConfig().getIntervals()[1] = 0.1;
            DoubleSummaryStatistics allStats = Streams.concat(originalSeries.points().stream(), survivalSeries.points().stream())
                    .mapToDouble(DoublePoint::y).summaryStatistics();
            getChartConfig().setMinMax(minMaxInterval[0], minMaxInterval[1], allStats.getMin(), allStats.getMax());
            setScale(new Double[]{minMaxInterval[0], minMaxInterval[1], 0., 1.});
        }
        // Curve types are kept parallel to the series list: survival, then original, each linear,
        // then one entry per table series and per distribution series. For example, two table
        // series with curve type T and one distribution series give [LINEAR, LINEAR, T, T,
        // LINEAR].
        List<CurveType> types = Lists.newArrayList(CurveType.LINEAR, CurveType.LINEAR);
        List<XYChartSeries> result = Lists.newArrayList(survivalSeries, originalSeries);
        if (tableSeries != null) {
            result.addAll(Arrays.asList(tableSeries));
            // A missing table curve type falls back to linear.
            types.addAll(Collections.nCopies(tableSeries.length, tableCurveType == null ? CurveType.LINEAR : tableCurveType));
        }
        if (distSeries != null) {
            result.addAll(Arrays.asList(distSeries));
            types.addAll(Collections.nCopies(distSeries.length, CurveType.LINEAR));
        }
        getChartConfig().setSeriesCurveTypes(types);
        return result;
    }

    @Override
    public void updateDataArea(ReportHelper reportHelper) {
        // The listener rebuilds the overlay parameters and then calls the base refresh itself, so
        // the base refresh runs once on either path.
        if (overlayUpdateListener != null) {
            overlayUpdateListener.widgetSelected();
        } else {
            super.updateDataArea(reportHelper);
        }
    }

    @Override
    protected String createData(List<XYChartSeries> chartData) {
        // Names follow the series order built in extractData.
        getChartConfig().setSeriesNames(IterableUtil.mapList(chartData, XYChartSeries::name));
        // Keeps the first presentation for the survival series and puts a dark gray one in the
        // second slot for the original series. The remaining entries shift down one place and the
        // last is dropped, so the length stays the same: p0..p3 become p0, gray, p1, p2.
        List<SeriesPresentation> presentations = getChartConfig().getSeriesPresentations().get();
        List<SeriesPresentation> colored = Lists.newArrayList(presentations.get(0),
                new SeriesPresentation(SeriesPresentation.PaletteColor.DARK_GRAY, 1));
        colored.addAll(presentations.subList(1, presentations.size()-1));
        getChartConfig().setSeriesPresentations(colored);
        return JSChartConfig.seriesToJSON(chartData);
    }

    @Override
    public String getTitle(ReportHelper rh) {
        return "Survival Curve";
    }

    @Override
    protected void setUpChartConfig(ReportHelper helper, boolean reset) {
        StandardXYChartConfig config = getChartConfig();
        // Axis titles are set only on reset, so other refreshes keep the current titles. The x
        // title comes from the index column label parameter, or Index when that is absent.
        if (reset) {
            String label = Objects.requireNonNullElse((String) getReportParameters(helper).getDataProviderParameters().get(TableGraphProviderJS.INDEX_COLUMN_LABEL), "Index");
            config.setAxesTitles(new Pair<>(label, "Survival"));
        }
        // Markers are turned off before the base setup runs.
        config.setShowMarkers(false);
        super.setUpChartConfig(helper, reset);
    }

    @Override
    protected void makeActionsReportContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite chartMaxArea, ReportHelper reportHelper, boolean initial) {
        super.makeActionsReportContributions(toolBarManager, menuManager, chartMaxArea, reportHelper, initial);
        // Runs after the base has built the controls panel, then opens its first three sections.
        chartControlsPanel.expandSections(List.of(ImmutableIntArray.of(0), ImmutableIntArray.of(1), ImmutableIntArray.of(2)));
    }

    @Override
    protected void makeSectionsContributions(Composite parent, ReportHelper reportHelper) {
        createPlotFormatArea(createPlotArea(parent, reportHelper));
        createAxesArea(parent, reportHelper);
        // The overlay section is built last, and it is skipped entirely when the document has no
        // tables.
        createOverlayArea(reportHelper);
    }

    private void createOverlayArea(ReportHelper reportHelper) {
        // The report's context object is taken to be a tree document.
        TreeDocument treeDocument = (TreeDocument) reportHelper.getDataContextInput().getContextObject();
        // Without tables no overlay section is created, and overlayUpdateListener stays null.
        if (treeDocument.getTables().isEmpty()) {
            return;
        }
        Composite area = ChartControlsPanel.createComposite(chartControlsPanel.getCreateSection("Overlay").getClient());
        GridLayoutHelper.onGridLayout(area).marginTop(4).horizontalSpacing(10).verticalSpacing(10).numColumns(3);

        // The box starts unticked, and only a matching initial overlay name ticks it.
        Button tableCheckBox = DialogUtilities.createCheckBox(area, "Show table", false);
        tableCheckBox.setEnabled(!treeDocument.getTables().isEmpty());
        Combo tableCombo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        tableCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        tableCombo.setEnabled(false);
        // Table names are sorted case-insensitively, and the first one is preselected.
        treeDocument.getTables().stream().map(TreeElement::getNameID).sorted(String.CASE_INSENSITIVE_ORDER).forEach(tableCombo::add);
        tableCombo.select(0);
        // A matching initial overlay name ticks the table box and selects that table. With no
        // match, the first sorted entry stays selected.
        String initialOverlay = getDataParam(reportHelper, INITIAL_OVERLAY);
        if (initialOverlay != null) {
            for (int i = 0; i < tableCombo.getItemCount(); i++) {
                if (tableCombo.getItem(i).equals(initialOverlay)) {
                    tableCheckBox.setSelection(true);
                    tableCombo.select(i);
                }
            }
        }
        // Holds the table fit readout. It is hidden and excluded from the layout while the table
        // overlay is off.
        Label tableGoF = new Label(area, SWT.NONE);
        tableGoF.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).indent(20, 0).create());

        Button distCheckBox = DialogUtilities.createCheckBox(area, "Show distribution", false);
        distCheckBox.setEnabled(!treeDocument.getDistributions().isEmpty());
        Combo distCombo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        distCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        distCombo.setEnabled(false);
        // Distributions are listed in index order, not by name, and their box is disabled when
        // there are none.
        treeDocument.getDistributions().stream().sorted(Comparator.comparing(DistributionSampler::getIndex))
                .map(TreeElement::getNameID).forEach(distCombo::add);
        distCombo.select(0);

        Label distGoF = new Label(area, SWT.NONE);
        distGoF.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).indent(20, 0).create());

        // Shows the last error message and is cleared after a pass that succeeds.
        Label statusLabel = new Label(area, SWT.WRAP);
        GridDataFactory.swtDefaults().span(2, 1).grab(true, false).applyTo(statusLabel);

        // Reads both check boxes and enables the combos to match. It then replaces the table and
        // distribution series in the parameters, refreshes the fit labels and redraws.
        overlayUpdateListener = () -> {
            boolean showTable = tableCheckBox.getSelection();
            boolean showDist = distCheckBox.getSelection();
            tableCombo.setEnabled(showTable);
            distCombo.setEnabled(showDist);
            // Tracks which fit label receives an error message: the table label until distribution
            // work begins, then the distribution label.
            Label failedGoF = tableGoF;
            try {
                // Both overlay entries are cleared first, so an unticked or failed overlay drops
                // the series left from the previous pass.
                getReportParameters(reportHelper).getDataProviderParameters().remove(TABLE_SERIES);
                getReportParameters(reportHelper).getDataProviderParameters().remove(DIST_SERIES);
                if (showTable) {
                    Table table = treeDocument.findTable(tableCombo.getText());
                    getReportParameters(reportHelper).putDataProviderParameter(TABLE_SERIES, SurvivalUtils.getTableSeries(table));
                    // The table's lookup method decides how its series is drawn, and extractData
                    // reads it back.
                    CurveType lookupMethod = CurveType.fromLookupMethod(table.getLookupMethod());
                    getReportParameters(reportHelper).putDataProviderParameter("tableCurveType", lookupMethod);
                    // With only the table shown, the fit compares the table against the survival
                    // series.
                    setGofLabelAndTooltip(tableGoF, calculateGoF(reportHelper, Optional.of(table), Optional.empty()), "Goodness of Fit between Survival Function and selected table");
                } else {
                    getReportParameters(reportHelper).getDataProviderParameters().remove(TABLE_SERIES);
                }
                if (showDist) {
                    failedGoF = distGoF;
                    DistributionSampler distributionSampler = treeDocument.findDistribution(distCombo.getText());
                    // The distribution is evaluated through a throwaway analysis over the active
                    // root node. That analysis's current tree globals supply the identifier
                    // tables.
                    AnalysisNode activeRootNode = TreeNodeProxyUtilities.getAnalysisNode(treeDocument.getActiveRootNode());
                    AnalysisBase.CalcRequirements calcRequirements = AnalysisBase.createDummyAnalysis()
                            .createDummyCalcRequirements(activeRootNode.getTreeDocumentProxy(), 1);
                    ITreeGlobalsCache tgc = calcRequirements.getTreeGlobalsCacheCurrent();
                    DistSamplerAnalyze distAnalysis = new DistSamplerAnalyze(distributionSampler, tgc.getIdentifierTables().getTables(), calcRequirements, activeRootNode);
                    // Uses the chart's current x maximum as the horizon, so the chart config must
                    // already be set up when this runs.
                    getReportParameters(reportHelper).putDataProviderParameter(DIST_SERIES, SurvivalUtils.getDistributionSeries(distAnalysis, Optional.of(getChartConfig().getMinMax()[1])));
                    // When a table is also shown, the distribution is fitted against that table
                    // instead of the survival series.
                    if (!showTable) {
                        setGofLabelAndTooltip(distGoF, calculateGoF(reportHelper, Optional.empty(), Optional.of(distAnalysis)), "Goodness of Fit between Survival Function and selected distribution");
                    } else {
                        setGofLabelAndTooltip(distGoF, calculateGoF(reportHelper, Optional.of(treeDocument.findTable(tableCombo.getText())), Optional.of(distAnalysis)), "Goodness of Fit between selected table and selected distribution");
                    }
                } else {
                    getReportParameters(reportHelper).getDataProviderParameters().remove(DIST_SERIES);
                }
                // exclude takes hidden labels out of the grid layout, so they leave no empty gap.
                tableGoF.setVisible(showTable);
                ((GridData) tableGoF.getLayoutData()).exclude = !showTable;
                distGoF.setVisible(showDist);
                ((GridData) distGoF.getLayoutData()).exclude = !showDist;
                statusLabel.setText("");
                statusLabel.requestLayout();
            } catch (Exception e) {
                setGofLabelAndTooltip(failedGoF, Either.left(e.getLocalizedMessage()), "");
                statusLabel.setText(e.getLocalizedMessage());
                statusLabel.requestLayout();
            }
            // super here is the base viewer's method, not this class's updateDataArea override, so
            // the listener does not call itself again.
            super.updateDataArea(reportHelper);
        };

        tableCheckBox.addSelectionListener(overlayUpdateListener);
        distCheckBox.addSelectionListener(overlayUpdateListener);
        tableCombo.addSelectionListener(overlayUpdateListener);
        distCombo.addSelectionListener(overlayUpdateListener);
        // Runs once now so that the initial overlay selection takes effect straight away.
        overlayUpdateListener.widgetSelected();
    }

    /**
     * The label shows the natural log of the raw value and the tooltip shows the raw value, so a
     * raw 0.01 is displayed as -4.605170. An error result shows N/A, with the message as the
     * tooltip.
     */
    private static void setGofLabelAndTooltip(Label label, Either<String, Double> gof, String tooltip) {
        if (gof.isRight()) {
            double logValue = gof.right().get();
            //this is the calculated GoF (rms)
            label.setText("RMS GoF: " + String.format("%6f", Math.log(logValue)));
            label.setToolTipText(tooltip + "\n\nRaw GoF = " + String.format("%6f", logValue));
        } else {
            label.setText("RMS GoF: N/A");
            label.setToolTipText(gof.left().get());
        }
    }

    /**
     * Builds two lookup tables and passes them to the fit measure. The input is the table when one
     * is given, otherwise the distribution. The output is the distribution when both are given,
     * otherwise the survival series.
     */
    private Either<String, Double> calculateGoF(ReportHelper reportHelper, Optional<Table> table, Optional<DistSamplerAnalyze> distAnalysis) {
        // The chart's x maximum is the horizon for turning the distribution into a survival table.
        Double timeHorizon = getChartConfig().getMinMax()[1];
        TreeTableDefinition tableIn;
        TreeTableDefinition tableOut;
        if (table.isPresent()) {
            tableIn = ParserIdentifierTables.createTable(table.get());
            // Tables must start at index 0.
            if (tableIn.getData().getIndexRangeLow() != 0) {
                return Either.left("The table should start from 0 in order to calculate Goodness of Fit");
            }
            if (distAnalysis.isPresent()) {
                // A distribution whose range starts above 0 is rejected with a message.
                if (distAnalysis.get().getDistribution().range(0, false).leftBound() > 0) {
                    return Either.left("Selected distribution's minimum value is greater then 0");
                }
                tableOut = SurvivalUtils.getDistSurvivalLookupTable(distAnalysis.get(), timeHorizon);
            } else {
                // Against the survival series alone, the table is the input and the survival
                // series is the output.
                tableOut = SurvivalUtils.getSurvivalLookupTable((XYChartSeries) getDataParam(reportHelper, SURVIVAL_SERIES));
            }
        } else if (distAnalysis.isPresent()) {
            if (distAnalysis.get().getDistribution().range(0, false).leftBound() > 0) {
                return Either.left("Selected distribution's minimum value is greater then 0");
            }
            XYChartSeries survivalSeries = getDataParam(reportHelper, SURVIVAL_SERIES);
            tableIn = SurvivalUtils.getDistSurvivalLookupTable(distAnalysis.get(), timeHorizon);
            tableOut = SurvivalUtils.getSurvivalLookupTable(survivalSeries);
        } else {
            // Problems are returned on the left side rather than thrown, and they end up as the
            // label tooltip.
            return Either.left("Neither table or distribution selected");
        }
        return Either.right(SurvivalUtils.calculateGoF(tableIn, tableOut));
    }

    @SuppressWarnings("unchecked")
    private static <T> T getDataParam(ReportHelper reportHelper, String key) {
        return (T) getReportParameters(reportHelper).getDataProviderParameters().get(key);
    }
}
