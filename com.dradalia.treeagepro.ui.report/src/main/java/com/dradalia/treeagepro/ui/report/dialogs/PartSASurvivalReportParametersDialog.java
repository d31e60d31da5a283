/*
 * Asks the user for the number of graphing steps used for each PartSA survival or hazard curve,
 * and whether to keep that choice without asking again. The constructor fixes the default step
 * count and which curve kind the title names. createDialogArea builds a label, a spinner and a
 * checkbox in a two-column grid. okPressed copies the widget values into plain fields before the
 * dialog closes, so callers read getGraphingSteps and isRemember after open returns; after Cancel
 * those fields keep their initial 0 and false.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.ui.dialogs.PersistableTrayDialog;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

public final class PartSASurvivalReportParametersDialog extends PersistableTrayDialog {

    private Button rememberCheckBox;

    private final int defaultGraphingSteps;

    private Spinner graphingStepsSpinner;
    private int graphingSteps;

    private boolean remember;
	private final boolean survival; // True for survival. False for hazard

	public PartSASurvivalReportParametersDialog(int defaultGraphingSteps, boolean survival) {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        this.defaultGraphingSteps = defaultGraphingSteps;
		this.survival = survival;
		setHelpAvailable(true);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
		// With survival false the title reads "PartSA Hazard Curves Parameters".
		shell.setText("PartSA " + (survival ? "Survival" : "Hazard") + " Curves Parameters");

		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, ViewsHelpContants.HELP_PREFIX + "PartSA");
    }

    @Override
    public Point getDefaultInitialSize() {
        return new Point(380, 200);
    }

    @Override
    public Plugin getPlugin() {
        return Activator.getDefault();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).spacing(5, 10).create());

        graphingStepsSpinner = createGraphingStepsSpinner(composite);

        rememberCheckBox = createRememberCheckBox(composite);

        return composite;
    }

    @Override
    protected void okPressed() {
        // The values are read here, before super.okPressed closes the dialog and disposes the
        // spinner and checkbox; after that the widgets can no longer be queried.
        graphingSteps = graphingStepsSpinner.getSelection();
        remember = rememberCheckBox.getSelection();
        super.okPressed();
    }

    private Spinner createGraphingStepsSpinner(Composite parent) {
        Label labelControl = new Label(parent, SWT.NONE);
        labelControl.setText("Number of graphing steps for each curve:");
        labelControl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, //
            false, true));
        Spinner result = new Spinner(parent, SWT.BORDER);
        result.setMinimum(2);
        // The maximum is raised before the selection is set because Spinner clamps a selection to
        // its current range. With the default maximum of 100, a default of 500 would show as 100.
        // A default of 1 still shows as 2.
        result.setMaximum(5000);
        result.setSelection(defaultGraphingSteps);
        result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        return result;
    }

    private static Button createRememberCheckBox(Composite parent) {
        Button result = new Button(parent, SWT.CHECK);
        result.setText("Remember and do not ask again");
        // Spans both grid columns so the checkbox sits on its own row below the spinner, aligned
        // to the right.
        result.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).align(SWT.RIGHT, SWT.BOTTOM).create());
        return result;
    }

    public int getGraphingSteps() {
        return graphingSteps;
    }

    public boolean isRemember() {
        return remember;
    }
}
