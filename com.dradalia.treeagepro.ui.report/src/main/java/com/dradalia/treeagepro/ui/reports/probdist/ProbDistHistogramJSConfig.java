/*
 * Holds the histogram chart's state: histogram settings, the three display toggles, custom bins,
 * prediction-interval settings and two colours. The state reaches JavaScript in two ways.
 * getRenderScripts gives the toggle calls that can be rerun on a live chart. getStateVariables
 * gives the name/value pairs for the whole chart state. save and load move the toggles and
 * prediction values to and from a map. Prediction values survive a load only if
 * setPredictionIntervalSettings was called first.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import java.util.function.Consumer;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.chart.JSColor;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.Bin;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Chart configuration for the probability histogram. It passes the toggles, bins, colours and
 * prediction settings to the JavaScript chart.
 */
public class ProbDistHistogramJSConfig extends JSChartConfig {
    public static final String Y_SCALE_TYPE               = "yScaleType";
    private static final String RENDER_TREND_LINE_TEMPLATE  = "chartObject.renderTrendLine(%b);";
    private static final String RENDER_BAR_TEMPLATE  = "chartObject.renderBars(%b);";
    private static final String RENDER_KDE_LINE_TEMPLATE  = "chartObject.renderKDE(%b);";

    /**
     * Each constant's name is the text shown as the Y axis title, and the viewer adds a
     * "Cumulative " prefix for cumulative probability.
     */
    public static enum YScale {
        PROBABILITY("Probability"),
        FREQUENCY("Frequency"),
        DENSITY("Density");

        private YScale(String name) {
            this.name = name;
        }

        private final String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Both colours go through adjustColorSpace on every read, so the emitted RGB string depends on
     * that conversion as well as on these values.
     */
    private static final JSColor COLOR_MAIN      = new JSColor(new int[] {70, 130, 180});
    private static final JSColor COLOR_HIGHLIGHT = new JSColor(new int[] {67, 132, 203});
    private HistogramSettings histogramSettings;
    private PredictionIntervalSettings piSettings;
    /**
     * Starts as an empty list, so getCustomBinsJson yields "[]" until bins are set.
     */
    private List<List<Bin>> customBins = List.of();
    private boolean isTrendLine = false;
    private boolean isHideBars = false;
    private boolean isKDELine = false;

    public ProbDistHistogramJSConfig(String title, HistogramSettings histogramSettings) {
        super(title);
        // Defaults to 20 ticks.
        this.ticks = 20;
        // A null value falls back to the probability Y scale.
        this.histogramSettings = histogramSettings == null ? new HistogramSettings(YScale.PROBABILITY) : histogramSettings;
        setNumericFormatY(new NumericFormatInfo(getNumericFormatY(), -1));
    }

    /**
     * These assignments share histogramSettings, piSettings and customBins with cfg rather than
     * copying them.
     */
    public ProbDistHistogramJSConfig(ProbDistHistogramJSConfig cfg) {
        super(cfg);
        this.histogramSettings = cfg.getHistogramSettings();
        // Because this object is shared, a load on either config updates the prediction values
        // that both configs see.
        this.piSettings = cfg.piSettings;
        this.isTrendLine = cfg.isTrendLine();
        this.isKDELine = cfg.isKDELine();
        this.isHideBars = cfg.isHideBars();
        this.customBins = cfg.customBins;
    }

    @Override
    protected String getChartClassName() {
        return "StandardHistogram";
    }

    public HistogramSettings getHistogramSettings() {
        return histogramSettings;
    }

    public void setHistogramSettings(HistogramSettings histogramSettings) {
        this.histogramSettings = histogramSettings;
    }

    public boolean isTrendLine() {
        return isTrendLine;
    }

    public void setTrendLine(boolean trendLine) {
        this.isTrendLine = trendLine;
    }

    public void setHideBars(boolean hideBars) {
        this.isHideBars = hideBars;
    }

    public boolean isHideBars() {
        return isHideBars;
    }

    public boolean isKDELine() {
        return isKDELine;
    }

    public void setKDELine(boolean kdeLine) {
        this.isKDELine = kdeLine;
    }

