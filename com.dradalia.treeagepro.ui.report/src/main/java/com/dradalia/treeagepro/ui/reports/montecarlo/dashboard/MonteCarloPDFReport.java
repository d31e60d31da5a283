/*
 * Shows one Monte Carlo probability distribution as a standalone chart, for the attribute chosen
 * on the dashboard. createChartConfig reads that attribute from the data-provider parameters,
 * extracts the per-strategy arrays with MonteCarloPDFGraph and keeps them. extractData returns
 * those same arrays, so it depends on createChartConfig having run first. createData bins them
 * into 20 bins, as the dashboard does. A prediction interval panel edits the config's settings and
 * re-renders, and extra scripts draw the trend line and axes after the base render.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.dashboard;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.probdist.MonteCarloPDFChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JSViewer;
import com.dradalia.treeagepro.ui.reports.viewers.PredictionIntervalsController;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

public class MonteCarloPDFReport extends JSChartReportViewer<double[][]> {
    /**
     * Key under which the attribute's enum name arrives among the data-provider parameters;
     * MonteCarloPDFReportAction sets it.
     */
    static final String ATTRIBUTE_PARAM = "MonteCarloPDFReportAttribute";
    private PredictionIntervalsController intervalsController;
    /**
     * Set by createChartConfig and null until then.
     */
    private double[][] rawData;

    @Override
    protected String getReportID() {
        return "montecarlo-pdf";
    }

    @Override
    public boolean exportToExcelSupported() {
        return false;
    }

    @Override
    protected ChartControlsPanel.TPSection createPlotArea(Composite parent, ReportHelper helper) {
        // The controller is filled from the chart config's interval settings, so a chart config
        // must already exist when the plot area is built.
        final ChartControlsPanel.TPSection createSection = chartControlsPanel.getCreateSection("Mean Prediction Interval");
        intervalsController = new PredictionIntervalsController(createSection.getClient(), this::applySettings);
        intervalsController.fill(getChartConfig().getPredictionIntervalsSettings());
        createSection.setExpanded(true);
        return super.createPlotArea(parent, helper);
    }

    /**
     * Does nothing once the viewer is closed or when the controls hold no change. Otherwise it
     * copies the controls into the settings and re-renders at once.
     */
    private void applySettings() {
        if (!isClosed && intervalsController.changed()) {
            intervalsController.updateSettings(getChartConfig().getPredictionIntervalsSettings());
            renderSync();
        }
    }

    @Override
    protected void setUpGraphViewer(JSViewer viewer) {
        // When the viewer reports a default decimal count, the Y format is rebuilt with that
        // count. The axis format controls, if any, are refreshed later on the UI thread.
        viewer.setOnDefaultDecimalPlaces(integer -> {
            getChartConfig().setNumericFormatY(new NumericFormatInfo(getChartConfig().getNumericFormatY(), integer.intValue()));
            EditorsUtil.asyncExec(() -> {
                if (formatAxesController != null) {
                    formatAxesController.refresh();
                }
            });
        });
    }

    private static MonteCarloOutput getMCOutput(ReportHelper helper) {
        // The packaged report key must hold a MonteCarloOutput, or the cast fails.
        return (MonteCarloOutput) helper.getDataContextInput().getReportParameters().getDataProviderParameters().get(MonteCarloBaseOutput.PACKAGED_REPORT_KEY);
    }

    @Override
    protected double[][] extractData(ReportHelper helper) {
        // rawData has already been extracted to create the chart config
        return rawData;
    }

    @Override
    protected String createData(double[][] rawData) {
        // Uses the same 20-bin histogram as the dashboard chart, so both views match.
        return MathUtils.calculateBins(rawData, 20).toString();
    }

    @Override
    protected MonteCarloPDFChartConfig createChartConfig(String html, ReportHelper helper) {
        MonteCarloOutput mcOutput = getMCOutput(helper);
        // valueOf needs an exact enum name, which the report action supplies.
        MonteCarloPDFGraph.Attribute attribute = MonteCarloPDFGraph.Attribute.valueOf((String) helper.getDataContextInput().getReportParameters().getDataProviderParameters().get(ATTRIBUTE_PARAM));
        TreePreferencesCache prefs = helper.getTreePreferences();
        rawData = MonteCarloPDFGraph.getRawData(helper, mcOutput, attribute);
        List<String> legendItems = MonteCarloPDFGraph.getLegendItems(rawData, mcOutput, prefs, attribute);
        // Passes noEvents false where the dashboard passes true.
        return MonteCarloPDFGraph.createChartConfig(helper, mcOutput, html, attribute, legendItems, false);
    }

    @Override
    protected JSChartConfig createChartConfig(JSChartConfig config) {
        // Copies through the MonteCarloPDFChartConfig copy constructor, so the given config must
        // be of that type.
        return new MonteCarloPDFChartConfig((MonteCarloPDFChartConfig) config);
    }

    @Override
    protected MonteCarloPDFChartConfig getChartConfig() {
        return (MonteCarloPDFChartConfig) super.getChartConfig();
    }

    @Override
    protected void subRender(Function<String, Object> scriptExecutor) {
        // These scripts run after the base render so they act on the drawn chart: trend line
        // first, then axis labels, then axis visibility.
        super.subRender(scriptExecutor);
        scriptExecutor.apply(getChartConfig().getRenderTrendLineScript());
        scriptExecutor.apply(getChartConfig().getSetAxesLabelsScript());
        scriptExecutor.apply(getChartConfig().getShowAxesScript());
    }
}
