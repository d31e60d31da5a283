/*
 * Draws an incremental cost-effectiveness chart that compares two strategies chosen by the
 * BASELINE and COMPARATOR report parameters. extractData loads the ranked strategies, reads the
 * parameters and the inversion flag, sets the axes and title, and returns the comparator followed
 * by the baseline. createData turns that pair into three series: the comparator's incremental
 * point, the baseline at the origin, and a line joining the two. The config's inverted flag is
 * shared state: extractData sets it, and setupAxes, createData and setUpChartConfig read it to
 * swap cost and effectiveness between the axes.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.PaletteColor;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.Symbol;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies.CERankingsStrategy;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.SeriesFormatController;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;

public class ICEJSChartReport
        extends JSChartReportViewer<List<CERankingsStrategy>> {

    /**
     * Keys into the data provider parameters. Their values must be Integer strategy order numbers,
     * because extractData unboxes them directly.
     */
    static final String BASELINE_PARAM = "BASELINE";
    final static String COMPARATOR_PARAM = "COMPARATOR";

    @Override
    protected String createData(List<CERankingsStrategy> data) {
        // Relies on the order from extractData: the comparator at index 0 and the baseline at
        // index 1. A list with fewer than two elements throws IndexOutOfBoundsException.
        var d1 = data.get(0);
        var d2 = data.get(1);
        getChartConfig().setSeriesNames(List.of(d1.name(), d2.name(), "Line"));
        // Each strategy's colour and symbol come from its order number. The third series is the
        // connecting line, styled with white, a circle symbol and dark gray.
        getChartConfig().setSeriesPresentations(List.of(new SeriesPresentation(4,
                                                                               PaletteColor.getColor(d1.order()),
                                                                               Symbol.getSymbol(d1.order()),
                                                                               0),
                                                        new SeriesPresentation(4,
                                                                               PaletteColor.getColor(d2.order()),
                                                                               Symbol.getSymbol(d2.order()),
                                                                               0),
                                                        new SeriesPresentation(0,
                                                                               PaletteColor.WHITE,
                                                                               Symbol.CIRCLE,
                                                                               0,
                                                                               PaletteColor.DARK_GRAY,
                                                                               2)));
        // For example, comparator eff 10 and cost 5000 against baseline eff 8 and cost 3000 give
        // incrEff 2 and incrCost 2000. Before inversion the data is then [[[2, 2000]], [[0, 0]],
        // [[0, 0], [2, 2000]]], with the numbers formatted by JSChartConfig.format.
        var incrEff = JSChartConfig.format(d1.eff() - d2.eff());
        var incrCost = JSChartConfig.format(d1.cost() - d2.cost());
        boolean isInverted = getChartConfig().isInverted();
        // %1$s and %2$s are reused, so the line's far end lands exactly on the comparator point.
        // When inverted, cost becomes the x value and effectiveness the y value.
        return "[[[%1$s, %2$s]], [[0, 0]], [[0, 0], [%1$s, %2$s]]]".formatted(isInverted ? incrCost : incrEff,
                                                                              isInverted ? incrEff : incrCost);
    }

    private void setupAxes(final TreePreferencesCache preferences) {
        var effName = "Incremental " + preferences.getEffName(true);
        var costName = "Incremental " + preferences.getCostName(true);
        // The titles swap in the same way as the data coordinates in createData, so each axis
        // title matches the values plotted on it.
        getChartConfig().setAxesTitles(getChartConfig().isInverted() ? new Pair<>(costName, effName) : new Pair<>(
                effName,
                costName));
        // This flag works with subRender, which applies the zero-crossing script after the
        // superclass renders.
        getChartConfig().setShowZeroCrossing(true);
    }

    /**
     * This method is protected, so a subclass can supply its own strategy list. The default takes
     * the table data from CERankingsStrategies.get(helper).
     */
    protected List<CERankingsStrategy> extractCEData(final ReportHelper helper) {
        return CERankingsStrategies.get(helper).tableData();
    }

    @Override
    protected List<CERankingsStrategy> extractData(final ReportHelper helper) {

        TreePreferencesCache preferences = helper.getTreePreferences();
        List<CERankingsStrategy> data = extractCEData(helper);
        Map<String, Object> parameters = helper.getDataContextInput()
                .getReportParameters()
                .getDataProviderParameters();
        // Unboxing a missing parameter throws NullPointerException.
        int baseline = (Integer) parameters.get(BASELINE_PARAM);
        int comparator = (Integer) parameters.get(COMPARATOR_PARAM);
        // This must run before setupAxes, and before createData is called, because both read
        // isInverted.
        getChartConfig().setInverted((Boolean) parameters.get("showInverted"));
        setupAxes(preferences);

        // Iterables.find throws NoSuchElementException when no strategy has the requested order.
        // Equal baseline and comparator values select the same strategy, which gives zero
        // increments.
        CERankingsStrategy base = Iterables.find(data, item -> item.order() == baseline);
        CERankingsStrategy comp = Iterables.find(data, item -> item.order() == comparator);
        // The difference is comparator minus baseline, the same sign convention createData uses
        // with d1 as the comparator.
        double incEff = comp.eff() - base.eff();
        double incrCost = comp.cost() - base.cost();
        var effectiveness = preferences.getNumericFormattingHelper().formatEffectiveness(preferences, incEff, false);
        var cost = preferences.getNumericFormattingHelper().formatCost(preferences, incrCost, false);
        getChartConfig().setTitle("%s vs. %s \n(Incr. Effectiveness: %s, Incr. Cost: %s)".formatted(comp.name(),
                                                                                                    base.name(),
                                                                                                    effectiveness,
                                                                                                    cost));
        // The comparator must come first, because createData treats index 0 as the plotted point
        // and index 1 as the origin.
        return List.of(comp, base);
    }

    @Override
    protected void setUpChartConfig(final ReportHelper helper,
                                    final boolean isMarkersEnabled) {
        super.setUpChartConfig(helper, isMarkersEnabled);
        // Number formats are set only when markers are enabled. They swap under inversion so that
        // each axis keeps the format of the quantity it shows.
        if (isMarkersEnabled) {
            if (getChartConfig().isInverted()) {
                getChartConfig().setNumericFormatY(helper.getTreePreferences().getEffectivenessNF());
                getChartConfig().setNumericFormatX(helper.getTreePreferences().getCostNF());
            }
            else {
                getChartConfig().setNumericFormatX(helper.getTreePreferences().getEffectivenessNF());
                getChartConfig().setNumericFormatY(helper.getTreePreferences().getCostNF());
            }
        }
    }

    @Override
    protected void createPlotFormatArea(ChartControlsPanel.TPSection section) {
        // The anonymous contributor supplies its own series controller, whose layout rule locks
        // the line-style choice for each series.
        new StrategyFormatContributor<CostEffectChartConfig>(section,
                                                             this::getChartConfig,
                                                             this::getJSRenderer) {
            @Override
            protected SeriesFormatController createController(final ChartControlsPanel.TPSection section) {
                return new SeriesFormatController(section) {
                    @Override
                    protected void layoutListener(final Combo plotSeriesCombo,
                                                  final Button useLinesCheck,
                                                  final Combo lineColorCombo,
                                                  final TableCombo symbolColorCombo,
                                                  final Label colorLabel) {
                        // Selecting the third entry (index 2) picks line-colour item 1, and any
                        // other entry picks item 0. The line-colour combo is then disabled so the
                        // choice cannot be changed, and the symbol-colour controls are shown only
                        // when the chosen item's text contains "Markers".
                        final var isLines = plotSeriesCombo.getSelectionIndex() != 2;
                        lineColorCombo.select(isLines ? 0 : 1);
                        lineColorCombo.setEnabled(false);
                        final var isMarkers = lineColorCombo.getItem(lineColorCombo.getSelectionIndex())
                                .contains("Markers");
                        symbolColorCombo.setVisible(isMarkers);
                        colorLabel.setVisible(isMarkers);
                    }
                };
            }
        }.fill(this::getChartConfig);
        super.createPlotFormatArea(section);
    }


    @Override
    protected void subRender(Function<String, Object> renderer) {
        super.subRender(renderer);
        renderer.apply(getChartConfig().getZeroCrossingScript());
    }

    @Override
    public boolean exportToExcelSupported() {
        // Excel export is not offered for this chart.
        return false;
    }

    @Override
    protected String getReportID() {
        return "cost-effect";
    }

    @Override
    protected List<String> getDependencies() {
        return List.of("standard-xy");
    }

    @Override
    protected CostEffectChartConfig createChartConfig(String name, ReportHelper helper) {
        return new CostEffectChartConfig(name);
    }

    @Override
    protected CostEffectChartConfig createChartConfig(JSChartConfig config) {
        // This is a copy constructor; a config of any other type fails the cast with
        // ClassCastException.
        return new CostEffectChartConfig((CostEffectChartConfig) config);
    }

    @Override
    protected CostEffectChartConfig getChartConfig() {
        // The narrowing cast holds because both createChartConfig overloads return
        // CostEffectChartConfig.
        return (CostEffectChartConfig) super.getChartConfig();
    }
}
