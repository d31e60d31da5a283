package com.dradalia.treeagepro.ui.report.chart.scatter.ui;

import com.dradalia.treeagepro.ui.report.chart.scatter.l10n.Messages;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.AttributeFactory;
import org.eclipse.birt.chart.model.attribute.ExtendedProperty;
import org.eclipse.birt.chart.ui.swt.composites.TextEditorComposite;
import org.eclipse.birt.chart.ui.swt.wizard.format.SubtaskSheetImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Sheet for the confidence level options of the custom scatter chart.
 *
 */
public class ConfidenceSheet extends SubtaskSheetImpl implements SelectionListener, Listener {

  /** Drawn confidence interval */
  protected Button drawConf;

  /** Drawn custom confidence interval */
  protected Button customDrawConf;

  /** Confidence level */
  private TextEditorComposite confidenceLevel;

  public void createControl(Composite parent) {
    super.createControl(parent);

    // Other chart types get only the base sheet, and the widget fields stay null.
    if (!getChart().getType().equals("Custom Scatter Chart")) return;

    Composite cont = new Composite(cmpContent, SWT.NONE);

    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.verticalSpacing = 6;
    cont.setLayout(layout);

    Composite cmpBase = new Composite(cont, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    gridLayout.horizontalSpacing = 10;
    cmpBase.setLayout(gridLayout);

    drawConf = new Button(cmpBase, SWT.CHECK);
    drawConf.setEnabled(true);
    drawConf.setSelection(false);
    drawConf.addSelectionListener(this);
    Label labelPercentile95 = new Label(cmpBase, SWT.NONE);
    labelPercentile95.setText(Messages.ConfidenceSheet_draw095);

    Composite cmpSubbase = new Composite(cont, SWT.NONE);
    GridLayout gridLayout2 = new GridLayout();
    gridLayout2.numColumns = 2;
    gridLayout2.horizontalSpacing = 10;
    cmpSubbase.setLayout(gridLayout2);

    customDrawConf = new Button(cmpSubbase, SWT.CHECK);
    customDrawConf.setSelection(false);
    customDrawConf.addSelectionListener(this);

    // evaluatePercentile never returns null. A missing property becomes "0". The match against
    // "0.95" relies on evaluatePercentile always using a period as the decimal separator.
    String cprop95 = evaluatePercentile(getExtendedPropertyValue("percentile95")); //$NON-NLS-1$
    if (cprop95 != null && !cprop95.equals("0")) { //$NON-NLS-1$
      if (cprop95.equals("0.95")) { //$NON-NLS-1$
        drawConf.setSelection(true);
      }
    }

    String cprop = evaluatePercentile(getExtendedPropertyValue("percentileX")); //$NON-NLS-1$
    if (cprop != null && !cprop.equals("0")) { //$NON-NLS-1$
      // A custom value of exactly 0.95 is shown as the 95% checkbox instead, and the text field
      // then shows "0.9" in its place.
      if (!cprop.equals("0.95")) { //$NON-NLS-1$
        customDrawConf.setSelection(true);
      } else {
        drawConf.setSelection(true);
        cprop = "0.9"; //$NON-NLS-1$
      }
    }

    Label labelConf = new Label(cmpSubbase, SWT.NONE);
    labelConf.setText(Messages.ConfidenceSheet_drawCustom);

    final GridData gridData = new GridData();
    gridData.widthHint = 60;
    gridData.horizontalSpan = 2;
    gridData.horizontalIndent = 25;

    // While the custom checkbox is selected, every text change is re-evaluated and stored, so
    // invalid or out-of-range text is stored as "0".
    confidenceLevel = new TextEditorComposite(cmpSubbase, SWT.SINGLE | SWT.BORDER) {

      @Override
      public void modifyText(ModifyEvent e) {
        super.modifyText(e);
        if (customDrawConf.getSelection()) {
          storeOne(confidenceLevel, "percentileX", confidenceLevel.getText()); //$NON-NLS-1$
        }
      }
    };
    confidenceLevel.setLayoutData(gridData);
    confidenceLevel.setText(cprop);
    // The field is editable only while the custom checkbox is selected.
    confidenceLevel.setEnabled(customDrawConf.getSelection());
    confidenceLevel.addListener(this);
  }

  /**
   * Converts a percentile given as fraction or percentage into a formatted
   * fraction, or "0" if it is not between 0 and 1.
   * 
   * @param currentValue
   * @return the formatted fraction or "0"
   */
  private String evaluatePercentile(String currentValue) {
    // Examples: "95%" and "95" both give "0.95". "0.9" gives "0.90". "1", "100%" and "150" give
    // "0". "0.123456" gives "0.1235".
    String newValue = "0"; //$NON-NLS-1$

    try {
      boolean isPercentString = currentValue.contains("%"); //$NON-NLS-1$

      Double dPercentile = Double.parseDouble(currentValue.trim().replace("%", "")); //$NON-NLS-1$ //$NON-NLS-2$

      // Values above 1 are treated as percentages even without a "%".
      if (isPercentString || dPercentile > 1.0) {
        dPercentile /= 100.0;
      }

      if (dPercentile < 1.0 && dPercentile > 0.0) {
        NumberFormat formatter = DecimalFormat.getNumberInstance(Locale.ROOT);
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(4);
        newValue = formatter.format(dPercentile);
      }
    } catch (NumberFormatException nfe) {
      newValue = "0"; //$NON-NLS-1$
    } catch (Exception ex) {
      newValue = "0"; //$NON-NLS-1$
    }

    return newValue;
  }

  /**
   * Stores the evaluated percentile in the given property if it changed.
   * 
   * @param tecText
   * @param property
   * @param value
   */
  protected void storeOne(TextEditorComposite tecText, String property, String value) {
    // Re-evaluating an already formatted value returns the same string ("0.90" stays "0.90"), so
    // callers may pass evaluated values. The property is written only when the value differs, and
    // a missing property always counts as different.
    try {
      String newValue = evaluatePercentile(value);

      // Set the property
      String curValue = getExtendedPropertyValue(property);
      if (!newValue.equals(curValue)) {
        setExtendedProperty(property, newValue);
      }
    } catch (NumberFormatException nfe) {
    }
  }

  public Object onHide() {
    return super.onHide();
  }

  /**
   * Sets an extended property of the chart, replacing an existing one.
   * 
   * @param property
   * @param value
   */
  protected void setExtendedProperty(String property, String value) {
    // Same replace-in-place or prepend rule as in CustomScatterChart.
    ExtendedProperty ep = null;

    int IIndex = -1;

    for (int i = 0; i < getChart().getExtendedProperties().size(); i++) {
      ep = getChart().getExtendedProperties().get(i);

      if (ep.getName().equals(property)) {
        IIndex = i;
        break;
      }
    }

    // Create a new property
    ep = AttributeFactory.eINSTANCE.createExtendedProperty();
    ep.setName(property);
    ep.setValue(value);

    if (IIndex != -1) {
      getChart().getExtendedProperties().set(IIndex, ep);
    } else {
      getChart().getExtendedProperties().add(0, ep);
    }
  }

  /**
   * Returns the value of an extended property of the chart.
   * 
   * @param property
   * @return the value, or null if the property is not set
   */
  protected String getExtendedPropertyValue(String property) {
    // Returns the value of the first property with a matching name.
    Iterator<ExtendedProperty> it = getChart().getExtendedProperties().iterator();
    while (it.hasNext()) {
      ExtendedProperty prop = it.next();
      if (prop.getName().equals(property)) {
        return prop.getValue();
      }
    }

    return null;
  }

  public void widgetDefaultSelected(SelectionEvent e) {
    // No functionality
  }

  public void widgetSelected(SelectionEvent e) {
    // With both boxes off, the custom level is cleared to "0". With custom on, invalid or empty
    // text falls back to 90%, giving "0.90". With only the 95% box on, the custom level is "0".
    if (!customDrawConf.getSelection() && !drawConf.getSelection()) {
      setExtendedProperty("percentileX", "0"); //$NON-NLS-1$ //$NON-NLS-2$
    } else if (customDrawConf.getSelection()) {
      String newValue = evaluatePercentile(confidenceLevel.getText());
      if (newValue.equals("0")) { //$NON-NLS-1$
        newValue = evaluatePercentile("90%"); //$NON-NLS-1$
      }
      storeOne(confidenceLevel, "percentileX", newValue); //$NON-NLS-1$
    } else if (!customDrawConf.getSelection()) {
      storeOne(confidenceLevel, "percentileX", "0"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // Only toggling the custom checkbox resyncs the field with the stored value.
    if (e.widget.equals(customDrawConf)) {
      confidenceLevel.setEnabled(customDrawConf.getSelection());
      confidenceLevel.setText(getExtendedPropertyValue("percentileX")); //$NON-NLS-1$
    }

    // percentile95 is rewritten on every selection event, as "0.95" or "0".
    if (drawConf.getSelection()) {
      setExtendedProperty("percentile95", evaluatePercentile("95%")); //$NON-NLS-1$ //$NON-NLS-2$
    } else {
      setExtendedProperty("percentile95", "0"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  @Override
  public void handleEvent(Event event) {
    // Fires for the listener added in createControl and stores the current text the same way
    // modifyText does.
    if (event.widget.equals(confidenceLevel)) {
      storeOne(confidenceLevel, "percentileX", confidenceLevel.getText()); //$NON-NLS-1$
    }
  }
}
