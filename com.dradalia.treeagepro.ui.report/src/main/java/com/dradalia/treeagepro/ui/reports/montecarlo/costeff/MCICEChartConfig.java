/*
 * Holds the settings of an incremental cost-effectiveness scatter chart, which the JavaScript
 * class ICEScatterChart draws, and turns them into script calls and chart state. Flags for the
 * confidence ellipse, the intercept line and data colouring, together with a WTP value and two
 * series styles, drive the script builders: each one returns a draw or erase call on chartObject.
 * getStateVariables adds these settings, with colours passed through adjustColorSpace, to the base
 * class's state. save and load write and read the same settings through a map, keeping series
 * styles as JSON strings.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import java.util.function.Consumer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.chart.JSColor;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.viewers.ISeriesSupport;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Exposes exactly two series, optimal and sub-optimal, whose names and styles are matched by list
 * position.
 */
public class MCICEChartConfig extends JSChartConfig implements ISeriesSupport {

	public static final String OPTIMAL = "Optimal";
	public static final String SUB_OPTIMAL = "Sub-optimal";

	private static final String ERASE_INTERCEPT_TEMPLATE = "chartObject.eraseIntercept();";
	private static final String ERASE_CONF_ELLIPSE_TEMPLATE = "chartObject.eraseConfEllipse();";
	private static final String DRAW_CONF_ELLIPSE_TEMPLATE = "chartObject.drawConfEllipse();";
	/**
	 * The WTP is placed inside quotes, so the chart function receives it as a string argument.
	 */
	private static final String DRAW_INTERCEPT_LINE_TEMPLATE = "chartObject.drawIntercept(\"%f\");";
	private static final String RENDER_DATA_BATCH_TEMPLATE = "chartObject.renderDataBatched([%d, %d]);";

	private boolean isConfidenceEllipseShown = true;
	private boolean isInterceptLineShown = true;
	private boolean isColorFavourableStrategy = false;
	/**
	 * Empty by default, so the intercept line stays hidden until a WTP is set through setWtp or
	 * load.
	 */
	private Optional<Double> wtp = Optional.empty();
	/**
	 * Static, so every config shares one base ellipse colour; only its adjusted form reaches the
	 * chart.
	 */
	private static final JSColor ellipseColor = new JSColor(new int[]{0, 128, 0});
	/**
	 * This class only stores, saves and loads this value; none of its scripts read it.
	 */
	private int confidenceRegion = 95;
	/**
	 * Default point style for the optimal strategy; setOptimalStrategy or load replaces the whole
	 * object.
	 */
	private SeriesPresentation optimalStrategy =
			new SeriesPresentation(2,
					SeriesPresentation.PaletteColor.LIME_GREEN,
					SeriesPresentation.Symbol.CIRCLE, 0);
	private SeriesPresentation subOptimalStrategy =
			new SeriesPresentation(2,
					SeriesPresentation.PaletteColor.CRIMSON,
					SeriesPresentation.Symbol.CIRCLE, 0);

	public MCICEChartConfig(MCICEChartConfig config) {
		super(config);
		// An empty WTP becomes 0.0 here, so a copy always has a WTP and its intercept line can
		// show even when the source's could not.
		this.wtp = Optional.of(config.getWtp().orElse(0.0));
		this.isConfidenceEllipseShown = config.isConfidenceEllipseShown();
		this.isInterceptLineShown = config.isInterceptLineShown();
		this.isColorFavourableStrategy = config.isColorFavourableStrategy();
		this.confidenceRegion = config.getConfidenceRegion();
		// Builds new presentations so style edits on the copy do not change the source config.
		this.optimalStrategy = new SeriesPresentation(config.getOptimalStrategy().getSize(),
				config.getOptimalStrategy().getSymbolColor(),
				config.getOptimalStrategy().getShape(),
				config.getOptimalStrategy().getStrokeWidth(),
				config.getOptimalStrategy().getLineColor(),
				config.getOptimalStrategy().getLineWidth());
		this.subOptimalStrategy = new SeriesPresentation(config.getSubOptimalStrategy().getSize(),
				config.getSubOptimalStrategy().getSymbolColor(),
				config.getSubOptimalStrategy().getShape(),
				config.getSubOptimalStrategy().getStrokeWidth(),
				config.getSubOptimalStrategy().getLineColor(),
				config.getSubOptimalStrategy().getLineWidth());
	}

