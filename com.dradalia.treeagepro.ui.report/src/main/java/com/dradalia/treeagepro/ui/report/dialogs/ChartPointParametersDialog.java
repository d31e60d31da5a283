/*
 * Edits one custom chart point: its x and y, its radius, and its fill and border colours. The
 * widgets start from the CustomPoint given to the constructor. The limits hold the plot range as x
 * minimum, x maximum, y minimum, y maximum. validateInput accepts only coordinates that parse and
 * lie inside that range. okPressed stores a new CustomPoint built from the widgets, which
 * getCustomPoint then returns.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.PaletteColor;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.reports.CustomPoint;
import com.dradalia.treeagepro.ui.reports.JSChartBaseController;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.ScatterSeriesFormatController;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.SeriesFormatController;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;

import java.util.Arrays;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public final class ChartPointParametersDialog extends ValidatedDialog {

	private final TreePreferencesCache prefsCache;
	/**
	 * Read by validateInput as x min, x max, y min, y max.
	 */
	private final Double[] limits;

	private Text xText;
	private Text yText;
	private Spinner radiusSpinner;
	private TableCombo colorDropdown;
	private TableCombo borderColorDropdown;

	private CustomPoint customPoint;

	public ChartPointParametersDialog(TreePreferencesCache prefsCache, CustomPoint customPoint, Double[] limits) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		this.prefsCache = prefsCache;
		this.limits = limits;
		this.customPoint = customPoint;
	}


	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add Point");
		shell.setMinimumSize(300, 275);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(container);
		GridLayoutHelper.onGridLayout(container).horizontalSpacing(8).verticalSpacing(8).numColumns(2);
		this.xText = DialogUtilities.createTextBoxAndLabel(container, "X: ");
		this.yText = DialogUtilities.createTextBoxAndLabel(container, "Y: ");
		this.radiusSpinner = DialogUtilities.createSpinnerAndLabel(container, "Radius: ");
		radiusSpinner.setMinimum(1);
		// The spinner keeps the radius between 1 and 20.
		radiusSpinner.setMaximum(20);
		this.colorDropdown = createColorDropDown(container, "Fill Color: ");
		this.borderColorDropdown = createColorDropDown(container, "Border Color: ");
		// Needs every widget created above, so it must stay after the dropdowns.
		fillFields();
		addValidatingControls(new Control[] { xText, yText });
		return container;
	}

	/**
	 * Adds a label and a read-only colour dropdown to the two-column grid, so each call fills one
	 * row; every PaletteColor value is offered.
	 */
	private static TableCombo createColorDropDown(Composite container, String text) {
		new Label(container, SWT.NONE).setText(text);
		TableCombo colorDropdown = new TableCombo(container, SWT.READ_ONLY | SWT.BORDER);
		ScatterSeriesFormatController.setupColorsDropdownBox(colorDropdown, Arrays.asList(PaletteColor.values()));
		return colorDropdown;
	}

	private void fillFields() {
		xText.setText(formatRegional(customPoint.x()));
		yText.setText(formatRegional(customPoint.y()));
		radiusSpinner.setSelection(customPoint.r());
		// A colour string that maps to no table item leaves that dropdown unselected, and the same
		// holds for the border colour below.
		JSChartBaseController.findTableItem(colorDropdown, PaletteColor.getColor(customPoint.color()))
				.map(colorDropdown.getTable()::indexOf)
				.ifPresent(colorDropdown::select);
		JSChartBaseController.findTableItem(borderColorDropdown, PaletteColor.getColor(customPoint.borderColor()))
				.map(borderColorDropdown.getTable()::indexOf)
				.ifPresent(borderColorDropdown::select);
	}

	public CustomPoint getCustomPoint() {
		return customPoint;
	}

	@Override
	protected void okPressed() {
		// Colours are stored back as the palette colour's get() value, the form fillFields reads
		// through PaletteColor.getColor.
		customPoint = new CustomPoint(parseRegional(xText.getText()), parseRegional(yText.getText()),
				radiusSpinner.getSelection(),
				((PaletteColor) SeriesFormatController.getSelectionData(colorDropdown)).get(),
				((PaletteColor) SeriesFormatController.getSelectionData(borderColorDropdown)).get());
		super.okPressed();
	}

	protected void validateInput() {
		Double x = parseRegional(xText.getText());
		Double y = parseRegional(yText.getText());
		// The negated comparisons make every bound inclusive: with limits {0, 10, 0, 5}, (10, 5)
		// is accepted and (10, 5.1) is rejected.
		if (x != null && y != null
				&& (!(x < limits[0]) && !(x > limits[1]) && !(y < limits[2]) && !(y > limits[3])))
			setErrorMessage(null);
		else
			setErrorMessage("Wrong input value");
	}

	private Double parseRegional(String number) {
		return prefsCache.parseDouble(number);
	}

	private String formatRegional (double number) {
		return prefsCache.formatRegionalCompact(number);
	}

}
