/*
 * Shows a dialog with two text fields for the x and y of a point, prefilled from the point being
 * edited or from (0, 0) when adding. Both fields are parsed with the regional number format from
 * the preferences cache. validateInput reports the first field that fails to parse. okPressed
 * replaces the stored point with the parsed values, so getPoint returns the new point after OK and
 * the starting point otherwise.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.math.DoublePoint;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AddEditPointDialog extends ValidatedDialog {

	private final TreePreferencesCache prefsCache;

	private Text xValueText;
	private Text yValueText;

	/**
	 * Holds the starting point until OK is pressed, then the point built from the two fields.
	 */
	private DoublePoint point;

	// true when an existing point was passed in for editing
	private final boolean editing;

	public AddEditPointDialog(TreePreferencesCache prefsCache, Double[] limitValuesPx) {
		this(prefsCache, limitValuesPx, null);
	}

	public AddEditPointDialog(TreePreferencesCache prefsCache, Double[] limitValuesPx, DoublePoint editPointPx) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		this.prefsCache = prefsCache;
		// A null edit point means add mode, which decides both the shell title and the (0, 0)
		// starting values.
		this.editing = editPointPx != null;
		this.point = editPointPx == null ? new DoublePoint(0, 0) : editPointPx;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(editing ? "Edit point" : "Add point");
		shell.setMinimumSize(250, 200);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(container);
		GridLayoutHelper.onGridLayout(container).horizontalSpacing(8).verticalSpacing(8).numColumns(2);

		xValueText = DialogUtilities.createTextBoxAndLabel(container, "X Value: ");
		yValueText = DialogUtilities.createTextBoxAndLabel(container, "Y Value: ");

		// The fields show the starting point in plain Double.toString form, while reading them
		// back goes through the regional parser.
		xValueText.setText(Double.toString(point.x()));
		yValueText.setText(Double.toString(point.y()));

		addValidatingControls(new Control[] { xValueText, yValueText });
		return area;
	}

	public DoublePoint getPoint() {
		return point;
	}

	@Override
	protected void okPressed() {
		// Builds a new point rather than changing the one passed to the constructor.
		point = new DoublePoint(parseRegional(xValueText.getText()), parseRegional(yValueText.getText()));
		super.okPressed();
	}

	protected void validateInput() {
		Double x = parseRegional(xValueText.getText());
		Double y = parseRegional(yValueText.getText());

		// Only one message is shown at a time, so an x error hides a y error; passing null clears
		// the message.
		if (x == null)
			setErrorMessage("Wrong x value");

		else if (y == null)
			setErrorMessage("Wrong y value");

		else
			setErrorMessage(null);
	}

	/**
	 * A null result here is what validateInput treats as an invalid entry.
	 */
	private Double parseRegional(String number) {
		return prefsCache.parseDouble(number);
	}
}
