package com.dradalia.treeagepro.ui.report.chart.scatter.ui;

import org.eclipse.birt.chart.ui.swt.wizard.format.SubtaskSheetImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Parent sheet for chart specific options in the format chart dialog.
 * 
 */
public class OptionsParentSheet extends SubtaskSheetImpl implements Listener {

  /**
   * This sheet holds only a description label.
   */
  public void createControl(Composite parent) {
    super.createControl(parent);

    final Label lbDescription = new Label(cmpContent, SWT.NONE);
    // Set the sheet description
    lbDescription.setText("(Select specific chart type options.)");
  }

  /**
   * Events are received but ignored.
   */
  @Override
  public void handleEvent(Event event) {

  }

}
