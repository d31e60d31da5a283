/*
 * Holds the settings of the StandardXYChart script chart: series names, per-series presentations,
 * curve types, metadata and visibility as optional lists, plus flags for showing and editing
 * markers. getStateVariables turns these into script literals paired with variable names, and save
 * and load persist only showMarkers and the presentations, as JSON. Setting series names replaces
 * the presentations with defaults, so custom presentations must be set after the names.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import java.util.function.Consumer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.viewers.ISeriesSupport;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class StandardXYChartConfig extends JSChartConfig implements ISeriesSupport {

    private static final String RENDER_LEGEND_TEMPLATE = "chartObject.renderLegend();";

    private static final String ADD_POINT_TEMPLATE = "chartObject.addPoint(%s);";

    private static final String REMOVE_POINT_TEMPLATE = "chartObject.removePoint(%s);";

    /**
     * Empty means unset; getStateVariables then emits null for seriesNames.
     */
    private Optional<List<String>> seriesNames = Optional.empty();

    private Optional<List<SeriesPresentation>> seriesPresentations = Optional.empty();

    private boolean showMarkers = true;

    private Optional<List<CurveType>> seriesCurveTypes = Optional.empty();

    private boolean editableMarkers = false;

    private Optional<List<String>> seriesMetadata = Optional.empty();

    private Optional<List<Boolean>> seriesVisible = Optional.empty();

    /**
     * Names are copied before presentations because setSeriesNames overwrites presentations with
     * defaults; the following line then restores the source's own presentations.
     */
    public StandardXYChartConfig(final StandardXYChartConfig source) {
        super(source);
        this.setSeriesNames(source.getSeriesNames().orElse(null));
        this.setShowMarkers(source.isShowMarkers());
        this.setSeriesPresentations(source.getSeriesPresentations().orElse(null));
        source.getSeriesCurveTypes().ifPresent(this::setSeriesCurveTypes);
        this.setEditableMarkers(source.isEditableMarkers());
        source.getSeriesMetadata().ifPresent(this::setSeriesMetadata);
        source.getSeriesVisible().ifPresent(this::setSeriesVisible);
    }

    public StandardXYChartConfig(final String tooltipLine1) {
        super(tooltipLine1);
    }

    public StandardXYChartConfig(final String tooltipLine1, final boolean showTooltip) {
        super(tooltipLine1, showTooltip);
    }

    @Override
    public Optional<List<String>> getSeriesNames() {
        return seriesNames;
    }

    public void setSeriesNames(final List<String> seriesNames) {
        // A null list clears the names and leaves any existing presentations untouched.
        this.seriesNames = Optional.ofNullable(seriesNames);
        if (seriesNames == null) {
            return;
        }
        // Builds one default per series from palette colour i and symbol i; three names give
        // presentations for indexes 0, 1 and 2.
        setSeriesPresentations(IntStream.range(0, seriesNames.size())
            .mapToObj(i -> {
                var color = SeriesPresentation.PaletteColor.getColor(i);
                return createSeriesPresentation(color, SeriesPresentation.Symbol.getSymbol(i));
            })
            .toList());
    }

    protected SeriesPresentation createSeriesPresentation(SeriesPresentation.PaletteColor color, SeriesPresentation.Symbol symbol) {
        // Defaults: size 2, stroke width 1 only for WHITE and 0 otherwise, the line colour equal
        // to the symbol colour, and line width 2.
        return new SeriesPresentation(2, color, symbol, color == SeriesPresentation.PaletteColor.WHITE ? 1 : 0, color, 2);
    }

    @Override
    public Optional<List<SeriesPresentation>> getSeriesPresentations() {
        return seriesPresentations;
    }

    public void setSeriesPresentations(final List<SeriesPresentation> seriesPresentations) {
        this.seriesPresentations = Optional.ofNullable(seriesPresentations);
    }

    public void setSeriesVisible(final List<Boolean> visible) {
        // Unlike the other setters this uses Optional.of, which throws NullPointerException for a
        // null list.
        this.seriesVisible = Optional.of(visible);
    }

    @Override
    protected String getChartClassName() {
        return "StandardXYChart";
    }

    public String getRenderLegendScript() {
        return RENDER_LEGEND_TEMPLATE;
    }

    public String getAddPointScript(final String point) {
        return format(ADD_POINT_TEMPLATE, point);
    }

    public String getRemovePointScript(final String point) {
        return format(REMOVE_POINT_TEMPLATE, point);
    }

    public boolean isShowMarkers() {
        return showMarkers;
    }

    public void setShowMarkers(final boolean showMarkers) {
        this.showMarkers = showMarkers;
    }

    public Optional<List<CurveType>> getSeriesCurveTypes() {
        return seriesCurveTypes;
    }

    public void setSeriesCurveTypes(final List<CurveType> seriesCurveTypes) {
        this.seriesCurveTypes = Optional.ofNullable(seriesCurveTypes);
    }

    public boolean isEditableMarkers() {
        return editableMarkers;
    }

    public void setEditableMarkers(final boolean editableMarkers) {
        this.editableMarkers = editableMarkers;
    }

    public Optional<List<String>> getSeriesMetadata() {
        return seriesMetadata;
    }

    public void setSeriesMetadata(final List<String> seriesMetadata) {
        this.seriesMetadata = Optional.ofNullable(seriesMetadata);
    }

    @Override
    protected List<Pair<String, String>> getStateVariables() {
        // Curve types become an ordinal array such as [0,2], names become a quoted and escaped
        // array or null, and metadata becomes objects with a text field, or an empty string when
        // unset.
        return Stream.concat(super.getStateVariables().stream(), Stream.<Pair<String, String>>of(new Pair<>("showMarkers", format(isShowMarkers())),
                new Pair<>("seriesCurveTypes", seriesCurveTypes.orElse(List.of()).stream()
                    .mapToInt(Enum::ordinal)
                    .mapToObj(Integer::toString)
                    .collect(Collectors.joining(",", "[", "]"))),
                new Pair<>("editableMarkers", format(isEditableMarkers())),
                new Pair<>("seriesNames",
                    getSeriesNames().map(l -> l.stream()
                            .map(s -> "\"" + StringUtil.escapeJSONString(s) + "\"")
                            .collect(Collectors.joining(",", "[", "]")))
                        .orElse("null")),
                new Pair<>("seriesPresentations", getSeriesPresentationsInternal().toString()),
                new Pair<>("seriesMetadata",
                    getSeriesMetadata().map(
                        v -> v.stream().map(s -> "{text:\"" + StringUtil.escapeJSONString(s) + "\"}").collect(Collectors.joining(",", "[", "]"))).orElse("")))).toList();
    }

    public Optional<List<Boolean>> getSeriesVisible() {
        return seriesVisible;
    }

    private List<SeriesPresentation> getSeriesPresentationsInternal() {
        // Copies each presentation with both colours passed through adjustColorSpace and with the
        // hidden flag taken from the visibility list; for example, visibility [true,false] hides
        // the second series, and with no visibility list nothing is hidden.
        return getSeriesPresentations().map(l -> IntStream.range(0, l.size())
            .mapToObj(i -> {
                var s = l.get(i);
                var symbolColor = adjustColorSpace(s.getSymbolColor());
                var lineColor = adjustColorSpace(s.getLineColor());
                // The visibility list must be at least as long as the presentation list, since it
                // is read at each presentation index.
                var hidden = getSeriesVisible().map(visible -> !visible.get(i)).orElse(false);
                return new SeriesPresentation(s.getSize(),  symbolColor, s.getShape(),
                    s.getStrokeWidth(), lineColor, s.getLineWidth(), s.dashArray(), hidden);
            })
            .toList())
            .orElse(List.of());
    }

    public List<Pair<Boolean, String>> getSeriesPairs() {
        var names = getSeriesNames().orElse(List.of());
        // Without a visibility list every name counts as visible; names [A,B] give
        // [(true,A),(true,B)]. The result has as many pairs as visibility entries, so names must
        // be at least that long.
        var visibility = getSeriesVisible().orElse(Collections.nCopies(names.size(), true));
        return IntStream.range(0, visibility.size()).mapToObj(i -> new Pair<Boolean, String>(visibility.get(i), names.get(i))).toList();
    }

    @Override
    public Map<String, Serializable> save() {
        // Only showMarkers and the presentations are added to the base map; names, curve types,
        // metadata and visibility are not persisted here.
        Map<String, Serializable> result = super.save();
        result.put("showMarkers", isShowMarkers());
        getSeriesPresentations().ifPresent(l -> result.put("seriesPresentations", StringUtil.toJSON(l)));
        return result;
    }

    @Override
    public void load(final Map<String, Serializable> memento) {
        super.load(memento);
        loadParam(memento, "showMarkers", Boolean.class, (Consumer<Boolean>) this::setShowMarkers);
        loadParam(memento, "seriesPresentations", String.class, (Consumer<String>) s -> {
            try {
                // The TypeReference keeps the List element type for Jackson; invalid JSON is
                // logged and the current presentations stay unchanged.
                setSeriesPresentations(StringUtil.fromJSON(s, new TypeReference<List<SeriesPresentation>>() {
                }));
            } catch (JsonProcessingException e) {
                LoggingUtil.getLog().error("", e);
            }
        });
    }
}
