package com.dradalia.treeagepro.report.util;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.birt.chart.computation.BIRTChartComputation;
import org.eclipse.birt.chart.computation.BoundingBox;
import org.eclipse.birt.chart.computation.GObjectFactory;
import org.eclipse.birt.chart.computation.LegendItemHints;
import org.eclipse.birt.chart.computation.LegendLayoutHints;
import org.eclipse.birt.chart.device.IDisplayServer;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.factory.GeneratedChartState;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.Size;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.CurveFitting;
import org.eclipse.birt.chart.model.component.Label;
import org.eclipse.birt.chart.model.component.MarkerLine;
import org.eclipse.birt.chart.model.component.Scale;
import org.eclipse.birt.chart.model.component.impl.MarkerLineImpl;
import org.eclipse.birt.chart.model.data.NumberDataElement;
import org.eclipse.birt.chart.model.data.impl.NumberDataElementImpl;
import org.eclipse.birt.report.engine.api.script.IReportContext;

/**
 * Contains custom JavaScript procedures for the report.
 */
public class ReportProcedures {
  /**
   * The key in the app context used to store an instance of this class.
   */
  public static final String APP_CONTEXT_KEY = "ReportProcedures";

  /**
   * Each marker takes a copy of this color rather than the shared instance.
   */
  private static final ColorDefinition MARKER_LINE_COLOR = ColorDefinitionImpl.create(200, 200, 200);
  private Logger logger;

  /**
   * The root logger, created on first use.
   */
  private Logger getLogger() {
    if (logger == null) {
      logger = Logger.getLogger("");
    }
    return logger;
  }

  /**
   * Adds <code>MarkerLine</code>s to the specified <code>Axis</code> using data
   * elements specified in the provided <code>List</code>.
   * 
   * @param axis
   *          the axis
   * @param datapointsIter
   *          populated with <code>Map</code>s each containing a key entry for
   *          {@code VARIABLE}
   */
  public void fillMarkerLines(Axis axis, List<Map<String, Object>> datapointsIter) {
    for (Map<String, Object> row : datapointsIter) {
      // Each VARIABLE must be a non-null Double. A missing entry fails on unboxing with a
      // NullPointerException.
      addMarker(axis, (Double) row.get("VARIABLE"), null);
    }
  }

  /**
   * Adds <code>MarkerLine</code>s to the specified <code>Axis</code> using data
   * elements specified in the provided <code>List</code>.
   * 
   * @param xAxis
   *          the X-<code>Axis</code>
   * @param yAxis
   *          the Y-<code>Axis</code>
   * @param datapointsIter
   *          populated with <code>Map</code>s each containing key entries for
   *          {@code X}, {@code Y} and {@code TEXT}
   */
  public void fillCrossMarkerLines(Axis xAxis, Axis yAxis, List<Map<String, Object>> datapointsIter) {
    for (Map<String, Object> row : datapointsIter) {
      // Only the Y marker carries the TEXT label; the X marker for the same row stays unlabeled.
      addMarker(xAxis, (Double) row.get("X"), null);
      addMarker(yAxis, (Double) row.get("Y"), (String) row.get("TEXT"));
    }
  }

  /**
   * Removes any existing marker at exactly the same value, so repeated calls do not stack
   * duplicate lines. Every existing marker on the axis must hold a NumberDataElement, or the cast
   * fails.
   */
  private static MarkerLine addMarker(Axis axis, double value, String label) {
    axis.getMarkerLines().removeIf(each -> ((NumberDataElement) each.getValue()).getValue() == value);
    MarkerLine ml = MarkerLineImpl.create(axis, NumberDataElementImpl.create(value),
        MARKER_LINE_COLOR.copyInstance());
    ml.getLabel().getCaption().setValue(label);
    ml.getLabel().getCaption().getFont().setName("Segoe UI");
    ml.getLabel().getCaption().setColor(ColorDefinitionImpl.create(40, 40, 40));
    ml.getLineAttributes().setThickness(1);
    if (label != null) {
      ml.getLabel().getCaption().setValue(label);
    }
    return ml;
  }

  /**
   * Sets the specified suffix for the given <code>Axis</code>. Appended after a
   * comma to the present axis label, unless the label already contains it.
   * 
   * @param axis
   *          the axis
   * @param suffix
   *          the suffix
   */
  public void setAxisSuffix(Axis axis, String suffix) {
    if (suffix == null || suffix.isEmpty()) {
      return;
    }
    String label = axis.getTitle().getCaption().getValue();
    // Any substring match counts, so a second call changes nothing. For example, "Cost" with
    // suffix "USD" becomes "Cost, USD" once.
    if (!label.contains(suffix)) {
      axis.getTitle().getCaption().setValue(label + ", " + suffix);
    }
  }

