/*
 * Turns TreeReportItem values into cell text for a JFace table. getColumnText looks up the
 * column's field name and declared type in the shared TreeReportConfig. It then formats integers
 * with a no-decimals pattern, formats doubles with one of the digitTrim formatters chosen by field
 * name, and renders any other type through the item's string value. The provider supplies no
 * images, keeps no listeners and reports no label properties. dispose drops both references, so
 * the provider must not be used afterwards.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.text.DecimalFormat;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class TreeReportLabelProvider implements ITableLabelProvider
{
  private static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("0");
  /**
   * Formatters indexed by field group: 0 for unlisted doubles, 1 for cost fields, 2 for
   * effectiveness fields, 3 for ratio and expected-value fields; the double path reads indexes up
   * to 3.
   */
  MathUtils.DecimalDigitFormat digitTrim[];
  protected TreeReportConfig cfg;

  public TreeReportLabelProvider(TreeReportConfig cfg, MathUtils.DecimalDigitFormat digitTrim[])
  {
    this.digitTrim = digitTrim;
    this.cfg = cfg;
  }
  public Image getColumnImage(Object element, int columnIndex)
  {
    return null;
  }
  public String getColumnText(Object element, int columnIndex)
  {
    // Stays empty for elements that are not TreeReportItem and for null integer or double values.
    String value = "";
    if (element instanceof TreeReportItem)
    {
      String fieldName = cfg.getFieldName(columnIndex);
      if (cfg.getFieldType(columnIndex) == ViewerFieldDataType.Integer)
      {
        Object valueObj = ((TreeReportItem) element).getValue(fieldName);
        if (valueObj != null)
          value = INTEGER_FORMAT.format(valueObj);
      }
      else if (cfg.getFieldType(columnIndex) == ViewerFieldDataType.Double)
      {
        Object valueObj = ((TreeReportItem) element).getValue(fieldName);
        if (valueObj != null)
        {
          // Names are matched ignoring case, so a Double in column "IncrCost" uses digitTrim[1],
          // and a Double field not listed here falls to digitTrim[0]; a value that is not a Double
          // fails the cast.
          if (fieldName.equalsIgnoreCase("COST") || fieldName.equalsIgnoreCase("INCRCOST"))
            value = digitTrim[1].format(((Double) valueObj).doubleValue());
          else if (fieldName.equalsIgnoreCase("EFF") || fieldName.equalsIgnoreCase("INCREFF"))
            value = digitTrim[2].format(((Double) valueObj).doubleValue());
          else if (fieldName.equalsIgnoreCase("INCRCE") || fieldName.equalsIgnoreCase("AVGCE") || fieldName.equalsIgnoreCase("EV") || fieldName.equalsIgnoreCase("marginalValue"))
            value = digitTrim[3].format(((Double) valueObj).doubleValue());
          else
            value = digitTrim[0].format(((Double) valueObj).doubleValue());
        }
      }
      else
        value = ((TreeReportItem) element).getStringValue(fieldName);
    }
    return value;
  }
  public void addListener(ILabelProviderListener listener)
  {
  }
  public void dispose()
  {
    digitTrim = null;
    cfg = null;
  }
  public boolean isLabelProperty(Object element, String property)
  {
    return false;
  }
  public void removeListener(ILabelProviderListener listener)
  {
  }
}
