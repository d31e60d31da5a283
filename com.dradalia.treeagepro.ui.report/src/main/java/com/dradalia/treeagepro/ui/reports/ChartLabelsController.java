/*
 * Manages three text boxes for the chart title and axis labels, which are found by their String
 * data tags as in the other chart controllers. fillControls loads only the two axis labels from
 * the config's axis title pair. Each apply first resizes the boxes so that long labels wrap onto
 * more lines, then hands off to the base class. The axis label getters escape their text for use
 * inside a double-quoted string.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ChartLabelsController extends JSChartBaseController<JSChartConfig>
{
  public static final String CHART_TITLE = "chartTitle";//$NON-NLS-1$
  public static final String X_AXIS_LABEL = "xAxisLabel";//$NON-NLS-1$
  public static final String Y_AXIS_LABEL = "yAxisLabel";//$NON-NLS-1$

  private Text chartTitle;
  private Text xAxisText;
  private Text yAxisText;

  public ChartLabelsController(Composite container)
  {
    Collection<Control> dataControls = Collections2.filter(getControls(container), control -> control.getData() instanceof String);

    bind(dataControls, CHART_TITLE, c -> chartTitle = (Text) c);
    bind(dataControls, X_AXIS_LABEL, c -> xAxisText = (Text) c);
    bind(dataControls, Y_AXIS_LABEL, c -> yAxisText = (Text) c);
    setChangeListener(chartTitle);
    setChangeListener(xAxisText);
    setChangeListener(yAxisText);
  }

  public void adjustSize()
  {
    // The resizing is queued on the UI thread. The three boxes are sized first, and then one
    // layout request covers all of them.
    EditorsUtil.asyncExec(() -> {
      adjustSize(chartTitle);
      adjustSize(xAxisText);
      adjustSize(yAxisText);
      // The layout is requested two levels up from the title box, so its parent's container
      // reflows around the new height hints.
      chartTitle.getParent().getParent().requestLayout();
    });
  }

  private void adjustSize(Text textbox)
  {
    Point size = textbox.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    Rectangle line = textbox.getClientArea();
    // Boxes narrower than 65 pixels keep their current layout data, which also covers a client
    // area that is not yet laid out and has width 0.
    if (line.width < 65) return;
    // Example: a preferred width of 250 in a client width of 100 gives lines = 2, so a line height
    // of 15 becomes 15 + 15*2 = 45. The result is then raised to the preferred height if that is
    // larger.
    int lines = size.x / line.width;
    int height = textbox.getLineHeight();
    // grow by one line per full client width the text overflows
    if (lines >= 1) height += height * lines;
    height = Math.max(height, size.y);
    GridDataFactory.fillDefaults().grab(true, false).hint(65, height).minSize(65, textbox.getLineHeight()).applyTo(textbox);
  }

  @Override
  protected void fillControls(JSChartConfig config)
  {
    // The left value of the axes title pair fills the x label and the right value fills the y
    // label.
    xAxisText.setText(config.getAxesTitles().left());
    yAxisText.setText(config.getAxesTitles().right());
  }

  @Override
  protected void apply()
  {
    adjustSize();
    super.apply();
  }

  private static String escapeString(String source)
  {
    // Newlines are removed, then backslashes are doubled before quotes are escaped, so the
    // backslash added before a quote is not doubled again. Example: a"b\c becomes a\"b\\c.
    return StringUtil.removeNewLines(source).replace("\\", "\\\\").replace("\"", "\\\"");
  }

  public String getChartTitle()
  {
    return chartTitle.getText();
  }

  public String getXAxisLabel()
  {
    return escapeString(xAxisText.getText());
  }

  public String getYAxisLabel()
  {
    return escapeString(yAxisText.getText());
  }
}
