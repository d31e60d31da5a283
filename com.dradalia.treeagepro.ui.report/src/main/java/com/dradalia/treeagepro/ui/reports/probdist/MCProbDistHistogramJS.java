/*
 * Shows a Monte Carlo probability distribution as an interactive histogram. extractData reads the
 * rows of the results table ordered by value, keeps them for later rebinning, and expands each
 * value by its count into a flat list; createData turns that list into a script array. The chart
 * config holds the histogram and prediction-interval settings. Two things update it:
 * applySettings, called by the control panels, and the chart's own current-histogram callback.
 * getParametersMap turns the config into the parameter map HistogramToolSet uses to compute bins.
 * Those bins go to the chart as custom bins and, for the Bars text report, into a "_BARS" database
 * table.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.graph.histogram.HistogramToolSet;
import com.dradalia.treeagepro.graph.histogram.ProbDistChartManager;
import com.dradalia.treeagepro.graph.histogram.ProbDistData;
import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem;
import com.dradalia.treeagepro.graph.histogram.ProbDistHistogramBuilder;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.PredictionIntervalsUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.HistogramFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JSViewer;
import com.dradalia.treeagepro.ui.reports.viewers.PredictionIntervalsController;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.Bin;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public final class MCProbDistHistogramJS extends JSChartReportViewer<List<Double>> {

    private HistogramFormatContributor histogramContributor;

    /**
     * Distribution rows from the last extractData. applySettings and createBarsTable reuse them to
     * recompute bins without querying again. Set to null on close.
     */
    private ProbDistDataItem[] probDistDataItems;

    private PredictionIntervalsController intervalsController;

    /**
     * Set by createChartConfig and again by extractData. The histogram callback writes the current
     * bin parameters into its data-provider map.
     */
    private ReportParameters reportParameters;

    /**
     * The interval controls are created and filled before histogramContributor exists. Any
     * applySettings call they trigger meanwhile returns early on the null check.
     */
    @Override
    protected ChartControlsPanel.TPSection createPlotArea(Composite parent, ReportHelper helper) {
        ChartControlsPanel.TPSection intervalsSection = chartControlsPanel.getCreateSection("Mean Prediction Interval");
        intervalsController = new PredictionIntervalsController(intervalsSection.getClient(), this::applySettings);
        intervalsController.fill(getChartConfig().getPredictionIntervalsSettings());
        intervalsSection.setExpanded(true);
        
        ChartControlsPanel.TPSection chartOptionsSection = chartControlsPanel.getCreateSection("Chart Options");
        histogramContributor = new HistogramFormatContributor(chartOptionsSection, helper.getTreePreferences(), this::applySettings, this::getChartConfig, false, false, false);
        return chartOptionsSection;
    }

    /**
     * Copies the three check boxes and the histogram settings from the controls into the config.
     * It then picks either a full re-render or just rerunning the render scripts. A full re-render
     * happens only when the histogram settings differ from the previous ones or the interval
     * controls report a change.
     */
    private void applySettings() {
        if(isClosed || histogramContributor == null) {
            return;
        }
        HistogramSettingsController controller = histogramContributor.getController();
        getChartConfig().setTrendLine(controller.getSelection("trendLine"));
        getChartConfig().setHideBars(controller.getSelection("hideBars"));
        getChartConfig().setKDELine(controller.getSelection("kdeLine"));

        HistogramSettings settings = controller.getHistogramSettings();

        var previousSettings = getChartConfig().getHistogramSettings();

        getChartConfig().setHistogramSettings(settings);

        if (!previousSettings.equals(settings) || intervalsController.changed()) {
            // The y-axis title follows the y-scale name, so changing the scale relabels the axis
            // while the x title is kept.
            getChartConfig().setAxesTitles(new Pair<>(getChartConfig().getAxesTitles().left(), settings.getYScale().getName()));
            getChartConfig().setIntervals(new double[] {getChartConfig().getIntervals()[0], 0});
            getChartConfig().setCurrentScale(new Double[]{getChartConfig().getCurrentScale()[0], getChartConfig().getCurrentScale()[1], getChartConfig().getCurrentScale()[2], 0.0});
            // Only a y-scale change discards the stored y ranges and resets the y decimal places
            // to -1.
            if (previousSettings.getYScale() != settings.getYScale()) {
                formatAxesController.resetOriginalRangesY();
                getChartConfig().setNumericFormatY(new NumericFormatInfo(getChartConfig().getNumericFormatY(), -1));
            }
            chartLabelsController.refresh();

            // Bins are rebuilt from the kept rows with the new parameters before renderSync, so
            // the chart draws the new layout.
            setupCustomBins(probDistDataItems, getParametersMap(getChartConfig()));
            intervalsController.updateSettings(getChartConfig().getPredictionIntervalsSettings());
            renderSync();
        } else {
            // With no change to histogram settings or intervals, the check-box values set above
            // reach the chart only through these scripts.
            getJSRenderer().executeSync(getChartConfig().getRenderScripts());
        }
    }

    /**
     * Builds three actions: a Bars text report, a Raw text report, and a stats report. The stats
     * report uses the ICER template when "_ceType" names CETYPE_ICER. Both text reports get a copy
     * of the helper's parameters with null overrides. The stats report gets the helper's own map
     * for both arguments.
     */
    @Override
    protected List<IAction> getReportActions(ReportHelper reportHelper, boolean supportsTimecourseExport) {
        Map<String, Object> overrides = null;

        HashMap<String, Object> params = Maps.newHashMap(reportHelper.getParameters());

        IReportContextEditorInput shortcutContext = reportHelper.getDataContextInput();

        boolean showIcer = PrefConst.CEType.CETYPE_ICER.name().equals(reportHelper.getParameters().get("_ceType"));

        return List.of(new ParameterizedAnalysisReportAction(overrides, params, Messages.cmd_MCDistributionChartReport_TextReport + " (Bars)",
                "montecarlo-probdist-text", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                shortcutContext) {

            // Before the Bars report runs, its table is rebuilt from the current chart bins. A
            // false result from createBarsTable, after an SQL failure, is passed on as this
            // method's result.
            @Override
            protected boolean setParameters() {
                super.setParameters();
                return MCProbDistHistogramJS.this.createBarsTable(getReportDataContext().getReportParameters());
            }
        }, new ParameterizedAnalysisReportAction(overrides, params, Messages.cmd_MCDistributionChartReport_TextReport + " (Raw)",
                "montecarlo-probdist-text-raw", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                shortcutContext), showIcer ? new ParameterizedAnalysisReportAction(reportHelper.getParameters(), reportHelper.getParameters(),
                Messages.cmd_MCDistributionChartReport_StatsReport, "montecarlo-icer-stats",
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                shortcutContext) : new ParameterizedAnalysisReportAction(reportHelper.getParameters(), reportHelper.getParameters(),
                Messages.cmd_MCDistributionChartReport_StatsReport, "montecarlo-probdist-stats",
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                shortcutContext));
    }

    /**
     * Opens the database at "databasePath", drops and recreates "<_tableName>_BARS", and inserts
     * one row per bin. The bins come from HistogramToolSet with the current chart parameters, so
     * the text report lists the same bars the chart shows. Any SQLException is logged and gives
     * false; the manager is closed in finally either way.
     */
    private boolean createBarsTable(ReportParameters rp) {
        try {
            DatabaseManager dbm = new DatabaseManager(rp.getStringParam("databasePath"));
            try {

            String tableName = getTableName(rp) + "_BARS";
            dbm.execute("DROP TABLE IF EXISTS " + tableName);
            dbm.createTable(tableName, " (barMin DOUBLE, barMax DOUBLE, val DOUBLE, prob DOUBLE, count INT)");
            ProbDistData probDistData = new ProbDistData("", probDistDataItems);
            ProbDistChartManager dataManager = new ProbDistChartManager(false, false, List.of(probDistData));

            HistogramToolSet toolSet = new HistogramToolSet(dataManager, getParametersMap(getChartConfig()));
            List<ProbDistDataItem> histogramData = (List<ProbDistDataItem>)(List<?>) toolSet.getHistogramReadyData();
            for (ProbDistDataItem probDistDataItem : histogramData) {
                dbm.execute("INSERT INTO " +
                        tableName + " VALUES (" +
                        probDistDataItem.barMin  + ", " +
                        probDistDataItem.barMax  + ", " +
                        probDistDataItem.getValue()  + ", " +
                        probDistDataItem.prob  + ", " +
                        probDistDataItem.count  +
                        ")");
            }

            return true;
            } finally {
                dbm.close();
            }
        } catch (SQLException e) {
            LoggingUtil.getLog().error("", e);
            return false;
        }
    }

    /**
     * The config's render scripts run after the base rendering, so they act on the chart the base
     * class has just built.
     */
    @Override
    protected void subRender(Function<String, Object> execute) {
        super.subRender(execute);
        execute.apply(getChartConfig().getRenderScripts());
    }

    /**
     * Puts every formatted value into one inner array, giving a single series. For example, a list
     * a, b, c becomes "[[a, b, c]]", with each item passed through JSChartConfig.format.
     */
    @Override
    protected String createData(List<Double> items) {

        String innerData = String.join(", ", Lists.transform(items, item -> JSChartConfig.format(item)));

        return "[[" + innerData + "]]";
    }

    /**
     * Also sets the custom bins from the data-provider parameters. It stores prediction bounds
     * read from the database in new interval settings with both display flags on. The result
     * repeats each value count times: rows (value 2, count 3) and (value 5, count 1) give [2, 2,
     * 2, 5]. On SQLException it logs and returns null.
     */
    @Override
    protected List<Double> extractData(ReportHelper helper) {
        reportParameters = super.getReportParameters(helper);
        try {
            DatabaseManager dbm = helper.getDatabaseManager();

            probDistDataItems = ProbDistHistogramBuilder.getProbDistData(dbm.execute(MCProbDistHistogramJS.getQuery(reportParameters))).left();
            ProbDistData probDistData = new ProbDistData("", probDistDataItems);

            setupCustomBins(probDistDataItems, reportParameters.getDataProviderParameters());

            PredictionIntervalSettings settings = new PredictionIntervalSettings(true);
            settings.setPredictionIntervals(PredictionIntervalsUtil.extractPredictionBounds(dbm, helper));
            getChartConfig().setPredictionIntervalSettings(settings);
            return Arrays.stream(probDistData.getValues())
                    .map(item -> new Pair<>(item.count, item.value))
                    .map(p -> Collections.nCopies(p.left(), p.right()))
                    .flatMap(Collection::stream)
                    .toList();

        } catch (SQLException throwables) {
            LoggingUtil.getLog().error("", throwables);
            return null;
        }
    }



    /**
     * Runs HistogramToolSet over the rows with the given parameters and stores each bin as
     * Bin(barMin, barMax, count). The bins are wrapped in a one-element outer list, matching the
     * single series from createData.
     */
    private void setupCustomBins(ProbDistDataItem[] probDistDataItems, Map<String, Object> parameters) {
        ProbDistData probDistData = new ProbDistData("", probDistDataItems);
        ProbDistChartManager dataManager = new ProbDistChartManager(false, false, List.of(probDistData));

        HistogramToolSet toolSet = new HistogramToolSet(dataManager, parameters);
        List<ProbDistDataItem> histogramData = (List<ProbDistDataItem>)(List<?>) toolSet.getHistogramReadyData();
        getChartConfig().setCustomBins(List.of(histogramData.stream()
                .map(item -> new Bin(item.barMin, item.barMax, item.count)).toList()));
    }

    /**
     * Under default parameters, min, max and interval size pass through with custom settings off,
     * and no bar count is given. Otherwise the bar count is derived. In interval-size mode it is
     * ceil((max - min) / size), and max is raised to min + count * size so the last bar has full
     * width. For example, min 0, max 10, size 3 gives 4 intervals and max 12. In bar-count mode
     * the stored number of bars and max are used as they are.
     */
    public static Map<String, Object> getParametersMap(ProbDistHistogramJSConfig chartConfig) {
        HistogramSettings settings = chartConfig.getHistogramSettings();
        if (settings.isDefaultParameters()) {
            return Map.of(
                    "PARAM_PROB_DIST_USE_CUSTOM_SETTINGS", false,
                    "PROB_DIST_MIN", settings.getBarMin(),
                    "PROB_DIST_MAX", settings.getBarMax(),
                    "PARAM_PROB_DIST_INTERVAL_SIZE", settings.getIntervalSize(),
                    "PROB_DIST_TREND_LINE", chartConfig.isTrendLine(),
                    "yScaleType", settings.getYScale().ordinal());
        }
        double min = settings.getBarMin();
        double max = settings.getBarMax();
        double intrSize = settings.getIntervalSize();

        int intervals;
        boolean isIntervalSize = settings.isIntervalSize();
        if (isIntervalSize) {
            intervals = (int) Math.ceil((max - min) / intrSize);
        } else {
            intervals = settings.getNumberOfBars();
        }

        double fixedMax = isIntervalSize ? min + intervals * intrSize : max;

        return Map.of(
                "PROB_DIST_INTERVALS", intervals,
                "PARAM_PROB_DIST_INTERVAL_SIZE", intrSize,
                "PARAM_PROB_DIST_USE_CUSTOM_SETTINGS", !settings.isDefaultParameters(),
                "PARAM_PROB_DIST_USE_INTERVAL_SIZE", !isIntervalSize,
                "PROB_DIST_MIN", min,
                "PROB_DIST_MAX", fixedMax,
                "PROB_DIST_TREND_LINE", chartConfig.isTrendLine(),
                "yScaleType", settings.getYScale().ordinal());
    }

    /**
     * Registers two callbacks that the chart script calls.
     */
    @Override
    protected void setUpGraphViewer(JSViewer graphViewer) {
        // Folds the chart's current bin layout into the settings. Index 2 is always taken as the
        // interval size. Index 3 is the bar count only in interval-size mode. Indexes 0 and 1
        // replace min and max only under default parameters, so user-set bounds stay. The controls
        // are then refreshed and the derived parameters are written into the report's
        // data-provider map.
        graphViewer.setOnCurrentHistogram(arr -> {
            if (isClosed) return;
            ProbDistHistogramJSConfig chartConfig = getChartConfig();

            HistogramSettings oldSettings = chartConfig.getHistogramSettings();

            HistogramSettings newSettings = new HistogramSettings(oldSettings.getYScale(), oldSettings.isDefaultParameters(), oldSettings.isIntervalSize(),
                    arr.get(2).doubleValue(), oldSettings.isIntervalSize() ? arr.get(3).intValue() : oldSettings.getNumberOfBars(),
                    oldSettings.isDefaultParameters() ? arr.get(0).doubleValue() : oldSettings.getBarMin(), oldSettings.isDefaultParameters() ?  arr.get(1).doubleValue() : oldSettings.getBarMax());

            chartConfig.setHistogramSettings(newSettings);
            histogramContributor.refresh();
            reportParameters.getDataProviderParameters().putAll(getParametersMap(chartConfig));
        });
        // Stores the y decimal places chosen by the chart. The axes refresh is posted with
        // EditorsUtil.asyncExec and skipped while formatAxesController is null.
        graphViewer.setOnDefaultDecimalPlaces(i -> {
            getChartConfig().setNumericFormatY(new NumericFormatInfo(getChartConfig().getNumericFormatY(), i));
            EditorsUtil.asyncExec(() -> {
                if(formatAxesController != null) {
                    formatAxesController.refresh();
                }
            });
        });
    }

    /**
     * Only a new config gets titles and x format from the design parameters. The x title falls
     * back from "x_title" to "_title" to empty. Reads reportParameters, which createChartConfig or
     * extractData must already have set.
     */
    @Override
    protected void setUpChartConfig(ReportHelper reportHelper, boolean newConfig) {
        super.setUpChartConfig(reportHelper, newConfig);
        if (newConfig) {
            String xTitle = (String) reportParameters.getReportDesignParameters().getOrDefault("x_title", reportParameters.getReportDesignParameters().getOrDefault("_title", ""));
            String yTitle = "Probability";

            NumericFormatInfo numericFormatInfo = (NumericFormatInfo) reportParameters.getReportDesignParameters().getOrDefault("x_numeric_format", NumericFormatInfo.DEFAULT);

            getChartConfig().setAxesTitles(new Pair<>(xTitle, yTitle));
            getChartConfig().setNumericFormatX(numericFormatInfo);
        }
    }

    @Override
    protected void refreshControllers() {
        super.refreshControllers();
        histogramContributor.refresh();
    }

    /**
     * Drops these references after the base close. applySettings returns early on the null
     * histogramContributor.
     */
    @Override
    public void onCloseViewer() {
        super.onCloseViewer();
        histogramContributor = null;
        probDistDataItems = null;
        reportParameters = null;
    }

    /**
     * A non-empty "ChartSubTitle" is used alone as the second line. Otherwise, without a CE type,
     * "_full_title", or else "__actionText", is appended after ".\n". With a CE type, action text
     * and CE type are appended only if the action text is non-empty. For example, action "Arm A"
     * gives "Monte Carlo Probability Distribution.\nArm A, " followed by the type.
     */
    @Override
    protected String getChartTitle(ReportHelper reportHelper) {
        String title = "Monte Carlo Probability Distribution";

        String customSubtitle = reportParameters.getReportDesignParameters().getOrDefault("ChartSubTitle", "").toString();
        if (!customSubtitle.isEmpty()) {
            return title + "\n" + customSubtitle;
        } else {
            String actionText = (String) reportParameters.getReportDesignParameters().getOrDefault("__actionText", "");
            String ceType = (String) reportParameters.getReportDesignParameters().getOrDefault("_ceType", "");

            if (ceType.isEmpty()) {
                String actionTitle = (String) reportParameters.getReportDesignParameters().getOrDefault("_full_title", actionText);
                if (!actionTitle.isEmpty()) {
                    title += ".\n" + actionTitle;
                }
            } else if (!actionText.isEmpty()) {
                title += ".\n" + actionText + ", " + PrefConst.CEType.getByName(ceType);
            }
        }
        return title;
    }

    /**
     * The "_tableName" design parameter names the results table; both the query and the "_BARS"
     * table name derive from it.
     */
    private static String getTableName(ReportParameters reportParameters) {
        return (String) reportParameters.getReportDesignParameters().get("_tableName");
    }

    /**
     * Ordering by Val gives rows in ascending value order, which is the order the item array and
     * the flattened list keep.
     */
    private static String getQuery(ReportParameters reportParameters) {
        return "SELECT * FROM " + getTableName(reportParameters) + " ORDER BY Val";
    }

    @Override
    protected String getReportID() {
        return "probdist-histogram";
    }


    /**
     * Also caches reportParameters here, so setUpChartConfig and getChartTitle can read it before
     * extractData runs. Histogram settings are restored from the data-provider parameters.
     */
    @Override
    protected ProbDistHistogramJSConfig createChartConfig(String reportType, ReportHelper reportHelper) {
        this.reportParameters = super.getReportParameters(reportHelper);
        HistogramSettings settings = HistogramSettings.fromMap(reportParameters.getDataProviderParameters());
        return new ProbDistHistogramJSConfig(reportType, settings);
    }

    /**
     * The cast requires the given config to be a ProbDistHistogramJSConfig.
     */
    @Override
    protected ProbDistHistogramJSConfig createChartConfig(JSChartConfig chartConfig) {
        return new ProbDistHistogramJSConfig((ProbDistHistogramJSConfig) chartConfig);
    }

    @Override
    protected ProbDistHistogramJSConfig getChartConfig() {
        return (ProbDistHistogramJSConfig) super.getChartConfig();
    }

}
