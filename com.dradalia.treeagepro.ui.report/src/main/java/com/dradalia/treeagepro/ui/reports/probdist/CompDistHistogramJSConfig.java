/*
 * Configures a histogram chart script that draws several series, each with a name and a
 * presentation (symbol, colors, sizes). Setting the names also replaces the presentations with
 * defaults: the palette color for each series' index and a square symbol. Presentations set
 * afterwards override those defaults. The names and presentations are appended to the parent's
 * state variables, with colors passed through adjustColorSpace only at that point.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.report.chart.JSColor;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.reports.viewers.ISeriesSupport;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class CompDistHistogramJSConfig extends ProbDistHistogramJSConfig implements ISeriesSupport {
    private static final String RENDER_LEGEND_TEMPLATE = "chartObject.renderLegend();";
    private Optional<List<String>> seriesNames = Optional.empty();
    private Optional<List<SeriesPresentation>> seriesPresentations = Optional.empty();

    public CompDistHistogramJSConfig(String chartElementId, HistogramSettings settings) {
        super(chartElementId, settings);
    }

    public CompDistHistogramJSConfig(CompDistHistogramJSConfig source) {
        super(source);

        // The order matters: setSeriesNames regenerates default presentations, so the source's
        // presentations are copied afterwards to keep them.
        source.getSeriesNames().ifPresent(this::setSeriesNames);
        source.getSeriesPresentations().ifPresent(this::setSeriesPresentations);
    }

    @Override
    protected String getChartClassName() {
        return "SeriesHistogram";
    }

    @Override
    public Optional<List<String>> getSeriesNames() {
        return seriesNames;
    }

    public void setSeriesNames(List<String> list) {
        seriesNames = Optional.ofNullable(list);

        // Series i gets palette color i and a square symbol, so three names give the colors at
        // indexes 0, 1 and 2.
        List<Pair<SeriesPresentation.PaletteColor, SeriesPresentation.Symbol>> symbolColors = IntStream.range(0, list.size())
                .mapToObj(i -> new Pair<>(SeriesPresentation.PaletteColor.getColor(i), SeriesPresentation.Symbol.SQUARE))
                .toList();

        setSeriesPresentations(symbolColors.stream().map(this::createSeriesPresentation).toList());
    }

    protected SeriesPresentation createSeriesPresentation(
            Pair<SeriesPresentation.PaletteColor, SeriesPresentation.Symbol> colorSymbol) {
        // Size is 4 and line width is 0, and the palette color serves as both symbol and line
        // color. Only WHITE gets a stroke width of 1; every other color gets 0.
        return new SeriesPresentation(
                4,
                colorSymbol.left(),
                colorSymbol.right(),
                (colorSymbol.left() == SeriesPresentation.PaletteColor.WHITE) ? 1 : 0,
                colorSymbol.left(),
                0);
    }

    @Override
    public Optional<List<SeriesPresentation>> getSeriesPresentations() {
        return seriesPresentations;
    }

    /**
     * Only the script output uses these adjusted copies, so the stored presentations keep their
     * unadjusted colors.
     */
    private Optional<List<SeriesPresentation>> getSeriesPresentationsInternal() {
        // Copies of the series presentations with symbol and line colors passed through adjustColorSpace.
        return getSeriesPresentations().map(
                list -> IterableUtil.mapList(list, src -> new SeriesPresentation(
                        src.getSize(),
                        adjustColorSpace(src.getSymbolColor()),
                        src.getShape(),
                        src.getStrokeWidth(),
                        adjustColorSpace(src.getLineColor()),
                        src.getLineWidth())));
    }

    public void setSeriesPresentations(List<SeriesPresentation> list) {
        seriesPresentations = Optional.ofNullable(list);
    }

    public String getRenderLegendScript() {
        return RENDER_LEGEND_TEMPLATE;
    }

    @Override
    protected Optional<JSColor> getMainColor() {
        // Not applicable for this chart type.
        return Optional.empty();
    }

    @Override
    protected Optional<JSColor> getHighlightColor() {
        // Not applicable for this chart type.
        return Optional.empty();
    }

    @Override
    protected List<Pair<String, String>> getStateVariables() {
        // Appends to the parent's variables. The names become a script array of single-quoted
        // strings, for example ['A', 'B'], or an empty string when unset. Presentations use
        // List.toString, which gives "[]" when unset. noLegend is "true" for fewer than two names;
        // for example, one name hides the legend, while two or more give an empty string.
        return Stream.concat(
                super.getStateVariables().stream(),
                Stream.of(
                        new Pair<>("showMarkers", "true"),
                        new Pair<>("seriesNames", getSeriesNames()
                                .map(names -> "[" + String.join(", ",
                                        Collections2.transform(names, arg -> "'" + arg + "'")) + "]")
                                .orElse("")),
                        new Pair<>("seriesPresentations", getSeriesPresentationsInternal().orElse(List.of()).toString()),
                        new Pair<>("noLegend", getSeriesNames().map(
                                names -> (names.size() < 2) ? "true" : "").orElse("")))
                ).toList();
    }
}