	public MCICEChartConfig(String name) {
		super(name);
		setAxesTitles(new Pair<>("Incremental Effectiveness", "Incremental Cost"));
	}

	private String getDrawConfidenceEllipseScript() {
		// When only data is drawn, no ellipse script is emitted at all, unlike hiding it, which
		// erases the ellipse.
		return isDrawOnlyData() ? "" : DRAW_CONF_ELLIPSE_TEMPLATE;
	}

	@Override
	protected String getChartClassName() {
		return "ICEScatterChart";
	}

	/**
	 * Showing the ellipse can still yield an empty script in draw-only mode, while hiding it
	 * always yields the erase call.
	 */
	public String getConfidenceEllipseScript() {
		return isConfidenceEllipseShown() ?
			getDrawConfidenceEllipseScript():
			getEraseConfidenceEllipseScript();
	}

	/**
	 * Passes the first two entries in order as a two-element array literal.
	 */
	public String getRenderDataBatchScript(int[] batchSize){
		// Only the first two entries are used, so the array must have at least two elements.
		return format(RENDER_DATA_BATCH_TEMPLATE, batchSize[0], batchSize[1]);
	}

	public String getInterceptLineScript(){
		// get() cannot fail here, because isInterceptLineShown() returns true only when a WTP is
		// present; otherwise, including in draw-only mode, the erase call is returned.
		return isInterceptLineShown() ?
			format(DRAW_INTERCEPT_LINE_TEMPLATE, getWtp().get()) :
			ERASE_INTERCEPT_TEMPLATE;
	}

	private String getEraseConfidenceEllipseScript() {
		return ERASE_CONF_ELLIPSE_TEMPLATE;
	}

	public boolean isConfidenceEllipseShown() {
		return isConfidenceEllipseShown;
	}

	public void setConfidenceEllipseShown(boolean isConfidenceEllipseShown) {
		this.isConfidenceEllipseShown = isConfidenceEllipseShown;
	}

	public boolean isInterceptLineShown() {
		// The line shows only if the user enabled it, a WTP exists and the chart is not limited to
		// data.
		if(isInterceptLineShown && getWtp().isPresent() && !isDrawOnlyData()) {
			return true;
		}
		return false;
	}

	public void setInterceptLineShown(boolean isInterceptLineShown) {
		this.isInterceptLineShown = isInterceptLineShown;
	}

	public Optional<Double> getWtp() {
		return this.wtp;
	}

	public void setWtp(Double value) {
		// A null value clears the WTP, which hides the intercept line.
		wtp = Optional.ofNullable(value);
	}

	public boolean isColorFavourableStrategy() {
		return isColorFavourableStrategy;
	}

	public void setColorFavourableStrategy(boolean isColorFavourableStrategy) {
		this.isColorFavourableStrategy = isColorFavourableStrategy;
	}

	public int getConfidenceRegion() {
		return confidenceRegion;
	}

	/**
	 * No range check is made, so any int is stored as given.
	 */
	public void setConfidenceRegion(int confidenceRegion) {
		this.confidenceRegion = confidenceRegion;
	}

	public SeriesPresentation getOptimalStrategy() {
		return optimalStrategy;
	}

	/**
	 * Keeps the given object itself, so later changes to it also change this config.
	 */
	public void setOptimalStrategy(SeriesPresentation optimalStrategy) {
		this.optimalStrategy = optimalStrategy;
	}

	public SeriesPresentation getSubOptimalStrategy() {
		return subOptimalStrategy;
	}

	public void setSubOptimalStrategy(SeriesPresentation subOptimalStrategy) {
		this.subOptimalStrategy = subOptimalStrategy;
	}

	@Override
	public Optional<List<SeriesPresentation>> getSeriesPresentations(){
		// The order must match getSeriesNames(): optimal first, then sub-optimal.
		return Optional.of(List.of(getOptimalStrategy(),
						getSubOptimalStrategy()));
	}

