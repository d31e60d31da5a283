package com.dradalia.treeagepro.ui.report.dialogs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.EObjectReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportControl;
import com.dradalia.treeagepro.ui.reports.tree.TableGraphProviderJS;
import com.dradalia.treeagepro.ui.reports.tree.XYChartReportViewerWithOnScaleCallback;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Hazard table editor dialog
 */
public final class HazardTableEditorDialog extends Dialog {
	/**
	 * Key written by getSurvivalCurveEditorInput and read back by
	 * calculateSurvivalFunctionFromHazardFunction, so both must use this one constant.
	 */
	private static final String SURVIVAL_CURVE_INTERVALS = "survivalCurveIntervals";

	private ReportControl survivalCurveReportControl;
	private IReportContextEditorInput<EObject> survivalCurveEditorInput;

	private ReportControl hazardTableReportControl;
	private IReportContextEditorInput<?> hazardTableEditorInput;

	/**
	 * The model table; it is changed only by copyDataToModel when OK is pressed after an edit.
	 */
	private final Table diagramTable;
	/**
	 * Working copy that all graph edits and survival calculations use; the model table stays as it
	 * was until OK.
	 */
	private Table latestTable;
	private final String initialOverlayTable;

	/**
	 * Set once an edit's survival curve has been recalculated; while false, OK leaves the model
	 * untouched.
	 */
	private boolean dirty;

	/**
	 * Constructor
	 * 
	 * @param parentShell         the parent shell
	 * @param diagramTable        table with hazard data
	 * @param initialOverlayTable initial overlay table name
	 */
	public HazardTableEditorDialog(Shell parentShell, Table diagramTable, String initialOverlayTable) {
		super(parentShell);
		UsageHelper.setUsed(18);
		this.diagramTable = diagramTable;
		this.initialOverlayTable = initialOverlayTable;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Hazard Table Editor");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1400, 1200);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		// The survival input must exist first: the hazard input reuses its tree preferences and
		// its callbacks capture it. Building the hazard input also creates latestTable, which the
		// survival calculation below reads.
		survivalCurveEditorInput = getSurvivalCurveEditorInput();
		hazardTableEditorInput = getHazardTableEditorInput(survivalCurveEditorInput);

		// An empty table is rejected before any control is built; with no rows the survival range
		// would be zero.
		if (diagramTable.getRows().isEmpty()) {
			throw new IllegalArgumentException(
					"The table %s is empty. Add rows to the table or select a non-empty table."
							.formatted(diagramTable.getNameID()));
		}

		// Only the first value column is read and written back, so extra columns would be lost on
		// save.
		if (diagramTable.getColumnsCount() > 1) {
			throw new UnsupportedOperationException(
					"The table %s has %d columns. Editing multicolumn tables is not supported."
							.formatted(diagramTable.getNameID(), diagramTable.getColumnsCount()));
		}

		// Runs before the survival control is created so its first render already has the survival
		// and original series.
		calculateSurvivalFunctionFromHazardFunction(survivalCurveEditorInput);
		survivalCurveReportControl = new ReportControl(container, survivalCurveEditorInput);
		survivalCurveReportControl.createControl();
		survivalCurveReportControl.setOnExitAction(this::close);

		WidgetFactory.label(SWT.HORIZONTAL | SWT.SEPARATOR)
				.layoutData(GridDataFactory.fillDefaults().grab(true, false).create()).create(container);

		hazardTableReportControl = new ReportControl(container, hazardTableEditorInput);
		hazardTableReportControl.createControl();
		hazardTableReportControl.setOnExitAction(this::close);

		// pass scale changes of the survival graph to both graphs
		((XYChartReportViewerWithOnScaleCallback) survivalCurveReportControl.getReportViewer()).setOnScaleChanged(
				scale ->
				{
					survivalCurveReportControl.requery(scale);
					hazardTableReportControl.requery(scale);
				});

		return container;
	}

	@Override
	protected void okPressed() {
		// Without edits no command is executed, so nothing lands on the undo stack.
		if (dirty) {
			// the dialog content is saved into the data model upon Ok
			copyDataToModel();
		}
		super.okPressed();
	}

