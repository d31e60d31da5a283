/*
 * Shows a chart preview of a distribution converted to a hazard table, next to a panel where the
 * user edits the conversion parameters. All exchange goes through the report's data provider
 * parameter map. extractData reads the computed series, title, interpolation type and error
 * message from that map. The update listener writes the edited name, time step, time horizon and
 * interpolation type back to the map, runs the "conversionCallback", and then refreshes the chart.
 * The "Create Table" button runs "createTableCallback" and is enabled only when no error message
 * is stored.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.google.common.collect.Lists;
import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.report.dialogs.DistributionToHazardEditorDialog;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

public final class DistributionToHazardChartReport extends XYChartReportViewer {
	/**
	 * Built in createCustomArea and attached to all three radios and all three text fields.
	 */
	private SimpleSelectionListener updateListener;

	@Override
	protected List<XYChartSeries> extractData(ReportHelper helper) {
		// The stored lookup method becomes the curve type of the single series.
		final TableMissingRowColLookup method = getDataParam(helper, "interpolationType");
		getChartConfig().setSeriesCurveTypes(Lists.newArrayList(CurveType.fromLookupMethod(method)));
		getChartConfig().setTitle(getDataParam(helper, "hazardTableName"));
		getChartConfig().setIntervals(new double[] { 0, 0 });

		final String errMsg = getDataParam(helper, "errorMessage");
		// Both checks are needed because errorLabel is created only in createCustomArea; a null
		// message leaves the label untouched, since the update listener clears the label itself.
		if (errMsg != null && errorLabel != null) {
			errorLabel.setText(errMsg);
			errorLabel.requestLayout();
		}
		if (convertButton != null) {
			// The Create button is enabled exactly when no error message is stored.
			convertButton.setEnabled(errMsg == null);
		}
		final XYChartSeries data = getDataParam(helper, "data");
		return Lists.newArrayList(data);
	}

	@Override
	public String getTitle(ReportHelper helper) {
		return getChartConfig().getTitle();
	}

	@Override
	protected void setUpChartConfig(ReportHelper helper, boolean shouldSetAxesTitles) {
		StandardXYChartConfig chartConfig = getChartConfig();
		// The x-axis title falls back to "Index" when no "defaultColumn" is set, giving ("Index",
		// "Hazard").
		final String timeColumn = Objects.requireNonNullElse((String) getDataParam(helper, "defaultColumn"), "Index");
		if (shouldSetAxesTitles) {
			chartConfig.setAxesTitles(new Pair<>(timeColumn, "Hazard"));
		}
		chartConfig.setShowMarkers(false);
		super.setUpChartConfig(helper, shouldSetAxesTitles);
	}

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent,
			ReportHelper helper, boolean inputChanged) {
		super.makeContributions(toolBarManager, menuManager, parent, helper, inputChanged);
		// Expands the section at index 1 of the panel the base class just built.
		chartControlsPanel.expandSections(List.of(ImmutableIntArray.of(1)));
	}

	@Override
	protected void makeSectionsContributions(Composite parent, ReportHelper helper) {
		// The axes area is created before the conversion section.
		createAxesArea(parent, helper);
		createCustomArea(parent, helper);
	}

	@Override
	protected void render(Pair<Integer, Integer> progressIndices, Function<String, Object> progressTextExpander,
			boolean initialRender) {
		super.render(progressIndices, progressTextExpander, initialRender);
	}

	/**
	 * errorLabel and convertButton are assigned in createCustomArea and read in extractData, which
	 * checks them for null first.
	 */
	private Label errorLabel;
	private Button convertButton;

	private void createCustomArea(Composite parent, ReportHelper helper) {
		Composite optionsPane = chartControlsPanel.getCreateSection("Conversion parameters").getClient();
		optionsPane = ChartControlsPanel.createComposite(optionsPane);
		optionsPane.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 10).create());

		// Hazard name
		final Text nameText = DialogUtilities.createTextBoxAndLabel(optionsPane, "New Table Name:");
		nameText.setText(getDataParam(helper, "hazardTableName"));

		// Duration/time year
		final Text timeHorizonText = DialogUtilities.createTextBoxAndLabel(optionsPane, "Time Horizon:");
		timeHorizonText.setText(getDataParam(helper, "timeHorizon"));
		final Text timeUnitPerCalcText = DialogUtilities.createTextBoxAndLabel(optionsPane, "Time Step:");
		timeUnitPerCalcText.setText(getDataParam(helper, "timeUnitsPerCalc"));

		final Label missingValCombo = new Label(optionsPane, SWT.NONE);
		missingValCombo.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		missingValCombo.setText("Interpolation of missing values:");

		// This layout spans both grid columns and indents by 10 pixels; it is reused for the three
		// radio buttons.
		final GridDataFactory indentLayout = GridDataFactory.swtDefaults().span(2, 1).indent(10, 0);
		final TableMissingRowColLookup existingLookup = getDataParam(helper, "interpolationType");
		// Each radio's initial state mirrors the stored lookup; if no radio matches, none is
		// selected, and the update listener then treats the choice as spline.
		final Button truncateButton = DialogUtilities.createRadioButton(optionsPane, "Truncate",
				existingLookup == TableMissingRowColLookup.ROW_COL_TRUNCATE);
		final Button linearButton = DialogUtilities.createRadioButton(optionsPane, "Linear Interpolation",
				existingLookup == TableMissingRowColLookup.ROW_COL_INTERPOLATE);
		final Button splineButton = DialogUtilities.createRadioButton(optionsPane, "Spline Interpolation",
				existingLookup == TableMissingRowColLookup.ROW_NON_LINEAR_INTERPOLATE);
		indentLayout.applyTo(truncateButton);
		indentLayout.applyTo(linearButton);
		indentLayout.applyTo(splineButton);

		errorLabel = new Label(optionsPane, SWT.WRAP);
		errorLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		GridDataFactory.swtDefaults().span(2, 1).grab(true, false).applyTo(errorLabel);

		final ProgressBar progressBar = new ProgressBar(optionsPane, SWT.BAR);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(progressBar);
		progressBar.setVisible(false);

		convertButton = new Button(optionsPane, SWT.NONE);
		convertButton.setText("Create Table");
		// The hint makes the button 1.5 times its natural size, e.g. a natural size of 60x24
		// becomes 90x36.
		final Point convertButtonSize = convertButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		convertButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER)
				.hint((int) (1.5 * convertButtonSize.x), (int) (1.5 * convertButtonSize.y)).create());
		// The callback is read from the map once, when the panel is built; later changes to that
		// map entry do not reach the button.
		final Runnable createPressedCallback = getDataParam(helper, "createTableCallback");
		convertButton.addSelectionListener((SimpleSelectionListener) () -> createPressedCallback.run());
		// Later checks overwrite message, so only the last failing check is shown. For example, an
		// invalid name together with horizon "abc" gives "Error: Time horizon is not a number".
		// Each number is stored only when it parses and is positive.
		updateListener = () -> {
			String message = null;
			final String hazardTableName = nameText.getText();
			if (!SemanticUtil.isValidNameVariableTrackerTableDist(hazardTableName)) {
				message = "Enter a valid table name";
			}
			final Map<String, Object> params = getReportParameters(helper).getDataProviderParameters();
			// The name is stored even when it fails validation.
			params.put("hazardTableName", hazardTableName);
			final Optional<Double> unitPerDistObj = MathUtils.tryParseNumber(timeUnitPerCalcText.getText());
			if (unitPerDistObj.isEmpty()) {
				message = "Error: Time units per hazard calc is not a number";
			} else if (unitPerDistObj.get() <= 0) {
				message = "Time units must be positive";
			} else {
				// The original text is stored, not the parsed double.
				params.put("timeUnitsPerCalc", timeUnitPerCalcText.getText());
			}

			final Optional<Double> timeHorizonObj = MathUtils.tryParseNumber(timeHorizonText.getText());
			if (timeHorizonObj.isEmpty()) {
				message = "Error: Time horizon is not a number";
			} else if (timeHorizonObj.get() <= 0) {
				message = "Time horizon must be positive";
			} else {
				params.put("timeHorizon", timeHorizonText.getText());
			}

			final TableMissingRowColLookup lookup;
			if (truncateButton.getSelection()) {
				lookup = TableMissingRowColLookup.ROW_COL_TRUNCATE;
			} else if (linearButton.getSelection()) {
				lookup = TableMissingRowColLookup.ROW_COL_INTERPOLATE;
			} else {
				lookup = TableMissingRowColLookup.ROW_NON_LINEAR_INTERPOLATE;
			}
			params.put("interpolationType", lookup);
			errorLabel.setText(message == null ? "" : message);
			// A null message here means every check passed; extractData reads this value to decide
			// whether the Create button is enabled.
			params.put("errorMessage", message);
			final Runnable runnable = getDataParam(helper, "conversionCallback");
			// The conversion callback runs whether or not a message was set; runWithProgress
			// receives the progress bar and a refresh through updateDataArea.
			DistributionToHazardEditorDialog.runWithProgress(runnable, progressBar, () -> updateDataArea(helper));
		};
		truncateButton.addSelectionListener(updateListener);
		linearButton.addSelectionListener(updateListener);
		splineButton.addSelectionListener(updateListener);

		// Every edit in any of the three fields re-validates the input and reruns the conversion.
		timeHorizonText.addModifyListener(e -> updateListener.widgetSelected());
		timeUnitPerCalcText.addModifyListener(e -> updateListener.widgetSelected());
		nameText.addModifyListener(e -> updateListener.widgetSelected());
	}

	@SuppressWarnings("unchecked")
	private static <T> T getDataParam(ReportHelper helper, String key) {
		return (T) getReportParameters(helper).getDataProviderParameters().get(key);
	}

}
