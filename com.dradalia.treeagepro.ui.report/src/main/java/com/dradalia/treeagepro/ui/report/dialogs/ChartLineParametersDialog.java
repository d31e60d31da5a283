/*
 * Edits one custom chart line: its value, whether it lies on the X or Y axis, its stroke style,
 * palette colour and width. The widgets start from the CustomLine given to the constructor. The
 * limits hold the axis ranges as x minimum, x maximum, y minimum, y maximum. validateInput
 * requires the value to parse and to fall inside the range of the chosen axis. okPressed replaces
 * customLine with one built from the widgets, which getCustomLine then returns.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.PaletteColor;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.reports.CustomLine;
import com.dradalia.treeagepro.ui.reports.JSChartBaseController;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.ScatterSeriesFormatController;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.SeriesFormatController;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public final class ChartLineParametersDialog extends ValidatedDialog {

	private final TreePreferencesCache prefsCache;
	private Text valueText;
	private Combo axisDropdown;
	private Spinner widthSpinner;
	private Combo strokeDropdown;
	private TableCombo colorDropdown;

	private CustomLine customLine;
	/**
	 * Four bounds in the order x min, x max, y min, y max; the axis listener and validateInput
	 * both index it this way.
	 */
	private final Double[] limits;

	public ChartLineParametersDialog(TreePreferencesCache prefsCache, CustomLine customLine, Double[] limits) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		this.customLine = customLine;
		this.prefsCache = prefsCache;
		this.limits = limits;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add Line");
		shell.setMinimumSize(300, 275);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(container);
		GridLayoutHelper.onGridLayout(container).horizontalSpacing(8).verticalSpacing(8).numColumns(2);
		this.valueText = DialogUtilities.createTextBoxAndLabel(container, "Value: ");
		this.axisDropdown = DialogUtilities.createDropDownBoxAndLabel(container, "Axis: ");
		axisDropdown.setItems("X", "Y");
		axisDropdown.addSelectionListener((SimpleSelectionListener) () -> {
			// Switching axis resets the value to the middle of that axis range: with limits {0,
			// 10, 100, 300}, picking Y gives index 1 and (300 + 100) / 2 = 200, while picking X
			// gives (10 + 0) / 2 = 5.
			int limitsIdx = axisDropdown.getSelectionIndex() == 0 ? 0 : 1;
			valueText.setText(formatRegional((limits[limitsIdx * 2 + 1] + limits[limitsIdx * 2]) / 2));
		});
		this.strokeDropdown = DialogUtilities.createDropDownBoxAndLabel(container, "Stroke: ");
		strokeDropdown.setItems("solid", "dashed");
		new Label(container, SWT.NONE).setText("Color: ");
		this.colorDropdown = new TableCombo(container, SWT.READ_ONLY | SWT.BORDER);
		ScatterSeriesFormatController.setupColorsDropdownBox(colorDropdown, PaletteColor.getAllColors());
		this.widthSpinner = DialogUtilities.createSpinnerAndLabel(container, "Width: ");
		widthSpinner.setMinimum(1);
		widthSpinner.setMaximum(20);

		// Only the value and the axis take part in validation; width, stroke and colour are
		// limited by their own widgets.
		addValidatingControls(new Control[] { valueText, axisDropdown });

		// Runs after all widgets exist. In SWT a programmatic select does not fire the axis
		// listener, so the stored value is kept rather than replaced by the midpoint.
		fillFields(customLine.value(), customLine.isVertical(), (int) customLine.width(), customLine.stroke(),
				PaletteColor.getColor(customLine.color()));
		return area;
	}

	private void fillFields(double value, boolean vertical, int width, String stroke, PaletteColor color) {
		valueText.setText(formatRegional(value));
		// Axis index 0 means a vertical line, and okPressed maps index 0 back to vertical.
		axisDropdown.select(vertical ? 0 : 1);
		widthSpinner.setSelection(width);
		// Any stroke other than "solid" is shown as dashed.
		strokeDropdown.select(stroke.equals("solid") ? 0 : 1);
		// If the colour matches no table item, the dropdown stays unselected.
		JSChartBaseController.findTableItem(this.colorDropdown, color)
				.map(colorDropdown.getTable()::indexOf)
				.ifPresent(colorDropdown::select);
	}

	public CustomLine getCustomLine() {
		return customLine;
	}

	@Override
	protected void okPressed() {
		// Index 0 of each dropdown maps back to vertical and to "solid", mirroring fillFields.
		customLine = new CustomLine(axisDropdown.getSelectionIndex() == 0, parseRegional(valueText.getText()),
				widthSpinner.getSelection(), strokeDropdown.getSelectionIndex() == 0 ? "solid" : "dashed",
				(PaletteColor) SeriesFormatController.getSelectionData(colorDropdown));
		super.okPressed();
	}

	protected void validateInput() {
		Double value = parseRegional(valueText.getText());
		// Bounds are inclusive: with X chosen and limits starting {0, 10}, a value of 10 passes
		// and 10.5 fails. If no axis is selected the index is -1, so only the parse check applies.
		if (value == null || (axisDropdown.getSelectionIndex() == 0
				&& (value < limits[0] || value > limits[1]))
				|| (axisDropdown.getSelectionIndex() == 1
				&& (value < limits[2] || value > limits[3])))
			setErrorMessage("Wrong input value");
		else
			setErrorMessage(null);
	}

	private Double parseRegional(String number) {
		return prefsCache.parseDouble(number);
	}

	/**
	 * Compact regional form, used for both the initial value and the axis midpoint.
	 */
	private String formatRegional (double number) {
		return prefsCache.formatRegionalCompact(number);
	}

}
