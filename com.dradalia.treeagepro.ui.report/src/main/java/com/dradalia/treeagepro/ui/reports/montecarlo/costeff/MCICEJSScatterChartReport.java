/*
 * Draws a Monte Carlo incremental cost-effectiveness scatter chart in an embedded JavaScript chart
 * viewer, with a side panel of options for the zero-crossing lines, a confidence ellipse, a
 * willingness-to-pay line and strategy colouring. extractData pulls incremental effect/cost pairs
 * from the analysis database, and createData turns them into a JSON array and records their count
 * in dataSize. render draws the base chart, then subRender adds the overlay layers, then
 * renderData sends the points in batches. The two option controllers are built in createPlotArea
 * and cleared in onCloseViewer, and updateChartWithPlotController copies their state into the
 * shared MCICEChartConfig. The chart calls back into the viewer to compute the ellipse in Java and
 * to report zero-crossing toggles.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloICEReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCostEffNMBChart;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteICEReport;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloCostEffDataAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JSViewer;
import com.dradalia.treeagepro.ui.reports.viewers.ScatterSeriesFormatContributor;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.stat.correlation.Covariance;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public final class MCICEJSScatterChartReport extends JSChartReportViewer<double[][]> {
    /**
     * Set only by createData from a non-null array; until then it is 0, which makes renderData
     * send nothing and keeps the chart on the non-canvas path.
     */
    private int dataSize = 0;

    /**
     * Created in createPlotArea and set to null in onCloseViewer; updateChartWithPlotController
     * does nothing while either controller is null.
     */
    private ICEScatterOptionsController chartOptionsController;
    private ScatterSeriesFormatController<MCICEChartConfig> seriesFormatController;

    /**
     * Parses the chart's JSON list of [x, y] pairs into rows for the matrix overload. Any parse or
     * computation exception is logged and gives "", the same result used for an undrawable
     * ellipse.
     */
    private static String createConfidenceEllipse(String result, int confidenceRegion) {
        try {
            return createConfidenceEllipse(
                    ((List<List<Number>>) StringUtil.fromJSON(result, List.class)).stream()
                            .map(pairs -> new double[]{pairs.get(0).doubleValue(), pairs.get(1).doubleValue()})
                            .toArray(double[][]::new),
                    confidenceRegion
            );
        } catch (Exception x) {
            LoggingUtil.getLog().error("", x);
        }
        return "";
    }

    /**
     * Fits an ellipse to the points: its centre is the column means (effect, cost), and its axes
     * and tilt come from the eigen-decomposition of the 2x2 covariance matrix, with the radii
     * scaled by the chi-squared quantile for two degrees of freedom.
     */
    private static String createConfidenceEllipse(double[][] data, int confidenceRegion) {
        var dataM = new BlockRealMatrix(data);

        Mean mean = new Mean();
        double meanIncrEff = mean.evaluate(dataM.getColumnVector(0).toArray());
        double meanIncrCost = mean.evaluate(dataM.getColumnVector(1).toArray());
        var covariance = new Covariance(data);
        var ed = new EigenDecomposition(covariance.getCovarianceMatrix());

        // A percentage below 100 becomes a probability, so 95 gives 0.95 and a quantile of about
        // 5.99. 100 is capped at 0.99999 because the quantile at probability 1 is infinite.
        double region = confidenceRegion < 100 ? confidenceRegion / 100.0 : 0.99999;
        var chi = new ChiSquaredDistribution(2).inverseCumulativeProbability(region);

        // Each radius is sqrt(quantile * eigenvalue). For example, an eigenvalue of 4 at 95% gives
        // sqrt(5.99 * 4), about 4.9. rx takes eigenvalue index 1 and ry takes index 0, so the x
        // radius lies along eigenvector 1.
        double rx = Math.sqrt(chi * ed.getRealEigenvalue(1));
        double ry = Math.sqrt(chi * ed.getRealEigenvalue(0));
        // The tilt is the angle in radians of eigenvector 1, computed as atan2(y, x). It is
        // converted to degrees only when the JSON is written.
        double alpha = Math.atan2(ed.getEigenvector(1).toArray()[1], ed.getEigenvector(1).toArray()[0]);

        // A NaN anywhere, for example from degenerate data, gives "" so that no ellipse is drawn
        // instead of invalid numbers.
        if (Double.isNaN(meanIncrEff) || Double.isNaN(meanIncrCost) || Double.isNaN(rx) || Double.isNaN(ry) || Double.isNaN(alpha)) {
            return "";
        }
        return JSChartConfig.format("{\"cx\": %f, \"cy\": %f, \"rx\": %f, \"ry\": %f, \"alpha\": %f}", meanIncrEff, meanIncrCost,
                rx, ry, Math.toDegrees(alpha));
    }

    /**
     * Offers the text report and the ICE report. The ICE action is built only when it runs, so it
     * sees the WTP current at that moment.
     */
    @Override
    protected List<IAction> getReportActions(ReportHelper reportHelper, boolean showIndividualSeries) {
        Stream.Builder<IAction> actions = Stream.builder();
        actions.add(createTextReportAction(reportHelper));
        actions.add(new Action("ICE Report") {
            @Override
            public void run() {
                // This must come before createICEReportAction, which reads willingnessToPay back
                // from these same design parameters. When the chart has no WTP, 0.0 is stored.
                getReportParameters(reportHelper).putReportDesignParameter("willingnessToPay", getChartConfig().getWtp().orElse(0.0));
                createICEReportAction(reportHelper).run();
            }
        });
        return actions.build().toList();
    }

    private static IAction createTextReportAction(ReportHelper reportHelper) {
        IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        return AnalysisDatabaseReportAction.createAction(Messages.cmd_MCICEScatterChartReport_TextReport,
                "montecarlo-ICE-report-text", workbenchPage, reportHelper);
    }

    /**
     * Builds the ICE report action from the report design parameters: WTP, the start and end
     * iterations and the invert flag become the MonteCEParametersData that the action's chart and
     * dialog use.
     */
    private static IAction createICEReportAction(ReportHelper reportHelper) {
        IReportContextEditorInput contextInput = reportHelper.getDataContextInput();
        var matrixOutput = contextInput.getReportParameters().getReportDesignParameters();

        var action = new MonteCarloICEReportDataAction(null, matrixOutput, Messages.cmd_MCICEScatterChartReport_ICE_Report,
                "montecarlo-ICE-scatter-text", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), contextInput);

        Double wtp = (Double) matrixOutput.get("willingnessToPay");
        Integer cycleStart = (Integer) matrixOutput.get("startIteration");
        Integer cycleEnd = (Integer) matrixOutput.get("endIteration");
        MonteCEParametersData parametersData = new MonteCEParametersData(reportHelper.getTreePreferences(), wtp, 0.0, 0.0,
                cycleStart, cycleEnd, null);
        parametersData.setInvertEff((Boolean) matrixOutput.get("invertIncrementalEff"));
        action.setData(parametersData);
        return action;
    }

    /**
     * Builds the "Chart Options" section. Each input is tagged with setData keys such as
     * "showZeroCrossing", "showConfidenceEllipse" and "showWTP"; updateChartWithPlotController
     * reads back the first three by those keys through chartOptionsController.getSelection.
     */
    @Override
    protected ChartControlsPanel.TPSection createPlotArea(Composite parent, ReportHelper reportHelper) {
        ChartControlsPanel.TPSection section = chartControlsPanel.getCreateSection("Chart Options");

        var mainComposite = section.getClient();
        ChartControlsPanel.addSeparator(mainComposite);

        var composite = ChartControlsPanel.createComposite(mainComposite);
        GridLayoutHelper.onGridLayout(mainComposite).marginBottom(8);
        GridLayoutHelper.onGridLayout(composite).numColumns(1).marginTop(4).marginBottom(8).verticalSpacing(8);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        var zeroCrossingCheck = DialogUtilities.createCheckBox(composite, "Show Zero Crossing", getChartConfig().isShowZeroCrossing(), 1);
        zeroCrossingCheck.setData("showZeroCrossing");

        var confidenceEllipseCheck = DialogUtilities.createCheckBox(composite, "Confidence Ellipse", getChartConfig().isConfidenceEllipseShown(), 1);

        var scaleEllipseComposite = ChartControlsPanel.createComposite(composite);
        GridLayoutHelper.onGridLayout(scaleEllipseComposite).horizontalSpacing(8).numColumns(3);

        var ellipseLabel = new Label(scaleEllipseComposite, SWT.NONE);
        ellipseLabel.setText("Region");

        confidenceEllipseCheck.setData("showConfidenceEllipse");

        var confidenceEllipseScale = new Scale(scaleEllipseComposite, SWT.NONE);
        confidenceEllipseScale.setData("confidenceEllipseScale");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(confidenceEllipseScale);

        var confidenceRegionText = DialogUtilities.createText(scaleEllipseComposite);
        confidenceRegionText.setData("confidenceEllipseText");
        // The region text box holds at most four characters.
        confidenceRegionText.setTextLimit(4);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(25, SWT.DEFAULT).applyTo(confidenceRegionText);

        // The region scale runs from 1 to 100 and starts at 95. A value of 100 is capped to
        // 0.99999 in createConfidenceEllipse.
        confidenceEllipseScale.setMinimum(1);
        confidenceEllipseScale.setMaximum(100);
        confidenceEllipseScale.setIncrement(1);
        confidenceEllipseScale.setSelection(95);
        confidenceEllipseScale.setPageIncrement(5);

        addSeparator(composite);

        var wtpComposite = ChartControlsPanel.createComposite(composite);
        GridLayoutHelper.onGridLayout(wtpComposite).horizontalSpacing(8).numColumns(2).marginTop(4).marginBottom(4);

        // The WTP line box starts checked here whatever the config holds; the controller's refresh
        // listener is what fills in the stored state.
        var wtpLineCheck = DialogUtilities.createCheckBox(wtpComposite, "WTP Line", true, 1);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(wtpLineCheck);
        wtpLineCheck.setData("showWTP");

        var wtpText = DialogUtilities.createText(wtpComposite);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(45, SWT.DEFAULT).applyTo(wtpText);
        wtpText.setData("wtpText");

        addSeparator(composite);

        var colorByComposite = ChartControlsPanel.createComposite(composite);
        GridLayoutHelper.onGridLayout(colorByComposite).horizontalSpacing(8).numColumns(2).marginTop(4).marginBottom(4);

        DialogUtilities.createCheckBox(colorByComposite, "Different Color by Strategy", getChartConfig().isColorFavourableStrategy())
                .setData("colorFavourableStrategy");

        this.chartOptionsController = new ICEScatterOptionsController(reportHelper.getDataContextInput().getTreePreferences(), section);
        this.seriesFormatController = new ScatterSeriesFormatContributor<MCICEChartConfig>(section).getController();

        // Refresh pushes the config into the panel, and apply pulls the panel into the chart, so
        // the two directions stay separate.
        this.chartOptionsController.setRefreshListener(() -> chartOptionsController.fill(getChartConfig()));
        this.seriesFormatController.setRefreshListener(() -> seriesFormatController.fill(getChartConfig()));

        this.chartOptionsController.setApplyListener(this::updateChartWithPlotController);
        this.seriesFormatController.setApplyListener(this::updateChartWithPlotController);

        return section;
    }

    private static void addSeparator(Composite mainComposite) {
        Label separator = new Label(mainComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create();
        separator.setLayoutData(data);
    }

    /**
     * Compares each option in the panel with the config and updates only what changed. Most
     * changes re-run a single layer script; a WTP value change re-renders the whole chart, and a
     * colouring or series-format change resets the renderer and replays the state, the overlays
     * and all the data.
     */
    private void updateChartWithPlotController() {
        if (chartOptionsController == null || seriesFormatController == null) {
            return;
        }

        boolean newShowZeroX = chartOptionsController.getSelection("showZeroCrossing");
        boolean newShowConfidenceEllipse = chartOptionsController.getSelection("showConfidenceEllipse");
        boolean newShowWTPLine = chartOptionsController.getSelection("showWTP");

        if (getChartConfig().isShowZeroCrossing() != newShowZeroX) {
            getChartConfig().setShowZeroCrossing(newShowZeroX);
            getJSRenderer().execute(getChartConfig().getZeroCrossingScript());

            // The chart's context menu is kept in step with the panel toggle.
            graphViewer.updateContextMenu(Map.of("showZeroCrossing", getChartConfig().isShowZeroCrossing()));
        }

        if (getChartConfig().isConfidenceEllipseShown() != newShowConfidenceEllipse) {
            getChartConfig().setConfidenceEllipseShown(newShowConfidenceEllipse);
            getJSRenderer().execute(getChartConfig().getConfidenceEllipseScript());
        }

        if (getChartConfig().isInterceptLineShown() != newShowWTPLine) {
            getChartConfig().setInterceptLineShown(newShowWTPLine);
            getJSRenderer().execute(getChartConfig().getInterceptLineScript());
        }

        // A new confidence region re-runs the ellipse script, which triggers a fresh Java-side
        // ellipse computation.
        if (getChartConfig().getConfidenceRegion() != chartOptionsController.getConfidenceRegion()) {
            getChartConfig().setConfidenceRegion(chartOptionsController.getConfidenceRegion());
            getJSRenderer().execute(getChartConfig().getConfidenceEllipseScript());
        }

        // A cleared WTP field removes the value and redraws only the intercept line. Otherwise an
        // absent config WTP counts as 0.0, so entering 0 on an empty config triggers no re-render.
        if (chartOptionsController.getWTP() == null) {
            getChartConfig().setWtp(null);
            getJSRenderer().execute(getChartConfig().getInterceptLineScript());
        } else if (getChartConfig().getWtp().orElse(0.0).doubleValue() != chartOptionsController.getWTP().doubleValue()) {
            getChartConfig().setWtp(chartOptionsController.getWTP());
            renderSync();
        }

        // With colouring off, the controller isolates series 0; null clears any isolation.
        Integer isolatedSeries = chartOptionsController.isColored() ? null : 0;
        seriesFormatController.isolateSeries(isolatedSeries);

        if (getChartConfig().isColorFavourableStrategy() != chartOptionsController.isColored()
                || !getChartConfig().getSeriesPresentations().orElse(List.of()).equals(seriesFormatController.getSeriesPresentations())) {
            getChartConfig().setColorFavourableStrategy(chartOptionsController.isColored());
            // Index 0 of the presentations is the optimal strategy and index 1 the sub-optimal
            // one, so at least two are expected here.
            getChartConfig().setOptimalStrategy(seriesFormatController.getSeriesPresentations().get(0));
            getChartConfig().setSubOptimalStrategy(seriesFormatController.getSeriesPresentations().get(1));
            // The reset clears the chart before it is rebuilt, so the state script, the overlays
            // and the data batches are replayed in the same order as in render.
            getJSRenderer().reset();
            getJSRenderer().execute(getChartConfig().getSetStateScript());
            subRender(getJSRenderer()::execute);
            renderData(getJSRenderer()::execute);
        }
    }

    /**
     * The base refresh runs before the two option panels are refilled from the config.
     */
    @Override
    protected void refreshControllers() {
        super.refreshControllers();
        chartOptionsController.refresh();
        seriesFormatController.refresh();
    }

    @Override
    public void onCloseViewer() {
        super.onCloseViewer();
        chartOptionsController = null;
        seriesFormatController = null;
    }

    @Override
    protected MCICEChartConfig getChartConfig() {
        return (MCICEChartConfig) super.getChartConfig();
    }

    @Override
    protected MCICEChartConfig createChartConfig(String json, ReportHelper reportHelper) {
        return new MCICEChartConfig(json);
    }

    @Override
    protected MCICEChartConfig createChartConfig(JSChartConfig copyChartConfig) {
        return new MCICEChartConfig((MCICEChartConfig) copyChartConfig);
    }

    /**
     * Sends the points in batches of 5% of dataSize, with at least one point per batch, and caps
     * the last range end at dataSize. For example, 1010 points give batches of 50 and a final
     * range of [1000, 1010], 10 points give ten batches of 1, and 0 points send nothing.
     */
    protected void renderData(Function<String, Object> renderer) {
        // Render the points in batches of 5% of the data
        int batchSize = Math.max((int) (dataSize * 0.05), 1);
        int[] range;

        int i = 0;
        while (i < dataSize) {
            range = new int[]{i, i + batchSize > dataSize ? dataSize : i + batchSize};
            renderer.apply(getChartConfig().getRenderDataBatchScript(range));
            i += batchSize;
        }
    }

    @Override
    protected void render(Pair<Integer, Integer> visibleRange, Function<String, Object> renderer, boolean initialize) {
        // The base script takes the visible range first; the overlays and the points are drawn
        // onto it afterwards.
        renderer.apply(getChartConfig().getRenderBaseScript(visibleRange.left(), visibleRange.right()));

        subRender(renderer);
        renderData(renderer);
    }

    @Override
    protected void subRender(Function<String, Object> renderer) {
        // Overlays are applied in a fixed order after the parent's work: axis labels, the ellipse,
        // the WTP intercept line, then the zero-crossing lines.
        super.subRender(renderer);

        renderer.apply(getChartConfig().getSetAxesLabelsScript());
        renderer.apply(getChartConfig().getConfidenceEllipseScript());
        renderer.apply(getChartConfig().getInterceptLineScript());
        renderer.apply(getChartConfig().getZeroCrossingScript());
    }

    @Override
    protected void setUpChartConfig(ReportHelper reportHelper, boolean init) {
        super.setUpChartConfig(reportHelper, init);

        // The defaults from the report parameters are applied only on initial setup, so a later
        // setup keeps the user's changes.
        if (init) {
            getChartConfig().setAxesTitles(new Pair<>("Incr. " + reportHelper.getTreePreferences().getEffName(true),
                    "Incr. " + reportHelper.getTreePreferences().getCostName(true)));

            var reportParameters = getReportParameters(reportHelper);
            getChartConfig().setWtp((Double) reportParameters.getReportDesignParameters().get("willingnessToPay"));
            // Boolean.TRUE.equals treats a missing or null "colorFavorableStrategy" parameter as
            // false.
            getChartConfig().setColorFavourableStrategy(Boolean.TRUE.equals(reportParameters.getReportDesignParameters().get("colorFavorableStrategy")));

            if (!getChartConfig().isColorFavourableStrategy()) {
                // With colouring off, every point uses this one presentation, built from 2, WHITE
                // and CIRCLE.
                getChartConfig().setOptimalStrategy(
                        new SeriesPresentation(2, SeriesPresentation.PaletteColor.WHITE, SeriesPresentation.Symbol.CIRCLE)
                );
            }

            // Number formats
            getChartConfig().setNumericFormatX(reportHelper.getTreePreferences().getEffectivenessNF());
            // Axis X shows effectiveness and axis Y shows cost, matching column order [effect,
            // cost] in the data.
            getChartConfig().setNumericFormatY(reportHelper.getTreePreferences().getCostNF());
        }
    }

    @Override
    protected void setUpGraphViewer(JSViewer graphViewer) {
        // Charts with more than 10,000 points are drawn to a canvas; this relies on dataSize
        // already being set by createData.
        getChartConfig().setRenderToCanvas(dataSize > 10_000);

        // The chart passes its points as JSON, and the ellipse is computed here with the region
        // currently in the config.
        graphViewer.setOnConfidenceEllipse((result) -> createConfidenceEllipse(result, getChartConfig().getConfidenceRegion()));

        // A zero-crossing toggle made in the chart itself updates the config, redraws that layer
        // and refreshes the panel so the checkbox matches.
        graphViewer.setOnShowZeroCrossing((result) -> {
            getChartConfig().setShowZeroCrossing(result);

            getJSRenderer().execute(getChartConfig().getZeroCrossingScript());
            chartOptionsController.refresh();
        });
    }

    @Override
    protected String getReportID() {
        return "montecarlo-ICE-scatter-chart";
    }

    /**
     * Turns each row into "[x, y]" using Locale.US, so decimals always use a point; {1.5, -200.0}
     * becomes "[1.5, -200.0]" inside an outer array. Null input yields "[]" and leaves dataSize
     * unchanged.
     */
    @Override
    protected String createData(double[][] data) {
        if (data != null) {
            dataSize = data.length;
            Function<double[], String> pairFormatter = (double[] x) -> String.format(Locale.US, "[%s, %s]", x[0], x[1]);
            return Arrays.stream(data)
                    .map(pairFormatter)
                    .collect(Collectors.joining(", ", "[", "]"));
        }
        return "[]";
    }

    /**
     * Runs the ICE report query and maps each row to {INCREFFECT, INCRCOST}, so column 0 is effect
     * and column 1 is cost, as createConfidenceEllipse expects. A SQLException is logged and null
     * is returned, which createData renders as "[]".
     */
    @Override
    protected double[][] extractData(ReportParameters parameters, TreePreferencesCache preferences) {
        try {
            var monteCarloOutput = MonteCarloOutput.getFromReportParameters(parameters);
            var query = MonteCarloICEReportWriter.getQuery(parameters);
            var set = monteCarloOutput.getDataManager().execute(query);
            return JDBCUtil.resultSetToStream(
                            () -> set,
                            resultSet -> new Pair<>(resultSet.getDouble("INCREFFECT"), resultSet.getDouble("INCRCOST")))
                    .map(pair -> new double[]{pair.left(), pair.right()})
                    .toArray(double[][]::new);
        } catch (SQLException x) {
            LoggingUtil.getLog().error("", x);
        }
        return null;
    }

    /**
     * Report action for the ICE report: it draws with MonteICEReport over the new and current
     * databases and the design parameters, and asks for its parameters in the ICE variant of the
     * rich Monte Carlo dialog.
     */
    public static class MonteCarloICEReportDataAction extends MonteCarloCostEffDataAction {
        @SuppressWarnings("all")
        public MonteCarloICEReportDataAction(Map<String, Object> documentProperties,
                                             Map<String, Object> customProperties, String commandTitle, String baseReportID,
                                             IWorkbenchPage activePage, IReportContextEditorInput<AnalysisParams> editor) {
            // The first super argument is always null here; the action's settings arrive later
            // through setData.
            super(null, documentProperties, customProperties, commandTitle, baseReportID, activePage, editor);
        }

        @Override
        protected MonteCostEffNMBChart getChart() {
            return new MonteICEReport(getNewDB(), getCurrentDB(), input.getReportParameters().getReportDesignParameters(), data);
        }

        @Override
        protected ReportParametersDialog getDialog() {
            return new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.ICE_PARAMS, data, Optional.empty(), Messages.dlg_MonteCarloICEReportParametersDialog_MonteCarloICEReport);
        }
    }
}
