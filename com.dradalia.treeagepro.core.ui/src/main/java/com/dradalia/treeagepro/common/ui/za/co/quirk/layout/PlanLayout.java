package com.dradalia.treeagepro.common.ui.za.co.quirk.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * The plan layout can be used for very fast layout of very large widgets. It is very
 * fast because it does not care about pixel sizes, it simply assumes all controls are
 * exactly the same size. The grid is defined by this layout. Each control is allocated
 * a number of <tt>x</tt>s across and <tt>y</tt>s down, and the exact size of an
 * <tt>x</tt> and a <tt>y</tt> is determined by the parent's client area size and the
 * numRows and numColumns values.
 * 
 */
public class PlanLayout extends Layout {

  public int numColumns = 1;

  public int numRows = 1;

  /**
   * Create a new plan layout. Default to have 1 row and 1 column but these must be
   * specified before the layout will have any effect.
   */
  public PlanLayout() {

  }

  /**
   * Create a new plan layout with the number of columns and rows specified.
   * 
   * @param numColumns the number of columns to layout over
   * @param numRows the number of rows to layout over
   */
  public PlanLayout(final int numColumns, final int numRows) {

    this.numColumns = numColumns;
    this.numRows = numRows;

  }

  protected Point computeSize(final Composite composite, final int widthHint,
      final int heightHint, final boolean flushCache) {

    int width = 0;
    int height = 0;

    if (widthHint == SWT.DEFAULT || heightHint == SWT.DEFAULT) {

      Control[] children = composite.getChildren();

      for (int index = 0; index < children.length; index++) {

        PlanData data = (PlanData) children[index].getLayoutData();

        if (data == null) {

          data = new PlanData();
        }

        Point controlSize = children[index].computeSize(SWT.DEFAULT, SWT.DEFAULT, false);

        // This is the per-unit size: the preferred size divided by the units the control spans,
        // keeping the largest. For example, a control 300 wide spanning 3 units gives 100. Integer
        // division drops remainders.
        width = Math.max(width, controlSize.x / data.width);
        height = Math.max(height, controlSize.y / data.height);
      }

      width *= numColumns;
      height *= numRows;
    }

    // A given hint replaces the computed value, so children are only measured when at least one
    // hint is SWT.DEFAULT.
    width = widthHint == SWT.DEFAULT ? width : widthHint;
    height = heightHint == SWT.DEFAULT ? height : heightHint;

    return new Point(width, height);
  }

  protected void layout(final Composite composite, final boolean flushCache) {

    Rectangle clientArea = composite.getClientArea();

    // numColumns and numRows must be non-zero here. Integer division leaves the remainder unused
    // at the right and bottom: 1000 pixels over 3 columns gives 333 each, with 1 pixel spare.
    int pixelsPerX = clientArea.width / numColumns;
    int pixelsPerY = clientArea.height / numRows;

    Control[] children = composite.getChildren();

    for (int iterator = 0; iterator < children.length; iterator++) {

      PlanData controlData = (PlanData) children[iterator].getLayoutData();

      // A child without layout data gets a new PlanData, stored on it so later passes reuse it.
      if (controlData == null) {

        controlData = new PlanData();
        children[iterator].setLayoutData(controlData);
      }

      // x, y, width and height are grid units. With pixelsPerX 333, x 2 and width 1 gives left 666
      // and width 333.
      int left = pixelsPerX * controlData.x;
      int top = pixelsPerY * controlData.y;

      int width = pixelsPerX * controlData.width;
      int height = pixelsPerY * controlData.height;

      children[iterator].setBounds(left, top, width, height);
    }
  }
}