    /**
     * Each toggle becomes one chart call, with its flag filling the %b. With only the trend line
     * on:
     * "chartObject.renderTrendLine(true);chartObject.renderBars(false);chartObject.renderKDE(false);".
     * renderBars receives the hide-bars flag.
     */
    public String getRenderScripts() {
        return  format(RENDER_TREND_LINE_TEMPLATE, isTrendLine()) +
                format(RENDER_BAR_TEMPLATE, isHideBars()) +
                format(RENDER_KDE_LINE_TEMPLATE, isKDELine());
    }

    public List<List<Bin>> getCustomBins() {
        return customBins;
    }

    public void setCustomBins(List<List<Bin>> customBins) {
        this.customBins = customBins;
    }

    public void setPredictionIntervalSettings(PredictionIntervalSettings predictionIntervalSettings) {
        this.piSettings = predictionIntervalSettings;
    }
    public PredictionIntervalSettings getPredictionIntervalsSettings() {
        // When no settings have been set, each call returns a new instance with intervals off, and
        // that instance is not stored.
        return piSettings != null ? piSettings : new PredictionIntervalSettings(false);
    }

    /**
     * Two series give "[[a, b], [c]]".
     */
    private String getCustomBinsJson() {
        // With no series the outer join gives "[]". An empty series gives "[]" in its own slot,
        // for example "[[], [a]]".
        return getCustomBins().stream()
                .<String>map(l -> l.stream().map(Bin::toString).collect(Collectors.joining(", ", "[", "]")))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * Both colour getters always return a present Optional here. A subclass that returns an empty
     * one makes the state variable the empty JavaScript string "\"\"".
     */
    protected Optional<JSColor> getMainColor() {
        return Optional.of(adjustColorSpace(COLOR_MAIN));
    }

    protected Optional<JSColor> getHighlightColor() {
        return Optional.of(adjustColorSpace(COLOR_HIGHLIGHT));
    }

    @Override
    protected List<Pair<String, String>> getStateVariables() {
        // The order is the parent's variables, then the four histogram entries, then the
        // prediction entries. Only the colours are wrapped in quotes. histogramSettings and
        // customBins are inserted as raw text for the chart to evaluate. Without prediction
        // settings, the prediction entries come from a fresh instance with intervals off.
        return Streams.concat(
            super.getStateVariables().stream(),
            Stream.of(
                new Pair<>("histogramSettings", getHistogramSettings().toString()),
                new Pair<>("customBins", getCustomBinsJson()),
                new Pair<>("color1", "\"" + getMainColor().map(jsc -> jsc.getRGBColorString()).orElse("") + "\""),
                new Pair<>("color2", "\"" + getHighlightColor().map(jsc -> jsc.getRGBColorString()).orElse("") + "\"")
            ),
            getPredictionIntervalsSettings().toStateVariables().stream()
        ).toList();
    }

    @Override
    public Map<String, Serializable> save() {
        // The map from the parent is extended in place, so parent keys and these keys share one
        // map. A key used by both is overwritten with this class's value.
        var params   = super.save();
        // The toggles are written on every save, under the same names the viewer passes to the
        // settings controller's getSelection.
        params.put("trendLine", isTrendLine());
        params.put("hideBars", isHideBars());
        params.put("kdeLine", isKDELine());
        // The prediction keys are written only when prediction settings exist.
        if (piSettings != null) {
            params.put("showPredictionIntervals", piSettings.isShowPredictionIntervals());
            params.put("showMean", piSettings.isShowMean());
            params.put("predictionConfidence", piSettings.getConfidence());
        }

        return params;
    }

    @Override
    public void load(Map<String, Serializable> params) {
        // The parent state is restored first, then each toggle through loadParam with its expected
        // type and setter. Keys with prediction values are skipped unless piSettings already
        // exists.
        super.load(params);
        loadParam(params, "trendLine", Boolean.class, (Consumer<Boolean>) this::setTrendLine);
        loadParam(params, "hideBars", Boolean.class, (Consumer<Boolean>) this::setHideBars);
        loadParam(params, "kdeLine", Boolean.class, (Consumer<Boolean>) this::setKDELine);
        // Saved prediction values are restored only if prediction settings were set before load.
        // Otherwise those keys are ignored.
        if (piSettings != null) {
            loadParam(params, "showPredictionIntervals", Boolean.class, (Consumer<Boolean>) piSettings::setShowPredictionIntervals);
            loadParam(params, "showMean", Boolean.class, (Consumer<Boolean>) piSettings::setShowMean);
            loadParam(params, "predictionConfidence", Double.class, (Consumer<Double>) piSettings::setConfidence);
        }

    }
}
