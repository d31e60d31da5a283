/*
 * Holds the display settings of a JavaScript chart and turns them into script snippets that
 * create, configure and draw a global chartObject. Setters and load() fill the fields.
 * getStateVariables() collects them into key and literal pairs, which getChartState() joins into
 * an object literal that the render-base and set-state scripts pass to chartObject.withState. The
 * creation script must run first, since the other scripts call methods on chartObject. save() and
 * load() round-trip a subset of the settings through a map of Serializable values, and the static
 * format helpers render Java values as JavaScript literals with US number formatting.
 */
package com.dradalia.treeagepro.ui.reports;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.report.chart.JSColor;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JSChartConfig {
	/**
	 * Escapes text for the inside of a JSON or JavaScript string literal without adding the
	 * surrounding quotes, so He said "hi" becomes He said \"hi\"; callers supply the outer quotes,
	 * as the title and axis templates and format(Object) do.
	 */
	protected static String escapeLabel(String text) {
		return new String(JsonStringEncoder.getInstance().quoteAsString(text));
	}

	/**
	 * Axis scale type; id is the number sent to the chart as scaleConfigX or scaleConfigY and
	 * stored by save().
	 */
	public enum ScaleConfig {
		LINEAR(0), LOG_10(1);

		public int id;

		ScaleConfig(int id) {
			this.id = id;
		}

		/**
		 * Falls back to LINEAR for any id no constant has, so a stored 5 loads as LINEAR.
		 */
		public static ScaleConfig getById(int id) {
			return Arrays.stream(values()).filter(e -> e.id == id).findFirst().orElse(LINEAR);
		}
	}

	/**
	 * Each template is a JavaScript statement filled in through format(pattern, args); the others
	 * act on the chartObject global assigned here.
	 */
	private static final String CREATE_CHART_OBJECT_TEMPLATE = "chartObject = new %s();";
	/**
	 * Arguments are the state object literal, then width, height and scale as JavaScript literals.
	 */
	private static final String RENDER_BASE_TEMPLATE = "chartObject.withState(%s).renderBase(%s, %s, %s);";
	private static final String SET_STATE_TEMPLATE = "chartObject.withState(%s);";
	private static final String UPDATE_DATA_TEMPLATE = "chartObject.setChartData(%s);";
	private static final String RENDER_DATA_TEMPLATE = "chartObject.renderData();";

	private static final String ERASE_ZERO_CROSSING_TEMPLATE = "chartObject.eraseZeroCrossing();";
	private static final String DRAW_ZERO_CROSSING_TEMPLATE = "chartObject.drawZeroCrossing();";
	private static final String SHOW_GRIDLINES_TEMPLATE = "chartObject.showGridLines(%b);";
	private static final String SHOW_AXES_TEMPLATE = "chartObject.showAxesLines(%b);";

	// images
	public static final String CREATE_IMAGE_SAVER_TEMPLATE = "vwImageSaver = new WVImageSaver(chartObject)";
	public static final String SAVE_SVG_SEQ_TEMPLATE = "vwImageSaver.saveSVGSequential(%f, %d);";
	public static final String SAVE_IMAGE_SEQ_TEMPLATE = "vwImageSaver.saveImageSequential({format: \"image/png\", upperLayerOnly: true, scale: %f}, %d);";

	private static final String AXES_LABELS_TEMPLATE = "chartObject.setAxesTitles(\"%s\", \"%s\");";

	private static final String TITLE_TEMPLATE = "chartObject.createTitle(\"%s\");";

	private static final String TEXTBOXES_TEMPLATE = "chartObject.renderTextBoxes(%s);";
	private static final String CUSTOM_LINES_TEMPLATE = "chartObject.renderCustomLines(%s);";
	private static final String CUSTOM_POINTS_TEMPLATE = "chartObject.renderCustomPoints(%s);";

	/**
	 * Bounds that getTicks() clamps the stored tick count to.
	 */
	public static final int TICKS_MIN = 0;
	public static final int TICKS_MAX = 50;

	private final String initialHtml;

	/**
	 * Raw JSON text passed unchanged to chartObject.setChartData by getUpdateDataScript; the copy
	 * constructor shares it.
	 */
	protected String chartJSONData;

	/**
	 * Rendering scale sent to renderBase; the constructors read it from application preferences.
	 */
	private double scale = 1.0;
	// ticks number
	protected int ticks = 10;

	/**
	 * Interval sizes for the X axis at index 0 and the Y axis at index 1, sent as intervalSizeX
	 * and intervalSizeY; must hold at least two entries.
	 */
	private double[] intervals = { 0, 0 };
	private boolean drawOnlyData = false;
	private boolean showAxes = true;
	private boolean showGrid = true;
	private boolean showZeroCrossing = true;
	private boolean isManualScale = false;
	private boolean isNoEvents = false;
	private boolean isVisible = true;
	private boolean renderToCanvas = false;
	private boolean grayscale = false;
	private NumericFormatPrefs.ChopOff showTypeX;
	private NumericFormatPrefs.ChopOff showTypeY;

	private Pair<String, String> axesTitles = new Pair<>("", "");

	private String title = "";

	/**
	 * Decimal separator, thousands separator, digit grouping and currency prefix, in that order,
	 * inserted into the localeDefinition literal; must hold four entries.
	 */
	private String[] regionalFormat = { ".", ",", "3", "" };
	private NumericFormatInfo numericFormatX = NumericFormatInfo.DEFAULT;
	private NumericFormatInfo numericFormatY = NumericFormatInfo.DEFAULT;

	/**
	 * Manual axis domain used when isManualScale is set; null means getCurrentScale() supplies
	 * [-1, 1, -1, 1].
	 */
	private Double[] currentScale;
	/**
	 * Data bounds in the order minX, maxX, minY, maxY; null until setMinMax is called, and sent to
	 * the chart only when index 0 is set.
	 */
	private final Double[] minMax = new Double[4];

	private ScaleConfig scaleConfigX = ScaleConfig.LINEAR;
	private ScaleConfig scaleConfigY = ScaleConfig.LINEAR;

	/**
	 * Read back by callers through their getters; neither flag is part of the chart state or the
	 * saved map.
	 */
	private boolean logScaleAlwaysEnabled = false;
	private boolean logScaleAlwaysDisabled = false;
	/**
	 * Overlays drawn by the render scripts; empty immutable lists by default, replaced whole by
	 * the setters.
	 */
	private List<SimpleTextBox> textBoxes = List.of();
	private List<CustomLine> customLines = List.of();
	private List<CustomPoint> customPoints = List.of();

	/**
	 * Font strings in the name|size|color|style form that formatFontData parses; defaults come
	 * from TornadoReport.
	 */
	private String axesFont = TornadoReport.getDefaultAxisFont();
	private String axesLabelFont = TornadoReport.getDefaultAxisTitleFont();
	private String legendFont = TornadoReport.getDefaultLegendFont();
	private String titleFont = TornadoReport.getDefaultTitleFont();

	/**
	 * Copy constructor: intervals and regionalFormat are rebuilt and currentScale is cloned, so
	 * the copy can change them on its own, while lists, fonts and formats are shared references.
	 * minMax and the two logScaleAlways flags keep their defaults. The scale first read from
	 * preferences by the delegated constructor is overwritten with the source's value.
	 */
	public JSChartConfig(JSChartConfig config) {
		this(config.getInitialHtml());

		this.chartJSONData = config.chartJSONData;
		this.scale = config.scale;
		this.ticks = config.getTicks();
		this.drawOnlyData = config.isDrawOnlyData();
		this.showAxes = config.isShowAxes();
		this.showGrid = config.isShowGrid();
		this.showZeroCrossing = config.isShowZeroCrossing();
		this.isManualScale = config.isManualScale();
		this.isNoEvents = config.isNoEvents();
		this.isVisible = config.isVisible();
		this.renderToCanvas = config.isRenderToCanvas();
		this.title = config.getTitle();
		this.axesTitles = new Pair<>(config.getAxesTitles().left(), config.getAxesTitles().right());
		// getCurrentScale() never returns null, so a source with no manual domain gives the copy
		// an explicit [-1, 1, -1, 1] array.
		this.currentScale = config.getCurrentScale().clone();
		// Only the first two interval entries and four regional-format entries are copied; a
		// shorter source array throws ArrayIndexOutOfBoundsException.
		this.intervals = new double[] { config.getIntervals()[0], config.getIntervals()[1] };
		this.regionalFormat = new String[] { config.getRegionalFormat()[0], config.getRegionalFormat()[1],
				config.getRegionalFormat()[2], config.getRegionalFormat()[3] };
		this.numericFormatX = config.getNumericFormatX();
		this.numericFormatY = config.getNumericFormatY();
		this.textBoxes = config.getTextBoxes();
		this.customLines = config.getCustomLines();
		this.customPoints = config.getCustomPoints();
		this.grayscale = config.isGrayscale();
		this.showTypeX = config.showTypeX;
		this.showTypeY = config.showTypeY;
		this.axesFont = config.axesFont;
		this.legendFont = config.legendFont;
		this.titleFont = config.titleFont;
		this.axesLabelFont = config.axesLabelFont;
		this.scaleConfigX = config.scaleConfigX;
		this.scaleConfigY = config.scaleConfigY;
	}

	public JSChartConfig(String initialHtml) {
		this(initialHtml, false);
	}

	/**
	 * Dashboard charts read the DashboardChartsScale preference, default 0.9, and others read
	 * ChartsScale, default 1.0.
	 */
	public JSChartConfig(String initialHtml, boolean dashboard) {
		this.initialHtml = initialHtml;
		final double scale = dashboard ? ApplicationPrefs.getDouble("DashboardChartsScale", 0.9)
				: ApplicationPrefs.getDouble("ChartsScale", 1.0);
		// Zero or negative preference values fall back to 1.0, so a stored -0.5 gives scale 1.0.
		this.scale = scale <= 0 ? 1.0 : scale;
	}

	/**
	 * JavaScript class that the create script instantiates; overridable to pick another chart
	 * class.
	 */
	protected String getChartClassName() {
		return "D3Chart";
	}

	public String getInitialHtml() {
		return this.initialHtml;
	}

	public void setChartJSONData(String chartJSONData) {
		this.chartJSONData = chartJSONData;
	}

	public String getChartJSONData() {
		return this.chartJSONData;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public String getCreateChartObjectScript() {
		return format(CREATE_CHART_OBJECT_TEMPLATE, getChartClassName());
	}

	public String getResetRangesScript() {
		return "chartObject.resetDataRanges();";
	}

	/**
	 * Without a size, the literal null is inserted for width and height.
	 */
	public String getRenderBaseScript() {
		return format(RENDER_BASE_TEMPLATE, getChartState(), "null", "null", scale);
	}

	/**
	 * Each value here goes through format(Object), so 800, 600 and a scale of 0.9 print as 800,
	 * 600 and 0.9.
	 */
	public String getRenderBaseScript(int width, int height) {
		return format(RENDER_BASE_TEMPLATE, getChartState(), format(width), format(height), format(scale));
	}

	public String getSetStateScript() {
		return format(SET_STATE_TEMPLATE, getChartState());
	}

	public String getRenderDataScript() {
		return RENDER_DATA_TEMPLATE;
	}

	/**
	 * Inserts chartJSONData verbatim; a null value prints as null.
	 */
	public String getUpdateDataScript() {
		return format(UPDATE_DATA_TEMPLATE, getChartJSONData());
	}

	/**
	 * The overlay list is first copied with colors adjusted for grayscale, then inserted through
	 * the List's string form, [e1, e2], built from each record's toString.
	 */
	public String getRenderTextBoxesScript() {
		return format(TEXTBOXES_TEMPLATE, getTextBoxesInternal());
	}

	public String getRenderCustomLinesScript() {
		return format(CUSTOM_LINES_TEMPLATE, getCustomLinesInternal());
	}

	public String getRenderCustomPointsScript() {
		return format(CUSTOM_POINTS_TEMPLATE, getCustomPointsInternal());
	}

	public String getSetTitleScript() {
		return format(TITLE_TEMPLATE, escapeLabel(getTitle()));
	}

	public String getSetAxesLabelsScript() {
		return format(AXES_LABELS_TEMPLATE, escapeLabel(getAxesTitles().left()),
				escapeLabel(getAxesTitles().right()));
	}

	/**
	 * Rebuilds each text box with its background color passed through adjustColorSpace; the other
	 * fields carry over as they are.
	 */
	private List<SimpleTextBox> getTextBoxesInternal() {
		return getTextBoxes().stream().map(
				it -> new SimpleTextBox(it.id(), it.text(), it.size(), adjustColorSpace(it.backgroundColor()))).toList();
	}

	private List<CustomLine> getCustomLinesInternal() {
		return getCustomLines().stream()
				.map(it -> new CustomLine(it.id(), it.isVertical(), it.value(), it.width(), it.stroke(),
						adjustColorSpace(it.color())))
				.toList();
	}

	private List<CustomPoint> getCustomPointsInternal() {
		return getCustomPoints().stream().map(it -> new CustomPoint(it.id(), it.x(), it.y(), it.r(),
				adjustColorSpace(it.color()), adjustColorSpace(it.borderColor()))).toList();
	}

	/**
	 * Manual domain as a JavaScript array, or null when manual scaling is off; %g prints six
	 * significant digits, so the default domain becomes [-1.00000, 1.00000, -1.00000, 1.00000].
	 */
	private String getManualScaleRange() {
		if (isManualScale()) {
			Double[] currentScale = getCurrentScale();
			return format("[%g, %g, %g, %g]", currentScale[0], currentScale[1], currentScale[2], currentScale[3]);
		}
		return "null";
	}

	/**
	 * Joins the state pairs into an object literal such as {evaluation: false, isVisible: true,
	 * ...}, dropping any pair whose key or value is empty.
	 */
	private String getChartState() {
		return getStateVariables().stream() //
				.filter(it -> !it.left().isEmpty() && !it.right().isEmpty()) //
				.map(it -> it.left() + ": " + it.right()) //
				.collect(Collectors.joining(", ", "{", "}"));
	}

	/**
	 * Renders a value as a JavaScript literal: NaN doubles become null, other doubles go through
	 * formatDouble, booleans and other numbers print via String.valueOf, and anything else is
	 * wrapped in double quotes, so an escaped title abc becomes "abc". A lone String argument
	 * resolves to this overload, not the varargs one.
	 */
	public static String format(final Object value) {
		if (value instanceof Double num) {
			return Double.isNaN(num) ? "null" : formatDouble(num);
		} else if (value instanceof Boolean || value instanceof Number) {
			return String.valueOf(value);
		} else {
			return format("\"%s\"", value);
		}
	}

	/**
	 * US digits, no grouping and at most twelve fraction digits, so 1234567.5 prints as 1234567.5
	 * and 0.1 + 0.2 rounds to 0.3.
	 */
	public static String formatDouble(Double num) {
		return DECIMAL_FORMAT.format(num);
	}

	private static final NumberFormat DECIMAL_FORMAT = getDecimalFormat();

	private static NumberFormat getDecimalFormat() {
		final NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(12);
		return format;
	}

	/**
	 * Always uses Locale.US, so decimal points stay dots whatever the default locale; under a
	 * German default 1.5 would otherwise print as 1,5.
	 */
	public static String format(final String pattern, final Object... args) {
		return String.format(Locale.US, pattern, args);
	}

	/**
	 * Produces one JSON array holding one point array per series, so two series give [[...],
	 * [...]].
	 */
	public static String seriesToJSON(Collection<XYChartSeries> series) {
		return series.stream() //
				.map(s -> pointsToJSON(s.points())) //
				.collect(Collectors.joining(", ", "[", "]"));
	}

	/**
	 * Each point becomes a two-element array whose coordinates go through format(Object), so for
	 * doubles the points (1, 2.5) and (3, NaN) give [[1, 2.5], [3, null]].
	 */
	public static String pointsToJSON(Collection<DoublePoint> points) {
		return points.stream() //
				.map(p -> "[" + format(p.x()) + ", " + format(p.y()) + "]") //
				.collect(Collectors.joining(", ", "[", "]"));
	}

	protected String[] getRegionalFormat() {
		return regionalFormat;
	}

	/**
	 * With the default regional format this yields {decimal: '.', thousands: ',', grouping: [3],
	 * currency: ['', '']}.
	 */
	private String getLocaleDefinition() {
		return format("{decimal: '%s', thousands: '%s', grouping: [%s], currency: ['%s', '']}", regionalFormat[0],
				regionalFormat[1], regionalFormat[2], regionalFormat[3]);
	}

	public void setRegionalFormat(final String[] regionalFormat) {
		this.regionalFormat = regionalFormat;
	}

	/**
	 * Collects the chart state as pairs of key and JavaScript literal, in a fixed order;
	 * overridable to add entries, and getChartState joins the result.
	 */
	protected List<Pair<String, String>> getStateVariables() {
		final Stream.Builder<Pair<String, String>> builder = Stream.builder();
		// The evaluation flag is true when either of two LicenseManager lookups returns true.
		final boolean evaluation = (boolean) LicenseManager.get(107055336, new Object[0])
				|| (boolean) LicenseManager.get(311796087, new Object[0]);
		builder.add(new Pair<>("evaluation", format(evaluation)));
		builder.add(new Pair<>("isVisible", format(isVisible())));
		builder.add(new Pair<>("renderToCanvas", format(isRenderToCanvas())));
		builder.add(new Pair<>("manualScaleDom", getManualScaleRange()));
		builder.add(new Pair<>("noEvents", format(isNoEvents())));
		builder.add(new Pair<>("showGrid", format(isShowGrid())));
		builder.add(new Pair<>("showAxes", format(isShowAxes())));
		// The title is escaped and then quoted by format, so the value is a complete string
		// literal.
		builder.add(new Pair<>("title", format(escapeLabel(getTitle()))));
		builder.add(new Pair<>("ticksN", format(getTicks())));
		builder.add(new Pair<>("xTitle", format(escapeLabel(getAxesTitles().left()))));
		builder.add(new Pair<>("yTitle", format(escapeLabel(getAxesTitles().right()))));
		builder.add(new Pair<>("intervalSizeX", format(getIntervals()[0])));
		builder.add(new Pair<>("intervalSizeY", format(getIntervals()[1])));
		builder.add(new Pair<>("localeDefinition", getLocaleDefinition()));
		// NumericFormatInfo.toString() is inserted as the literal without further formatting.
		builder.add(new Pair<>("numericFormatX", numericFormatX.toString()));
		builder.add(new Pair<>("numericFormatY", numericFormatY.toString()));
		// min and max pair X with Y: for minMax [0, 10, -5, 5] the state gets min: [0, -5] and
		// max: [10, 5]; only index 0 is checked.
		if (minMax[0] != null) {
			builder.add(new Pair<>("min", "[" + format(minMax[0]) + ", " + format(minMax[2]) + "]"));
			builder.add(new Pair<>("max", "[" + format(minMax[1]) + ", " + format(minMax[3]) + "]"));
		}
		// Fonts are parsed into object literals, with their colors converted when grayscale is on.
		builder.add(new Pair<>("axesFont", formatFontData(getAxesFont())));
		builder.add(new Pair<>("axesTitleFont", formatFontData(getAxesTitleFont())));
		builder.add(new Pair<>("legendFont", formatFontData(getLegendFont())));
		builder.add(new Pair<>("titleFont", formatFontData(getTitleFont())));
		builder.add(new Pair<>("scaleConfigX", format(scaleConfigX.id)));
		builder.add(new Pair<>("scaleConfigY", format(scaleConfigY.id)));
		return builder.build().toList();
	}

	/**
	 * Stores a subset of the settings under the keys load() reads; arrays and the Pair are stored
	 * by reference, and currentScale is the default array when no manual domain is set. Each
	 * numeric format becomes four prefixed entries.
	 */
	public Map<String, Serializable> save() {
		final Map<String, Serializable> map = new HashMap<>();
		map.put("title", getTitle());
		map.put("showGrid", isShowGrid());
		map.put("showAxes", isShowAxes());
		map.put("axesTitles", getAxesTitles());
		map.put("manualScale", isManualScale());
		map.put("currentScale", getCurrentScale());
		map.put("intervals", getIntervals());
		map.put("showZeroCrossing", isShowZeroCrossing());
		saveNumericFormat(map, "numericFormatX", getNumericFormatX());
		saveNumericFormat(map, "numericFormatY", getNumericFormatY());
		map.put("axesFont", getAxesFont());
		map.put("axesTitleFont", getAxesTitleFont());
		map.put("legendFont", getLegendFont());
		map.put("titleFont", getTitleFont());
		map.put("scaleConfigX", scaleConfigX.id);
		map.put("scaleConfigY", scaleConfigY.id);
		return map;
	}

	/**
	 * Applies only keys present with the expected type, so missing or mistyped entries leave the
	 * current value; numeric formats are always replaced, falling back field by field to
	 * NumericFormatInfo.DEFAULT, and scale configs default to LINEAR.
	 */
	public void load(final Map<String, Serializable> map) {
		loadParam(map, "title", String.class, (Consumer<String>) this::setTitle);
		loadParam(map, "showGrid", Boolean.class, (Consumer<Boolean>) this::setShowGrid);
		loadParam(map, "showAxes", Boolean.class, (Consumer<Boolean>) this::setShowAxes);
		loadParam(map, "axesTitles", Pair.class, (Consumer<Pair>) this::setAxesTitles);
		loadParam(map, "manualScale", Boolean.class, (Consumer<Boolean>) this::setManualScale);
		loadParam(map, "currentScale", Double[].class, (Consumer<Double[]>) this::setCurrentScale);
		loadParam(map, "intervals", double[].class, (Consumer<double[]>) this::setIntervals);
		loadParam(map, "showZeroCrossing", Boolean.class, (Consumer<Boolean>) this::setShowZeroCrossing);
		setNumericFormatX(loadNumericFormat(map, "numericFormatX"));
		setNumericFormatY(loadNumericFormat(map, "numericFormatY"));
		loadParam(map, "axesFont", String.class, (Consumer<String>) this::setAxesFont);
		loadParam(map, "axesTitleFont", String.class, (Consumer<String>) this::setAxesTitleFont);
		loadParam(map, "legendFont", String.class, (Consumer<String>) this::setLegendFont);
		loadParam(map, "titleFont", String.class, (Consumer<String>) this::setTitleFont);
		// An absent key gives LINEAR's id, and an unknown id maps to LINEAR through getById.
		setScaleConfigX(ScaleConfig.getById((Integer) map.getOrDefault("scaleConfigX", ScaleConfig.LINEAR.id)));
		setScaleConfigY(ScaleConfig.getById((Integer) map.getOrDefault("scaleConfigY", ScaleConfig.LINEAR.id)));

		// A stored logScaleY of Boolean.TRUE forces the Y axis to LOG_10 after scaleConfigY has
		// been applied, overriding it.
		if (Boolean.TRUE == map.getOrDefault("logScaleY", false)) {
			setScaleConfigY(ScaleConfig.LOG_10);
		}
	}

	/**
	 * Writes keys such as numericFormatX.decimalPlaces; the type is saved by enum name so
	 * loadNumericFormat can map it back with ChopOff.getByName.
	 */
	protected void saveNumericFormat(final Map<String, Serializable> map, final String prefix,
			final NumericFormatInfo numericFormat) {
		map.put(prefix + ".trailingZeroes", numericFormat.trailingZeroes());
		map.put(prefix + ".thousandsSeparator", numericFormat.thousandsSeparator());
		map.put(prefix + ".decimalPlaces", numericFormat.decimalPlaces());
		map.put(prefix + ".showType", numericFormat.type().name());
	}

	/**
	 * Each field falls back to its DEFAULT value when missing or of another type, so a map without
	 * numericFormatY.decimalPlaces keeps DEFAULT's decimal places.
	 */
	protected NumericFormatInfo loadNumericFormat(final Map<String, Serializable> map, final String keySuffix) {
		final boolean trailingZeroes = loadParam(map, keySuffix + ".trailingZeroes", Boolean.class,
				NumericFormatInfo.DEFAULT.trailingZeroes());
		final boolean thousandsSeparator = loadParam(map, keySuffix + ".thousandsSeparator", Boolean.class,
				NumericFormatInfo.DEFAULT.thousandsSeparator());
		final int decimalPlaces = loadParam(map, keySuffix + ".decimalPlaces", Integer.class,
				NumericFormatInfo.DEFAULT.decimalPlaces());
		final String type = loadParam(map, keySuffix + ".showType", String.class, NumericFormatInfo.DEFAULT.type().name());
		return new NumericFormatInfo(trailingZeroes, thousandsSeparator, decimalPlaces,
				NumericFormatPrefs.ChopOff.getByName(type));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Clamps on read rather than on write, so a stored 75 is reported and sent as 50 and -3 as 0;
	 * the copy constructor copies the clamped value.
	 */
	public int getTicks() {
		if (ticks > TICKS_MAX)
			return TICKS_MAX;
		if (ticks < TICKS_MIN)
			return TICKS_MIN;

		return ticks;
	}

	public void setTicks(int ticks) {
		this.ticks = ticks;
	}

	/**
	 * Returns the live array, so changes by callers show in later scripts and in save().
	 */
	public double[] getIntervals() {
		return intervals;
	}

	public void setIntervals(double[] intervals) {
		this.intervals = intervals;
	}

	public void setMinMax(double minX, double maxX, double minY, double maxY) {
		minMax[0] = minX;
		minMax[1] = maxX;
		minMax[2] = minY;
		minMax[3] = maxY;
	}

	/**
	 * Copies the first four entries; an array shorter than four throws IndexOutOfBoundsException,
	 * and null elements are copied as they are.
	 */
	public void setMinMax(Double[] minMax) {
		System.arraycopy(minMax, 0, this.minMax, 0, this.minMax.length);
	}

	public Double[] getMinMax() {
		return minMax;
	}

	public boolean isDrawOnlyData() {
		return drawOnlyData;
	}

	public void setDrawOnlyData(boolean drawOnlyData) {
		this.drawOnlyData = drawOnlyData;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isShowZeroCrossing() {
		return showZeroCrossing;
	}

	public void setShowZeroCrossing(boolean showZeroCrossing) {
		this.showZeroCrossing = showZeroCrossing;
	}

	public boolean isManualScale() {
		return isManualScale;
	}

	public void setManualScale(boolean isManualScale) {
		this.isManualScale = isManualScale;
	}

	/**
	 * True for any Y scale other than LINEAR; of the declared constants that is LOG_10.
	 */
	public boolean isLogScaleY() {
		if (this.scaleConfigY != ScaleConfig.LINEAR) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Also routes the current Y format back through setNumericFormatY; switching back to LINEAR
	 * leaves the decimal places at the 12 set while the scale was logarithmic.
	 */
	public void setLogScaleY(boolean isLogScale) {
		this.scaleConfigY = isLogScale ? ScaleConfig.LOG_10 : ScaleConfig.LINEAR;
		setNumericFormatY(getNumericFormatY()); // re-applies the log-scale number format
	}

	public NumericFormatPrefs.ChopOff getShowTypeX() {
		return showTypeX;
	}

	public void setShowTypeX(NumericFormatPrefs.ChopOff showTypeX) {
		this.showTypeX = showTypeX;
	}

	public NumericFormatPrefs.ChopOff getShowTypeY() {
		return showTypeY;
	}

	public void setShowTypeY(NumericFormatPrefs.ChopOff showTypeY) {
		this.showTypeY = showTypeY;
	}

	public String getAxesFont() {
		return axesFont;
	}

	public void setAxesFont(String axesFont) {
		this.axesFont = axesFont;
	}

	public String getAxesTitleFont() {
		return axesLabelFont;
	}

	public void setAxesTitleFont(String axesLabelFont) {
		this.axesLabelFont = axesLabelFont;
	}

	public String getLegendFont() {
		return legendFont;
	}

	public void setLegendFont(String legendFont) {
		this.legendFont = legendFont;
	}

	public String getTitleFont() {
		return titleFont;
	}

	public void setTitleFont(String titleFont) {
		this.titleFont = titleFont;
	}

	public boolean isNoEvents() {
		return isNoEvents;
	}

	public void setNoEvents(boolean isNoEvents) {
		this.isNoEvents = isNoEvents;
	}

	public String getShowAxesScript() {
		return format(SHOW_AXES_TEMPLATE, showAxes);
	}

	public String getShowGridLinesScript() {
		return format(SHOW_GRIDLINES_TEMPLATE, showGrid);
	}

	public String getZeroCrossingScript() {
		return isShowZeroCrossing() ? DRAW_ZERO_CROSSING_TEMPLATE : ERASE_ZERO_CROSSING_TEMPLATE;
	}

	/**
	 * Never null: without a stored domain a new [-1, 1, -1, 1] array is returned on each call, so
	 * edits to it are not kept.
	 */
	public Double[] getCurrentScale() {
		return currentScale != null ? currentScale : new Double[] { -1.0, 1.0, -1.0, 1.0 };
	}

	public void setCurrentScale(Double[] currentScale) {
		this.currentScale = currentScale;
	}

	public void setScaleConfigX(ScaleConfig scaleConfig) {
		this.scaleConfigX = scaleConfig;
	}

	public void setScaleConfigY(ScaleConfig scaleConfig) {
		this.scaleConfigY = scaleConfig;
	}

	public boolean getLogScaleAlwaysEnabled() {
		return logScaleAlwaysEnabled;
	}

	public void setLogScaleAlwaysEnabled(boolean logScaleAlwaysEnabled) {
		this.logScaleAlwaysEnabled = logScaleAlwaysEnabled;
	}

	public boolean getLogScaleAlwaysDisabled() {
		return logScaleAlwaysDisabled;
	}

	public void setLogScaleAlwaysDisabled(boolean logScaleAlwaysDisabled) {
		this.logScaleAlwaysDisabled = logScaleAlwaysDisabled;
	}

	/**
	 * getRescaleXAxisParams returns null here, so this is false unless an override returns
	 * parameters.
	 */
	public boolean isRescaleXAxisAllowed() {
		return getRescaleXAxisParams() != null;
	}

	public Pair<String, String> getRescaleXAxisParams() {
		return null;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public boolean isGrayscale() {
		return grayscale;
	}

	public void setGrayscale(boolean grayscale) {
		this.grayscale = grayscale;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public Pair<String, String> getAxesTitles() {
		return axesTitles;
	}

	public void setAxesTitles(Pair<String, String> axesTitles) {
		this.axesTitles = axesTitles;
	}

	public NumericFormatInfo getNumericFormatX() {
		return numericFormatX;
	}

	public void setNumericFormatX(NumericFormatInfo numericFormatX) {
		this.numericFormatX = numericFormatX;
	}

	public NumericFormatInfo getNumericFormatY() {
		return numericFormatY;
	}

	/**
	 * Under a log Y scale the decimal places are replaced by 12 while the other fields are kept;
	 * under LINEAR the value is stored unchanged, so the Y scale must be chosen before this call
	 * for the adjustment to apply.
	 */
	public void setNumericFormatY(NumericFormatInfo numericFormatY) {
		if (isLogScaleY()) {
			numericFormatY = new NumericFormatInfo(numericFormatY.trailingZeroes(),
					numericFormatY.thousandsSeparator(), 12, numericFormatY.type());
		}
		this.numericFormatY = numericFormatY;
	}

	public List<SimpleTextBox> getTextBoxes() {
		return textBoxes;
	}

	public void setTextBoxes(List<SimpleTextBox> textBoxes) {
		this.textBoxes = textBoxes;
	}

	public List<CustomLine> getCustomLines() {
		return customLines;
	}

	public List<CustomPoint> getCustomPoints() {
		return customPoints;
	}

	/**
	 * In grayscale mode every overlay color goes through JSColor.toGrayscale; otherwise the color
	 * is returned unchanged.
	 */
	protected JSColor adjustColorSpace(JSColor color) {
		return isGrayscale() ? color.toGrayscale() : color;
	}

	/**
	 * Turns a font string into an object literal with name, size, color, style and weight; the
	 * input needs at least four |-separated parts with a #rrggbb color and an integer style, or
	 * parsing throws. Style bit 1 gives weight bold and bit 2 gives style italic, so style 3
	 * yields italic and bold while 0 yields normal for both.
	 */
	private String formatFontData(String font) {
		// the format is:
		// "name|size|color|style"
		// style: 2 == italic; 1 == bold

		final String[] split = font.split("\\|");
		String color = split[2].substring(1); // remove #

		if (isGrayscale()) {
			int r = Integer.parseInt(color.substring(0, 2), 16); // "#ff0000" is 255 , 0 , 0
			int g = Integer.parseInt(color.substring(2, 4), 16);
			int b = Integer.parseInt(color.substring(4, 6), 16);
			// The RGB parts are converted through JSColor and written back as a #-prefixed
			// lowercase hex string.
			final int[] grayscale = new JSColor(new int[] { r, g, b }).toGrayscale().getRGBColor();

			color = "#%02x%02x%02x".formatted(grayscale[0], grayscale[1], grayscale[2]);
		}

		int style = Integer.parseInt(split[3]);

		return "{name:'%s',size:%s,color:'%s',style:'%s',weight:'%s'}".formatted(split[0], split[1], color,
				(style & 0x0002) != 0 ? "italic" : "normal", (style & 0x0001) != 0 ? "bold" : "normal");
	}

	public void setCustomLines(List<CustomLine> customLines) {
		this.customLines = customLines;
	}

	public void setCustomPoints(List<CustomPoint> customPoints) {
		this.customPoints = customPoints;
	}

	public boolean isRenderToCanvas() {
		return renderToCanvas;
	}

	public void setRenderToCanvas(boolean renderToCanvas) {
		this.renderToCanvas = renderToCanvas;
	}

	/**
	 * Passes the map value to the consumer only when it is an instance of clazz; absent or null
	 * values fail isInstance and are ignored.
	 */
	public static <T> void loadParam(final Map<String, Serializable> map, final String name, final Class<T> clazz,
			final Consumer<T> nameConsumer) {
		final Serializable serializable = map.get(name);
		if (clazz.isInstance(serializable)) {
			nameConsumer.accept((T) serializable);
		}
	}

	/**
	 * Uses the same type check and returns defValue when the value is absent or of another type;
	 * wrapper types must match exactly, so a Long stored under an Integer key yields the default.
	 */
	public static <T> T loadParam(final Map<String, Serializable> map, final String name, final Class<T> clazz,
			final T defValue) {
		final Serializable serializable = map.get(name);
		return clazz.isInstance(serializable) ? (T) serializable : defValue;
	}
}