  /**
   * Manually formats the legend to wrap lengthy text.
   * 
   * @param state
   *          the generated chart state
   * @throws ChartException
   *           if a label size cannot be computed
   */
  public void wrapLegendItems(GeneratedChartState state) throws ChartException {
    // The legend width from the layout pass is the wrap limit for every item. Items are re-stacked
    // from the top, ignoring their earlier positions.
    LegendLayoutHints llh = state.getRunTimeContext().getLegendLayoutHints();
    Size size = llh.getLegendSize();
    BIRTChartComputation cmp = new BIRTChartComputation();
    IDisplayServer ids = state.getDisplayServer();
    double startWidth = size.getWidth();
    double currWidth;
    Label lbl = GObjectFactory.instance().createLabel();

    lbl.getCaption().setFont(state.getChartModel().getLegend().getText().getFont());
    LegendItemHints[] backedge = new LegendItemHints[llh.getLegendItemHints().length];
    double newTop = 0;
    for (int i = 0; i < backedge.length; i++) {
      double height = cmp.computeFontHeight(ids, lbl);

      StringBuilder sb = new StringBuilder();
      LegendItemHints lih = llh.getLegendItemHints()[i];
      String text = lih.getItemText();
      int start, last, x;
      start = last = x = 0;
      // Measures the text from start up to but not including x. Once that exceeds the width, the
      // line is cut at the last whitespace seen, and the next line begins with that whitespace.
      while (x < text.length()) {
        lbl.getCaption().setValue(text.substring(start, x));
        BoundingBox bb = cmp.computeLabelSize(ids, lbl, 0.0, height);
        currWidth = bb.getWidth();
        // remember the last whitespace as a possible break position
        if (Character.isWhitespace(text.charAt(x))) {
          last = x;
        }
        if (currWidth > startWidth) {
          // no whitespace on this line: cut it just before the character that overflowed
          if (last <= start) {
            last = Math.max(x - 1, start + 1);
          }
          sb.append("" + text.substring(start, last) + '\n');
          start = last;
        }

        x++;
      }
      sb.append(text, start, x);
      text = sb.toString();
      lih.setItemText(text);
      lbl.getCaption().setValue(text);
      // The wrapped label is measured at the legend width, and its height becomes the item height.
      currWidth = cmp.computeLabelSize(ids, lbl, startWidth, height).getHeight();
      lih.itemHeight(currWidth);
      lih.top(newTop);
      lih.validItemLen(1000);
      // Items are spaced by a third of the font height. For example, a first item at 0 with height
      // 30 and font height 12 puts the second at 34.
      newTop += lih.getItemHeight() + height / 3;
    }
  }

  /**
   * Fixes the {@code ProbDist} axis intervals using values specified in the data
   * provider parameters of the report context.
   * 
   * @param chart
   *          the model chart
   * @param context
   *          the report context
   */
  public void fixProbDistIntervals(ChartWithAxes chart, IReportContext context) {
    final String KEY_DATA_PROVIDER_PARAMETERS = "DATA_PROVIDER_PARAMETERS";
    final String KEY_INTERVALS = "PROB_DIST_INTERVALS";
    final String KEY_MIN = "PROB_DIST_MIN";
    final String KEY_MAX = "PROB_DIST_MAX";
    // Reads the parameters the data provider placed in the app context. Without them the chart
    // keeps its design scale.
    Map<?, ?> appContext = context.getAppContext();
    @SuppressWarnings("unchecked")
    Map<String, Object> providerParams = (Map<String, Object>) appContext.get(KEY_DATA_PROVIDER_PARAMETERS);

    if (providerParams != null) {
      Integer intervals = (Integer) providerParams.get(KEY_INTERVALS);
      Double min = (Double) providerParams.get(KEY_MIN);
      Double max = (Double) providerParams.get(KEY_MAX);
      // All three values are needed. Intervals must be an Integer and the bounds Doubles, or the
      // casts throw. Only the first axis is changed. For example, min 0, max 1 and 4 intervals
      // give step 0.25.
      if (intervals != null && min != null && max != null) {
        double step = (max - min) / intervals;
        Scale scale = chart.getAxes().get(0).getScale();
        scale.setStep(step);
        scale.setStepNumber(intervals);
        scale.setMin(NumberDataElementImpl.create(min));
        scale.setMax(NumberDataElementImpl.create(max));
      }
    }
  }

  /**
   * Enables and disables the trend line according to the specified value in the
   * provided report context.
   * 
   * @param curve
   *          the curve fitting to configure
   * @param context
   *          the report context
   */
  public void configureCurveFitting(CurveFitting curve, IReportContext context) {
    final String KEY_DATA_PROVIDER_PARAMETERS = "DATA_PROVIDER_PARAMETERS";
    final String KEY_TREND_LINE = "PROB_DIST_TREND_LINE";
    Map<?, ?> appContext = context.getAppContext();
    @SuppressWarnings("unchecked")
    Map<String, Object> providerParams = (Map<String, Object>) appContext.get(KEY_DATA_PROVIDER_PARAMETERS);
    if (providerParams != null) {
      Boolean trendLine = (Boolean) providerParams.get(KEY_TREND_LINE);
      // A missing flag leaves the curve's visibility as designed.
      if (trendLine != null) {
        curve.getLineAttributes().setVisible(trendLine);
      }
    }
  }

  public void test(Object... args) throws Exception {
    getLogger().info("test");
  }
}
