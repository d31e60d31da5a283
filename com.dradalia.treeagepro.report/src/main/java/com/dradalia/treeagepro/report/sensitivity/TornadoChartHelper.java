/*
 * Lays out and paints a tornado chart onto any Graphics2D, and can also render it to SVG bytes
 * through Batik. An instance holds the ordered rows and the base-case value. drawChart parses the
 * fonts from the settings, derives the axis range and tick interval, and measures the title,
 * legend and tick labels to choose the margins. It then paints grid, axis, bars, reference lines,
 * infinity marks, legend and threshold labels in that order. The axis bounds, interval, fonts and
 * colours are fields that drawChart fills before any private draw helper reads them, so those
 * helpers and the axis getters only make sense after drawChart; static helpers build chart titles
 * and fetch the settings from report parameters.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.google.common.base.Charsets;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartSettings.TornadoBarsSettings;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartSettings.TornadoLegendSettings;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import gnu.trove.list.array.TDoubleArrayList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.DoubleFunction;
import java.util.stream.Collectors;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

/**
 * Each drawChart call overwrites the derived fields, so one instance holds the layout of the last
 * chart it drew.
 */
public final class TornadoChartHelper {
    /**
     * Key of the settings object in the report design parameters map; getProvidedSettings reads
     * the entry stored under it.
     */
    public static final String TORNADO_CHART_SETTINGS = "TornadoChartSettings";

    // GRAPHICS
    private static final Color VERY_LIGHT_GRAY = new Color(227, 227, 227);
    /**
     * Fixed font for the infinity symbol drawn on rows that have a singularity; it does not depend
     * on the user-chosen fonts.
     */
    private static final Font SINGULARITY_FONT = new Font("SansSerif", Font.PLAIN, 20);

    // BOUNDS OF THE CHART ITSELF
    private static final double LEFT_MARGIN = 0.01;
    /**
     * The margin constants are fractions of the full graph width or height, not pixels: on a 1000
     * pixel wide graph 0.01 is 10 pixels.
     */
    private static final double RIGHT_MARGIN = 0.01;
    /**
     * drawTitle also uses this fraction as the top offset of the first title line, so the title
     * sits below this band.
     */
    private static final double TOP_MARGIN = 0.02;
    private static final double BOTTOM_MARGIN = 0.01;

    // HORIZONTAL SPACING BETWEEN CHART AND LEGEND
    private static final int BARS_LEGEND_SPACING = 12;

    // VERTICAL SPACING BETWEEN TITLE AND CHART
    private static final int TITLE_BARS_SPACING = 18;

    // VERTICAL SPACING BETWEEN BARS AND AXIS TICKS
    // VERTICAL SPACING BETWEEN AXIS AND AXIS DESCRIPTION
    private static final int AXIS_TICK_LABELS_LABEL_SPACING = 6;

    // HEIGHT OF AXIS TICKS
    private static final int TICK_HEIGHT = 6;

    /****** MEMBERS ******/

    //input
    private final List<TornadoVariableRange> list;
    /**
     * May be null. null also turns off split bars in splitBar, while null, infinite or NaN all
     * hide the base-case line and move infinity marks to the middle of the axis.
     */
    private final Double baselineEV;

    //properties calculated based on input
    private double axisMin;
    /**
     * axisMin, axisMax and intervalSize are written only by drawChart and read by translateX,
     * getAxisTicks and the draw helpers; before the first drawChart call they are 0.
     */
    private double axisMax;
    private double intervalSize;

    /**
     * Fonts and colours are parsed from the settings at the start of every drawChart call and used
     * by the measuring and drawing helpers.
     */
    private Font axisTickFont;
    private Font axisLabelFont;
    private Font titleFont;
    private Font legendFont;

    private Color axisTickColor;
    private Color axisLabelColor;
    private Color titleColor;
    private Color legendColor;

    /**
     * The list is kept as given: row i of the list is drawn as row i from the top, and drawBars
     * picks bar colour i for it.
     */
    public TornadoChartHelper(List<TornadoVariableRange> list, Double baselineEV) {
        this.list = list;
        this.baselineEV = baselineEV;
    }

    /**
     * The three axis getters return meaningful values only after drawChart has computed the range.
     */
    public double getAxisMin() {
        return axisMin;
    }

    public double getAxisMax() {
        return axisMax;
    }

    public double getIntervalSize() {
        return intervalSize;
    }

    /**
     * Expects four pipe-separated tokens: font name, point size, a colour whose first character is
     * dropped before the rest is read as hexadecimal RGB, and the AWT style integer. For example
     * "SansSerif|12|#FF0000|1" gives a 12 point bold SansSerif font in red. Fewer tokens raise
     * ArrayIndexOutOfBoundsException; a non-numeric size, colour or style raises
     * NumberFormatException.
     */
    private static Pair<Font, Color> parseFontString(String fontString) {
        var tokens = fontString.split("\\|");
        final var name = tokens[0];
        final var size = Integer.parseInt(tokens[1]);
        final var style = Integer.parseInt(tokens[3]);
        var awtFont = new Font(name, style, size);
        var color = new Color(Integer.parseInt(tokens[2].substring(1), 16));
        return new Pair<>(awtFont, color);
    }

