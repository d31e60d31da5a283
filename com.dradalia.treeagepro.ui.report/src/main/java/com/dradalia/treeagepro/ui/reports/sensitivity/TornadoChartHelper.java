/*
 * Draws a tornado chart of sensitivity ranges into a Graphics2D of a given pixel size. The single
 * entry point first measures the title, legend, axis label and tick labels to decide what fits and
 * how large each margin must be. It then picks the axis range and tick interval, stores them in
 * instance fields, and paints the title, grid, axis, bars, reference lines, singularity markers,
 * legend and threshold values in a fixed order. Every coordinate goes through translateX and
 * translateY, which read the stored axis range and the relative margins.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartSettings;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.report.sensitivity.TornadoVariableRange;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.list.array.TDoubleArrayList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Objects;

/**
 * Holds the ranges to draw and the baseline value, plus the axis range and interval that drawChart
 * computes. The getters only hold meaningful values once drawChart has run.
 */
final class TornadoChartHelper {
  // Colors
  private static final Color VERY_LIGHT_GRAY = new Color(227, 227, 227);
  // Fonts
  private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
  private static final Font TITLE_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 16);
  private static final Font AXIS_TICK_LABEL_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
  private static final Font AXIS_LABEL_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 12);
  private static final Font SINGULARITY_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 20);
  // Margins (relative to chart width/height)
  private static final double LEFT_MARGIN = .01;
  private static final double RIGHT_MARGIN = .01;
  private static final double TOP_MARGIN = .02;
  private static final double BOTTOM_MARGIN = .01;
  // Pixel spacing amounts
  private static final int BARS_LEGEND_SPACING = 12;
  private static final int TITLE_BARS_SPACING = 18;
  private static final int AXIS_TICK_LABELS_LABEL_SPACING = 6;
  private static final int TICK_HEIGHT = 6;

  /**
   * One entry per chart row, drawn top to bottom in list order. Row i takes the slice from i/n to
   * (i+1)/n of the plot height, with n the list size. The bar uses the upper half of that slice
   * and threshold values use the lower half.
   */
  private final List<TornadoVariableRange> list;
  /**
   * May be null. When it is null, neither min nor max includes it, incremental split coloring is
   * skipped, and singularities are centered on the axis midpoint.
   */
  private final Double baselineEV;

  /**
   * The three axis fields are written by drawChart before anything is painted. getAxisTicks,
   * translateX and the drawing methods all read them.
   */
  private double axisMin;
  private double axisMax;
  private double intervalSize;

  TornadoChartHelper(List<TornadoVariableRange> list, Double baselineEV) {
    this.list = list;
    this.baselineEV = baselineEV;
  }

  double getAxisMin() {
    return axisMin;
  }

  double getAxisMax() {
    return axisMax;
  }

  double getIntervalSize() {
    return intervalSize;
  }

  /**
   * Callers pass sizes in pixels. With scale other than 1 the whole context is scaled first, so
   * the layout below works in unscaled units. Steps run in this order: measure and fit, choose the
   * axis, size the margins from tick labels, then paint. Later steps rely on the margins and axis
   * values found earlier.
   */
  void drawChart(
      Graphics2D g,
      double pixelWidth,
      double pixelHeight,
      double scale,
      TornadoChartSettings settings,
      MathUtils.DecimalDigitFormat format,
      NumericFormatting formatting
  ) {
    var w = (int) Math.round(pixelWidth);
    var h = (int) Math.round(pixelHeight);

    if (scale != 1.0) {
      g.scale(scale, scale);
    }

    g.setBackground(Color.WHITE);
    // One pixel beyond the rounded size is cleared so that rounding can leave no stray edge.
    g.clearRect(0, 0, w + 1, h + 1);
    // legendWidth measures text with g's current font metrics, so this must be set before the
    // legend is measured.
    g.setFont(FONT);

    /*** Figure out if we can draw everything, and margins as fractions of w/h ***/

    String[] titleLines = null;
    var showTitle = settings.titleSettings().showTitle();
    Rectangle[] titleBounds = null;
    var titleHeight = 0;
    // Tries the title with its own line breaks first. If it is too wide, the title is split at
    // every space as well. The title is dropped when neither layout fits.
    if (settings.titleSettings().showTitle()) {
      titleLines = settings.titleSettings().title().split("\\r?\\n");  // just look for line breaks
      titleBounds = getTitleSizes(g, titleLines);
      var titleRect = getTitleSize(titleBounds);
      titleHeight = titleRect.height;
      var fits = fitsHorizontally(titleRect, w);
      if (fits) {
        showTitle = fitsVertically(titleRect, h);
      } else {
        // If the title didn't fit horizontally with line breaks, try breaking at spaces too
        titleLines = settings.titleSettings().title().split("(\\r?\\n)| ");
        titleBounds = getTitleSizes(g, titleLines);
        titleRect = getTitleSize(titleBounds);
        titleHeight = titleRect.height;
        showTitle = fitsHorizontally(titleRect, w) && fitsVertically(titleRect, h);
      }
    }

    // A limit of -1 means legend labels are not truncated.
    var legendLimit = -1;
    var legendWidthPx = settings.legendSettings().showLegend() ? legendWidth(g, settings.legendSettings(), formatting, legendLimit) : 0;
    var fits = !settings.legendSettings().showLegend() || legendFits(legendWidthPx, w);
    if (!fits) {
      // Try to shorten the legend labels so it will fit
      legendLimit = 20;
      legendWidthPx = legendWidth(g, settings.legendSettings(), formatting, legendLimit);
    }

    var axisLabelBounds = AXIS_LABEL_FONT.getStringBounds(settings.axisSettings().axisLabel(), g.getFontRenderContext()).getBounds();

    var showLegend = settings.legendSettings().showLegend() && legendFits(legendWidthPx, w);
    var drawAxisLabel = !settings.axisSettings().axisLabel().isEmpty() && fitsVertically(axisLabelBounds, h) && fitsHorizontally(axisLabelBounds, w);

    // Margins are fractions of the chart size. For example, a 40px title on a 600px-high chart
    // gives (40 + 18) / 600 + 0.02 ≈ 0.117.
    var topMarginRelative = (showTitle ? (double) (titleHeight + TITLE_BARS_SPACING) / h + TOP_MARGIN : TOP_MARGIN);
    // use space to the right of the bar chart to display a legend
    var rightMarginRelative = showLegend ? (double) (legendWidthPx + BARS_LEGEND_SPACING) / w + RIGHT_MARGIN : RIGHT_MARGIN;
    // The /initial/ plot area width does not depend on the margins for the axis labels, or whether
    // the labels will be rotated.
    // It's used to calculate the interval size, which must be calculated before determining how big the
    // "left" margin is.
    var initialBarChartW = calculateEffectiveWidth(w, LEFT_MARGIN, rightMarginRelative);
    // A WTP value that is enabled but infinite or NaN is treated as absent. It then does not widen
    // the axis and no line is drawn for it.
    var wtpDefined = settings.barsSettings().showWTP() && !Double.isInfinite(settings.barsSettings().wtp()) && !Double.isNaN(settings.barsSettings().wtp());

    if (settings.axisSettings().customAxisRange()) {
      // Use user-defined axis range and interval
      axisMin = settings.axisSettings().axisLow();
      axisMax = settings.axisSettings().axisHigh();
      // An empty or inverted custom range is widened to one unit so that translateX never divides
      // by zero.
      if (axisMax <= axisMin) {
        axisMax = axisMin + 1;
      }
      intervalSize = settings.axisSettings().intervalSize();
    } else {
      // We need to decide an appropriate axis range and interval size
      var minNValue = min(settings.barsSettings(), wtpDefined);
      var maxNValue = max(settings.barsSettings(), wtpDefined);
      // When all values are equal, for example every value is 5, the range becomes 4 to 6 so that
      // the logarithm below is finite.
      if (maxNValue <= minNValue) {
        minNValue = minNValue - 1;
        maxNValue = maxNValue + 1;
      }
      var valueRange = maxNValue - minNValue;
      var orderOfMagnitude = (int) Math.floor(Math.log10(valueRange));
      // Get an "appropriate" interval size based on order of magnitude and chart size
      intervalSize = calculateIntervalSize(valueRange, orderOfMagnitude, initialBarChartW);
      // Rounds the minimum down to a multiple of 10^orderOfMagnitude. Trace: values 12.3 to 49.3
      // give a range of 37 and order 1, so axisMin is 10. On a plot at least 800px wide the
      // leading digit 3 gives an interval of 2, effMax is 39.3 / 2 = 19.65, and axisMax becomes 10
      // + 2 × 20 = 50.
      axisMin = BigDecimal.valueOf(minNValue).setScale(-orderOfMagnitude, RoundingMode.FLOOR).doubleValue();
      var effMax = (maxNValue - axisMin) / intervalSize;
      axisMax = axisMin + intervalSize * Math.ceil(effMax);
    }

    // Now we know what ticks we're drawing, let's figure out how big the left/right margins
    // need to be, in case the ticks are really wide (e.g. a $1,234,500 tick on the far-left)
    var ticks = getAxisTicks();
    var tickBounds = tickLabelSizes(g, ticks, format);
    // With no ticks, empty rectangles leave only the base margins.
    var leftTick = tickBounds.length == 0 ? new Rectangle() : tickBounds[0];
    var rightTick = tickBounds.length == 0 ? new Rectangle() : tickBounds[tickBounds.length - 1];
    var tickLabelHeight = calculateMaxTickLabelHeight(tickBounds, false);
    // Tick labels are centered on their ticks, so the outermost labels spill half their width past
    // the axis ends.
    var leftMarginRelative = leftTick.width / 2.0 / w + LEFT_MARGIN;
    // When a legend is shown, the right margin already reserves its space and is kept as it is.
    if (!showLegend) {
      rightMarginRelative = rightTick.width / 2.0 / w + RIGHT_MARGIN;
    }
    var effectiveW = calculateEffectiveWidth(w, leftMarginRelative, rightMarginRelative);
    var bottomMarginRelative = calculateBottomSpace(h, tickLabelHeight, axisLabelBounds, drawAxisLabel);
    var rotateTickLabels = false;

    // If the tick labels are going to overlap with the current width, rotate them and adjust margins accordingly
    if (tickLabelsOverlap(ticks, tickBounds, w, effectiveW, leftMarginRelative)) {
      rotateTickLabels = true;
      tickLabelHeight = calculateMaxTickLabelHeight(tickBounds, true);
      leftMarginRelative = calculateRotatedLabelWidth(leftTick) / 2.0 / w + LEFT_MARGIN;
      if (!showLegend) {
        rightMarginRelative = calculateRotatedLabelWidth(rightTick) / 2.0 / w + RIGHT_MARGIN;
      }
      effectiveW = calculateEffectiveWidth(w, leftMarginRelative, rightMarginRelative);
      bottomMarginRelative = calculateBottomSpace(h, tickLabelHeight, axisLabelBounds, drawAxisLabel);
    }

    // The same helper works for height: h × (1 − top − bottom), never below zero.
    var effectiveH = calculateEffectiveWidth(h, topMarginRelative, bottomMarginRelative);

    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
    if (showTitle) {
      drawTitle(g, titleLines, titleBounds, w, h);
    }
    // The grid is painted before the bars so that the bars cover it. The reference lines,
    // singularities, legend and threshold values are painted after the bars so that they stay on
    // top.
    drawHorizontalGrid(g, w, h, effectiveW, effectiveH, leftMarginRelative, topMarginRelative);
    drawAxis(g, w, h, effectiveW, effectiveH, ticks, tickBounds, rotateTickLabels, drawAxisLabel,
        settings.axisSettings().axisLabel(), axisLabelBounds, tickLabelHeight, format, leftMarginRelative, topMarginRelative);
    drawBars(g, w, h, effectiveW, effectiveH, leftMarginRelative, topMarginRelative, settings);

    // The zero line gets an empty label.
    if (settings.barsSettings().showZero()) {
      drawVerticalLine(g, w, h, effectiveW, effectiveH, 0, "", true, leftMarginRelative, topMarginRelative);
    }

    // If there are multiple vertical lines, process the left-right alignment of the labels
    var baselineDefined = settings.barsSettings().showBaseline() && baselineEV != null && !Double.isInfinite(baselineEV) && !Double.isNaN(baselineEV);
    var leaveBaselineOnTheRight = true;
    var leaveWTPOnTheRight = true;
    // When both lines are shown, the line with the larger value keeps its label on the right and
    // the other puts its label on the left. This keeps the two labels from facing each other.
    if (baselineDefined && wtpDefined) {
      if (baselineEV > settings.barsSettings().wtp()) {
        leaveWTPOnTheRight = false;
      } else {
        leaveBaselineOnTheRight = false;
      }
    }

    if (baselineDefined) {
      drawVerticalLine(g, w, h, effectiveW, effectiveH, baselineEV, settings.barsSettings().baselineLabel(),
          leaveBaselineOnTheRight, leftMarginRelative, topMarginRelative);
    }

    if (wtpDefined) {
      drawVerticalLine(g, w, h, effectiveW, effectiveH, settings.barsSettings().wtp(), settings.barsSettings().wtpLabel(),
          leaveWTPOnTheRight, leftMarginRelative, topMarginRelative);
    }

    drawSingularities(g, w, h, effectiveW, effectiveH, leftMarginRelative, topMarginRelative);

    if (showLegend) {
      drawLegend(g, w, h, effectiveW, effectiveH, leftMarginRelative, topMarginRelative, settings.legendSettings(),
          formatting, legendLimit);
    }

    // Painted last because each value first blanks a white box over whatever lies beneath it.
    drawThreshVarValues(g, w, h, effectiveW, effectiveH, leftMarginRelative, topMarginRelative, settings, formatting);
  }

  /**
   * Example: w = 1000, left 0.01, right 0.05 gives (int)(1000 × 0.94) = 940. Margins that add up
   * to more than 1 clamp the width to 0.
   */
  private static int calculateEffectiveWidth(int totalWidth, double leftMargin, double rightMargin) {
    return Math.max(0, (int) (totalWidth * (1 - leftMargin - rightMargin)));
  }

  /**
   * Returns a fraction of h. Example: 12px labels + 6px tick + (6 + 15)px axis label on a 500px
   * chart gives 39 / 500 + 0.01 = 0.088.
   */
  private static double calculateBottomSpace(int h, double tickLabelHeight, Rectangle axisLabelBounds, boolean drawAxisLabel) {
    var axisLabelH = drawAxisLabel ? AXIS_TICK_LABELS_LABEL_SPACING + axisLabelBounds.height : 0;
    return (tickLabelHeight + TICK_HEIGHT + axisLabelH) / h + BOTTOM_MARGIN;
  }

  // Maximum vertical space taken up by the tick labels, either unrotated or rotated.
  private static double calculateMaxTickLabelHeight(Rectangle[] tickLabelBounds, boolean rotated) {
    var result = 0.0;
    for (var b : tickLabelBounds) {
      var height = rotated ? calculateRotatedLabelWidth(b) : b.height;
      result = Math.max(result, height);
    }
    return result;
  }

  // calculate how much vertical space a rotated tick label will take up
  private static double calculateRotatedLabelWidth(Rectangle labelBounds) {
    return (labelBounds.width + labelBounds.height) / MathUtils.SQRT2;
  }

  /**
   * The title or axis label needs 20px of slack beyond its width.
   */
  private static boolean fitsHorizontally(Rectangle bounds, int chartWidth) {
    return bounds.width + 20 < chartWidth;
  }

  /**
   * Requires 140px beyond the text height.
   */
  private static boolean fitsVertically(Rectangle bounds, int chartHeight) {
    return bounds.height + 140 < chartHeight;
  }

  /**
   * The chart keeps at least 160px besides the legend.
   */
  private static boolean legendFits(int legendWidth, int chartWidth) {
    return legendWidth + 160 < chartWidth;
  }

  /**
   * Ticks run from axisMin in steps of intervalSize. Example: 10 to 50 by 2 gives 21 ticks. With a
   * custom range of 0 to 5 by 2, the ticks are 0, 2 and 4, and then 5 is appended.
   */
  private double[] getAxisTicks() {
    var nSteps = (int) Math.floor((axisMax - axisMin) / intervalSize);
    var ticks = new TDoubleArrayList(nSteps + 1);
    for (var i = 0; i <= nSteps; i++) {
      var nValue = i * intervalSize + axisMin;
      ticks.add(nValue);
      if (i == nSteps && nValue < axisMax) {
        // The last tick we add might be nowhere near axisMax, so also add the max value
        ticks.add(axisMax);
      }
    }
    return ticks.toArray();
  }

  // Return sizes of each title line
  private static Rectangle[] getTitleSizes(Graphics2D g, String[] titleLines) {
    var sizes = new Rectangle[titleLines.length];
    for (var i = 0; i < titleLines.length; i++) {
      var bounds = TITLE_FONT.getStringBounds(titleLines[i], g.getFontRenderContext());
      sizes[i] = bounds.getBounds();
    }
    return sizes;
  }

  // return the size of the overall title
  private static Rectangle getTitleSize(Rectangle[] titleSizes) {
    var maxWidth = 0;
    var totalHeight = 0;
    for (var lineBounds : titleSizes) {
      maxWidth = Math.max(maxWidth, lineBounds.width);
      totalHeight += lineBounds.height;
    }
    return new Rectangle(maxWidth, totalHeight);
  }

  /**
   * Each line is centered horizontally. Subtracting bounds.y, which is negative above the
   * baseline, turns the top of the line box into a baseline position.
   */
  private static void drawTitle(Graphics2D g, String[] titleLines, Rectangle[] titleSizes, int w, int h) {
    g.setColor(Color.BLACK);
    g.setFont(TITLE_FONT);
    var y = 0;
    for (var i = 0; i < titleLines.length; i++) {
      var bounds = titleSizes[i];
      g.drawString(titleLines[i], (w - bounds.width) / 2, (int) (TOP_MARGIN * h) + y - bounds.y);
      y += bounds.height;
    }
  }

  /**
   * A bar spans i/n to (i + 0.5)/n, so (i + 0.25)/n is its vertical middle. Each line reaches
   * TICK_HEIGHT past both axis ends.
   */
  private void drawHorizontalGrid(Graphics2D g, int w, int h, int effectiveW, int effectiveH, double leftMarginRelative, double topMarginRelative) {
    for (int i = 0; i < list.size(); i++) {
      var x1 = translateX(axisMin, effectiveW, w, leftMarginRelative);
      var x2 = translateX(axisMax, effectiveW, w, leftMarginRelative);
      // draw a grid line that lines up with the middle of each of our bars
      var y = translateY((i + .25) / list.size(), effectiveH, h, topMarginRelative);

      g.setColor(VERY_LIGHT_GRAY);
      g.drawLine(x1 - TICK_HEIGHT, y, x2 + TICK_HEIGHT, y);
    }
  }

  /**
   * Rows flagged with a singularity get no bar here. drawSingularities marks them instead.
   */
  private void drawBars(Graphics2D g, int w, int h, int effectiveW, int effectiveH, double leftMarginRelative, double topMarginRelative, TornadoChartSettings settings) {
    for (int i = 0; i < list.size(); i++) {
      var range = list.get(i);
      if (range.hasSingularity) {
        continue;  // singularities get drawn separately
      }

      // Calculate top/bottom based on i and size of data list (0 to 1, 0 on top)
      var barTop = translateY((double) i / list.size(), effectiveH, h, topMarginRelative);
      var barBottom = translateY((i + 0.5) / list.size(), effectiveH, h, topMarginRelative);

      // Left/right is a little more complicated (need to convert the value into a fraction of the x-axis)
      if (baselineEV != null && range.incremental && (settings.barsSettings().colorByParameterRange() || settings.barsSettings().colorByValueRange())) {
        var lowBoundPxLeftPart = translateX(range.low, effectiveW, w, leftMarginRelative);
        var highBoundPxLeftPart = translateX(Math.min(range.ev, range.high), effectiveW, w, leftMarginRelative);
        var lowBoundPxRightPart = translateX(Math.max(range.ev, range.low), effectiveW, w, leftMarginRelative);
        var highBoundPxRightPart = translateX(range.high, effectiveW, w, leftMarginRelative);
        if (range.low < range.ev) {
          // Without value-range coloring, a range that is not an increase swaps the colors, so its
          // left part takes the above color.
          g.setColor(!range.isIncrease() && !settings.barsSettings().colorByValueRange() ?
              settings.barsSettings().valueAboveColor() : settings.barsSettings().valueBelowColor());
          g.fillRect(lowBoundPxLeftPart, barTop, highBoundPxLeftPart - lowBoundPxLeftPart, barBottom - barTop);
        }
        if (range.high > range.ev) {
          g.setColor(!range.isIncrease() && !settings.barsSettings().colorByValueRange() ?
              settings.barsSettings().valueBelowColor() : settings.barsSettings().valueAboveColor());
          g.fillRect(lowBoundPxRightPart, barTop, highBoundPxRightPart - lowBoundPxRightPart, barBottom - barTop);
        }
      } else {
        // Other rows are drawn as one bar from low to high, which may be extended by threshold
        // info when that setting is on. The color comes from barColors at index i, so that list
        // needs an entry for every row.
        var low = range.low(settings.barsSettings().extendsBarsUsingThresholdInfo());
        var high = range.high(settings.barsSettings().extendsBarsUsingThresholdInfo());
        var lowBoundPx = translateX(low, effectiveW, w, leftMarginRelative);
        var highBoundPx = translateX(high, effectiveW, w, leftMarginRelative);
        g.setColor(settings.barsSettings().barColors().get(i));
        g.fillRect(lowBoundPx, barTop, highBoundPx - lowBoundPx, barBottom - barTop);
      }

      // If desired, draw line where thresholds are reached
      if (settings.barsSettings().showThresholds()) {
        // Each non-null threshold becomes a black stripe 3px wide, centered on its x position and
        // as tall as the bar.
        for (var barThreshold : range.thresholds.stream().toList()) {
          for (var threshold : barThreshold) {
            if (threshold != null) {
              // Note that we don't wrap this around the left/right boundaries, which would
              // be resolved in translateX
              var thresholdPx = translateX(threshold, effectiveW, w, leftMarginRelative);
              g.setColor(Color.BLACK);
              g.fillRect(thresholdPx - 1, barTop, 3, barBottom - barTop);
            }
          }
        }
      }
    }
  }

  /**
   * Writes each row's threshold value in the lower half of its slice, between (i + 0.5)/n and (i +
   * 1)/n. The value sits at x = WTP in ICER mode and at x = 0 otherwise.
   */
  private void drawThreshVarValues(Graphics2D g, int w, int h, int effectiveW, int effectiveH, double leftMarginRelative, double topMarginRelative, TornadoChartSettings settings, NumericFormatting formatting) {
    if (!settings.barsSettings().showThresholdVarValue()) {
      return;
    }
    for (int i = 0; i < list.size(); i++) {
      var range = list.get(i);
      // Rows that are singular, or whose Optional is empty or holds null, are skipped.
      if (range.hasSingularity || range.thresholdVarValue.isEmpty()) {
        continue;
      }
      var threshold = range.thresholdVarValue.get();
      if (threshold == null) {
        continue;
      }
      // Get x,y correct for 0-based drawing area
      var y2 = translateY((i + 0.5) / list.size(), effectiveH, h, topMarginRelative);
      var y1 = translateY((double) (i + 1) / list.size(), effectiveH, h, topMarginRelative);
      var sortOfZero = settings.barsSettings().icer() ? settings.barsSettings().wtp() : 0;
      var x = translateX(sortOfZero, effectiveW, w, leftMarginRelative);
      // Do not draw if off-screen
      if (x < 0 || x >= w) {
        continue;
      }
      var text = formatting.formatDoubleCompact(threshold, 3);
      var sizeRect = AXIS_TICK_LABEL_FONT.getStringBounds(text, g.getFontRenderContext()).getBounds();
      var textX = x - (sizeRect.width / 2);
      // Text taller than the half-row is centered vertically in it. Otherwise its top is aligned
      // with y2.
      var textY = sizeRect.height > (y1 - y2) ? ((y1 + y2) / 2) - sizeRect.y - sizeRect.height / 2 : y2 - sizeRect.y;
      // Clear the area so there's no graphical noise
      g.setColor(Color.WHITE);
      // The white box runs from y2 down to the text bottom, but stops at y1 so the next row is not
      // erased.
      g.fillRect(textX, y2, sizeRect.width, Math.min(textY + sizeRect.y + sizeRect.height, y1) - y2);
      // Draw the value in the correct position
      g.setColor(Color.BLACK);
      g.setFont(AXIS_TICK_LABEL_FONT);
      g.drawString(text, textX, textY);
    }
  }

  /**
   * Marks each singular row with an infinity sign at the baseline x. Without a finite baseline it
   * goes at the axis midpoint. The sign is centered on the row's bar midline.
   */
  private void drawSingularities(Graphics2D g, int w, int h, int effectiveW, int effectiveH, double leftMarginRelative, double topMarginRelative) {
    for (int i = 0; i < list.size(); i++) {
      if (!list.get(i).hasSingularity) {
        continue;
      }

      var sortOfZero = baselineEV != null && !Double.isInfinite(baselineEV) && !Double.isNaN(baselineEV) ? baselineEV : (axisMin + axisMax) / 2;
      var x = translateX(sortOfZero, effectiveW, w, leftMarginRelative);
      // The y-value here is the y-value for the first half of the bar-- the singularity should cover the entire drawing area,
      // but we don't want it to be clipped (e.g. if it were drawn at the "center" of the chart)
      var y = translateY((i + .25) / list.size(), effectiveH, h, topMarginRelative);

      var sizeRect = SINGULARITY_FONT.getStringBounds(StringUtil.INFINITY, g.getFontRenderContext()).getBounds();
      var textX = x - (sizeRect.width / 2);
      g.setColor(Color.BLACK);
      g.setFont(SINGULARITY_FONT);
      g.drawString(StringUtil.INFINITY, textX, y - sizeRect.y - sizeRect.height / 2);
    }
  }

  /**
   * Draws the axis line along the bottom of the plot area, then for each tick a full-height light
   * gridline, a downward tick mark and its label. tickLabelBounds must line up index by index with
   * ticks.
   */
  private void drawAxis(Graphics2D g, int w, int h, int effectiveW, int effectiveH, double[] ticks, Rectangle[] tickLabelBounds,
                        boolean rotateTickLabels, boolean drawAxisLabel, String axisLabel, Rectangle axisLabelBounds,
                        double tickLabelHeight, MathUtils.DecimalDigitFormat format, double leftMarginRelative, double topMarginRelative) {
    // Draw left-right axis
    var xStart = translateX(axisMin, effectiveW, w, leftMarginRelative);
    var xEnd = translateX(axisMax, effectiveW, w, leftMarginRelative);
    var y = translateY(1, effectiveH, h, topMarginRelative);

    g.setColor(Color.BLACK);
    g.drawLine(xStart, y, xEnd, y);

    // Draw ticks/axis labels
    for (var i = 0; i < ticks.length; i++) {
      var nValue = ticks[i];
      var xTick = translateX(nValue, effectiveW, w, leftMarginRelative);

      // draw vertical gridline
      var yTopCorner = translateY(0, effectiveH, h, topMarginRelative);
      g.setColor(VERY_LIGHT_GRAY);
      g.drawLine(xTick, yTopCorner, xTick, y);

      // Draw the tick
      var yTick = translateY(1, effectiveH, h, topMarginRelative) + TICK_HEIGHT;
      g.setColor(Color.BLACK);
      g.drawLine(xTick, y, xTick, yTick);

      var text = format.format(nValue);
      var textBounds = tickLabelBounds[i];
      g.setFont(AXIS_TICK_LABEL_FONT);
      if (rotateTickLabels) {
        // The transform is saved before translate and rotate and restored after drawing, so the
        // following ticks are not affected.
        var xform = g.getTransform();
        // adjust (xTick, yTick) to get correct center point for tick text
        // here, we have to compensate for the -pi/4 rotate angle we do below
        var xTickAdj = (textBounds.width + textBounds.height + 2 * textBounds.y) / 2;
        var yTickAdj = textBounds.width - textBounds.y;
        g.translate(xTick - xTickAdj / MathUtils.SQRT2, yTick + yTickAdj / MathUtils.SQRT2);
        // rotate -pi/4 radians to keep the bottom of the string aligned
        g.rotate(-Math.PI / 4);
        g.setFont(AXIS_TICK_LABEL_FONT);
        g.drawString(text, 0, 0);
        g.setTransform(xform);
      } else {
        g.drawString(text, xTick - textBounds.width / 2, yTick - textBounds.y);
      }
    }

    if (drawAxisLabel) {
      // The axis label is centered between the axis ends and placed below the tick marks and the
      // tallest tick label.
      var centeredLabelX = (xStart + xEnd - axisLabelBounds.width) / 2;
      var labelY = (int) (y + TICK_HEIGHT + tickLabelHeight + AXIS_TICK_LABELS_LABEL_SPACING - axisLabelBounds.y);
      g.setColor(Color.BLACK);
      g.setFont(AXIS_LABEL_FONT);
      g.drawString(axisLabel, centeredLabelX, labelY);
    }
  }

  /**
   * Draws a vertical line from TICK_HEIGHT above the plot top down to the axis. Its label sits 6px
   * above the axis and 5px to one side. Lines beyond the image are skipped.
   */
  private void drawVerticalLine(Graphics2D g, int w, int h, int effectiveW, int effectiveH, double xValue, String title, boolean leaveTitleOnTheRight, double leftMarginRelative, double topMarginRelative) {
    var x = translateX(xValue, effectiveW, w, leftMarginRelative);
    if (x < 0 || x >= w) {
      return;
    }
    var yTopTitle = translateY(0, effectiveH, h, topMarginRelative) - TICK_HEIGHT;
    var yTop = translateY(1, effectiveH, h, topMarginRelative);
    // draw the line
    g.setColor(Color.LIGHT_GRAY);
    g.drawLine(x, yTopTitle, x, yTop);

    g.setFont(AXIS_LABEL_FONT);
    g.setColor(Color.BLACK);

    // draw title
    if (leaveTitleOnTheRight) {
      // title to the right of the line
      g.drawString(title, x + 5, yTop - 6);
    } else {
      // title to the left of the line
      g.drawString(title, x - g.getFontMetrics().stringWidth(title) - 5, yTop - 6);
    }
  }

  /**
   * Each label starts BARS_LEGEND_SPACING pixels right of the axis end. It is centered vertically
   * on its bar, halfway between i/n and (i + 0.5)/n. labelLimit must match the value used when the
   * legend width was measured.
   */
  private void drawLegend(Graphics2D g, int w, int h, int effectiveW, int effectiveH, double leftMarginRelative, double topMarginRelative, TornadoChartSettings.TornadoLegendSettings settings, NumericFormatting formatting, int labelLimit) {
    g.setColor(Color.BLACK);
    for (int i = 0; i < list.size(); i++) {
      var range = list.get(i);
      var legend = getLegendLabel(range, settings, formatting, labelLimit);
      var bounds = FONT.getStringBounds(legend, g.getFontRenderContext()).getBounds();
      var x = translateX(axisMax, effectiveW, w, leftMarginRelative) + BARS_LEGEND_SPACING;
      // vertically center in between two gridlines
      var y = (translateY((double) i / list.size(), effectiveH, h, topMarginRelative) + translateY((i + .5) / list.size(), effectiveH, h, topMarginRelative)) / 2;
      g.setFont(FONT);
      g.drawString(legend, x, y - bounds.y - bounds.height / 2);
    }
  }

  /**
   * Example: axis 10 to 50, effectiveW 940, w 1000, left margin 0.01. The value 30 maps to 20 ×
   * 940 / 40 + 10 = 480. Results are clamped to -1 or w, so callers can test x < 0 || x >= w.
   */
  private int translateX(double nValue, int effectiveW, int w, double leftMarginRelative) {
    // figure out how far along the x-axis (0-effectiveW) nValue will be drawn
    var xValue = (int) ((nValue - axisMin) * effectiveW / (axisMax - axisMin) + leftMarginRelative * w);
    // Out of bounds, but off to the left
    if (xValue < 0) {
      return -1;
    }
    // Out of bounds, but off to the right
    if (xValue >= w) {
      return w;
    }
    return xValue;
  }

  /**
   * relativeY 0 is the top of the plot area and 1 is its bottom, where the axis lies. The result
   * is not clamped.
   */
  private static int translateY(double relativeY, int effectiveH, int h, double topMarginRelative) {
    return (int) (relativeY * effectiveH + topMarginRelative * h);
  }

  /**
   * Below 400px the interval is one full power of ten. Wider plots use 1, 2 or 5 × 10^(order − 1),
   * picked by the leading digit. Example: range 37 has leading digit 3, which gives 5 below 800px
   * and 2 from 800px up.
   */
  private static double calculateIntervalSize(double valueRange, int orderOfMagnitude, int barChartWidth) {
    if (barChartWidth < 400) {
      return Math.pow(10, orderOfMagnitude);
    }

    var leadingDigit = MathUtils.getMostSignificantDigit(valueRange);
    int fiveBase;
    if (barChartWidth < 800) {
      fiveBase = leadingDigit == 1 ? 1 : 5;
    } else {
      fiveBase = leadingDigit == 1 ? 1 : leadingDigit < 4 ? 2 : 5;
    }

    return fiveBase * Math.pow(10, orderOfMagnitude - 1);
  }

  /**
   * Measures each tick label in AXIS_TICK_LABEL_FONT with the same formatter drawAxis uses, so the
   * bounds match the drawn text.
   */
  private static Rectangle[] tickLabelSizes(Graphics2D g, double[] ticks, MathUtils.DecimalDigitFormat format) {
    var result = new Rectangle[ticks.length];
    for (int i = 0; i < ticks.length; i++) {
      var text = format.format(ticks[i]);
      var bounds = AXIS_TICK_LABEL_FONT.getStringBounds(text, g.getFontRenderContext());
      result[i] = bounds.getBounds();
    }

    return result;
  }

  /**
   * Labels are centered on their ticks. Two neighbors overlap when the previous label's right edge
   * plus 1px reaches the current label's left edge. The first overlap found ends the check.
   */
  private boolean tickLabelsOverlap(double[] ticks, Rectangle[] tickLabelBounds, int w, int effectiveW, double leftMarginRelative) {
    if (tickLabelBounds.length == 0) {
      return false;
    }
    var prevBoundsLeftX = translateX(ticks[0], effectiveW, w, leftMarginRelative);
    var prevBoundsWidth = tickLabelBounds[0].width;
    for (int i = 1; i < tickLabelBounds.length; i++) {
      var x = translateX(ticks[i], effectiveW, w, leftMarginRelative);
      var width = tickLabelBounds[i].width;
      if (prevBoundsLeftX + prevBoundsWidth / 2 + 1 >= x - width / 2) {
        return true;
      }
      prevBoundsLeftX = x;
      prevBoundsWidth = width;
    }
    return false;
  }

  /**
   * Widest label in pixels using g's current font, or 0 for an empty list.
   */
  private int legendWidth(Graphics2D g, TornadoChartSettings.TornadoLegendSettings legendSettings, NumericFormatting formatting, int lengthLimit) {
    return list.stream()
        .map(r -> getLegendLabel(r, legendSettings, formatting, lengthLimit))
        .mapToInt(g.getFontMetrics()::stringWidth)
        .max()
        .orElse(0);
  }

  /**
   * With limit 20, a longer label keeps 17 characters and gains "...", for 20 characters in total.
   */
  private static String getLegendLabel(TornadoVariableRange range, TornadoChartSettings.TornadoLegendSettings legendSettings, NumericFormatting formatting, int lengthLimit) {
    var legend = TornadoReport.getLegendLabel(range, legendSettings, formatting);
    if (lengthLimit >= 0 && legend.length() > lengthLimit) {
      legend = legend.substring(0, lengthLimit - "...".length()) + "...";
    }
    return legend;
  }

  /**
   * Starts from the baseline, or +∞ when it is null. An infinite or NaN running result is replaced
   * by the next candidate. Singular rows are ignored. Returns 0 when no finite value is found.
   */
  private double min(TornadoChartSettings.TornadoBarsSettings barsSettings, boolean wtpDefined) {
    var result = Objects.requireNonNullElse(baselineEV, Double.POSITIVE_INFINITY);
    for (var range : list) {
      if (range.hasSingularity) {
        continue;
      }
      if (range.low < result || Double.isInfinite(result) || Double.isNaN(result)) {
        result = range.low;
      }
    }
    if (wtpDefined && (barsSettings.wtp() < result || Double.isInfinite(result) || Double.isNaN(result))) {
      result = barsSettings.wtp();
    }

    return Double.isInfinite(result) || Double.isNaN(result) ? 0 : result;
  }

  /**
   * Mirrors min: starts from the baseline or −∞, takes the highest finite value among range.high
   * and the WTP, and falls back to 0.
   */
  private double max(TornadoChartSettings.TornadoBarsSettings barsSettings, boolean wtpDefined) {
    var result = Objects.requireNonNullElse(baselineEV, Double.NEGATIVE_INFINITY);
    for (var range : list) {
      if (range.hasSingularity) {
        continue;
      }
      if (range.high > result || Double.isInfinite(result) || Double.isNaN(result)) {
        result = range.high;
      }
    }
    if (wtpDefined && ( barsSettings.wtp() > result || Double.isInfinite(result) || Double.isNaN(result))) {
      result = barsSettings.wtp();
    }

    return Double.isInfinite(result) || Double.isNaN(result) ? 0 : result;
  }
}
