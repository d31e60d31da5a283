/*
 * Charts one or more tables of numeric rows as XY series in a report viewer. extractData reads the
 * table names, rows, optional unedited data, column labels and curve types from the data provider
 * parameters. It adjusts the chart scale and makes one series per value column of each table.
 * createData then assigns styles and serializes the list to JSON for the JavaScript chart. When
 * "editableMarkers" is true, the side panel gets an axes section with optional autofit and
 * survival-axes hooks, plus a Points section whose controller adds points to the rendered chart.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.PointsController;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This is a variation of JSChartReport that can handle a series of series
 */
public final class TableJSChartReport extends XYChartReportViewer {

	protected static final String POINTS_SECTION = "Points";

	/**
	 * AUTOFIT is read from the data provider parameters; the two function keys name a Runnable and
	 * a Consumer of double[] taken from the report design parameters in createAxesArea.
	 */
	public static final String AUTOFIT = "autofit";
	public static final String AUTOFIT_TABLE_FUNCTION = "autofitTableFunction";
	public static final String UPDATE_SURVIVAL_AXES_FUNCTION = "updateSurvivalAxesFunction";

	/**
	 * Created in createPointsArea and cleared in onCloseViewer, so it is null for non-editable
	 * reports and after close; every use checks for null.
	 */
	protected PointsController pointsController;

	public TableJSChartReport() {}

	/**
	 * Each row in "data" holds x first and then one y per column. "columnLabels" needs one label
	 * list per table index. Series come out table by table and column by column, and the unedited
	 * series goes last, which createData relies on.
	 */
	@Override
	protected List<XYChartSeries> extractData(ReportHelper reportHelper) {
		var table = this.<List<String>>getDataParam(reportHelper, "table");
		final var series = this.<List<List<List<Double>>>>getDataParam(reportHelper, "data");
		final var originalData = this.<List<List<Double>>>getDataParam(reportHelper, "original_data");
		final var columnLabels = Objects.requireNonNullElse(this.<List<List<String>>>getDataParam(reportHelper, "columnLabels"), List.of(List.of("Hazard")));
		final var curveTypes = this.<List<CurveType>>getDataParam(reportHelper, "tableCurveType");
		var autofit = this.<Boolean>getDataParam(reportHelper, AUTOFIT);
		// A missing autofit flag acts like true for the min/max fit, but only an explicit true
		// also turns off manual scaling and zeroes the intervals. False reapplies the current
		// scale, if any.
		if (autofit == null || autofit) {
			final var tableMin = this.<Double>getDataParam(reportHelper, "tableMin");
			final var tableMax = this.<Double>getDataParam(reportHelper, "tableMax");
			if ((tableMin != null) && (tableMax != null)) {
				// Statistics cover the x value of every row of every table; rows starting 0, 5 and
				// 12 give min 0 and max 12, passed along with the configured table bounds.
				DoubleSummaryStatistics stats = series.stream().flatMap(List::stream).mapToDouble(List::getFirst).summaryStatistics();
				getChartConfig().setMinMax(stats.getMin(), stats.getMax(), tableMin, tableMax);
			}
			if (autofit != null) {
				getChartConfig().setManualScale(false);
				Arrays.fill(getChartConfig().getIntervals(), 0);
			}
		} else if (getChartConfig().getCurrentScale() != null) {
			getChartConfig().setMinMax(getChartConfig().getCurrentScale());
		}
		getChartConfig().setSeriesCurveTypes(curveTypes);

		var xySeries = new ArrayList<XYChartSeries>();
		for (int tableIndex = 0; tableIndex < series.size(); tableIndex++) {
			var labels = columnLabels.get(tableIndex);
			for (int columnIndex = 0; columnIndex < labels.size(); columnIndex++) {
				xySeries.add(createTableChartSeries(table, table.get(tableIndex), series.get(tableIndex), labels, columnIndex));
			}
		}

		if (originalData != null) {
			// Each row becomes one point; kept last because createData styles the last series grey
			// whenever "original_data" is set.
			xySeries.add(new XYChartSeries("Unedited Hazard", originalData.stream().map(DoublePoint::new).toList()));
		}

		return xySeries;
	}

	/**
	 * x is a row's first value and y sits at columnIndex + 1, so row [2.0, 0.1, 0.3] with
	 * columnIndex 1 gives (2.0, 0.3). The label gains " (name)" only when several tables exist,
	 * e.g. "Hazard (T1)".
	 */
	private static XYChartSeries createTableChartSeries(List<String> table, String tableName, List<List<Double>> data, List<String> columnLabels, int columnIndex) {
		var label = columnLabels.get(columnIndex);
		if (table.size() > 1) {
			label += " (" + tableName + ")";
		}


		return new XYChartSeries(label, data.stream().map(row -> {
			var x = row.getFirst();
			var y = row.get(columnIndex + 1);
			return new DoublePoint(x, y);
		}).toList());
	}