	/**
	 * Creates editor input for the survival curves. It also passes the initial
	 * overlay table, so the original survival curve can be overlaid with the
	 * new one.
	 * 
	 * @return newly created editor input for the survival curves
	 */
	private IReportContextEditorInput<EObject> getSurvivalCurveEditorInput() {
		final EObjectReportEditorInput input = new EObjectReportEditorInput(diagramTable.getDocument(),
				"survival-from-hazard-graph", 0);

		// Read back later under SURVIVAL_CURVE_INTERVALS as the step count of the survival curve.
		int numberOfGraphSteps =
				TreePreferencesUtils.getInt(input.getTreePreferences(), "partSASurvivalCurvesGraphingSteps");
		input.getReportParameters().putDataProviderParameter("defaultColumn",
				diagramTable.getIndexColumnLabel());
		input.getReportParameters().putDataProviderParameter(SURVIVAL_CURVE_INTERVALS, numberOfGraphSteps);
		input.getReportParameters().putDataProviderParameter(
				"initialOverlay", initialOverlayTable);

		return input;
	}

	/**
	 * Sets up the editor input for the hazard table editor
	 * 
	 * @param survivalInput need input to create callback
	 * 
	 * @return the input for creating editable hazard table
	 */
	private IReportContextEditorInput<?> getHazardTableEditorInput(
			IReportContextEditorInput<EObject> survivalInput) {

		AnalysisReportInputParams reportInput = new AnalysisReportInputParams();
		reportInput.setTreePreferencesCache(survivalInput.getTreePreferences());
		reportInput.setName(EditorsUtil.getActiveTreeDiagramEditor().getEditorInput().getName());

		// configure context
		AnalysisReportEditorInput input = new AnalysisReportEditorInput(reportInput, "table", 0);
		// Edits go to this copy, so cancelling leaves the model table unchanged.
		latestTable = EcoreUtil.copy(diagramTable);

		// populate table for editor
		input.getReportParameters().putDataProviderParameter("table",
				List.of(diagramTable.getNameID()));
		List<List<Double>> rawDataFromTable = getRawDataFromTable(latestTable);
		input.getReportParameters().putDataProviderParameter("data",
				List.of(rawDataFromTable));
		// original data is used for survival curve overlay
		input.getReportParameters().putDataProviderParameter("original_data",
				rawDataFromTable);

		input.getReportParameters().putDataProviderParameter("defaultColumn",
				diagramTable.getIndexColumnLabel());

		// Only the first getColumnsCount() labels are passed, which is one label after the check
		// above.
		input.getReportParameters().putDataProviderParameter("columnLabels",
				List.of(diagramTable.getColumnLabels().stream().limit(diagramTable.getColumnsCount()).toList()));

		input.getReportParameters().putDataProviderParameter("tableCurveType",
				List.of(CurveType.fromLookupMethod(diagramTable.getLookupMethod())));

		TableGraphProviderJS.putMinMax(input, List.of(diagramTable));

		// command to update the data in the editor
		input.getReportParameters().putReportDesignParameter("editableMarkers", true);
		// These callbacks capture both inputs and run later from the graph, after createDialogArea
		// has finished.
		input.getReportParameters().putReportDesignParameter("editableMarkersDataConsumer",
				(Consumer<String>) (json) -> updateTable(input, survivalInput, json));
		// autofit table function
		input.getReportParameters().putReportDesignParameter("autofitTableFunction",
				(Runnable) () -> autofitTable(input));
		// callback to update the value of x-axis in the hazard and survival
		// curves
		input.getReportParameters().putReportDesignParameter("updateSurvivalAxesFunction",
				(Consumer<double[]>) (interval) -> updateSurvivalAxes(survivalInput, interval));

		return input;
	}

