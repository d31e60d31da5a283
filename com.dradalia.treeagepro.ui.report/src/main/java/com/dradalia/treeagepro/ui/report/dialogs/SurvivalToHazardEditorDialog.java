/*
 * Converts a single-column survival table into a hazard table, shows both as charts, and on save
 * adds the hazard table to the survival table's document. createDialogArea checks the source table
 * and builds two report inputs. Their data-provider parameter maps are the state shared with the
 * reports. It then runs convertData and creates one report control per input. convertData reads
 * the conversion settings from the hazard map, derives hazard points by the standard or averaging
 * method and writes them into the unattached hazardTable. It also stores the hazard series and a
 * survival curve rebuilt from those hazards for overlay. The Runnable stored under
 * CONVERSION_CALLBACK reruns the conversion, refreshes the save buttons and requeries both charts.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportControl;
import com.dradalia.treeagepro.ui.reports.tree.TableGraphProviderJS;
import com.dradalia.treeagepro.ui.reports.tree.XYChartReportViewerWithOnScaleCallback;
import com.dradalia.treeagepro.ui.reports.util.SurvivalUtils;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.univariate.BrentOptimizer;
import org.apache.commons.math3.optim.univariate.SearchInterval;
import org.apache.commons.math3.optim.univariate.UnivariateObjectiveFunction;
import org.apache.commons.math3.optim.univariate.UnivariatePointValuePair;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings({"java:S3776", "java:S6213"})
public final class SurvivalToHazardEditorDialog extends Dialog {

	// Keys into the hazard report's data-provider parameter map, except RECREATED_SURVIVAL, which
	// is written into the survival report's map. The setting values are stored as strings and
	// parsed in convertData.
	public static final String HAZARD_TABLE_NAME = "hazardTableName";
	public static final String CONVERSION_METHOD = "conversionMethod";
	public static final String TIME_UNITS_PER_CALC = "timeUnitsPerCalc";
	public static final String NUMBER_OF_POINTS = "numberOfPoints";
	public static final String INTERPOLATION_TYPE = "interpolationType";
	public static final String CONVERSION_CALLBACK = "conversionCallback";
	public static final String ERROR_MESSAGE = "errorMessage";
	public static final String ERROR_MESSAGE2 = "errorMessage2";
	public static final String WARNING_MESSAGE = "warningMessage";
	public static final String RECREATED_SURVIVAL = "overlayData";
	public static final String DIST_SERIES = "distSeries";

	private ReportControl survivalCurveReportControl;
	private ReportControl hazardTableReportControl;

	private IReportContextEditorInput<?> survivalEditorInput;
	private IReportContextEditorInput<?> hazardEditorInput;

	private final Table survivalTable;
	// Created fresh in createDialogArea and refilled by every convertData. It stays outside any
	// document until okPressed adds it.
	private Table hazardTable;

	public SurvivalToHazardEditorDialog(Shell shellParent, Table sourceTable) {
		super(shellParent);
		UsageHelper.setUsed(19);
		survivalTable = sourceTable;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Survival to Hazard Conversion");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1400, 1200);
	}

	// super.createContents builds the dialog area and then the button bar, so the buttons exist by
	// the time checkError runs. The first conversion's errors can then disable saving.
	@Override
	protected Control createContents(Composite parent) {
		final Control control = super.createContents(parent);
		checkError(true);
		return control;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Save Hazard Table", true);
		createButton(parent, IDialogConstants.CLIENT_ID, "Save Hazard / Edit Table", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	// Order matters here. The hazard input reads preferences from the survival input, and
	// convertData needs both inputs and hazardTable. The report controls are built after
	// convertData, so their first query already sees the computed series.
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		topComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		survivalEditorInput = getSurvivalEditorInput();
		hazardEditorInput = getHazardEditorInput();

		hazardTable = TreeFactory.eINSTANCE.createTable();

		if (survivalTable.getRows().isEmpty()) {
			throw new IllegalArgumentException(
				"The table %s is empty. Add rows to the table or select a non-empty table.".formatted(survivalTable.getNameID()));
		}
		if (survivalTable.getColumnsCount() > 1) {
			throw new UnsupportedOperationException("The table %s has %d columns. Editing multicolumn tables is not supported.".formatted(survivalTable.getNameID(),
				survivalTable.getColumnsCount()));
		}
		// The first row must hold exactly 1.0 (compared with !=), so a value such as 0.9999 is
		// rejected.
		if (survivalTable.getRows().get(0).getValues().get(0) != 1.0) {
			throw new IllegalArgumentException("At time 0 the survival value needs to be 1");
		}
		convertData();
		survivalCurveReportControl = new ReportControl(topComposite, survivalEditorInput);
		survivalCurveReportControl.createControl();
		survivalCurveReportControl.setOnExitAction(this::close);

		WidgetFactory.label(SWT.HORIZONTAL | SWT.SEPARATOR).layoutData(GridDataFactory.fillDefaults().grab(true, false).create()).create(topComposite);

		hazardTableReportControl = new ReportControl(topComposite, hazardEditorInput);
		hazardTableReportControl.createControl();
		hazardTableReportControl.setOnExitAction(this::close);

		((XYChartReportViewerWithOnScaleCallback) survivalCurveReportControl.getReportViewer()).setOnScaleChanged(d -> {
			// Rescaling the survival chart passes the same value to both reports, so the hazard
			// chart is requeried together with it.
			survivalCurveReportControl.requery(d);
			hazardTableReportControl.requery(d);
		});

		return topComposite;
	}

	// Reads the name and interpolation type the user left in the hazard parameters. The document
	// change runs as a RecordingCommand on the survival table's editing domain, so it goes through
	// that domain's command stack.
	@Override
	protected void okPressed() {
		final Map<String, Object> parameters = hazardEditorInput.getReportParameters().getDataProviderParameters();
		final var tableName = (String) parameters.get(HAZARD_TABLE_NAME);
		TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(survivalTable);
		editingDomain.getCommandStack().execute(new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				final var lookup = (TableMissingRowColLookup) parameters.get(INTERPOLATION_TYPE);
				hazardTable.setNameID(tableName);
				hazardTable.setLookupMethod(lookup);
				hazardTable.setIndexColumnLabel("Index");
				hazardTable.getColumnLabels().clear();
				hazardTable.getColumnLabels().addAll(List.of("Value"));
				// Adds the same hazardTable object that convertData last filled, so the saved rows
				// are those of the latest conversion.
				survivalTable.getDocument().getTables().add(hazardTable);
			}
		});
		// Closes the dialog only after the table has been added.
		super.okPressed();
	}

	// Both save buttons commit through okPressed. Any other button id cancels.
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			okPressed();
		} else if (buttonId == IDialogConstants.CLIENT_ID) {
			okPressed();
			// By the time the editor opens, the dialog has closed and hazardTable is already in
			// the document.
			new HazardTableEditorDialog(getShell(), hazardTable, survivalTable.getNameID()).open();
		} else {
			cancelPressed();
		}
	}

	// Builds the input for the "survival-graph" report from the source table: its name, its
	// (index, first value) rows, its labels, a curve type mapped from its lookup method, and its
	// document. Min and max are put through TableGraphProviderJS.
	private IReportContextEditorInput<?> getSurvivalEditorInput() {
		final AnalysisReportInputParams inputParams = new AnalysisReportInputParams();
		final AnalysisReportEditorInput reportInput = new AnalysisReportEditorInput(inputParams, "survival-graph", 0L);
		reportInput.setTreePreferences(new TreePreferencesCache(survivalTable.getDocument().getActivePreferencesSet()));
		reportInput.getReportParameters().putDataProviderParameter("table", survivalTable.getNameID());
		final var data = getRawDataFromTable(survivalTable);
		reportInput.getReportParameters().putDataProviderParameter("data", data);
		reportInput.getReportParameters().putDataProviderParameter("defaultColumn", survivalTable.getIndexColumnLabel());
		// Trims the labels to the declared column count.
		reportInput.getReportParameters()
			.putDataProviderParameter("columnLabels", survivalTable.getColumnLabels().stream().limit(survivalTable.getColumnsCount()).toList());
		reportInput.getReportParameters().putDataProviderParameter("tableCurveType", CurveType.fromLookupMethod(survivalTable.getLookupMethod()));
		reportInput.getReportParameters().putDataProviderParameter("treeDocument", survivalTable.getDocument());
		TableGraphProviderJS.putMinMax(reportInput, List.of(survivalTable));
		return reportInput;
	}

	// Default settings: the table name gets the suffix "_Hazard", the averaging method, time units
	// "1", 10 points and interpolated lookup. Because it uses survivalEditorInput, it must run
	// after getSurvivalEditorInput.
	private IReportContextEditorInput<?> getHazardEditorInput() {
		final AnalysisReportInputParams inputParams = new AnalysisReportInputParams();
		inputParams.setTreePreferencesCache(survivalEditorInput.getTreePreferences());
		inputParams.setName(EditorsUtil.getActiveTreeDiagramEditor().getEditorInput().getName());
		final AnalysisReportEditorInput result = new AnalysisReportEditorInput(inputParams, "hazard-from-survival-graph", 0L);
		result.getReportParameters().putDataProviderParameter(HAZARD_TABLE_NAME, survivalTable.getNameID() + "_Hazard");
		result.getReportParameters().putDataProviderParameter(CONVERSION_METHOD, "averaging");
		result.getReportParameters().putDataProviderParameter(TIME_UNITS_PER_CALC, "1");
		result.getReportParameters().putDataProviderParameter(NUMBER_OF_POINTS, "10");
		result.getReportParameters().putDataProviderParameter(INTERPOLATION_TYPE, TableMissingRowColLookup.ROW_COL_INTERPOLATE);
		// The Runnable the hazard report can run after its settings change, to redo the
		// conversion.
		result.getReportParameters().putDataProviderParameter(CONVERSION_CALLBACK, (Runnable) this::updateHazardTable);
		return result;
	}

	// Saving is blocked only by ERROR_MESSAGE or ERROR_MESSAGE2. A WARNING_MESSAGE does not
	// disable the buttons.
	private void checkError(boolean requery) {
		// Returns while the button bar does not exist yet.
		if (getButton(IDialogConstants.OK_ID) == null) {
			return;
		}
		final var map = hazardEditorInput.getReportParameters().getDataProviderParameters();
		boolean error = map.get(ERROR_MESSAGE) != null || map.get(ERROR_MESSAGE2) != null;
		getButton(IDialogConstants.OK_ID).setEnabled(!error);
		getButton(IDialogConstants.CLIENT_ID).setEnabled(!error);
		// The requery happens only on an error and only when asked. updateHazardTable passes false
		// because it requeries both reports itself.
		if (error && requery) {
			survivalCurveReportControl.requery();
			hazardTableReportControl.requery();
		}
	}

	// Recomputes everything from the current settings. It sets or clears ERROR_MESSAGE2 and
	// WARNING_MESSAGE, so messages from earlier runs do not linger.
	@SuppressWarnings("java:S6204")
	private void convertData() {
		final var map = hazardEditorInput.getReportParameters().getDataProviderParameters();

		final String hazardTableName = (String) map.get(HAZARD_TABLE_NAME);
		// A name clash with an existing table in the document blocks saving through checkError.
		if (survivalTable.getDocument().findTable(hazardTableName) != null) {
			map.put(ERROR_MESSAGE2, "Table \"" + hazardTableName + "\" already exists");
		} else {
			map.remove(ERROR_MESSAGE2);
		}

		// Any method value other than "standard" takes the averaging path.
		final boolean isStandard = ((String) map.get(CONVERSION_METHOD)).equals("standard");

		List<DoublePoint> hazard;
		String warningMessage = "";

		Pair<TreeTableDefinition, String> pair;
		if (isStandard) {
			hazard = convertStandard(ParserIdentifierTables.createTable(survivalTable), Double.parseDouble((String) map.get(TIME_UNITS_PER_CALC)));
		} else {
			pair = createTableDefinition(isStandard);
			var ttd = pair.left();
			warningMessage = pair.right();
			// The averaging path may work on a copy of the table with trailing zero survival
			// values changed. The note about that change becomes the warning.
			hazard = convertAveraging(ttd, Integer.parseInt((String) map.get(NUMBER_OF_POINTS)));
		}
		if (!warningMessage.isEmpty()) {
			map.put(WARNING_MESSAGE, warningMessage);
		} else {
			map.remove(WARNING_MESSAGE);
		}

		// Points are kept only up to the first non-finite hazard. If even the first point is
		// non-finite, a single (0, 0) row is stored, and the recreated survival is its single point
		// (0, 1).
		hazard = hazard.stream().takeWhile(p -> Double.isFinite(p.y())).toList();
		boolean hazardHasInfinity = hazard.isEmpty();
		if (hazardHasInfinity) {
			hazard = List.of(new DoublePoint(0.0, 0.0));
		}
		//noinspection ObjectAllocationInLoop
		final var rows = hazard.stream().map(p -> List.of(p.x(), p.y())).toList();
		HazardTableEditorDialog.populateTableFromRawData(hazardTable, rows);

		map.put("hazardSeries", new XYChartSeries("Hazard", hazard));
		if (hazardHasInfinity) {
			survivalEditorInput.getReportParameters().getDataProviderParameters().put(RECREATED_SURVIVAL,
				new XYChartSeries("From Hazard Table", List.of(new DoublePoint(0.0, 1.0))));
			return;
		}

		// The survival is rebuilt up to the last hazard time in 1000 steps. For example, a last
		// hazard time of 10 gives a step of 0.01.
		final var horizon = hazard.getLast().x();
		final var time = horizon;
		final var timeIncr = horizon / 1000;
		final var hazardFunc = createTableDefinition("hazard", hazard);
		// Looks up the hazard through a table built with the chosen interpolation type, so the
		// overlay shows what the saved table would produce.
		final var series = MathUtils.calculateSurvivalFunctionFromHazardFunction(100, time, timeIncr, hazardFunc::lookup);

		//noinspection ObjectAllocationInLoop
		final var recreatedSurvival =
			series
				.stream()
				.takeWhile(p -> Double.isFinite(p.y()))
				.toList();
		final var xyChartSeries = new XYChartSeries("From Hazard Table", recreatedSurvival);
		survivalEditorInput.getReportParameters().getDataProviderParameters().put(RECREATED_SURVIVAL, xyChartSeries);
	}

	// Returns the table definition to convert and a note for the user. The original table is never
	// changed: any edit is made on an EcoreUtil copy.
	private Pair<TreeTableDefinition, String> createTableDefinition(boolean isStandard) {
		if (isStandard)
			return new Pair<>(ParserIdentifierTables.createTable(survivalTable), "");

		final var endPointHazard = Double.valueOf(0);
		final var m = survivalTable.getRows()
			.stream()
			.anyMatch(r -> r.getValues().getFirst().doubleValue() == endPointHazard.doubleValue());
		if (!m) {
			return new Pair<>(ParserIdentifierTables.createTable(survivalTable), "");
		}
		// Counts the zero rows at the end of the table. For values 1, 0.5, 0.2, 0, 0 the count is
		// 2.
		final var duplicateEndPoints = (int) survivalTable.getRows()
			.reversed()
			.stream()
			.takeWhile(r -> r.getValues().getFirst().doubleValue() == endPointHazard.doubleValue())
			.count();

		var copy = EcoreUtil.copy(survivalTable);
		final var rows = copy.getRows();
		// Looks for survival below 0.01 before the trailing zeros. Such a value would fall under
		// the 0.01 floor applied to the last row.
		final var tableIsImpossible = rows.subList(0, rows.size() - duplicateEndPoints)
			.stream()
			.anyMatch(r -> r.getValues().get(0) < 0.01);
		var errorMessage = "Conversion fails at survival = 0 (table index = %s)"
			.formatted(rows.get(rows.size() - duplicateEndPoints).getIndex());
		// With 1, 0.5, 0.005, 0, 0 both zeros are removed. With 1, 0.5, 0.2, 0, 0 one zero row is
		// kept and set to 0.01, giving 1, 0.5, 0.2, 0.01.
		if (tableIsImpossible) {
			rows.subList(rows.size() - duplicateEndPoints, rows.size()).clear();
			errorMessage += "\nSurvival 0 removed";
		} else {
			rows.subList(rows.size() - duplicateEndPoints + 1, rows.size()).clear();
			final var strings = rows.getLast().getValues();
			strings.set(0, 0.01);
			errorMessage += "\nMinimum survival 0.01 applied";
		}
		return new Pair<>(ParserIdentifierTables.createTable(copy), errorMessage);
	}

	// Produces one hazard per calculation step of timeUnitsPerCalc time units: h =
	// -ln(S(t)/S(t-step)) / timeUnitsPerCalc, rounded to 9 decimals. The point at t = 0 is always
	// 0.
	private static List<DoublePoint> convertStandard(TreeTableDefinition survivalTableDefinition, double timeUnitsPerCalc) {
		List<DoublePoint> result = new ArrayList<>();
		final double delta = 1 / timeUnitsPerCalc;
		// The cast truncates. With timeUnitsPerCalc 2 and a highest index of 11, delta is 0.5,
		// lastRowIndex is 5, and the times are 0, 2, …, 10.
		int lastRowIndex = (int) (survivalTableDefinition.getData().getIndexRangeHigh() * (delta));
		for (int i = 0; i <= lastRowIndex; i++) {
			if (i == 0) {
				result.add(new DoublePoint(0, 0));
			} else {
				var from = survivalTableDefinition.lookup((i - 1) / delta, 1.0);
				// When the earlier survival is 0, the ratio is set to 0. A ratio of 0 or below
				// gives a hazard of 1 instead of an infinite log. For example, S(0)=1 and S(1)=0.9
				// with delta 1 give 0.105360516.
				var survivalChange = from == 0 ? 0 : survivalTableDefinition.lookup((i) / delta, 1.0) / from;
				double hazardValue = survivalChange <= 0 ? 1 : -Math.log(survivalChange) * delta;
				double r = MathUtils.round(hazardValue, 9);
				double t = (double) i / delta;
				DoublePoint element = new DoublePoint(t, r);
				result.add(element);
			}
		}
		return result;
	}

	// Computes one rate for each interval between neighbouring times. Each point gets the mean of
	// the rates on its left and right. All hazards are then scaled by the factor that best fits
	// the rebuilt survival to the original. The code indexes numberOfPoints - 3, so it needs at
	// least 3 points.
	private List<DoublePoint> convertAveraging(TreeTableDefinition survivalTableDefinition, int numberOfPoints) {
		double[] hazardsFrom = new double[numberOfPoints];
		double[] hazardsTo = new double[numberOfPoints];
		final var max = survivalTableDefinition.getData().getIndexRangeHigh();
		// times is read up to index numberOfPoints - 1. The first entry is 0 and max is the
		// highest table index.
		List<Double> times = Streams.stream(MathUtils.fromTo(0.0, max, numberOfPoints - 1)).toList();
		for (int i = 0; i < numberOfPoints - 1; i++) {
			Double timeFrom = times.get(i);
			Double timeTo = times.get(i + 1);
			double deltaTime = timeTo - timeFrom;
			double survivalChange = survivalTableDefinition.lookup(timeTo) / survivalTableDefinition.lookup(timeFrom);
			double hazardRate = -Math.log(survivalChange) / deltaTime;
			// An interval's rate is stored as the right-side rate of its start point and the
			// left-side rate of its end point.
			hazardsTo[i + 1] = hazardRate;
			hazardsFrom[i] = hazardRate;
		}
		// The edges have only one neighbouring interval. The first point reuses the first rate.
		// The last point extrapolates linearly from the last two rates. With rates r0, r1, r2 the
		// four averages are r0, (r0+r1)/2, (r1+r2)/2, and (r2 + 2·r2 − r1)/2.
		hazardsTo[0] = hazardsTo[1];
		hazardsFrom[numberOfPoints - 1] = hazardsFrom[numberOfPoints - 2] * 2 - hazardsFrom[numberOfPoints - 3];
		ArrayList<DoublePoint> averageHazards = new ArrayList<>();
		for (int i = 0; i < numberOfPoints; i++) {
			averageHazards.add(new DoublePoint(times.get(i), (hazardsFrom[i] + hazardsTo[i]) / 2));
		}

		final var hazardTableDefinition = createTableDefinition("hazard", averageHazards);
		// The relative tolerance is 0.001 and the absolute tolerance is 1e-6. The search minimises
		// the fit error over a multiplier m between 0 and 10, with at most 100 evaluations.
		BrentOptimizer optimizer = new BrentOptimizer(0.001, 0.000001);
		// goodness of fit of the survival rebuilt from the hazards scaled by m
		UnivariateFunction fn = m -> {
			int pointsPerYear = 100;
			// Rebuilds survival up to max in 100 steps, using hazards multiplied by m, and scores
			// it against the source table with SurvivalUtils.calculateGoF.
			final var survivalExtrapolated = MathUtils.calculateSurvivalFunctionFromHazardFunction(pointsPerYear, max,
				max / pointsPerYear, t -> hazardTableDefinition.lookup(t) * m);
			return SurvivalUtils.calculateGoF(survivalTableDefinition, createTableDefinition("survival", survivalExtrapolated));
		};
		try {
			int maxEval = 100;
			final var searchInterval = new SearchInterval(0, 10, 1);
			var objectiveFunction = new UnivariateObjectiveFunction(fn);
			final var goalType = GoalType.MINIMIZE;
			// start search at point x=1.0
			UnivariatePointValuePair result = optimizer.optimize(objectiveFunction, goalType, new MaxEval(maxEval), searchInterval);
			final var diff = result.getPoint();
			// Lists.transform returns a lazy view, so each scaled point is recomputed whenever it
			// is read.
			return Lists.transform(averageHazards, p -> new DoublePoint(p.x(), p.y() * diff));
		} catch (Exception e) {
			// If the optimisation fails, the averages are returned unscaled and the failure is
			// only logged.
			LoggingUtil.getLog().error("", e);
			return averageHazards;
		}
	}

	// Builds a single-column table that belongs to no document, using the interpolation type
	// currently chosen, and parses it into a definition that can be looked up. It serves both the
	// hazard lookups and the rebuilt survival scored in the fit.
	private TreeTableDefinition createTableDefinition(String tableName, List<DoublePoint> adjusted) {
		final var lookup = (TableMissingRowColLookup) hazardEditorInput.getReportParameters().getDataProviderParameters().get(INTERPOLATION_TYPE);
		final Table hazardTable = TreeFactory.eINSTANCE.createTable();
		hazardTable.setColumnsCount(1);
		hazardTable.setLookupMethod(lookup);
		hazardTable.setNameID(tableName);
		final var rawDataForHazard = adjusted.stream().map(p -> List.of(p.x(), p.y())).toList();
		HazardTableEditorDialog.populateTableFromRawData(hazardTable, rawDataForHazard);
		return ParserIdentifierTables.createTable(hazardTable);
	}

	@SuppressWarnings("ObjectAllocationInLoop")
	private static List<List<Double>> getRawDataFromTable(final Table table) {
		return table.getRows().stream().map(tr -> List.of(tr.getIndex(), tr.getValues().get(0))).toList();
	}

	// Reconversion only re-enables or disables the save buttons. Both reports are then requeried
	// so they show the new series and messages.
	private void updateHazardTable() {
		convertData();
		checkError(false);
		survivalCurveReportControl.requery();
		hazardTableReportControl.requery();
	}

}