	/**
	 * Presentations match series by index: the last gets dark grey when "original_data" is
	 * present, matching the series extractData appends, and each other series gets its index's
	 * palette colour with circle symbols.
	 */
	@Override
	protected String createData(List<XYChartSeries> seriesList, ReportHelper reportHelper) {
		getChartConfig().setSeriesNames(seriesList.stream().map(XYChartSeries::name).toList());
		getChartConfig().setSeriesPresentations(
				IntStream.range(0, seriesList.size()).mapToObj(index -> {
					if (index == seriesList.size() - 1 && (getDataParam(reportHelper, "original_data") != null)) {
						return new SeriesPresentation(SeriesPresentation.PaletteColor.DARK_GRAY, 1);
					}
					return new SeriesPresentation(2, SeriesPresentation.PaletteColor.getColor(index),
							SeriesPresentation.Symbol.CIRCLE, 0, SeriesPresentation.PaletteColor.getColor(index), 2);
				}).toList());
		return JSChartConfig.seriesToJSON(seriesList);
	}

	@Override
	public boolean exportToExcelSupported() {
		return false;
	}

	@Override
	public void onCloseViewer() {
		pointsController = null;
		super.onCloseViewer();
	}

	/**
	 * The points refresh is queued with asyncExec, so it runs after this call returns; the null
	 * check covers a viewer closed before the task runs.
	 */
	@Override
	protected void refreshControllers() {
		EditorsUtil.asyncExec(() -> {
			if (pointsController != null) {
				pointsController.refresh();
			}
		});
		super.refreshControllers();
	}

	/**
	 * @param helper report helper
	 * @param parameterName name of the data provider parameter
	 * @return data provider parameter
	 */
	private static <T> T getDataParam(ReportHelper helper, String parameterName) {
		// The unchecked cast lets each caller choose T, so a value of another type fails only
		// where the caller uses it.
		return (T) getReportParameters(helper).getDataProviderParameters().get(parameterName);
	}

	/**
	 * Sets up the chart configuration.
	 * @param helper the report helper
	 * @param addDefaultMarkers if chart configuration should include default markers initialization
	 */
	@Override
	protected void setUpChartConfig(ReportHelper helper, boolean addDefaultMarkers) {
		if (addDefaultMarkers) {
			// The x title comes from "defaultColumn" or "Index"; the y title is the first table's
			// first label or "Value". For example, [["Hazard","Rate"]] gives "Hazard".
			var defaultColumn = Objects.requireNonNullElse(this.<String>getDataParam(helper, "defaultColumn"), "Index");
			var columnLabels = this.<List<List<String>>>getDataParam(helper, "columnLabels");
			var valueColumn = columnLabels != null ? columnLabels.getFirst().getFirst() : "Value";
			// index at 0 but value at first column
			getChartConfig().setAxesTitles(new Pair<>(defaultColumn, valueColumn));
		}
		super.setUpChartConfig(helper, addDefaultMarkers);
	}

	@Override
	protected String getChartTitle(ReportHelper reportHelper) {
		// Table names ["A", "B"] give the title "A, B".
		return String.join(", ", this.<List<String>>getDataParam(reportHelper, "table"));
	}

	@Override
	protected void makeActionsReportContributions(IToolBarManager toolbarManager, IContributionManager menuManager, Composite parent, ReportHelper helper,
			boolean general) {
		super.makeActionsReportContributions(toolbarManager, menuManager, parent, helper, general);
		chartControlsPanel.expandSections(List.of(ImmutableIntArray.of(0)));
	}

	/**
	 * Only Boolean.TRUE for "editableMarkers" selects the custom sections; null or any other value
	 * keeps the superclass ones.
	 */
	@Override
	protected void makeSectionsContributions(Composite parent, ReportHelper helper) {
		if (isEditable(helper)) {
			createAxesArea(parent, helper);
			createPointsArea(parent, helper);
		} else {
			super.makeSectionsContributions(parent, helper);
		}
	}