    /**
     * Layout runs in two passes: a width estimate using only the fixed margins chooses the tick
     * interval, then measured tick labels refine the left and right margins, and labels turn 45
     * degrees if they still overlap. width and height are in unscaled units; scaleFactor is
     * applied to the graphics, so all layout happens in those units.
     */
    public void drawChart(Graphics2D graphicsHelper, double width, double height, double scaleFactor,
                          TornadoChartSettings settings,
                          DoubleFunction<String> axisNumberFormat, // number format for axis ticks and major vertical dotted lines
                          NumericFormatting valueNumberFormat // other number formats, e.g. for legend
    ) {
        // Parsing comes first because every measuring step below reads these font fields.
        Pair<Font, Color> axisTickFontAndColor = parseFontString(settings.axisSettings().valuesFont());
        axisTickFont = axisTickFontAndColor.left();
        axisTickColor = axisTickFontAndColor.right();

        Pair<Font, Color> axisLabelFontAndColor = parseFontString(settings.axisSettings().titleFont());
        axisLabelFont = axisLabelFontAndColor.left();
        axisLabelColor = axisLabelFontAndColor.right();

        Pair<Font, Color> titleFontAndColor = parseFontString(settings.titleSettings().font());
        titleFont = titleFontAndColor.left();
        titleColor = titleFontAndColor.right();

        Pair<Font, Color> legendFontAndColor = parseFontString(settings.legendSettings().font());
        legendFont = legendFontAndColor.left();
        legendColor = legendFontAndColor.right();

        int graphWidth = (int)Math.round(width);
        int graphHeight = (int)Math.round(height);
        // Scaling before the clear means the cleared rectangle and all later drawing use the
        // unscaled layout units.
        if (scaleFactor != 1.0)
            graphicsHelper.scale(scaleFactor, scaleFactor);
        graphicsHelper.setBackground(Color.WHITE);
        graphicsHelper.clearRect(0, 0, graphWidth + 1, graphHeight + 1);

        graphicsHelper.setFont(titleFont);

        String[] lines = null;

        // lines stays null when the title is off; drawTitle runs only when visibleTitle is true,
        // which then is never the case.
        boolean visibleTitle = settings.titleSettings().showTitle();
        Rectangle[] rectTitle = null;
        int titleHeight = 0;
        // The title is measured line by line. If the widest line is too wide, it is split again at
        // every plain space as well, one word per line. Parts built by prepareTitlePart hold
        // non-breaking spaces and stay whole, so "Tornado Diagram: X" splits into "Tornado
        // Diagram:" and "X".
        if (settings.titleSettings().showTitle()) {
            lines = settings.titleSettings().title().split("\\r?\\n");
            rectTitle = getTitleSizes(graphicsHelper, lines);
            Rectangle titleSize = getTitleSize(rectTitle);
            titleHeight = titleSize.height;

            if (!fitsHorizontally(titleSize, graphWidth)) {
                // show with words separated instead of lines
                lines = settings.titleSettings().title().split("(\\r?\\n)| ");
                rectTitle = getTitleSizes(graphicsHelper, lines);
                titleSize = getTitleSize(rectTitle);
                titleHeight = titleSize.height;
                // After the word split the title must fit both ways; otherwise it is hidden and
                // takes no top space.
                visibleTitle = fitsHorizontally(titleSize, graphWidth) && fitsVertically(titleSize, graphHeight);
            }
            else visibleTitle = fitsVertically(titleSize, graphHeight);
        }

        // -1 means no truncation. If the full legend is too wide, it is rebuilt with each label
        // cut to 20 characters, and visibleLegend below checks the narrower width again.
        int maxLegendStringLength = -1;
        // legendWidth measures with the graphics' current font, so the legend font must be set
        // first.
        graphicsHelper.setFont(legendFont);
        int legendWidth = settings.legendSettings().showLegend() ? legendWidth(graphicsHelper, settings, valueNumberFormat, maxLegendStringLength) : 0;
        if (settings.legendSettings().showLegend() && !legendFits(legendWidth, graphWidth)) {
            maxLegendStringLength = 20;
            legendWidth = legendWidth(graphicsHelper, settings, valueNumberFormat, maxLegendStringLength);
        }

        var graphicsContext = graphicsHelper.getFontRenderContext();

        Rectangle rectAxisLabel = axisLabelFont.getStringBounds(settings.axisSettings().axisLabel(), graphicsContext).getBounds();

        boolean visibleLegend = settings.legendSettings().showLegend() && legendFits(legendWidth, graphWidth);
        // The axis label appears only when it is non-empty and its bounds pass the same fit tests
        // used for the title.
        boolean visibleAxisLabel = !settings.axisSettings().axisLabel().isEmpty() && fitsVertically(rectAxisLabel, graphHeight) && fitsHorizontally(rectAxisLabel, graphWidth);

        // UPPER MARGIN
        double upperMargin = visibleTitle ? (titleHeight + TITLE_BARS_SPACING) / (double)graphHeight + TOP_MARGIN : TOP_MARGIN;

        // RIGHT MARGIN
        double rightMargin = visibleLegend ? (legendWidth + BARS_LEGEND_SPACING) / (double)graphWidth + RIGHT_MARGIN : RIGHT_MARGIN;

        // First width estimate, made before tick label sizes are known; only calculateIntervalSize
        // uses it.
        int chartWidth = calculateEffectiveWidth(graphWidth, LEFT_MARGIN, rightMargin);

        // CALCULATE AXIS RANGE
        final var baseCaseDefined = baselineEV != null && !Double.isInfinite(baselineEV) && !Double.isNaN(baselineEV);
        // A WTP line is shown only when enabled and finite; min and max then also stretch the auto
        // range to include it.
        boolean displayWtp = settings.barsSettings().showWTP() && !Double.isInfinite(settings.barsSettings().wtp()) && !Double.isNaN(settings.barsSettings().wtp());
        if (settings.axisSettings().customAxisRange()) {
            axisMin = settings.axisSettings().axisLow();
            axisMax = settings.axisSettings().axisHigh();
            // A custom range whose high end is not above its low end becomes one unit wide, so
            // translateX never divides by zero; the custom interval is used as given.
            if (axisMax <= axisMin)
                axisMax = axisMin + 1;
            intervalSize = settings.axisSettings().intervalSize();
        } else { // auto calculate
            double tornadoMin = min(settings.barsSettings(), displayWtp);
            double tornadoMax = max(settings.barsSettings(), displayWtp);
            // Equal ends would give log10(0); widening by one on each side avoids that, e.g. all
            // values 5 become 4 to 6, with range 2 and order 0.
            if (tornadoMax <= tornadoMin) {
                tornadoMin -= 1;
                tornadoMax += 1;
            }
            double range = tornadoMax - tornadoMin;
            // order is the power of ten of the range: 37 gives 1, 0.45 gives -1.
            int order = (int)Math.floor(Math.log10(range));

            intervalSize = calculateIntervalSize(range, order, chartWidth);
            // Rounds the minimum down to a multiple of 10^order: with order 1, 13.7 becomes 10;
            // with order -1, 0.137 becomes 0.1.
            axisMin = BigDecimal.valueOf(tornadoMin).setScale(-order,RoundingMode.FLOOR).doubleValue();
            double fullIntervalCount = (tornadoMax - axisMin) / intervalSize;
            // Example: axisMin 10, tornadoMax 50.7, interval 2 gives 20.35 intervals, rounded up
            // to 21, so axisMax is 52 and the data fits.
            axisMax = axisMin + intervalSize * Math.ceil(fullIntervalCount);
        }

        // Tick labels are measured now because their widths feed the margins computed next.
        double[] axisTicks = getAxisTicks();
        Rectangle[] tickLabelsRect = tickLabelSizes(graphicsHelper, axisTicks, axisNumberFormat);
        // An empty tick array gives zero-size rectangles, so the label-based margin terms below
        // become 0.
        Rectangle firstTickLabel = tickLabelsRect.length == 0 ? new Rectangle() : tickLabelsRect[0];
        Rectangle lastTickLabel = tickLabelsRect.length == 0 ? new Rectangle() : tickLabelsRect[tickLabelsRect.length - 1];
        double tickLabelsHeight = calculateMaxTickLabelHeight(tickLabelsRect, false);

        // LEFT MARGIN
        double leftMargin = (firstTickLabel.width / 2.0 / graphWidth) + LEFT_MARGIN;

        // RIGHT MARGIN
        rightMargin = visibleLegend ? rightMargin : (lastTickLabel.width / 2.0 / graphWidth) + RIGHT_MARGIN;

        // Labels are centred on their ticks, so half of the first label's width must fit left of
        // the axis start, and half of the last one right of its end unless the legend already
        // reserves that side. A 40 pixel first label on a 1000 pixel graph adds 0.02 to the 0.01
        // left margin.
        int preciseChartWidth = calculateEffectiveWidth(graphWidth, leftMargin, rightMargin);

        // Bottom space depends on label height, so it is computed again if the labels get rotated.
        double bottomMargin = calculateBottomSpace(graphHeight, tickLabelsHeight, rectAxisLabel, visibleAxisLabel);

        boolean rotatedAxisLabels = false;
        // Overlap is tested with the refined width; rotating changes every size that depends on
        // labels, so each is recomputed inside.
        if (tickLabelsOverlap(axisTicks, tickLabelsRect, graphWidth, preciseChartWidth, leftMargin)) {
            rotatedAxisLabels = true;
            tickLabelsHeight = calculateMaxTickLabelHeight(tickLabelsRect, true);

            // RECALCULATE EVERYTHING THAT IS AFFECTED
            leftMargin = calculateRotatedLabelWidth(firstTickLabel) / 2.0 / graphWidth + LEFT_MARGIN;
            // Turned by 45 degrees, a label's horizontal and vertical extents both become (width +
            // height) / √2, so that value serves the margins here and the label height above.
            rightMargin = visibleLegend ? rightMargin : calculateRotatedLabelWidth(lastTickLabel) / 2.0 / graphWidth + RIGHT_MARGIN;
            preciseChartWidth = calculateEffectiveWidth(graphWidth, leftMargin, rightMargin);
            bottomMargin = calculateBottomSpace(graphHeight, tickLabelsHeight, rectAxisLabel, visibleAxisLabel);
        }

        // calculateEffectiveWidth is a general size-minus-margins helper, used here for the height
        // with top and bottom margins.
        int preciseChartHeight = calculateEffectiveWidth(graphHeight, upperMargin, bottomMargin);

        // Set after all measuring, so this hint affects only the painting below.
        graphicsHelper.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

        if (visibleTitle)
            drawTitle(graphicsHelper, lines, rectTitle, graphWidth, graphHeight);

        // Grid lines go first so bars and lines painted later cover them.
        if (settings.axisSettings().showGridLines())
            drawHorizontalGrid(graphicsHelper, graphWidth, graphHeight, preciseChartWidth, preciseChartHeight, leftMargin, upperMargin);

        drawAxis(graphicsHelper, graphWidth, graphHeight, preciseChartWidth, preciseChartHeight, axisTicks, tickLabelsRect,
                settings.axisSettings().showGridLines(), rotatedAxisLabels,
                visibleAxisLabel, settings.axisSettings().axisLabel(), rectAxisLabel, tickLabelsHeight, axisNumberFormat, leftMargin, upperMargin);

        drawBars(graphicsHelper, graphWidth, graphHeight, preciseChartWidth, preciseChartHeight, leftMargin, upperMargin, settings);

        // The zero line has an empty label and is skipped by drawVerticalLine when 0 lies off the
        // chart.
        if (settings.barsSettings().showZero())
            drawVerticalLine(graphicsHelper, graphWidth, graphHeight, preciseChartWidth, preciseChartHeight,
                    0, "", true, leftMargin, upperMargin);

        final var showBaseCase = settings.barsSettings().showBaseline() && baseCaseDefined;
        boolean baseCaseOnTheLeft = true;
        boolean wtpOnTheLeft = true;
        // When both lines are shown, each label extends away from the other line: the greater
        // value's label goes to the right of its line, the smaller one's to the left.
        if (showBaseCase && displayWtp) {
            if (baselineEV > settings.barsSettings().wtp())
                wtpOnTheLeft = false;
            else
                baseCaseOnTheLeft = false;
        }

        if (showBaseCase)
            drawVerticalLine(graphicsHelper, graphWidth, graphHeight, preciseChartWidth, preciseChartHeight,
                    baselineEV, settings.barsSettings().baselineLabel(), baseCaseOnTheLeft, leftMargin, upperMargin);

        if (displayWtp)
            drawVerticalLine(graphicsHelper, graphWidth, graphHeight, preciseChartWidth, preciseChartHeight,
                    settings.barsSettings().wtp(), settings.barsSettings().wtpLabel(), wtpOnTheLeft, leftMargin, upperMargin);

        // Singular rows get no bar in drawBars; this marks them with an infinity symbol instead.
        drawSingularities(graphicsHelper, graphWidth, graphHeight, preciseChartWidth, preciseChartHeight, leftMargin, upperMargin);

        if (visibleLegend)
            drawLegend(graphicsHelper, graphWidth, graphHeight, preciseChartWidth, preciseChartHeight, leftMargin, upperMargin, settings, valueNumberFormat, maxLegendStringLength);

        // Drawn last, so each value's white backing box covers bars, thresholds and lines beneath
        // it.
        drawThreshVarValues(graphicsHelper, graphWidth, graphHeight, preciseChartWidth, preciseChartHeight, leftMargin, upperMargin, settings, valueNumberFormat);
    }

