/*
 * Warning dialog asking whether to run an analysis even though the message recommends
 * Microsimulation, with a "Do not show this message again" checkbox below the message. The caller
 * opens the dialog and reads the returned button index, 0 for Continue and 1 for Cancel. It then
 * reads the doNotShowAgain field, which the checkbox listener keeps in step with the box.
 */
package com.dradalia.treeagepro.ui.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

final class MicrosimulationWarningDialog extends MessageDialog {
  boolean doNotShowAgain;

  MicrosimulationWarningDialog(Shell parentShell) {
    // Default button index 1 makes Cancel the default button, so pressing Enter cancels the
    // analysis.
    super(parentShell,
        "Warning",
        null,
        "This model contains trackers and/or patient-level distributions, so it should be analyzed using Microsimulation to run individual patients through the model. Are you sure you want to run this analysis?",
        MessageDialog.WARNING,
        1,
        "Continue", IDialogConstants.CANCEL_LABEL);
  }

  @Override
  protected Control createCustomArea(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    composite.setLayout(GridLayoutFactory.swtDefaults().margins(0, 12).create());

    Button doNotShowAgainCheckbox = new Button(composite, SWT.CHECK);
    doNotShowAgainCheckbox.setText("Do not show this message again");
    doNotShowAgainCheckbox.setSelection(false);
    doNotShowAgainCheckbox
        .setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).grab(true, false).create());
    doNotShowAgainCheckbox.addSelectionListener((SimpleSelectionListener) () -> {
      doNotShowAgain = doNotShowAgainCheckbox.getSelection();
    });
    doNotShowAgainCheckbox.setToolTipText("The setting can be restored later on the "
        + "Other Calc Settings page in Tree Preferences");

    return doNotShowAgainCheckbox;
  }

  /**
   * Returning false keeps the initial focus on the buttons rather than on the checkbox.
   */
  @Override
  protected boolean customShouldTakeFocus() {
    return false;
  }
}