	/**
	 * The positions here pair with getSeriesPresentations(): index 0 is the optimal style and
	 * index 1 the sub-optimal one.
	 */
	@Override
	public Optional<List<String>> getSeriesNames() {
		return Optional.of(List.of(OPTIMAL,
								SUB_OPTIMAL));
	}

	/**
	 * Returns a color-adjusted copy for the chart script, leaving the stored presentation
	 * unchanged.
	 */
	private SeriesPresentation getStrategyInternal(SeriesPresentation presentation){

		// Both the symbol colour and the line colour are adjusted, while size, shape and widths
		// are copied unchanged.
		return new SeriesPresentation(presentation.getSize(),
				adjustColorSpace(presentation.getSymbolColor()),
				presentation.getShape(),
				presentation.getStrokeWidth(),
				adjustColorSpace(presentation.getLineColor()),
				presentation.getLineWidth());

	}

	@Override
	protected List<Pair<String, String>> getStateVariables() {
		// Entries are added after the base class's variables. A missing WTP is sent as 0.0, so the
		// chart always gets a number, though isInterceptLineShown() still reports the line as
		// hidden.
		return Stream.concat(super.getStateVariables().stream(),
				Stream.of(new Pair<>("wtp", format(getWtp().orElse(0.0))),
						new Pair<>("colorizeData", format(isColorFavourableStrategy())),
						new Pair<>("optimalStrategy",
								getStrategyInternal(getOptimalStrategy()).toString()),
						new Pair<>("subOptimalStrategy",
								getStrategyInternal(getSubOptimalStrategy()).toString()),
						new Pair<>("ellipseColor",
								"\"" + adjustColorSpace(ellipseColor).getRGBColorString() + "\"")
				)).toList();
	}

	@Override
	public Map<String, Serializable> save() {
		// Adds to the map produced by the base class, so base settings and these settings share
		// one map and their keys must not collide.
		final var map = super.save();
		map.put("confidenceEllipseShown", isConfidenceEllipseShown());
		map.put("confidenceRegion", getConfidenceRegion());
		// Reads the field directly, which gives the same value as the getter.
		map.put("colorFavourableStrategy", isColorFavourableStrategy);
		// The key is written only when a WTP exists, so a saved config without one has no "wtp"
		// entry.
		getWtp().ifPresent(w -> map.put("wtp", w));
		// The styles are stored as JSON text, which load parses back with StringUtil.fromJSON.
		map.put("optimalStrategy", StringUtil.toJSON(getOptimalStrategy()));
		map.put("subOptimalStrategy", StringUtil.toJSON(getSubOptimalStrategy()));
		return map;
	}

	@Override
	public void load(Map<String, Serializable> map){
		// The base settings load first, and then each key here is handed to its setter by
		// loadParam.
		super.load(map);
		loadParam(map, "confidenceEllipseShown", Boolean.class, (Consumer<Boolean>) this::setConfidenceEllipseShown);
		loadParam(map, "confidenceRegion", Integer.class, (Consumer<Integer>) this::setConfidenceRegion);
		loadParam(map, "colorFavourableStrategy", Boolean.class, (Consumer<Boolean>) this::setColorFavourableStrategy);
		loadParam(map, "wtp", Double.class, (Consumer<Double>) this::setWtp);
		// If the JSON cannot be parsed, the error is logged and the current presentation is kept.
		loadParam(map, "optimalStrategy", String.class, (Consumer<String>) JSONString -> {
			try {
				setOptimalStrategy(
						StringUtil.fromJSON(JSONString, SeriesPresentation.class));
			} catch (JsonProcessingException e) {
				// The log message is empty, so only the exception describes the failure.
				LoggingUtil.getLog().error("", e);
			}
		});
		// Parsed the same way as the optimal style, and a failure likewise leaves the current
		// sub-optimal style in place.
		loadParam(map, "subOptimalStrategy", String.class, (Consumer<String>) JSONString -> {
			try {
				setSubOptimalStrategy(
						StringUtil.fromJSON(JSONString, SeriesPresentation.class));
			} catch (JsonProcessingException e) {
				LoggingUtil.getLog().error("", e);
			}
		});
	}
}