	/**
	 * Called for constructing the controls to edit axes values.
	 *
	 * @param parent Composite in which the section is created
	 * @param helper Report helper used to get the report parameters
	 * @return contribution section with the editable controls
	 */
	@Override
	protected ChartControlsPanel.TPSection createAxesArea(Composite parent, ReportHelper helper) {
		ChartControlsPanel.TPSection axesSec = super.createAxesArea(parent, helper);

		Runnable autofit = (Runnable) helper.getDataContextInput().getReportParameters().getReportDesignParameters().get(AUTOFIT_TABLE_FUNCTION);
		Consumer<double[]> updateSurvivalAxes = (Consumer<double[]>) helper.getDataContextInput().getReportParameters().getReportDesignParameters()
				.get(UPDATE_SURVIVAL_AXES_FUNCTION);

		if ((autofit != null) || (updateSurvivalAxes != null)) {
			((GridLayout) axesSec.getClient().getLayout()).marginBottom += 10;
		}

		if (autofit != null) {

			WidgetFactory.button(SWT.PUSH).text("Autofit table")
					.layoutData(GridDataFactory.swtDefaults().hint(250, SWT.DEFAULT).indent(0, 10).create())
					.onSelect((e) -> autofit.run()).create(axesSec.getClient());
		}

		if (updateSurvivalAxes != null) {
			// The existing refresh listener is wrapped, not replaced, and still runs first. Then
			// the hook gets {min, max, first interval}: scale [0, 50] with intervals [5] gives {0,
			// 50, 5}. The hook is skipped while the scale or intervals are null.
			var refreshListener = formatAxesController.getRefreshListener();
			formatAxesController.setRefreshListener(() -> {
				refreshListener.run();
				if ((getChartConfig().getCurrentScale() != null) && (getChartConfig().getIntervals() != null)) {
					updateSurvivalAxes
							.accept(new double[] { getChartConfig().getCurrentScale()[0], getChartConfig().getCurrentScale()[1], getChartConfig().getIntervals()[0] });
				}
			});
		}

		return axesSec;
	}

	private static boolean isEditable(ReportHelper reportHelper) {
		return Boolean.TRUE.equals(reportHelper.getParameters().get("editableMarkers"));
	}

	/**
	 * Called for constructing the controls to edit plot format.
	 *
	 * @param parent section in which the controls are created
	 */
	@Override
	protected void createPlotFormatArea(final ChartControlsPanel.TPSection parent) {
		new StrategyFormatContributor<>(parent, this::getChartConfig, this::getJSRenderer).fill(this::getChartConfig);
		super.createPlotFormatArea(parent);
	}

	/**
	 * Called for constructing the controls to edit Points values.
	 *
	 * @param parent Composite in which the section is created
	 * @param report Report helper used to get the tree preferences
	 * @return contribution section with the editable controls
	 */
	protected ChartControlsPanel.TPSection createPointsArea(Composite parent, ReportHelper report) {
		ChartControlsPanel.TPSection pointsSec = chartControlsPanel.getCreateSection(POINTS_SECTION);
		Composite markersClient = ChartControlsPanel.createComposite(pointsSec.getClient());
		GridLayoutHelper.onGridLayout(markersClient).numColumns(2).marginBottom(16)
				.marginTop(8);

		var markersButtons = ChartControlsPanel.createComposite(markersClient);
		GridLayoutHelper.onGridLayout(markersButtons).verticalSpacing(8);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(markersButtons);
		Button addPointsBtn = DialogUtilities.createButton(markersButtons, "Add new point");
		addPointsBtn.setData("addPointsButtonID");

		GridDataFactory.fillDefaults().hint(150, SWT.DEFAULT).applyTo(addPointsBtn);
		Label addPointsHintLabel = new Label(markersButtons, SWT.WRAP);
		addPointsHintLabel.setText("(You can also add/remove points via right click or double click on the graph)");
		GridDataFactory.fillDefaults().hint(250, SWT.DEFAULT).applyTo(addPointsHintLabel);

		// Refresh refills the controller from the chart config, and apply goes through
		// updateChartWithContoller.
		pointsController = new PointsController(report.getTreePreferences(), formatAxesController, pointsSec);
		pointsController.setRefreshListener(() -> pointsController.fill(getChartConfig()));
		pointsController.setApplyListener(this::updateChartWithContoller);
		return pointsSec;
	}

	@Override
	protected void updateChartWithContoller() {
		if (pointsController != null) {
			// Pops at most one pending point per call and renders it synchronously with a script
			// argument such as "[3.0,0.25]" before the superclass update.
			pointsController.popPoint().ifPresent((point) -> getJSRenderer().executeSync(getChartConfig().getAddPointScript("[" + point.x() + "," + point.y() + "]")));
		}
		super.updateChartWithContoller();
	}
}