	/**
	 * Updates table after editing in the graph
	 * 
	 * @param hazardInput   input whose data has been being updated
	 * @param survivalInput input whose data is generated
	 * @param data          new data in json format
	 */
	private void updateTable(IReportContextEditorInput<?> hazardInput, IReportContextEditorInput<?> survivalInput,
			String data) {
		try {
			// Expects a list of series of [x, y] pairs, e.g. [[[0,0.1],[5,0.2]]] becomes rows (0,
			// 0.1) and (5, 0.2). A JSON error is thrown before dirty is set, so neither the flag
			// nor the table changes.
			double[][][] newRaw = new ObjectMapper().readerForArrayOf(double[][].class).readValue(data);
			// the received data has one more level than the table, only the
			// first entry of it is used
			List<List<Double>> newData = Arrays.stream(newRaw[0])
					.map(point -> List.of(point[0], point[1]))
					.toList();

			// If the survival calculation below throws, latestTable gets its previous rows back and
			// dirty is left as it was.
			List<List<Double>> previousData = getRawDataFromTable(latestTable);
			populateTableFromRawData(latestTable, newData);

			// use new data to recalculate the survival function
			try {
				calculateSurvivalFunctionFromHazardFunction(survivalInput);
			} catch (RuntimeException e) {
				populateTableFromRawData(latestTable, previousData);
				throw e;
			}
			dirty = true;

			// The hazard graph's data is replaced only after the survival curve has been
			// recalculated without error.
			hazardInput.getReportParameters().putDataProviderParameter("data",
					List.of(newData));
			survivalCurveReportControl.requery();

		} catch (RuntimeException e) {
			final String message = "Unable to calculate a survival function from a hazard function.\nPlease fix the error below and try again:\n\n" + e.getMessage();
			MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", message);
			LoggingUtil.getLog().error("", e);
		} catch (JsonProcessingException e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	/**
	 * Autofits table
	 * 
	 * @param input report input of input being updated
	 */
	private void autofitTable(IReportContextEditorInput<?> input) {
		// Bounds come from the edited copy, not the model table, so autofit follows the current
		// points.
		TableGraphProviderJS.putMinMax(input, List.of(latestTable));
		input.getReportParameters().putDataProviderParameter("autofit", true);
		survivalCurveReportControl.requery();
		hazardTableReportControl.requery();
	}

	/**
	 * Updates x axis in second graph according to the first one
	 * 
	 * @param input    input whose x axis need to be updated
	 * @param interval new x-axis interval
	 */
	private void updateSurvivalAxes(IReportContextEditorInput<?> input, double[] interval) {
		var params = input.getReportParameters().getDataProviderParameters();
		var origInterval = (double[]) params.get("xMinMaxInterval");
		// Arrays are compared by content; an unchanged interval causes no requery.
		if (origInterval == null || !Arrays.equals(origInterval, interval)) {
			params.put("xMinMaxInterval", interval);
			// only the survival graph is requeried
			survivalCurveReportControl.requery();
		}
	}

	/**
	 * Copies current survival data from the dialog to the data model
	 */
	private void copyDataToModel() {
		// The table must belong to a transactional editing domain; the write runs as one undoable
		// command.
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(diagramTable);
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				// New rows are built from the values instead of moving rows, so latestTable keeps
				// its own rows.
				List<List<Double>> rawDataFromTable = getRawDataFromTable(latestTable);
				populateTableFromRawData(diagramTable, rawDataFromTable);
			}
		});
	}

	/**
	 * Calculates survival function from hazard function and stores it in the
	 * parameters of the first graph.
	 * 
	 * @param input input which has the data
	 */
	private void calculateSurvivalFunctionFromHazardFunction(
			IReportContextEditorInput<?> input) {
		ReportParameters p = input.getReportParameters();
		int survivalCurveNumberOfSteps = p.getIntParam(SURVIVAL_CURVE_INTERVALS);

		// Index of the last row, so rows are expected in ascending index order. Example: last
		// index 50 gives a step of 50 / 1000 = 0.05.
		double max = 0;
		EList<TableRow> rows = latestTable.getRows();
		if (!rows.isEmpty()) {
			if (rows.size() > 0) {
				max = rows.get(rows.size() - 1).getIndex();
			}
		}

		// The lookup is rebuilt from the working copy on each call so the latest edits apply.
		List<DoublePoint> points = MathUtils
				.calculateSurvivalFunctionFromHazardFunction(survivalCurveNumberOfSteps, max, max / 1000.0,
						ParserIdentifierTables.createTable(latestTable)::lookup);

		XYChartSeries survivalSeries = new XYChartSeries("From Hazard Table", points);
		p.putDataProviderParameter("survivalSeries", survivalSeries);

		// Set only on the first call, from createDialogArea, so it keeps the unedited curve for
		// the overlay.
		if (p.getDataProviderParameters().get("originalSeries") == null) {
			List<DoublePoint> originalPoints = survivalSeries.points();
			p.putDataProviderParameter("originalSeries",
					new XYChartSeries("Unedited Hazard Table", originalPoints));
		}
	}

	/**
	 * Gets table data
	 * 
	 * @param table table to read
	 * @return raw data
	 */
	private static List<List<Double>> getRawDataFromTable(Table table) {
		// Each row must have at least one value; only the first is read.
		return table.getRows().stream()
				.map(tableRow -> List.of(tableRow.getIndex(), tableRow.getValues().get(0)))
				.toList();
	}

	/**
	 * Populates table with data provided
	 * 
	 * @param table table to populate
	 * @param data  data to populate table with
	 */
	public static void populateTableFromRawData(Table table, List<List<Double>> data) {
		// Existing rows are dropped and rebuilt in data order; empty data leaves the table empty.
		// Each entry must hold at least an index and a value.
		table.getRows().clear();

		for (int i = 0; i < data.size(); i++) {
			TableRow row = TreeFactory.eINSTANCE.createTableRow();
			table.getRows().add(row);
			List<Double> value = data.get(i);
			row.setIndex(value.get(0));
			row.getValues().add(value.get(1));
		}
	}

}