    /**
     * Builds a Batik SVG document at the requested pixel size and draws into it. Layout runs at
     * width and height divided by scalePair.right() and is then scaled back up. With width 1200
     * and scale 2, the chart is laid out for 600 units and fills 1200. The result is the SVG text
     * as UTF-8 bytes; an IOException from streaming is rethrown unchecked.
     */
    public static byte[] saveToSVG(ReportHelper reportHelper, TornadoChartSettings tornadoChartSettings, String titleText,
                                   Double baselineEV, List<TornadoVariableRange> list,
                                   double width, double height,
                                   Pair<Double, Double> scalePair) {
        TornadoChartHelper tornadoChartHelper = new TornadoChartHelper(list, baselineEV);

        Document myDocument = GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null);
        SVGGraphics2D svgGraphicsHelper = new SVGGraphics2D(myDocument);
        // The canvas size truncates width and height to whole pixels.
        svgGraphicsHelper.setSVGCanvasSize(new Dimension((int)width, (int)height));

        RegionalSettings regionalSettings = reportHelper.getTreePreferences().getRegionalSettings();
        NumericFormatting numericFormatting = new NumericFormatting(regionalSettings);

        tornadoChartHelper.drawChart(svgGraphicsHelper, width / scalePair.right(), height / scalePair.right(), scalePair.right(), tornadoChartSettings,
                TornadoReport.getDecimalFormat(tornadoChartSettings.axisSettings().axisNumericFormat(), reportHelper),
                numericFormatting
        );

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Flushing the writer before toByteArray is needed because the writer buffers encoded
        // bytes that would otherwise be missing.
        Writer out = new OutputStreamWriter(baos, Charsets.UTF_8);
        try {
            svgGraphicsHelper.stream(out);
            out.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns null when no entry is stored under the key, and throws ClassCastException when the
     * entry is of another type.
     */
    public static TornadoChartSettings getProvidedSettings(ReportHelper reportHelper) {
        return (TornadoChartSettings)reportHelper.getDataContextInput().getReportParameters().getReportDesignParameters().get(TORNADO_CHART_SETTINGS);
    }

    /**
     * Builds two lines: "Tornado Diagram: <title>" and "<comparator> vs. <baseline>", with the
     * category in parentheses when given. Each part gets non-breaking spaces, so drawChart's word
     * split breaks only at the joining spaces. The comparator and baseline entries must be present
     * strings, since prepareTitlePart calls replace on them.
     */
    public static String getIncrTitle(ReportHelper reportHelper, String title, String category) {
        Map<String, Object> design = reportHelper.getDataContextInput().getReportParameters().getReportDesignParameters();

        String comparator = (String)design.get("comparator");
        String baseline = (String)design.get("baseline");

        StringBuilder builder = new StringBuilder();

        builder.append(prepareTitlePart("Tornado Diagram")).append(": ").append(prepareTitlePart(title)).append("\n");
        builder.append(prepareTitlePart(comparator)).append(" vs. ").append(prepareTitlePart(baseline));

        if (category != null)
            builder.append(" (").append(prepareTitlePart(category)).append(")");

        return builder.toString();
    }

    /**
     * Title may be null and is then left out; category is always appended and must not be null.
     */
    public static String getNMBTitle(String title, String category) {
        StringBuilder builder = new StringBuilder();

        builder.append(prepareTitlePart("Tornado Diagram")).append(": ").append(prepareTitlePart("Net Monetary Benefits")).append("\n");
        if (title != null)
            builder.append(prepareTitlePart(title)).append(" ");
        builder.append("(").append(prepareTitlePart(category)).append(")");

        return builder.toString();
    }

    // Replaces spaces with non-breaking spaces, so that a title part is not broken across lines
    public static String prepareTitlePart(String part) {
        // Only the ordinary space character is replaced; tabs and other whitespace stay as they
        // are.
        return part.replace(' ', '\u00a0');
    }

    /****** PRIVATE METHODS ******/

    private static int calculateEffectiveWidth(int size, double leftMarginPercent, double rightMarginPercent) {
        // Truncates toward zero and never returns a negative size: 1000 with margins 0.03 and 0.2
        // gives 770, while margins that add up to more than 1 give 0.
        return Math.max(0,
                (int)(size * (1 - leftMarginPercent - rightMarginPercent)));
    }

    /**
     * Stacks tick label height, one spacing and, if the axis label is visible, another spacing
     * plus its height, as a fraction of graph height. Labels 14 high, axis label 16 high on a 400
     * high graph: (14 + 6 + 6 + 16) / 400 + 0.01 = 0.115.
     */
    private static double calculateBottomSpace(int graphHeight, double tickLabelsHeight, Rectangle rectAxisLabel, boolean visibleAxisLabel) {
        return (tickLabelsHeight + AXIS_TICK_LABELS_LABEL_SPACING + (visibleAxisLabel ? AXIS_TICK_LABELS_LABEL_SPACING + rectAxisLabel.height : 0)) / graphHeight + BOTTOM_MARGIN;
    }

    /**
     * When rotated, each label's vertical extent is its (width + height) / √2; the tallest label
     * decides the space.
     */
    private static double calculateMaxTickLabelHeight(Rectangle[] tickLabelsRect, boolean rotatedAxisLabels) {
        double maxTickLabelHeight = 0;
        for (var t: tickLabelsRect)
            maxTickLabelHeight = Math.max(maxTickLabelHeight, rotatedAxisLabels ? calculateRotatedLabelWidth(t) : t.height);
        return maxTickLabelHeight;
    }

    /**
     * Projection of a box turned by 45 degrees onto either axis: a 30 by 10 label spans 40 / √2,
     * about 28.3 pixels.
     */
    private static double calculateRotatedLabelWidth(Rectangle rectangle) {
        return (rectangle.width + rectangle.height) / MathUtils.SQRT2;
    }

    /**
     * Strict test: a 980 pixel wide title fails on a 1000 pixel graph because 980 + 20 is not
     * below 1000.
     */
    private static boolean fitsHorizontally(Rectangle rect, int graphWidth) {
        if (rect.width + 10 + 10 < graphWidth)
            return true;
        return false;
    }

    /**
     * Strict test: the content height plus 140 pixels must be below the graph height.
     */
    private static boolean fitsVertically(Rectangle rect, int graphHeight) {
        if (rect.height + 50 + 45 + 45 < graphHeight)
            return true;
        return false;
    }

    /**
     * Strict test: the legend width plus 160 pixels must be below the graph width.
     */
    private static boolean legendFits(int legendWidth, int graphWidth) {
        if (legendWidth + 160 < graphWidth)
            return true;
        return false;
    }

    // Axis ticks including its minimum and maximum, which may not satisfy condition to be separated by interval size
    private double[] getAxisTicks() {
        // Example: axisMin 10, axisMax 52, interval 2 gives 21 full intervals and ticks 10, 12,
        // ..., 52. A custom range 0 to 7 with interval 2 gives ticks 0, 2, 4, 6 and then 7 as an
        // extra last tick.
        int fullIntervalCount = (int)Math.floor((axisMax - axisMin) / intervalSize);
        var ticksList = new TDoubleArrayList(fullIntervalCount + 1);
        for (int i = 0; i <= fullIntervalCount; ++i) {
            double value = axisMin + intervalSize * i;
            ticksList.add(value);
            if (i == fullIntervalCount && value < axisMax)
                ticksList.add(axisMax);
        }
        return ticksList.toArray();
    }

    // get size used by title in graph
    private Rectangle[] getTitleSizes(Graphics2D graphicsHelper, String[] lines) {
        // Measures with the titleFont field, so drawChart must have parsed the fonts before this
        // runs.
        var rectangles = new Rectangle[lines.length];
        for (int i = 0; i < lines.length; ++i)
            rectangles[i] = titleFont.getStringBounds(lines[i], graphicsHelper.getFontRenderContext()).getBounds();
        return rectangles;
    }

    /**
     * Width is that of the widest line and height the sum of all line heights, matching the
     * stacked drawing in drawTitle.
     */
    private static Rectangle getTitleSize(Rectangle[] rectTitle) {
        int width = 0;
        int height = 0;
        for (var r: rectTitle) {
            width = Math.max(width, r.width);
            height += r.height;
        }
        return new Rectangle(width, height);
    }

    /**
     * Each line is centred on the full graph width, and lines stack downward from the top margin
     * by their measured heights.
     */
    private void drawTitle(Graphics2D graphicsHelper, String[] lines, Rectangle[] rectTitle, int graphWidth, int graphHeight) {
        graphicsHelper.setColor(titleColor);
        graphicsHelper.setFont(titleFont);

        int verticalOffset = 0; // relative to top of the area allocated for title
        for (int i = 0; i < lines.length; ++i) {
            Rectangle rectTitleLine = rectTitle[i];
            int x = (graphWidth - rectTitleLine.width) / 2;
            int y = (int)(TOP_MARGIN * graphHeight) + verticalOffset;

            // String bounds are relative to the baseline with y at the top edge, so subtracting it
            // places the top of the text at y.
            graphicsHelper.drawString(lines[i], x, y - rectTitleLine.y);

            verticalOffset += rectTitleLine.height;
        }
    }

    private void drawHorizontalGrid(Graphics2D graphicsHelper, int graphWidth, int graphHeight,
                                    int effectiveWidth, int effectiveHeight, double effectiveLeftMargin, double effectiveUpperMargin) {
        // One light line per row through the middle of its bar, at a quarter of the row height,
        // matching where drawSingularities centres its symbol.
        for (int i = 0; i < list.size(); ++i) {
            int x1 = translateX(axisMin, effectiveWidth, graphWidth, effectiveLeftMargin);
            int x2 = translateX(axisMax, effectiveWidth, graphWidth, effectiveLeftMargin);
            int y = translateY((i + 0.25D) / list.size(), effectiveHeight, graphHeight, effectiveUpperMargin);
            graphicsHelper.setColor(VERY_LIGHT_GRAY);
            graphicsHelper.drawLine(x1 - TICK_HEIGHT, y, x2 + TICK_HEIGHT, y); // extends past both axis ends by a tick height
        }
    }

    private void drawBars(Graphics2D graphicsHelper, int graphWidth, int graphHeight,
                          int effectiveWidth, int effectiveHeight, double effectiveLeftMargin, double effectiveUpperMargin,
                          TornadoChartSettings settings) {
        // Each row takes a 1/n band of the chart height; the bar fills the upper half and the
        // lower half is left for drawThreshVarValues.
        for (int i = 0; i < list.size(); ++i) {
            TornadoVariableRange range = list.get(i);
            if (range.hasSingularity)
                continue;
            int y1 = translateY((double)i / list.size(), effectiveHeight, graphHeight, effectiveUpperMargin);
            int y2 = translateY((i + 0.5D) / list.size(), effectiveHeight, graphHeight, effectiveUpperMargin);
            // Split bars are divided at the row's ev: the segment from low to ev and the one from
            // ev to high are filled separately, each only when it has positive length in value.
            if (splitBar(range, settings.barsSettings())) {
                int x1 = translateX(range.low, effectiveWidth, graphWidth, effectiveLeftMargin);
                int x2 = translateX(Math.min(range.ev, range.high), effectiveWidth, graphWidth, effectiveLeftMargin);
                int x3 = translateX(Math.max(range.ev, range.low), effectiveWidth, graphWidth, effectiveLeftMargin);
                int x4 = translateX(range.high, effectiveWidth, graphWidth, effectiveLeftMargin);
                if (range.low < range.ev) {
                    // The left segment gets the below colour for increases or when colouring by
                    // value range, and the above colour otherwise; the right segment mirrors this
                    // choice.
                    graphicsHelper.setColor(range.isIncrease() || settings.barsSettings().colorByValueRange() ? settings.barsSettings().valueBelowColor() : settings.barsSettings().valueAboveColor());
                    graphicsHelper.fillRect(x1, y1, x2 - x1, y2 - y1);
                }
                if (range.high > range.ev) {
                    graphicsHelper.setColor(range.isIncrease() || settings.barsSettings().colorByValueRange() ? settings.barsSettings().valueAboveColor() : settings.barsSettings().valueBelowColor());
                    graphicsHelper.fillRect(x3, y1, x4 - x3, y2 - y1);
                }
            }
            else {
                // Plain bars may reach past low and high when the setting extends bars with
                // threshold information.
                double low = range.low(settings.barsSettings().extendsBarsUsingThresholdInfo());
                double high = range.high(settings.barsSettings().extendsBarsUsingThresholdInfo());
                int x1 = translateX(low, effectiveWidth, graphWidth, effectiveLeftMargin);
                int x2 = translateX(high, effectiveWidth, graphWidth, effectiveLeftMargin);
                // barColors must hold at least one colour per row, indexed by row position.
                graphicsHelper.setColor(settings.barsSettings().barColors().get(i));
                graphicsHelper.fillRect(x1, y1, x2 - x1, y2 - y1);
            }

            // Each non-null threshold becomes a 3 pixel wide black mark centred on its x position
            // over the bar's height.
            if (settings.barsSettings().showThresholds())
                range.thresholds.ifPresent(thresholds -> {
                    for (Double threshold: thresholds)
                        if (threshold != null) {
                            final int x = translateX(threshold, effectiveWidth, graphWidth, effectiveLeftMargin);
                            graphicsHelper.setColor(Color.BLACK);
                            graphicsHelper.fillRect(x - 1, y1, 3, y2 - y1);
                        }
                });
        }
    }

    /**
     * Prints each row's threshold variable value in the lower half of its row, centred on the WTP
     * line for ICER charts and on zero otherwise, with a white box behind it.
     */
    private void drawThreshVarValues(Graphics2D graphicsHelper, int graphWidth, int graphHeight,
                                     int effectiveWidth, int effectiveHeight, double effectiveLeftMargin, double effectiveUpperMargin,
                                     TornadoChartSettings settings, NumericFormatting valueNumberFormat) {
        if (!settings.barsSettings().showThresholdVarValue())
            return;

        for (int i = 0; i < list.size(); ++i) {
            TornadoVariableRange range = list.get(i);

            if (range.thresholdVarValue.isEmpty())
                continue;

            Double value = range.thresholdVarValue.get();
            if (value == null)
                continue;

            int y1 = translateY((i + 0.5) / (double)list.size(), effectiveHeight, graphHeight, effectiveUpperMargin);
            int y2 = translateY((double)(i + 1) / (double)list.size(), effectiveHeight, graphHeight, effectiveUpperMargin);
            // The reference x uses wtp only when icer is set, even if the WTP line itself is
            // hidden.
            int zeroX = translateX(settings.barsSettings().icer() ? settings.barsSettings().wtp() : 0, effectiveWidth, graphWidth, effectiveLeftMargin);

            // translateX returns -1 for values left of the axis. Labels whose reference line is
            // off the chart, or right of the axis where the legend is drawn, are skipped.
            if (zeroX < 0 || zeroX > translateX(axisMax, effectiveWidth, graphWidth, effectiveLeftMargin))
                continue;

            var str = valueNumberFormat.formatDoubleCompact(value, 3);
            var valueRect = axisTickFont.getStringBounds(str, graphicsHelper.getFontRenderContext()).getBounds();

            var textLeft = zeroX - valueRect.width / 2;
            // A label taller than the half-row is centred vertically on it; otherwise its top
            // aligns with the top of the half-row.
            var textTop = valueRect.height > y2 - y1 ? (y1 + y2) / 2 - valueRect.y - valueRect.height / 2 : y1 - valueRect.y;
            // The white box stops at the row's lower edge so it does not cover the next row's bar.
            var textBottom = Math.min(textTop + valueRect.y + valueRect.height, y2);

            graphicsHelper.setColor(Color.WHITE);
            graphicsHelper.fillRect(textLeft, y1, valueRect.width, textBottom - y1);

            graphicsHelper.setColor(Color.BLACK);
            graphicsHelper.setFont(axisTickFont);
            graphicsHelper.drawString(str, textLeft, textTop);
        }
    }

    private void drawSingularities(Graphics2D graphicsHelper, int graphWidth, int graphHeight,
                                   int effectiveWidth, int effectiveHeight, double effectiveLeftMargin, double effectiveUpperMargin) {
        // Only rows flagged with a singularity are drawn here, matching the rows drawBars skipped.
        for (int i = 0; i < list.size(); ++i) {
            if (!list.get(i).hasSingularity)
                continue;

            // The symbol sits on the base case when that value is finite, otherwise at the middle
            // of the axis.
            int x = translateX(baselineEV != null && !Double.isInfinite(baselineEV) && !Double.isNaN(baselineEV) ? baselineEV : (axisMin + axisMax) / 2,
                    effectiveWidth, graphWidth, effectiveLeftMargin);
            int y = translateY((i + 0.25) / list.size(), effectiveHeight, graphHeight, effectiveUpperMargin);

            Rectangle singularityRect = SINGULARITY_FONT.getStringBounds(StringUtil.INFINITY, graphicsHelper.getFontRenderContext()).getBounds();
            int startX = x - singularityRect.width / 2;

            graphicsHelper.setColor(Color.BLACK);
            graphicsHelper.setFont(SINGULARITY_FONT);
            // Subtracting the bounds' y and half the height centres the glyph vertically on y.
            graphicsHelper.drawString(StringUtil.INFINITY, startX, y - singularityRect.y - singularityRect.height / 2);
        }
    }

    // does not draw horizontal grid
    private void drawAxis(Graphics2D graphicsHelper, int graphWidth, int graphHeight,
                          int effectiveWidth, int effectiveHeight,
                          double[] axisTicks, Rectangle[] tickLabelsRect, boolean drawGridLines,
                          boolean rotateLabels, boolean visibleAxisLabel, String axisLabel, Rectangle axisLabelRect,
                          double verticalTickLabelSpace, DoubleFunction<String> axisNumberFormat, double effectiveLeftMargin, double effectiveUpperMargin) {
        // The axis runs along the bottom of the chart area, normalized y 1, from axisMin to
        // axisMax.
        int x1 = translateX(axisMin, effectiveWidth, graphWidth, effectiveLeftMargin);
        int x2 = translateX(axisMax, effectiveWidth, graphWidth, effectiveLeftMargin);
        int y = translateY(1, effectiveHeight, graphHeight, effectiveUpperMargin);
        graphicsHelper.setColor(Color.BLACK);
        graphicsHelper.drawLine(x1, y, x2, y);
        for (int i = 0; i < axisTicks.length; ++i) {
            double axisTick = axisTicks[i];
            int tickX = translateX(axisTick, effectiveWidth, graphWidth, effectiveLeftMargin);
            if (drawGridLines) {
                int gridTopY = translateY(0, effectiveHeight, graphHeight, effectiveUpperMargin);
                graphicsHelper.setColor(VERY_LIGHT_GRAY);
                graphicsHelper.drawLine(tickX, gridTopY, tickX, y);
            }
            // Ticks hang TICK_HEIGHT pixels below the axis, and labels start at their lower end.
            int tickHeight = translateY(1, effectiveHeight, graphHeight, effectiveUpperMargin) + TICK_HEIGHT;
            graphicsHelper.setColor(Color.BLACK);
            graphicsHelper.drawLine(tickX, y, tickX, tickHeight);
            String axisTickStr = axisNumberFormat.apply(axisTick);
            Rectangle tickStrRect = tickLabelsRect[i];

            graphicsHelper.setFont(axisTickFont);
            graphicsHelper.setColor(axisTickColor);
            if (rotateLabels) {
                AffineTransform savedTransform = graphicsHelper.getTransform();

                // The offsets come from the label bounds divided by √2, as projections of the 45
                // degree turn, and place the origin below and left of the tick so the turned text
                // rises toward it.
                graphicsHelper.translate(tickX - (tickStrRect.width + tickStrRect.height + 2 * tickStrRect.y) / 2.0 / MathUtils.SQRT2,
                        tickHeight + (tickStrRect.width - tickStrRect.y) / MathUtils.SQRT2);
                graphicsHelper.rotate(-Math.PI / 4);

                graphicsHelper.drawString(axisTickStr, 0, 0);

                // Restoring the saved transform keeps the translation and rotation from affecting
                // later labels and drawing.
                graphicsHelper.setTransform(savedTransform);
            }
            else {
                // Unrotated labels are centred under the tick with their top at the tick's lower
                // end.
                graphicsHelper.drawString(axisTickStr, tickX - tickStrRect.width / 2, tickHeight - tickStrRect.y);
            }
        }

        if (visibleAxisLabel) {
            graphicsHelper.setColor(axisLabelColor);
            graphicsHelper.setFont(axisLabelFont);
            // The axis label is centred between the axis ends and placed below the tallest tick
            // label plus one spacing.
            graphicsHelper.drawString(axisLabel, (x1 + x2 - axisLabelRect.width) / 2,
                    (int)(y + TICK_HEIGHT + verticalTickLabelSpace + AXIS_TICK_LABELS_LABEL_SPACING - axisLabelRect.y));
        }
    }

    /**
     * alignLeft true writes the text starting 5 pixels right of the line; false ends it 5 pixels
     * left of the line. The text baseline sits 6 pixels above the axis.
     */
    private void drawVerticalLine(Graphics2D graphicsHelper, int graphWidth, int graphHeight,
                                  int effectiveWidth, int effectiveHeight, double value, String text, boolean alignLeft,
                                  double effectiveLeftMargin, double effectiveUpperMargin) {
        int x = translateX(value, effectiveWidth, graphWidth, effectiveLeftMargin);
        // translateX returns -1 below the axis start and graphWidth at its clamp, so values
        // outside the drawable width produce no line or label.
        if (x < 0 || x >= graphWidth)
            return;

        // The line starts one tick height above the chart top and ends at the axis.
        int y1 = translateY(0, effectiveHeight, graphHeight, effectiveUpperMargin) - TICK_HEIGHT;
        int y2 = translateY(1, effectiveHeight, graphHeight, effectiveUpperMargin);
        graphicsHelper.setColor(Color.LIGHT_GRAY);
        graphicsHelper.drawLine(x, y1, x, y2);

        graphicsHelper.setFont(axisTickFont);
        graphicsHelper.setColor(axisTickColor);

        if (alignLeft)
            graphicsHelper.drawString(text, x + 5, y2 - 6);
        else
            graphicsHelper.drawString(text, x - graphicsHelper.getFontMetrics().stringWidth(text) - 5, y2 - 6);
    }

    /**
     * Each legend label starts just right of the axis end and is centred vertically on its row's
     * bar half.
     */
    private void drawLegend(Graphics2D graphicsHelper, int graphWidth, int graphHeight,
                            int effectiveWidth, int effectiveHeight, double effectiveLeftMargin, double effectiveUpperMargin,
                            TornadoChartSettings settings, NumericFormatting valueNumFormat, int maxLegendStringLength) {
        graphicsHelper.setColor(legendColor);
        graphicsHelper.setFont(legendFont);

        for (int i = 0; i < list.size(); ++i) {
            TornadoVariableRange range = list.get(i);

            List<LegendPart> legend = getLegendLabel(range, settings, valueNumFormat, maxLegendStringLength);
            String legendStr = legend.stream().map(LegendPart::text).collect(Collectors.joining(""));
            Rectangle legendRect = graphicsHelper.getFont().getStringBounds(legendStr, graphicsHelper.getFontRenderContext()).getBounds();

            // Uses the same spacing that drawChart reserved in the right margin for the legend.
            int xStart = translateX(axisMax, effectiveWidth, graphWidth, effectiveLeftMargin) + BARS_LEGEND_SPACING;
            int y = (translateY((double)i / list.size(), effectiveHeight, graphHeight, effectiveUpperMargin)
                    + translateY((i + 0.5) / list.size(), effectiveHeight, graphHeight, effectiveUpperMargin)) / 2 - legendRect.y - legendRect.height / 2;
            drawLegendParts(graphicsHelper, legend, xStart, y, settings.barsSettings());
        }
    }

    /**
     * Parts are drawn side by side, each advancing x by its pixel width in the current font, so
     * coloured low and high values sit inline with the regular text.
     */
    private void drawLegendParts(Graphics2D graphicsHelper, List<LegendPart> legend, int xStart, int y, TornadoBarsSettings barsSettings) {
        int x = xStart;
        for (final var part: legend) {
            graphicsHelper.setColor(switch (part.color) {
                case REGULAR -> legendColor;
                case VALUE_BELOW -> barsSettings.valueBelowColor();
                case VALUE_ABOVE -> barsSettings.valueAboveColor();
            });
            graphicsHelper.drawString(part.text, x, y);
            x += graphicsHelper.getFontMetrics().stringWidth(part.text);
        }
    }

    /**
     * Linear map from axis value to pixel column. With axis 0 to 100, 800 pixel chart width, a
     * 0.02 left margin and 1000 pixel graph width, 50 maps to 400 + 20 = 420. Results left of zero
     * become -1 and results past the graph are clamped to graphWidth.
     */
    private int translateX(double value, int effectiveWidth, int graphWidth, double effectiveLeftMargin) {
        int x = (int)((value - axisMin) * effectiveWidth / (axisMax - axisMin) + effectiveLeftMargin * graphWidth);
        return x < 0 ? -1 : Math.min(x, graphWidth);
    }

    /**
     * Maps a row position from 0 at the chart top to 1 at the axis; row i's bar spans i/n to (i +
     * 0.5)/n.
     */
    private static int translateY(double normalizedValue, int effectiveHeight, int graphHeight, double effectiveUpperMargin) {
        return (int)(normalizedValue * effectiveHeight + effectiveUpperMargin * graphHeight);
    }

    /**
     * Narrow charts use whole powers of ten: range 37 below 400 pixels gives 10. Wider charts use
     * one tenth of that power times 1, 2 or 5 chosen from the range's most significant digit. For
     * range 37 at 900 pixels, a digit of 3 gives 2 × 10^0 = 2, while at 500 pixels it gives 5.
     */
    private static double calculateIntervalSize(double range, int order, int chartWidth) {
        if (chartWidth < 400)
            return Math.pow(10, order);

        int MSD = MathUtils.getMostSignificantDigit(range);

        double IS;
        if (chartWidth < 800) {
            IS = MSD == 1 ? 1 : 5;
        }
        else {
            IS = MSD == 1 ? 1 : MSD < 4 ? 2 : 5;
        }

        return IS * Math.pow(10, order - 1);
    }

    private Rectangle[] tickLabelSizes(Graphics2D graphicsHelper, double[] axisTicks, DoubleFunction<String> axisNumberFormat) {
        var rectangles = new Rectangle[axisTicks.length];
        for (int i = 0; i < axisTicks.length; ++i)
            rectangles[i] = axisTickFont.getStringBounds(axisNumberFormat.apply(axisTicks[i]), graphicsHelper.getFontRenderContext()).getBounds();
        return rectangles;
    }

    // chart area only, without horizontal paddings - effectiveWidth
    private boolean tickLabelsOverlap(double[] axisTicks, Rectangle[] tickLabelsRect, int graphWidth, int effectiveWidth, double effectiveLeftMargin) {
        // Labels are centred on their ticks, so neighbours collide when the previous right edge
        // plus one pixel reaches the next left edge. Ticks at 100 and 140 with 40 pixel labels
        // give 121 ≥ 120, which counts as overlap.
        if (tickLabelsRect.length == 0)
            return false;

        int prevX = translateX(axisTicks[0], effectiveWidth, graphWidth, effectiveLeftMargin);
        int prevWidth = tickLabelsRect[0].width;
        for (int i = 1; i < tickLabelsRect.length; ++i) {
            int currX = translateX(axisTicks[i], effectiveWidth, graphWidth, effectiveLeftMargin);
            int currWidth = tickLabelsRect[i].width;
            if ((prevX + prevWidth / 2) + 1 >= currX - currWidth / 2 /* one pixel seems to be always needed for separation */)
                return true;
            prevX = currX;
            prevWidth = currWidth;
        }
        return false;
    }

    /**
     * Pixel width of the widest legend row using the current graphics font; 0 for an empty list.
     */
    private int legendWidth(Graphics2D graphicsHelper, TornadoChartSettings settings, NumericFormatting valueNumFormat, int maxLegendStringLength) {
        return list.stream()
                .mapToInt(range -> getLegendLabel(range, settings, valueNumFormat, maxLegendStringLength).stream().map(LegendPart::text)
                        .mapToInt(graphicsHelper.getFontMetrics()::stringWidth).sum())
                .max().orElse(0);
    }

    /**
     * Starts from the base case, or positive infinity when it is null. The first non-singular
     * row's low replaces an infinite or NaN start, and later rows keep the smallest low. A shown
     * WTP can lower it further, and a result that is still infinite or NaN falls back to 0.
     */
    private double min(TornadoBarsSettings barSettings, boolean displayWtp) {
        double tornadoMin = Objects.requireNonNullElse(baselineEV, Double.POSITIVE_INFINITY);

        for (var range : list)
            if (!range.hasSingularity && (range.low < tornadoMin || Double.isInfinite(tornadoMin) || Double.isNaN(tornadoMin)))
                tornadoMin = range.low;

        if (displayWtp && (barSettings.wtp() < tornadoMin || Double.isInfinite(tornadoMin) || Double.isNaN(tornadoMin)))
            tornadoMin = barSettings.wtp();

        if (Double.isInfinite(tornadoMin) || Double.isNaN(tornadoMin))
            tornadoMin = 0;

        return tornadoMin;
    }

    /**
     * Mirror of min using high values. With no base case and no usable rows both fall back to 0,
     * and drawChart then widens the range to -1 to 1.
     */
    private double max(TornadoBarsSettings barSettings, boolean displayWtp) {
        double tornadoMax = Objects.requireNonNullElse(baselineEV, Double.NEGATIVE_INFINITY);

        for (var range : list)
            if (!range.hasSingularity && (range.high > tornadoMax || Double.isInfinite(tornadoMax) || Double.isNaN(tornadoMax)))
                tornadoMax = range.high;

        if (displayWtp && (barSettings.wtp() > tornadoMax || Double.isInfinite(tornadoMax) || Double.isNaN(tornadoMax)))
            tornadoMax = barSettings.wtp();

        if (Double.isInfinite(tornadoMax) || Double.isNaN(tornadoMax))
            tornadoMax = 0;

        return tornadoMax;
    }

    /**
     * One run of legend text with the colour kind it is drawn in.
     */
    private record LegendPart(String text, ColorKind color) {
    }

    /**
     * REGULAR uses the legend font colour; the other two use the bar colours for values below and
     * above.
     */
    private enum ColorKind {
        REGULAR, VALUE_BELOW, VALUE_ABOVE
    }

    /**
     * Truncates by character count, not pixels, and only when maxLegendStringLength is not
     * negative. With a limit of 20, parts are kept while they fit in 17 characters; the part that
     * does not fit is cut to the remaining length and followed by "...". A 30 character plain
     * label becomes its first 17 characters plus "...". A coloured part keeps its colour and gets
     * a separate regular "...".
     */
    private List<LegendPart> getLegendLabel(TornadoVariableRange range, TornadoChartSettings settings,
                                            NumericFormatting valueNumFormat, int maxLegendStringLength) {
        var concat = getLegendLabel(range, settings, valueNumFormat);
        if (maxLegendStringLength >= 0) {
            var totalLength = concat.stream().map(LegendPart::text).mapToInt(String::length).sum();
            if (totalLength > maxLegendStringLength) {
                var rest = maxLegendStringLength - "...".length();
                var resultList = new ArrayList<LegendPart>(concat.size());
                var currentLength = 0;
                for (var part: concat) {
                    if (currentLength + part.text.length() < rest) {
                        resultList.add(part);
                        currentLength += part.text.length();
                    } else {
                        var cut = part.text.substring(0, rest - currentLength);
                        if (part.color == ColorKind.REGULAR)
                            resultList.add(new LegendPart(cut + "...", ColorKind.REGULAR));
                        else {
                            resultList.add(new LegendPart(cut, part.color));
                            resultList.add(new LegendPart("...", ColorKind.REGULAR));
                        }
                        break;
                    }
                }
                return resultList;
            }
        }
        return concat;
    }

    /**
     * Chooses the label text from the legend settings. With the range shown, the prefix ends in "
     * (" or ": " and appendVariableRange adds the values and the closing parenthesis. Without the
     * range, the label is a single regular part holding the description, the name, both, or an
     * empty string.
     */
    private List<LegendPart> getLegendLabel(TornadoVariableRange range, TornadoChartSettings settings, NumericFormatting valueNumFormat) {
        TornadoLegendSettings legendSettings = settings.legendSettings();

        if (legendSettings.showVariableRange()) {
            StringBuilder builder = new StringBuilder();

            if (legendSettings.showVariableDescription()) {
                // With a description and names both enabled, this produces "description (name: "
                // before the range values.
                if (range.variableDescription.isPresent()) {
                    builder.append(range.variableDescription.get()).append(" (");
                    if (legendSettings.showVariableNames())
                        builder.append(range.variableName).append(": ");
                }
                else {
                    builder.append(range.variableName).append(" (");
                }
            }
            else {
                if (legendSettings.showVariableNames())
                    builder.append(range.variableName).append(" (");
                else
                    builder.append("(");
            }

            return appendVariableRange(builder, range, legendSettings, settings.barsSettings(), valueNumFormat);
        }
        else {
            String labelPart1;
            if (legendSettings.showVariableDescription()) {
                if (legendSettings.showVariableNames()) {
                    if (range.variableDescription.isPresent())
                        labelPart1 = range.variableDescription.get() + " (" + range.variableName + ")";
                    else
                        labelPart1 = range.variableName;
                }
                else {
                    labelPart1 = range.variableDescription.orElse(range.variableName);
                }
            }
            else {
                labelPart1 = legendSettings.showVariableNames() ? range.variableName : "";
            }

            return List.of(new LegendPart(labelPart1, ColorKind.REGULAR));
        }
    }

    /**
     * Formats the optional base value, then "low to high)". When the parts are coloured, the
     * result is five parts: prefix, low, " to ", high and ")". Otherwise it is one regular string
     * such as "(10 to 200)".
     */
    private List<LegendPart> appendVariableRange(StringBuilder builder, TornadoVariableRange range,
                                                 TornadoLegendSettings legendSettings, TornadoBarsSettings barSettings,
                                                 NumericFormatting valueNumFormat) {
        NumericFormatInfo numericFormat = legendSettings.variableNumericFormat();
        // Coloured values need a split bar, no singularity and a positive spread, so the legend
        // colours always match two-coloured bars.
        final var coloredParts = legendSettings.colorLowHighValues() && splitBar(range, barSettings) && !range.hasSingularity && range.spread > 0;
        var resultList = new ArrayList<LegendPart>(coloredParts ? 5 : 1);

        if (legendSettings.includeBaseCase() && range.variableBase.isPresent())
            builder.append(valueNumFormat.format(range.variableBase.get(), numericFormat)).append(": ");

        if (coloredParts)
            resultList.add(new LegendPart(builder.toString(), ColorKind.REGULAR));

        final double low, high;
        // With range ordering on, a decreasing row lists its high variable value first.
        if (legendSettings.variableRangeOrder() && !range.isIncrease()) {
            low = range.variableHigh;
            high = range.variableLow;
        }
        else {
            low = range.variableLow;
            high = range.variableHigh;
        }

        if (coloredParts) {
            final ColorKind lowColor, highColor;
            // Picks which end shows the below colour so the legend text matches the bar segment
            // colours chosen in drawBars.
            if (range.isIncrease() ||
                    (barSettings.colorByParameterRange() && !legendSettings.variableRangeOrder()) ||
                    (barSettings.colorByValueRange() && legendSettings.variableRangeOrder())) {
                lowColor = ColorKind.VALUE_BELOW;
                highColor = ColorKind.VALUE_ABOVE;
            } else {
                lowColor = ColorKind.VALUE_ABOVE;
                highColor = ColorKind.VALUE_BELOW;
            }
            resultList.add(new LegendPart(valueNumFormat.format(low, numericFormat), lowColor));
            resultList.add(new LegendPart(" to ", ColorKind.REGULAR));
            resultList.add(new LegendPart(valueNumFormat.format(high, numericFormat), highColor));
            resultList.add(new LegendPart(")", ColorKind.REGULAR));
        }
        else {
            builder.append(valueNumFormat.format(low, numericFormat));
            builder.append(" to ");
            builder.append(valueNumFormat.format(high, numericFormat));
            builder.append(")");

            resultList.add(new LegendPart(builder.toString(), ColorKind.REGULAR));
        }

        return resultList;
    }

    /**
     * A bar splits only when a base case exists, the row is incremental and one of the two
     * colouring modes is on; the legend colouring uses the same test.
     */
    private boolean splitBar(TornadoVariableRange range, TornadoBarsSettings barSettings) {
        return baselineEV != null && range.incremental && (barSettings.colorByParameterRange() || barSettings.colorByValueRange());
    }
}
