/*
 * Holds the display options for a cost-effectiveness XY chart and turns them into JavaScript calls
 * on chartObject. The options are the strategies shown, the extended-dominance points, a WTP value
 * with its anchor point, and flags for showing, hiding and inverting. The copy constructor
 * duplicates a configuration. save and load persist the flags and WTP data on top of the
 * superclass parameters, except that an inverted configuration is never saved.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import java.util.function.Consumer;

import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.PaletteColor;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.Symbol;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies.CERankingsStrategy;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class CostEffectChartConfig extends StandardXYChartConfig {

    private static final String RENDER_EXT_DOMS_SCRIPT_PATTERN = "chartObject.renderExtDoms([%s])";
    private static final String RENDER_WTP_TEMPLATE = "chartObject.renderWTP(%f, [%f, %f], \"WTP=%s\");";
    private static final String ERASE_WTP_TEMPLATE = "chartObject.eraseWTP();";
    /**
     * Strategies behind the chart series; setSeries also derives the series names from them.
     */
    private List<CERankingsStrategy> series;
    private Optional<List<DoublePoint>> extDoms = Optional.empty();
    private Optional<Double> wtp = Optional.empty();
    private Optional<DoublePoint> pointWTP = Optional.empty();
    private boolean isShowWTP = false;
    private boolean isShowExtDom = false;
    private boolean isHideDom = false;
    private boolean isInverted = false;

    public CostEffectChartConfig(String title) {
        super(title);
    }

    /**
     * Assigns series directly instead of through setSeries, so the list is shared with the source
     * and setSeriesNames is not called here. extDoms is copied only when present and otherwise
     * stays empty.
     */
    public CostEffectChartConfig(final CostEffectChartConfig config) {
        super(config);
        config.getExtDoms().ifPresent(this::setExtDoms);
        this.series = config.getSeries();
        // WTP value and WTP point are copied independently, keeping either one empty if it is.
        this.setWTP(config.getWTP().orElse(null), config.getPointWTP().orElse(null));
        this.setShowWTP(config.isShowWTP());
        this.setShowExtDom(config.isShowExtDom());
        this.setHideDom(config.isHideDom());
        this.setInverted(config.isInverted());
    }

    public List<CERankingsStrategy> getSeries() {
        return series;
    }

    public void setSeries(List<CERankingsStrategy> strategies) {
        this.series = strategies;
        setSeriesNames(IterableUtil.mapList(strategies, CERankingsStrategy::name));
    }

    public Optional<List<DoublePoint>> getExtDoms() {
        return extDoms;
    }

    public void setExtDoms(final List<DoublePoint> extDoms) {
        this.extDoms = Optional.ofNullable(extDoms);
    }

    public boolean isShowExtDom() {
        return isShowExtDom;
    }

    public void setShowExtDom(final boolean showExtDom) {
        this.isShowExtDom = showExtDom;
    }

    public boolean isShowWTP() {
        return isShowWTP;
    }

    public void setShowWTP(final boolean isShowWTP) {
        this.isShowWTP = isShowWTP;
    }

    public boolean isHideDom() {
        return isHideDom;
    }

    public void setHideDom(final boolean isHideDom) {
        this.isHideDom = isHideDom;
    }

    public boolean isInverted() {
        return isInverted;
    }

    public void setInverted(final boolean isInverted) {
        this.isInverted = isInverted;
    }

    public Optional<Double> getWTP() {
        return wtp;
    }

    public Optional<DoublePoint> getPointWTP() {
        return pointWTP;
    }

    public void setWTP(final Double wtp) {
        this.wtp = Optional.ofNullable(wtp);
    }

    public void setPointWTP(final DoublePoint pointWTP) {
        this.pointWTP = Optional.ofNullable(pointWTP);
    }

    public void setWTP(final Double wtp, final DoublePoint pointWTP) {
        this.wtp = Optional.ofNullable(wtp);
        this.pointWTP = Optional.ofNullable(pointWTP);
    }

    /**
     * When isShowExtDom is false or no points are set, the argument is an empty array, giving
     * "chartObject.renderExtDoms([])". Each point becomes a two-element array, so two points give
     * "[[x1, y1], [x2, y2]]" inside the call, with each number formatted by JSChartConfig.format.
     */
    public String getRenderExtDomScript() {
        List<DoublePoint> empty = List.of();
        List<DoublePoint> extDoms = this.isShowExtDom() ? this.extDoms.orElse(empty) : empty;
        String points = extDoms.stream().map(p -> "["+JSChartConfig.format(p.x())+", "+JSChartConfig.format(p.y())+"]")
                .collect(Collectors.joining(", "));
        return format(RENDER_EXT_DOMS_SCRIPT_PATTERN, points);
    }

    /**
     * Returns the erase call when there is no WTP point or showing is off. Otherwise the first
     * value is the WTP, or its reciprocal when inverted, because the axes are swapped; for the
     * same reason the point's x and y trade places. The label always shows the original WTP. For
     * example, WTP 50000 inverted gives 0.00002. A missing WTP gives 0 normally and
     * 1/Double.MAX_VALUE, near zero, when inverted.
     */
    public String getRenderWTPScript() {
        return pointWTP.map(point -> isShowWTP()
                ? format(RENDER_WTP_TEMPLATE, isInverted()
                                ? (1.0 / wtp.orElse(Double.MAX_VALUE))
                                : wtp.orElse(0.0),
                        isInverted() ? point.y() : point.x(),
                        isInverted() ? point.x() : point.y(),
                        formatDouble(wtp.orElse(0.0)))
                : ERASE_WTP_TEMPLATE)
                .orElse(ERASE_WTP_TEMPLATE);
    }

    @Override
    protected SeriesPresentation createSeriesPresentation(final PaletteColor color, final Symbol symbol) {
        // The same palette color is passed for both color arguments.
        return new SeriesPresentation(6, color, symbol, 0, color, 2);
    }

    @Override
    protected String getChartClassName() {
        return "CostEffectChart";
    }

    @Override
    public Map<String, Serializable> save() {
        // Inverted configurations are not persisted
        if (this.isInverted())
            return null;
        Map<String, Serializable> params = super.save();
        params.put("showExtDom", isShowExtDom());
        params.put("hideDom", isHideDom());
        params.put("showWTP", isShowWTP());
        // The WTP value and point are stored only when present.
        getWTP().ifPresent(value -> params.put("wtp", value));
        getPointWTP().ifPresent(value -> params.put("pointWTP", value));
        return params;
    }

    @Override
    public void load(Map<String, Serializable> params) {
        // Reads back the keys written by save, using the same names and types. isInverted, series
        // and extDoms are not read by this override, so they keep their current values.
        super.load(params);
        loadParam(params, "showExtDom", Boolean.class, (Consumer<Boolean>) this::setShowExtDom);
        loadParam(params, "hideDom", Boolean.class, (Consumer<Boolean>) this::setHideDom);
        loadParam(params, "showWTP", Boolean.class, (Consumer<Boolean>) this::setShowWTP);
        loadParam(params, "wtp", Double.class, (Consumer<Double>) this::setWTP);
        loadParam(params, "pointWTP", DoublePoint.class, (Consumer<DoublePoint>) this::setPointWTP);
    }
}
