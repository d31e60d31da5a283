/*
 * Configures a multi-series probability-density chart drawn by the script class "PDFGraph". It
 * holds series names, per-series presentations and prediction-interval settings. getStateVariables
 * turns these into name/value strings appended after the base ones. save and load persist the
 * three interval options under their own keys. getStateVariables reads the series names and
 * interval settings, so both must be set first. save and load dereference piSettings, so it must
 * be set before them.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import java.util.function.Consumer;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.viewers.ISeriesSupport;
import com.dradalia.treeagepro.util.Pair;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class MonteCarloPDFChartConfig extends JSChartConfig implements ISeriesSupport {

    private List<String> seriesNames;
    private List<SeriesPresentation> seriesPresentations;
    private PredictionIntervalSettings piSettings;

    /**
     * Starts with y decimal places at -1, keeping the rest of the base y format.
     */
    public MonteCarloPDFChartConfig(String reportID, boolean ceType) {
        super(reportID, ceType);
        setNumericFormatY(new NumericFormatInfo(getNumericFormatY(), -1));
    }

    /**
     * The copy shares the lists and the interval settings object with its source. Setter calls on
     * piSettings through either config affect both.
     */
    public MonteCarloPDFChartConfig(MonteCarloPDFChartConfig config) {
        super(config);
        this.seriesNames = config.seriesNames;
        this.seriesPresentations = config.seriesPresentations;
        this.piSettings = config.piSettings;
    }

    @Override
    protected String getChartClassName() {
        return "PDFGraph";
    }

    public String getRenderTrendLineScript() {
        return "chartObject.renderTrendLine();";
    }

    public PredictionIntervalSettings getPredictionIntervalsSettings() {
        return piSettings;
    }

    public void setPredictonIntervalsSettings(PredictionIntervalSettings piSettings) {
        this.piSettings = piSettings;
    }

    /**
     * Series names are escaped, formatted and joined into a "[a, b]" list. Presentations use the
     * color-adjusted copies from getSeriesPresentationsInternal. The interval variables come last.
     */
    @Override
    protected List<Pair<String, String>> getStateVariables() {
        return Streams.concat(

                super.getStateVariables().stream(),
                Stream.of(
                new Pair<>("seriesNames", getSeriesNames().get().stream()
                        .map(JSChartConfig::escapeLabel)
                        .map(JSChartConfig::format)
                        .collect(Collectors.joining(", " , "[", "]"))),
                new Pair<>("seriesPresentations", getSeriesPresentationsInternal().toString())),
                piSettings.toStateVariables().stream())
                .toList();
    }

    @Override
    public Optional<List<String>> getSeriesNames() {
        return Optional.of(seriesNames);
    }

    /**
     * Each series gets the palette color for its index as both symbol and line color. Setting
     * names therefore always replaces earlier presentations, one per name.
     */
    public void setSeriesNames(List<String> seriesNames) {
        this.seriesNames = seriesNames;
        seriesPresentations = IntStream.range(0, seriesNames.size())
                .mapToObj(SeriesPresentation.PaletteColor::getColor)
                .map(color -> new SeriesPresentation(0, color, SeriesPresentation.Symbol.CIRCLE, 0, color, 2))
                .toList();
    }

    /**
     * Colors pass through adjustColorSpace only for the script output; the stored presentations
     * keep their original colors.
     */
    private List<SeriesPresentation> getSeriesPresentationsInternal() {
        return seriesPresentations.stream().map(ser -> new SeriesPresentation(0, adjustColorSpace(ser.getSymbolColor()), SeriesPresentation.Symbol.CIRCLE,
                0, adjustColorSpace(ser.getLineColor()), 2, null, false)).toList();
    }

    @Override
    public Optional<List<SeriesPresentation>> getSeriesPresentations() {
        return Optional.of(seriesPresentations);
    }

    @Override
    public Map<String, Serializable> save() {

        Map<String, Serializable> settings = super.save();
        settings.put("showPredictionIntervals", piSettings.isShowPredictionIntervals());
        settings.put("showMean", piSettings.isShowMean());
        settings.put("predictionConfidence", piSettings.getConfidence());
        return settings;
    }

    /**
     * Each key is applied through loadParam with its expected type.
     */
    @Override
    public void load(Map<String, Serializable> settings) {
        super.load(settings);
        loadParam(settings, "showPredictionIntervals", Boolean.class, (Consumer<Boolean>) piSettings::setShowPredictionIntervals);
        loadParam(settings, "showMean", Boolean.class, (Consumer<Boolean>) piSettings::setShowMean);
        loadParam(settings, "predictionConfidence", Double.class, (Consumer<Double>) piSettings::setConfidence);
    }

}
