/*
 * Shows probability distribution reports as a histogram chart and lets them be combined with other
 * such reports. extractData(ReportHelper) loads ProbDistParams from the report input. The private
 * extractData then pushes the current chart settings into those params, bins the items, groups
 * them into series by strategy and sums probabilities per bar range, returning one Bin list per
 * series for createData to serialise. applySettings and the viewer callbacks keep the chart
 * config, the histogram settings and reportParameters in step. Through ICombinable the viewer
 * offers a combine action only for distributions that are neither comparative nor cumulative,
 * handing its first ProbDistData to ProbDistCombinedAction.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.graph.histogram.CompDistDataItem;
import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.probdist.ProbDistTextRawReportWriter;
import com.dradalia.treeagepro.ui.dialogs.LinkMessageDialog;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.ICombinable;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.HistogramFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JSViewer;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.Bin;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ProbDistHistogramJS extends JSChartReportViewer<List<List<Bin>>> implements ICombinable {

    /**
     * Created in createPlotArea; null until then and again after onCloseViewer, hence the null
     * checks in the callbacks.
     */
    private HistogramFormatContributor histogramContributor;
    /**
     * Assigned in createChartConfig; setUpChartConfig dereferences it, so the config must be
     * created first.
     */
    private ReportParameters reportParameters;
    /**
     * Assigned in extractData(ReportHelper); the private extractData and the combine methods
     * dereference it.
     */
    private ProbDistParams analysisParameters;

    @Override
    protected String createData(List<List<Bin>> data) {
        // Null stays null and an empty list gives an empty string; otherwise each series becomes a
        // bracketed list of Bin strings, e.g. two series give "[[b1, b2],[b3]]".
        if (data == null) return null;
        if (data.isEmpty()) return "";


        return data.stream().map(r -> r.stream().map(Bin::toString).toList().toString())
            .collect(Collectors.joining(",", "[", "]"));
    }

    @Override
    protected List<List<Bin>> extractData(ReportHelper rh) {
        // The params must be stored before the private extractData runs, because it reads this
        // field.
        analysisParameters = ProbDistTextRawReportWriter.getParams(rh.getDataContextInput());
        return extractData();
    }

    @Override
    protected void subRender(Function<String, Object> jsEngine) {
        super.subRender(jsEngine);
        // Running the config's render scripts after the base render applies the trend-line, KDE
        // and hide-bars options.
        jsEngine.apply(getChartConfig().getRenderScripts());
    }

    @Override
    protected ChartControlsPanel.TPSection createPlotArea(Composite parent, ReportHelper rh) {
        var section = super.chartControlsPanel.getCreateSection("Chart Options");
        histogramContributor = new HistogramFormatContributor(section,
            rh.getTreePreferences(), this::applySettings, this::getChartConfig, analysisParameters == null, true, true);
        return section;
    }

    private void applySettings() {
        // After close the fields are nulled, so going on would dereference null.
        if (isClosed) return;

        HistogramSettingsController controller = histogramContributor.getController();

        // Checkbox options are copied first so that both branches below render with them.
        getChartConfig().setTrendLine(controller.getSelection("trendLine"));
        getChartConfig().setKDELine(controller.getSelection("kdeLine"));
        getChartConfig().setHideBars(controller.getSelection("hideBars"));

        HistogramSettings newHistogramSettings = controller.getHistogramSettings();
        HistogramSettings oldHistogramSettings = this.getChartConfig().getHistogramSettings();
        this.getChartConfig().setHistogramSettings(newHistogramSettings);

        // Only changed histogram settings require rebinning; unchanged settings just rerun the
        // render scripts and store the chart parameters.
        if (!oldHistogramSettings.equals(newHistogramSettings)) {
            // The Y title becomes the scale name, prefixed with "Cumulative " when the scale is
            // PROBABILITY and the analysis is cumulative.
            this.getChartConfig().setAxesTitles(
                    new Pair<>(this.getChartConfig().getAxesTitles().left(),
                            newHistogramSettings.getYScale() == ProbDistHistogramJSConfig.YScale.PROBABILITY && analysisParameters.isCumulative()
                                    ? "Cumulative " + ProbDistHistogramJSConfig.YScale.PROBABILITY.getName() : newHistogramSettings.getYScale().getName())
            );

            // Keeps the first interval and the first three scale entries and zeroes the last entry
            // of each before the chart is rebuilt.
            this.getChartConfig().setIntervals(new double [] {this.getChartConfig().getIntervals()[0], 0.0f});
            this.getChartConfig().setCurrentScale(new Double[] {this.getChartConfig().getCurrentScale()[0], this.getChartConfig().getCurrentScale()[1], this.getChartConfig().getCurrentScale()[2], 0.0d});
            // Y ranges and the Y number format are reset only when the Y scale itself changed.
            if (oldHistogramSettings.getYScale() != newHistogramSettings.getYScale()) {
                super.formatAxesController.resetOriginalRangesY();
                super.getChartConfig().setNumericFormatY(new NumericFormatInfo(getChartConfig().getNumericFormatY(), -1));
            }
            super.chartLabelsController.refresh();
            // extractData writes getParametersMap of the updated config into the params before
            // convertToBins, so the new settings drive the bins.
            getChartConfig().setChartJSONData(createData(extractData()));

            createChartObject();
            renderSync();
        } else {
            getJSRenderer().executeSync(getChartConfig().getRenderScripts());
            if (reportParameters != null) {
                reportParameters.getDataProviderParameters().putAll(MCProbDistHistogramJS.getParametersMap(getChartConfig()));
            }
        }
    }

    /**
     * Mutates the params' data provider map as a side effect, so the chart settings travel with
     * the params into convertToBins.
     */
    private List<ProbDistDataItem> extractDataItems(ProbDistParams p) {
        p.getDataProviderParams().putAll(MCProbDistHistogramJS.getParametersMap(getChartConfig()));
        return p.convertToBins();
    }

    /**
     * CompDistDataItem items are keyed by strategy, and every other item falls into a single
     * series keyed "".
     */
    private static Map<String, List<ProbDistDataItem>> groupDataItems(List<ProbDistDataItem> data) {
        return data.stream()
            .collect(IterableUtil.groupingBySequenced(
            dataItem -> dataItem instanceof CompDistDataItem compDataItem ? compDataItem.getStrategy() : "")
        );
    }

    // Sums the probabilities of all items that share the same bar range.
    private static List<ProbDistDataItem> consolidateProbs(List<ProbDistDataItem> dataItems) {
        Stream.Builder<ProbDistDataItem> result = Stream.builder();

        // Distinct (barMin, barMax) pairs, compared with exact double equality; ImmutableSet keeps
        // first-seen order, which fixes the output order.
        final var minMaxes = dataItems.stream().map(probDDI ->
            new Pair<>(probDDI.barMin, probDDI.barMax)).collect(ImmutableSet.toImmutableSet());

        for (final var minMax : minMaxes) {
            // Each range rescans the whole list, so the cost is ranges times items; e.g.
            // (0,1,0.2), (0,1,0.3), (1,2,0.5) give two items, each with probability 0.5.
            final var sum = dataItems.stream()
                .filter(probDDI -> probDDI.barMin == minMax.left() && probDDI.barMax == minMax.right())
                .map(ProbDistDataItem::getProb)
                .reduce(Double::sum).orElse(0.0);

            // Value and label are left empty because extractData uses only the bar range and
            // probability.
            final var pd = new ProbDistDataItem(0, sum, 0, "");
            pd.barMin = minMax.left();
            pd.barMax = minMax.right();
            result.add(pd);
        }

        return result.build().toList();
    }

    private List<List<Bin>> extractData() {
        final var dII = groupDataItems(extractDataItems(analysisParameters));
        // Collections2.transform returns lazy views; List.copyOf evaluates them once so
        // consolidateProbs does not rerun on every access.
        var result = List.copyOf(
            Collections2.transform(
                Collections2.transform(dII.keySet(), k -> consolidateProbs(dII.get(k))),
                it -> IterableUtil.mapList(it,
                    item -> new Bin(item.barMin, item.barMax, item.getProb())
            ))
        );
        // Series names come from the same keySet as the data, so name i matches series i.
        getChartConfig().setSeriesNames(List.copyOf(dII.keySet()));
        return result;
    }

    @Override
    protected List<IAction> getReportActions(ReportHelper rh, boolean hasInputSelection) {
        Stream.Builder<IAction> result = Stream.builder();
        var wbp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        result.add(new ReportAction(Messages.ProbDistBaseReport_0 + " (Bars)", "probdist-txt-bars", wbp, rh.getDataContextInput())); //$NON-NLS-1$ //$NON-NLS-2$
        result.add(new ReportAction(Messages.ProbDistBaseReport_0 + " (Raw)", "probdist-txt-raw", wbp, rh.getDataContextInput())); //$NON-NLS-1$ //$NON-NLS-2$

        // Combining is offered under the same rule that accepts applies to other editors.
        if (isCombineAlloved(this.analysisParameters)) {
            result.add(getCombineAction());
        }
        return result.build().toList();
    }

    @Override
    protected void setUpGraphViewer(JSViewer viewer) {
        // From the chart's current histogram, index 2 is always taken, index 3 replaces the bar
        // count only in interval-size mode, and indexes 0 and 1 replace the bar bounds only when
        // default parameters are on, so bounds the user fixed are kept.
        viewer.setOnCurrentHistogram(params -> {
            var c = getChartConfig();
            HistogramSettings histogramSettings = c.getHistogramSettings();
            c.setHistogramSettings(new HistogramSettings(
                histogramSettings.getYScale(),
                histogramSettings.isDefaultParameters(),
                histogramSettings.isIntervalSize(),
                params.get(2).doubleValue(),
                histogramSettings.isIntervalSize() ? params.get(3).intValue() : histogramSettings.getNumberOfBars(),
                histogramSettings.isDefaultParameters() ? params.get(0).doubleValue() : histogramSettings.getBarMin(),
                histogramSettings.isDefaultParameters() ? params.get(1).doubleValue() : histogramSettings.getBarMax()
            ));
            if (histogramContributor != null) histogramContributor.refresh();
            if (reportParameters != null) {
                reportParameters.getDataProviderParameters().putAll(MCProbDistHistogramJS.getParametersMap(c));
            }
        });
        // The format is updated at once, but the controller refresh is queued with asyncExec, and
        // the controller is checked for null only when that runs.
        viewer.setOnDefaultDecimalPlaces((i) -> {
            getChartConfig().setNumericFormatY(new NumericFormatInfo(getChartConfig().getNumericFormatY(), i));
            EditorsUtil.asyncExec(() -> {
                if (formatAxesController != null) {
                    formatAxesController.refresh();
                }
            });
        });
    }

    @Override
    public String getChartTitle(ReportHelper rh) {

        var rParams = rh.getDataContextInput().getReportParameters();
        // The checks run in order, so a comparative report keeps its title even if the cumulative
        // or combined flag is also set.
        if (rParams.getBooleanParam("isComparative")) {
            return "Comparative Distributions";
        }
        if (rParams.getBooleanParam("isCumulative")) {
            return "Cumulative Probability Distribution";
        }
        if (rParams.getBooleanParam("isCombined")) {
            return "Combined Probability Distribution";
        }

        return "Probability Distribution";
    }

    @Override
    public String getTitle(ReportHelper rh) {
        // The config name is set first so the base title follows the same flags as the chart
        // title.
        rh.getConfig().setName(getChartTitle(rh));
        return super.getTitle(rh);
    }

    @Override
    protected void setUpChartConfig(ReportHelper rh, boolean init) {
        super.setUpChartConfig(rh, init);

        // On init the X title is the "x_title" design parameter, else "_title", else the tree's
        // main payoff name; the Y title mirrors the cumulative rule in applySettings.
        if (init) {
            String mainPayoffName = rh.getTreePreferences().getMainPayoffName("Values", true);
            var xAxisName = (String) reportParameters.getReportDesignParameters().getOrDefault("x_title",
                    reportParameters.getReportDesignParameters().getOrDefault("_title", mainPayoffName));

            var yAxisName = analysisParameters.isCumulative() ? "Cumulative " + ProbDistHistogramJSConfig.YScale.PROBABILITY.getName() : ProbDistHistogramJSConfig.YScale.PROBABILITY.getName();
            this.getChartConfig().setAxesTitles(
                    new Pair<>(xAxisName, yAxisName)
            );
        }
    }

    @Override
    protected void refreshControllers() {
        super.refreshControllers();
        if (histogramContributor != null) histogramContributor.refresh();
    }

    @Override
    public void onCloseViewer() {
        super.onCloseViewer();
        histogramContributor = null;
        analysisParameters   = null;
        reportParameters     = null;
    }

    @Override
    protected String getReportID() {
        return "compdist";
    }

    @Override
    protected List<String> getDependencies() {
        return List.of("standard-xy");
    }

    @Override
    protected CompDistHistogramJSConfig createChartConfig(String title, ReportHelper rh) {
        reportParameters = getReportParameters(rh);
        // Histogram settings are restored from the data provider map, the same map that
        // applySettings and the histogram callback write getParametersMap into.
        final var histogramSettings = HistogramSettings.fromMap(reportParameters.getDataProviderParameters());
        final var result = new CompDistHistogramJSConfig(title, histogramSettings);
        result.setNumericFormatX(rh.getTreePreferences().getValueNF());
        return result;
    }

    @Override
    protected CompDistHistogramJSConfig createChartConfig(JSChartConfig config) {
        return new CompDistHistogramJSConfig((CompDistHistogramJSConfig) config);
    }

    @Override
    protected CompDistHistogramJSConfig getChartConfig() {
        return (CompDistHistogramJSConfig) super.getChartConfig();
    }

    /**
     * Combination requires a distribution that is neither comparative nor cumulative.
     */
    private boolean isCombineAlloved(ProbDistParams p) {
        return !p.isComparative() && !p.isCumulative();
    }

    @Override
    public boolean accepts(IEditorReference editorRef) {
        // Reads the params of another open editor, restoring it if needed, and applies the same
        // rule as this viewer.
        var editor = (IReportContextInput<?>) editorRef.getEditor(true).getEditorInput();
        var iParams = ProbDistTextRawReportWriter.getParams(editor);
        return isCombineAlloved(iParams);
    }

    @Override
    public String getCombinableID() {
        // Uses the strategy of the first distribution only.
        return  "- " + analysisParameters.getProbDistDataList().get(0).getStrategy();
    }

    @Override
    public CombinableInfo createCombinableInfo() {
        // The "probDistData" key is the one ProbDistCombinedAction reads; only the first
        // distribution is passed on.
        return new CombinableInfo("", ImmutableMap.of("probDistData", analysisParameters.getProbDistDataList().get(0)));
    }

    @Override
    public void combine() {
        // The independence warning is shown before the default combine runs; its link opens the
        // combine help topic.
        LinkMessageDialog.open(MessageDialog.WARNING,
                PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                "Warning",
                "WARNING!\n" +
                "The “combined” probability distribution — representing the overall risk from " +
                "two or more graphs — is only valid if the cases being combined are completely " +
                "independent of each other.\n\n" +
                "<a>See help</a> for more information.",
                () -> PlatformUI.getWorkbench().getHelpSystem().displayHelp(ViewsHelpContants.HELP_PREFIX + "report_CombineProbDist"),
                new String[] {"OK"});
        ICombinable.super.combine();
    }

    @Override
    public IAction createCombineAction(IWorkbenchPage page, IReportContextEditorInput<?> editorInput,
            List<CombinableInfo> combinableInfos) {

        // Combining is carried out by ProbDistCombinedAction, which sums values and multiplies
        // probabilities across the chosen reports.
        return new ProbDistCombinedAction(page, editorInput, combinableInfos);
    }

}
