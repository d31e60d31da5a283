/*
 * Lets the user define chart series over the open tree document, stores them in the document's
 * plotting data, computes their points in a background job and shows them in an embedded chart
 * report. Subclasses decide where the plotting data lives, and the isSurvivalHazard flag picks
 * between two modes: survival/hazard mode, with table, distribution or formula sources over
 * "_time", and Markov mode, with a formula evaluated per integer "_stage" at a chosen Markov root.
 * Every edit goes through requery, which writes the series back in a transaction, may clear cached
 * point sets and calls updatePlot. updatePlot schedules a calculation Job plus a polling UIJob,
 * and the UIJob calls repaintPlot once the Job finishes. The series list, activeSeries, the lastId
 * generation counter and the updating flag are shared by the widget listeners, the resource
 * listener and the jobs.
 */
package com.dradalia.treeagepro.ui.report.plotting;

import com.google.common.base.Strings;
import com.google.common.collect.Streams;
import com.dradalia.model.tree.Blending;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.PlottingData;
import com.dradalia.model.tree.PlottingSeries;
import com.dradalia.model.tree.PlottingSeries.DataSource;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.NodeEvaluator;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordDouble;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.PaletteColor;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.Symbol;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.report.markovplotter.MarkovPlottingPage;
import com.dradalia.treeagepro.ui.report.markovplotter.MarkovPlottingReport;
import com.dradalia.treeagepro.ui.report.markovplotter.SensitivityModeControl;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.ReportControl;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.util.Radios;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.util.TimeoutRunnable;
import com.dradalia.treeagepro.ui.views.TreeDiagramViewPage;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import io.atlassian.fugue.Either;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.DoubleUnaryOperator;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

abstract class PlottingPage extends TreeDiagramViewPage {

	/**
	 * Mutable, UI-side form of one chart series. nameSuffix stays null for series the user
	 * creates, and is set only on the low, base and high copies made for sensitivity runs.
	 * stateFunction says whether the data itself holds survival or hazard values, which decides
	 * whether it must be converted for the current chart. plotData caches, per chart type, either
	 * the computed (definition, points) pairs or the exception the computation threw.
	 */
	static final class SeriesDefinition {
		String name;
		private boolean show;
		private final String nameSuffix;
		private DataSource dataSource;
		private String data;
		private String horizon;
		private boolean markers;
		private boolean line;
		private final PaletteColor color;
		private PlotType stateFunction;
		/**
		 * Name ID of the Markov root node the series is evaluated at; only the Markov mode reads
		 * it.
		 */
		private String nodeId;

		/**
		 * Replaced with an empty map whenever a recalculation is requested. The calculation job
		 * fills it while holding the lock on the page's series list.
		 */
		private Map<PlotType, Either<List<Pair<SeriesDefinition, XYChartSeries>>, Exception>> plotData;

		SeriesDefinition(final String name, final String nameSuffix, final DataSource dataSource, final String data,
				final String horizon, final PlotType stateFunction, final PaletteColor color,
				final String nodeId) {
			this.name = name;
			this.nameSuffix = nameSuffix;
			this.dataSource = dataSource;
			this.data = data;
			this.horizon = horizon;
			// A new series is shown as a line without markers.
			this.show = true;
			this.markers = false;
			this.line = true;
			this.stateFunction = stateFunction;
			this.color = color;
			this.nodeId = nodeId;
			this.plotData = new HashMap<>();
		}
	}

	/**
	 * The X axis offers only LINEAR and LOG. The three remaining values are Y transforms used on
	 * survival data. Order matters: the ordinals index the radio buttons, and the Y button labels
	 * are listed in this same order.
	 */
	enum ScaleType {
		LINEAR,
		LOG,
		INV_NEG_LOG,
		NEG_LOG,
		INV_LOG;

		static ScaleType getByName(final String name) {
			// A null, unknown or empty stored name falls back to LINEAR, because no constant's
			// name equals it.
			return Arrays.stream(values()).filter(t -> t.name().equals(name)).findFirst().orElse(LINEAR);
		}
	}

	/**
	 * Serves both as the chart mode chosen by the toggle buttons and as a series' state function.
	 * The ordinal is what is persisted, so reordering the constants changes the meaning of stored
	 * documents.
	 */
	enum PlotType {
		RAW_DATA,
		SURVIVAL,
		HAZARD;

		String getName() {
			return switch (this) {
				case RAW_DATA -> "raw values";
				case SURVIVAL -> "Survival";
				case HAZARD -> "Hazard";
			};
		}
	}

	static final String SURVIVAL_GRAPH = "Survival Graph";
	static final String HAZARD_GRAPH = "Hazard Graph";
	private static final String RAW_DATA_GRAPH = "Raw Data Graph";
	private static final String MARKOV_GRAPH = "Markov Calculation Graph";

	static final String TIME = "Time";
	static final String LOG_TIME = "Log(Time)";
	static final String STAGE = "Stage";
	static final String LOG_STAGE = "Log(Stage)";

	static final String LOG_NEG_INV_LN_SURV = "Log (-1/ln(Surv))";
	static final String LOG_NEG_LN_SURV = "Log (-ln(Surv))";
	static final String LOG_INV_SURV = "Log (1/Surv)";

	/**
	 * Chosen once in the constructor and never changed. It selects the widgets built, the keyword,
	 * the axis titles and the evaluation path.
	 */
	private final boolean isSurvivalHazard;

	/**
	 * Special keyword set to each x value before a formula is evaluated: "_time" in
	 * survival/hazard mode, "_stage" in Markov mode.
	 */
	private final String timeKeyword;

	private Composite seriesOptionsPane;
	private TableViewer tableViewer;
	private Button deleteSeries;
	private Button moveUpSeries;
	private Label errorLabel;
	private String errorMessage;
	private Label statusLabel;
	private String statusMessage;
	/**
	 * True while this page itself rebuilds the options pane or writes to the model, so the
	 * document listener ignores the notifications it causes.
	 */
	private boolean updating;

	private Composite reportComposite;
	private final AnalysisReportEditorInput reportInput;
	private ReportControl reportControl;

	private ScaleType xScale;
	private ScaleType yScale;

	/**
	 * Scales remembered per chart mode. The Survival/Hazard toggle stores the current scales under
	 * the mode being left and restores those of the mode being entered.
	 */
	private ScaleType xScaleSurvivalDefault = ScaleType.LINEAR;
	private ScaleType yScaleSurvivalDefault = ScaleType.LINEAR;

	private ScaleType xScaleHazardDefault = ScaleType.LINEAR;
	private ScaleType yScaleHazardDefault = ScaleType.LINEAR;

	/**
	 * Last horizon text the user typed. New series start with it, so they match the most recent
	 * edit.
	 */
	private String latestTimeHorizon = "100";

	private List<SeriesDefinition> series;
	private SeriesDefinition activeSeries;

	private PlotType plotType;

	private org.eclipse.swt.widgets.List rootsList;
	private Spinner timeStepsSpinner;
	private Spinner scaleSpinner;

	private SensitivityModeControl sensModeControl;

	/**
	 * Refreshed from the spinner on each updatePlot, so the job always gets the visible value.
	 */
	private int timeSteps; /* number of time steps */

	/**
	 * Chart scale as a fraction, for example 0.9. The UIJob derives it from the spinner as the
	 * spinner's value divided by 100.
	 */
	private double plotScale;

	/**
	 * Generation counter for calculation runs. Every recalculating requery and every job start
	 * increments it, and a running job stops as soon as the counter no longer equals the id it
	 * took at start.
	 */
	private final AtomicInteger lastId = new AtomicInteger();

	/**
	 * One swatch image per palette colour, shared by all rows. All of them are disposed together
	 * with the table.
	 */
	private final Map<PaletteColor, Image> colorImages = new HashMap<>();

	/**
	 * Gives the new series the first palette colour no existing series uses, and falls back to
	 * DODGER_BLUE once all colours are taken. For example, if the series use the first two
	 * colours, the third is chosen. It reads the series field, so that list must already exist.
	 */
	private SeriesDefinition createSeriesDefinition(final String name, final DataSource dataSource, final String data,
			final String horizon, final String nodeId) {
		PaletteColor color = PaletteColor.DODGER_BLUE;
		outer:
		for (final PaletteColor c : PaletteColor.getAllColors()) {
			for (final SeriesDefinition ser : series) {
				if (ser.color == c) {
					continue outer;
				}
			}
			color = c;
			break;
		}
		// Default state function: survival in survival/hazard mode, raw values in Markov mode.
		return new SeriesDefinition(name, null, dataSource, data, horizon, isSurvivalHazard ? PlotType.SURVIVAL : PlotType.RAW_DATA, color, nodeId);
	}

	PlottingPage(final IWorkbenchPart editor, final IViewPart view, final boolean survivalHazard) {
		super(editor, view);
		isSurvivalHazard = survivalHazard;
		plotType = survivalHazard ? PlotType.SURVIVAL : PlotType.RAW_DATA;
		timeKeyword = survivalHazard ? "_time" : "_stage";
		// Built after the super constructor because createReportInput reads treeDocument and the
		// tree preferences.
		reportInput = createReportInput();
		// Defaults of 200 time steps and a 0.9 chart scale apply when the preferences hold no
		// value.
		timeSteps = ApplicationPrefs.getInt("SurvivalPlotSteps", 200);
		plotScale = ApplicationPrefs.getDouble("DashboardChartsScale", 0.9);
	}

	/**
	 * Creates a report input named after the document resource, using the "survival-plot-report"
	 * report and a clone of the tree preferences. Empty series data and series property lists are
	 * put in place so the chart has both keys before the first repaint fills them.
	 */
	private AnalysisReportEditorInput createReportInput() {
		AnalysisReportInputParams inputParams = new AnalysisReportInputParams();
		inputParams.setName(EMFUtil.getResourceName(treeDocument));
		AnalysisReportEditorInput reportInput = new AnalysisReportEditorInput(inputParams, "survival-plot-report", 0);
		reportInput.setTreePreferences(getTreePreferences().clone());

		Map<String, Object> params = reportInput.getReportParameters().getDataProviderParameters();
		params.put("series_data", new ArrayList<List<DoublePoint>>());
		params.put("series_props", new ArrayList<SeriesPresentation>());
		return reportInput;
	}

	abstract PlottingData getPlottingData();

	abstract void setPlottingData(final PlottingData plottingData);

	/**
	 * Rebuilds the UI series list from the stored plotting data, including the axis scales. When
	 * the data is absent it uses linear scales, and if nothing is stored it adds one default
	 * formula series. The list is therefore never empty, and the first series becomes active and
	 * selected. The table viewer and buttons must already exist when this runs.
	 */
	private void updateSeries() {
		series = new ArrayList<>();

		final PlottingData plottingData = getPlottingData();
		if (plottingData != null) {
			xScale = ScaleType.getByName(plottingData.getXScaling());
			yScale = ScaleType.getByName(plottingData.getYScaling());
			for (final PlottingSeries s : plottingData.getSeries()) {
				// Colours are not stored. Each loaded series gets the first colour unused by the
				// ones loaded before it, so stored series come back in palette order.
				series.add(convertFromModelData(s));
			}
		} else {
			xScale = ScaleType.LINEAR;
			yScale = ScaleType.LINEAR;
		}
		if (series.isEmpty()) {
			series.add(createSeriesDefinition("Series 1", DataSource.FORMULA, timeKeyword, latestTimeHorizon, null));
		}
		activeSeries = series.get(0);
		tableViewer.setInput(this.series);
		tableViewer.setSelection(new StructuredSelection(series.get(0)));
		deleteSeries.setEnabled(series.size() > 1);
		moveUpSeries.setEnabled(false);
	}

	/**
	 * Maps a stored series back to a definition. The data source is read as an index into
	 * DataSource.values(), and a stored state function of 1 becomes SURVIVAL while any other value
	 * becomes HAZARD.
	 */
	private SeriesDefinition convertFromModelData(final PlottingSeries s) {
		var retval = createSeriesDefinition(
				s.getName(),
				PlottingSeries.DataSource.values()[s.getDataSource()],
				s.getData(),
				s.getTimeHorizon(),
				s.getNodeID());

		retval.stateFunction = s.getStateFunction() == 1 ? PlotType.SURVIVAL : PlotType.HAZARD;

		retval.line = s.isShowLine();
		retval.markers = s.isShowMarkers();
		// A series stored as shown but with neither line nor markers loads as hidden, since it
		// would draw nothing.
		retval.show = s.isShow() && (retval.line || retval.markers);

		return retval;
	}

	/**
	 * Writes every user setting except the colour, with the data source and state function stored
	 * as enum ordinals.
	 */
	PlottingSeries convertToModelData(final SeriesDefinition seriesDef) {
		final PlottingSeries s = TreeFactory.eINSTANCE.createPlottingSeries();
		s.setName(seriesDef.name);
		s.setTimeHorizon(seriesDef.horizon);
		s.setDataSource(seriesDef.dataSource.ordinal());
		s.setStateFunction(seriesDef.stateFunction.ordinal());
		s.setData(seriesDef.data);
		s.setShowLine(seriesDef.line);
		s.setShow(seriesDef.show);
		s.setShowMarkers(seriesDef.markers);
		s.setNodeID(seriesDef.nodeId);

		return s;
	}

	private static Image getImage(final String path) {
		return Activator.getDefault().getImage("com.dradalia.treeagepro.ui", "icons/" + path);
	}

	/**
	 * Builds the widgets, then listens for document changes. A change rebuilds the series from the
	 * model, refreshes the options pane without writing back, and refreshes the sensitivity
	 * control.
	 */
	@Override
	public void createControl(final Composite parent) {
		super.createControl(parent);
		control.setLayout(new GridLayout(2, false));
		fillControl();

		// The survival/hazard page only listens for changes that can affect its chart output.
		final NotificationFilter docNotifier;
		if (isSurvivalHazard) {
			docNotifier = NotificationFilter.createNotifierTypeFilter(PlottingData.class)
					.or(NotificationFilter.createNotifierTypeFilter(PlottingSeries.class))
					.or(NotificationFilter.createNotifierTypeFilter(Blending.class))
					.or(NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET))
					.or(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__VARIABLES))
					.or(NotificationFilter.createNotifierTypeFilter(VariableDefinition.class))
					.or(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__DISTRIBUTIONS))
					.or(NotificationFilter.createNotifierTypeFilter(DistributionSampler.class))
					.or(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__TABLES))
					.or(NotificationFilter.createNotifierTypeFilter(TableRow.class))
					.or(NotificationFilter.createNotifierTypeFilter(Table.class));
		} else {
			docNotifier = NotificationFilter.ANY;
		}

		// Runs at most once per 100 ms burst of notifications, and does nothing while a
		// calibration is running.
		final TimeoutRunnable runnable = TimeoutRunnable.createUIRunnable(100, Optional.of(control), () -> {
			if (!editor.state.isCalibrationRunning()) {
				updateSeries();
				updateOptionsComposite(true, false);
				sensModeControl.refresh();
			}
		});

		addResourceListener(docNotifier, () -> {
			// Notifications caused by this page's own writes arrive while updating is true and are
			// dropped, so an edit does not rebuild the pane it came from.
			if (!updating) {
				runnable.run();
			}
		});
	}

	/**
	 * Lays out a three-column container holding the series pane, a separator and the per-series
	 * options pane, with the chart composite beside it. It wires the series buttons and scale
	 * radios, creates the sensitivity and navigation controls, and finally builds the options pane
	 * and draws the chart.
	 */
	private void fillControl() {
		final Composite container = new Composite(control, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(GridDataFactory.fillDefaults().create());

		final Composite seriesSubPane = new Composite(container, SWT.NONE);
		seriesSubPane.setLayout(GridLayoutFactory.swtDefaults().margins(5, 0).create());
		seriesSubPane.setLayoutData(GridDataFactory.fillDefaults().hint(350, -1).grab(true, true).create());

		// Vertical Separator
		WidgetFactory.label(SWT.VERTICAL | SWT.SEPARATOR)
				.layoutData(GridDataFactory.fillDefaults().grab(false, true).create())
				.create(container);

		WidgetFactory.label(SWT.NONE).text("Series:").create(seriesSubPane);

		final Composite tableComposite = new Composite(seriesSubPane, SWT.NONE);
		tableComposite.setLayoutData(GridDataFactory.fillDefaults().hint(0, 150).grab(true, false).create());

		tableViewer = new TableViewer(tableComposite, SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.getTable().setLayoutData(GridDataFactory.fillDefaults().create());
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The cached swatch images live as long as the table.
		tableViewer.getTable().addDisposeListener(ev -> colorImages.values().forEach(Image::dispose));

		final TableColumnLayout layout = new TableColumnLayout(false);
		tableComposite.setLayout(layout);

		final TableViewerColumn colorColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableViewerColumn nameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableViewerColumn showColumn = new TableViewerColumn(tableViewer, SWT.NONE);

		layout.setColumnData(colorColumn.getColumn(), new ColumnWeightData(20));
		layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(100));
		layout.setColumnData(showColumn.getColumn(), new ColumnWeightData(20));

		// Draws a 24x24 image with a 16x16 filled square (24 minus two 4-pixel insets) in the
		// series colour. The image is created once per colour and reused from colorImages.
		colorColumn.setLabelProvider(ColumnLabelProvider.createTextImageProvider(
				ser -> null,
				ser -> colorImages.computeIfAbsent(((SeriesDefinition)ser).color, c -> {
					final int side = 24;
					final int inside = 4;
					final int space = side - 2 * inside;
					final int[] rgb = ((SeriesDefinition)ser).color.get().getRGBColor();
					final Color color = new Color(new RGB(rgb[0], rgb[1], rgb[2]));
					final Image image = new Image(null, side, side);
					final GC gc = new GC(image);
					gc.setBackground(color);
					gc.fillRectangle(inside, inside, space, space);
					gc.dispose();
					return image;
				})));

		nameColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(s -> ((SeriesDefinition)s).name));

		showColumn.setLabelProvider(ColumnLabelProvider.createTextImageProvider(
				ser -> null,
				ser -> Activator.getDefault().getImage("com.dradalia.treeagepro.core.ui",
				((SeriesDefinition)ser).show ? "icons/checked24.png" : "icons/unchecked24.png")));
		// The Show column toggles visibility in place. If a series is switched on while it has
		// neither line nor markers, the line is turned on so the series is visible.
		showColumn.setEditingSupport(new EditingSupport(tableViewer) {

			@Override
			protected CellEditor getCellEditor(final Object obj) {
				return new CheckboxCellEditor(null, SWT.CHECK);
			}

			@Override
			protected boolean canEdit(final Object obj) {
				return true;
			}

			@Override
			protected Object getValue(final Object obj) {
				return ((SeriesDefinition)obj).show;
			}

			@Override
			protected void setValue(final Object obj, final Object value) {
				final SeriesDefinition ser = (SeriesDefinition)obj;
				final boolean b = (Boolean)value;
				ser.show = b;
				if (b && !ser.line && !ser.markers) {
					ser.line = true;
				}
				tableViewer.refresh();
				// No recalculation is forced: the job run by updatePlot only computes shown series
				// that still lack points for the current chart type.
				requery(false);
			}
		});

		final Composite buttonBar = new Composite(seriesSubPane, SWT.NONE);
		buttonBar.setLayout(GridLayoutFactory.swtDefaults().margins(0, 5).numColumns(2).create());
		buttonBar.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		final GridDataFactory buttonGridData = GridDataFactory.fillDefaults().grab(true, false);
		final Button newSeries = WidgetFactory.button(SWT.NONE)
				.layoutData(buttonGridData.create())
				.text("New Series")
				.image(getImage("full/elcl16/add.png"))
				.create(buttonBar);
		final Button duplicateSeries = WidgetFactory.button(SWT.NONE)
				.layoutData(buttonGridData.create())
				.text("Duplicate")
				.image(getImage("full/elcl16/duplicate.png"))
				.create(buttonBar);
		deleteSeries = WidgetFactory.button(SWT.NONE)
				.layoutData(buttonGridData.create())
				.text("Remove")
				.image(getImage("full/elcl16/delete.png"))
				.create(buttonBar);
		moveUpSeries = WidgetFactory.button(SWT.NONE)
				.layoutData(buttonGridData.create())
				.text("Move Up")
				.image(getImage("etool16/up.png"))
				.create(buttonBar);

		seriesOptionsPane = new Composite(container, SWT.NONE);
		seriesOptionsPane.setLayoutData(GridDataFactory.fillDefaults().hint(350, -1).grab(true, false).create());
		seriesOptionsPane.setLayout(GridLayoutFactory.swtDefaults().margins(5, 0).spacing(5, 4).create());

		// The selected row index is used directly as the index into series, which holds because
		// the array content provider shows the list in order.
		tableViewer.addSelectionChangedListener(ev -> {
			int sel = tableViewer.getTable().getSelectionIndex();
			if (sel >= 0) {
				activeSeries = series.get(sel);
				moveUpSeries.setEnabled(sel > 0);
				updateOptionsComposite(false);
			}
		});

		// Names the new series "Series n" with the smallest n not in use. For example, with
		// "Series 1" and "Series 3" present the new series is "Series 2".
		newSeries.addSelectionListener((SimpleSelectionListener)(() -> {
			activeSeries = createSeriesDefinition(
					"Series " + IntStream.iterate(1, i -> i + 1)
							.filter(i -> series.stream().noneMatch(ser -> ser.name.equals("Series " + i)))
							.findFirst()
							.getAsInt(),
					DataSource.FORMULA,
					timeKeyword,
					latestTimeHorizon,
					null);
			series.add(activeSeries);
			tableViewer.refresh();
			tableViewer.getTable().select(tableViewer.getTable().getItemCount() - 1);
			updateOptionsComposite(true);
			deleteSeries.setEnabled(true);
			moveUpSeries.setEnabled(series.size() > 1);
		}));

		// The copy keeps the source, data, horizon, node, line, markers and state function, but
		// gets "(copy)" appended, a fresh unused colour and show set to true.
		duplicateSeries.addSelectionListener((SimpleSelectionListener)(() -> {
			var oldSeries = this.activeSeries;
			activeSeries = createSeriesDefinition(
					activeSeries.name + " (copy)",
					activeSeries.dataSource,
					activeSeries.data,
					activeSeries.horizon,
					activeSeries.nodeId);
			activeSeries.line = oldSeries.line;
			activeSeries.markers = oldSeries.markers;
			activeSeries.stateFunction = oldSeries.stateFunction;

			series.add(activeSeries);
			tableViewer.refresh();
			tableViewer.getTable().select(tableViewer.getTable().getItemCount() - 1);
			updateOptionsComposite(true);
			deleteSeries.setEnabled(true);
			moveUpSeries.setEnabled(series.size() > 1);
		}));

		// Removes the active series and selects the one before it, or the new first one when the
		// first was removed. For example, removing index 2 of 4 selects index 1. The button is
		// disabled once a single series is left, so the list never becomes empty.
		deleteSeries.addSelectionListener((SimpleSelectionListener)(() -> {
			int index = series.indexOf(activeSeries);
			series.remove(index);
			index = Math.max(0, index - 1);
			tableViewer.refresh();
			tableViewer.getTable().select(index);
			activeSeries = series.get(index);
			updateOptionsComposite(true);
			deleteSeries.setEnabled(series.size() > 1);
			moveUpSeries.setEnabled(index > 0);
		}));

		// Swaps the active series with its predecessor. It stays active and selected one row
		// higher, and Move Up is disabled once it reaches the top.
		moveUpSeries.addSelectionListener((SimpleSelectionListener)(() -> {
			int index = series.indexOf(activeSeries);
			if (index <= 0) {
				return;
			}
			Collections.swap(series, index, index - 1);
			tableViewer.refresh();
			tableViewer.getTable().select(index - 1);
			updateOptionsComposite(true);
			moveUpSeries.setEnabled(index > 1);
		}));

		// Must run before the scale radios are created, because their initial selection reads the
		// xScale and yScale values this call loads from the model.
		updateSeries();

		Composite scaleOptions = new Composite(seriesSubPane, SWT.NONE);
		scaleOptions.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		scaleOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Group xAxisGroup = new Group(scaleOptions, SWT.NONE);
		xAxisGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		xAxisGroup.setLayout(new GridLayout());
		xAxisGroup.setText("X-axis scale:");

		Button xLinear = WidgetFactory.button(SWT.RADIO)
				.text("Linear")
				.onSelect(ev -> {
					xScale = ScaleType.LINEAR;
					requery(false);
				})
				.create(xAxisGroup);

		Button xLog = WidgetFactory.button(SWT.RADIO)
				.text("Logarithmic")
				.onSelect(ev -> {
					xScale = ScaleType.LOG;
					requery(false);
				})
				.create(xAxisGroup);

		// The initial selection mirrors the loaded scale. The Radios helper later selects a button
		// by ordinal when the chart mode changes the scale.
		xLinear.setSelection(xScale == ScaleType.LINEAR);
		xLog.setSelection(xScale == ScaleType.LOG);

		Radios xRadios = new Radios(2);
		xRadios.set(new Button[] {xLinear, xLog});

		Group yAxisGroup = new Group(scaleOptions, SWT.NONE);
		yAxisGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		yAxisGroup.setLayout(new GridLayout());
		yAxisGroup.setText("Y-axis scale:");

		// One Y radio per ScaleType, labelled in enum order, with the enum stored as widget data.
		// Only the newly selected button acts, because a radio change fires on both the old and
		// the new button.
		ScaleType[] values = ScaleType.values();
		Button[] yTypeButtons = new Button[values.length];
		String[] labels = {"Linear", "Logarithmic", "Log Neg Inv Surv", "Log Neg Surv", "Log Inv Surv"};

		for (int i = 0; i < values.length; i++) {
			yTypeButtons[i] = WidgetFactory.button(SWT.RADIO)
					.text(labels[i])
					.data(values[i])
					.onSelect(ev -> {
						if (((Button)ev.widget).getSelection()) {
							yScale = (ScaleType)ev.widget.getData();
							requery(true);
						}
					})
					.create(yAxisGroup);

			// The Linear button and the third button get explicit layout data. The third also gets
			// a 4-pixel top indent that sets the three survival transforms apart.
			if (i == 0 || i == 2) {
				yTypeButtons[i].setLayoutData(GridDataFactory.swtDefaults().indent(0, i == 2 ? 4 : 0).create());
			}
			yTypeButtons[i].setSelection(yScale == values[i]);
		}

		Radios yRadios = new Radios(values.length);
		yRadios.set(yTypeButtons);

		// Any change of the sensitivity settings forces a full recalculation, since every point
		// depends on the variable's value.
		sensModeControl = new SensitivityModeControl(seriesSubPane, treeDocument, getTreePreferences());
		sensModeControl.setLayoutData(GridDataFactory.fillDefaults().indent(0, 5).create());
		sensModeControl.setOnChangeListener(() -> {
			requery(true);
		});

		reportComposite = DialogUtilities.createComposite(control, 1);
		// Six columns hold refresh, status, maximize, open, copy and save; survival/hazard mode
		// adds two more for the Survival and Hazard toggles.
		final Composite reportNavCompo =
				WidgetFactory.composite(SWT.NONE)
						.layout(DialogUtilities.createNoMarginLayout(6 + (isSurvivalHazard ? 2 : 0), false))
						.layoutData(GridDataFactory.fillDefaults().create())
						.create(reportComposite);

		final GridDataFactory buttonHintData = GridDataFactory.swtDefaults().hint(150, -1);

		// Recalculates every point set without writing the series back to the model.
		WidgetFactory.button(SWT.NONE)
				.tooltip("Force Refresh")
				.image(getImage("full/refresh.png"))
				.onSelect(ev -> requery(true, false))
				.create(reportNavCompo);

		// The two toggle buttons act as an exclusive pair. Re-clicking the current mode only
		// restores the pressed state. Switching saves the current scales for the mode being left,
		// restores the other mode's scales and their radios, and redraws from cached or newly
		// computed points.
		if (isSurvivalHazard) {
			final Button survivalButton = WidgetFactory.button(SWT.TOGGLE)
					.layoutData(buttonHintData.create())
					.data(PlotType.SURVIVAL)
					.text("Survival")
					.create(reportNavCompo);
			final Button hazardButton = WidgetFactory.button(SWT.TOGGLE)
					.layoutData(buttonHintData.create())
					.data(PlotType.HAZARD)
					.text("Hazard")
					.create(reportNavCompo);

			survivalButton.setSelection(true);

			var listener = SelectionListener.widgetSelectedAdapter(ev -> {
				var data = (PlotType)ev.widget.getData();
				survivalButton.setSelection(data == PlotType.SURVIVAL);
				hazardButton.setSelection(data == PlotType.HAZARD);
				if (data == plotType) {
					return;
				}
				if (data == PlotType.HAZARD) {
					xScaleSurvivalDefault = xScale;
					yScaleSurvivalDefault = yScale;
					xScale = xScaleHazardDefault;
					yScale = yScaleHazardDefault;
				} else {
					xScaleHazardDefault = xScale;
					yScaleHazardDefault = yScale;
					xScale = xScaleSurvivalDefault;
					yScale = yScaleSurvivalDefault;
				}
				xRadios.select(xScale.ordinal());
				yRadios.select(yScale.ordinal());

				plotType = data;
				requery(false);
			});
			survivalButton.addSelectionListener(listener);
			hazardButton.addSelectionListener(listener);
		}

		statusLabel = WidgetFactory.label(SWT.NONE).layoutData(GridDataFactory.fillDefaults().indent(10, 0).grab(true, false).align(SWT.LEFT, SWT.CENTER).create()).create(reportNavCompo);

		final Button maximizeButton = WidgetFactory.button(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().create())
				.text("Maximize")
				.tooltip("Maximize View")
				.create(reportNavCompo);
		WidgetFactory.button(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().create())
				.text("Open Graph")
				.tooltip("Open the selected chart in a new editor")
				.onSelect(ev -> openGraph())
				.create(reportNavCompo);

		WidgetFactory.button(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().create())
				.image(getImage("full/elcl16/copy.png"))
				.onSelect(ev -> reportControl.copyToClipboard())
				.tooltip("Copy Graph Image to Clipboard")
				.create(reportNavCompo);
		WidgetFactory.button(SWT.NONE)
				.image(getImage("etool16/save.png"))
				.onSelect(ev -> {
					// The saved file is named for the current chart mode, so a Markov chart, whose
					// mode is raw values, is saved as "Survival Chart".
					reportControl.saveToImage((plotType == PlotType.HAZARD ? "Hazard" : "Survival") + " Chart");
				})
				.tooltip("Save Graph Image")
				.create(reportNavCompo);
		// The Maximize button toggles the view between restored and maximized. Its label and
		// tooltip are updated after each click and on every resize, so they also follow state
		// changes made elsewhere in the workbench.
		final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		final Runnable setViewState = () -> {
			final int state = page.getPartState(page.getReference(view));
			maximizeButton.setText(state != IWorkbenchPage.STATE_RESTORED ? "Restore" : "Maximize");
			maximizeButton.setToolTipText(state != IWorkbenchPage.STATE_RESTORED ? "Restore View" : "Maximize View");
		};
		maximizeButton.addSelectionListener((SimpleSelectionListener)(() -> {
			final int state = page.getPartState(page.getReference(view));
			page.activate(view);
			page.setPartState(page.getReference(view),
					state == IWorkbenchPage.STATE_RESTORED ? IWorkbenchPage.STATE_MAXIMIZED : IWorkbenchPage.STATE_RESTORED);
			setViewState.run();
		}));
		setViewState.run();
		control.addControlListener(ControlListener.controlResizedAdapter(ev -> setViewState.run()));

		// Builds the options pane without a requery, then draws once without writing the series
		// back, so opening the page does not modify the document.
		updateOptionsComposite(true, false);
		requery(false, false);
	}

	/**
	 * Opens the current chart in a separate report editor. It copies the current report parameters
	 * into a fresh input and adds show_params to that copy. An editor that fails to open is logged
	 * and otherwise ignored.
	 */
	private void openGraph() {
		try {
			var newInput = createReportInput();

			ReportParameters reportParams = new ReportParameters(reportInput.getReportParameters());
			reportParams.putDataProviderParameter("show_params", true);
			newInput.setReportParameters(reportParams);
			ReportEditorFactory.openReportEditor(newInput);
		} catch (final PartInitException e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	private void updateOptionsComposite(final boolean requery) {
		updateOptionsComposite(requery, true);
	}

	/**
	 * Rebuilds the options pane from scratch for activeSeries. Redraw is off and updating is true
	 * during the rebuild, and the finally block restores both even if building fails.
	 */
	private void updateOptionsComposite(final boolean requery, final boolean flush) {
		seriesOptionsPane.setRedraw(false);
		try {
			updating = true;
			Arrays.stream(seriesOptionsPane.getChildren()).forEach(Widget::dispose);
			fillSeriesControlsPane(requery, flush);
		} finally {
			seriesOptionsPane.setRedraw(true);
			updating = false;
		}
	}

	/**
	 * Creates the name field, the survival/hazard source and state radios, the Markov root list, a
	 * data editor for the current source, the horizon field, display toggles, the spinners and the
	 * error label. Each widget writes straight into activeSeries. Initial texts are set before the
	 * modify listeners are added, so building the pane does not trigger edits.
	 */
	private void fillSeriesControlsPane(final boolean requery, final boolean flush) {
		final Composite composite = seriesOptionsPane;

		WidgetFactory.label(SWT.NONE).text("Series Name:").create(composite);
		final Text nameText = DialogUtilities.createText(composite);
		nameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		nameText.setText(activeSeries.name);
		nameText.addModifyListener(ev -> {
			// Renaming refreshes the table and redraws without recalculating; the new name takes
			// effect in the chart when the chart is repainted.
			activeSeries.name = ((Text)ev.widget).getText();
			tableViewer.refresh();
			requery(false);
		});

		final List<Table> tables = getTables();

		if (isSurvivalHazard) {
			Composite dataSourceComposite = new Composite(composite, SWT.NONE);
			dataSourceComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).create());
			dataSourceComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

			final Group tableGroup = new Group(dataSourceComposite, SWT.NONE);
			tableGroup.setLayout(new GridLayout());
			tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			tableGroup.setText("Data Source:");

			// Each data-source radio ignores its deselect event. Choosing Table clears the data
			// and rebuilds the pane, which then fills in the first table by name.
			final Button rawDataButton = WidgetFactory.button(SWT.RADIO)
					.text("Table")
					.onSelect(ev -> {
						if (!((Button)ev.widget).getSelection()) {
							return;
						}
						activeSeries.dataSource = DataSource.TABLE;
						activeSeries.data = null;
						updateOptionsComposite(true);
					})
					.create(tableGroup);
			rawDataButton.setSelection(activeSeries.dataSource == DataSource.TABLE);
			// The Table source can only be picked when the document has tables.
			rawDataButton.setEnabled(!tables.isEmpty());

			// A table series without a chosen table defaults to the first table in name order.
			if (activeSeries.dataSource == DataSource.TABLE && activeSeries.data == null) {
				activeSeries.data = tables.get(0).getNameID();
			}

			final Button distributionButton = WidgetFactory.button(SWT.RADIO)
					.text("Distribution")
					.onSelect(ev -> {
						if (!((Button)ev.widget).getSelection()) {
							return;
						}
						// A distribution always yields survival or hazard directly, so its state
						// function is fixed to survival and the state radios below are disabled.
						activeSeries.dataSource = DataSource.DISTRIBUTION;
						activeSeries.stateFunction = PlotType.SURVIVAL;
						activeSeries.data = null;
						updateOptionsComposite(true);
					})
					.create(tableGroup);
			distributionButton.setSelection(activeSeries.dataSource == DataSource.DISTRIBUTION);
			distributionButton.setEnabled(!treeDocument.getDistributions().isEmpty());

			if (activeSeries.dataSource == DataSource.DISTRIBUTION && activeSeries.data == null) {
				activeSeries.data = getDistributions().get(0).getNameID();
			}

			WidgetFactory.button(SWT.RADIO)
					.text("Formula")
					.onSelect(ev -> {
						if (!((Button)ev.widget).getSelection()) {
							return;
						}
						// Switching to Formula resets the expression to the bare time keyword.
						activeSeries.dataSource = DataSource.FORMULA;
						activeSeries.data = timeKeyword;
						updateOptionsComposite(true);
					})
					.create(tableGroup)
					.setSelection(activeSeries.dataSource == DataSource.FORMULA);

			final Group typeGroup = new Group(dataSourceComposite, SWT.NONE);
			typeGroup.setLayout(new GridLayout());
			typeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			typeGroup.setText("State Function:");

			// The state function says what the series data represents. Changing it recalculates,
			// because it decides whether the data must be converted for the current chart.
			final Button survivalButton = WidgetFactory.button(SWT.RADIO)
					.enabled(activeSeries.dataSource != DataSource.DISTRIBUTION)
					.text("Survival")
					.onSelect(ev -> {
						if (!((Button)ev.widget).getSelection()) {
							return;
						}
						activeSeries.stateFunction = PlotType.SURVIVAL;
						requery(true);
					})
					.create(typeGroup);
			survivalButton.setSelection(activeSeries.stateFunction == PlotType.SURVIVAL);
			final Button hazardButton = WidgetFactory.button(SWT.RADIO)
					.enabled(activeSeries.dataSource != DataSource.DISTRIBUTION)
					.text("Hazard")
					.onSelect(ev -> {
						if (!((Button)ev.widget).getSelection()) {
							return;
						}
						activeSeries.stateFunction = PlotType.HAZARD;
						requery(true);
					})
					.create(typeGroup);
			hazardButton.setSelection(activeSeries.stateFunction == PlotType.HAZARD);
		}

		Composite dataComposite = new Composite(composite, SWT.NONE);
		dataComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 4).create());
		dataComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 2).create());

		// Markov mode lists the root nodes in a box about four label-lines high.
		if (!isSurvivalHazard) {
			Label markovLabel = WidgetFactory.label(SWT.NONE).text("Markov Root:").create(dataComposite);
			rootsList = new org.eclipse.swt.widgets.List(dataComposite, SWT.BORDER | SWT.V_SCROLL);
			rootsList.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, markovLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y * 4).create());
			fillRootsList();
		}

		final Label dataLabel = WidgetFactory.label(SWT.NONE).create(dataComposite);

		// Shows the data editor that matches the source: a distribution combo, a formula field
		// with content assist, or a table combo.
		switch (activeSeries.dataSource) {
			case DataSource.DISTRIBUTION:
				dataLabel.setText("Distribution:");
				final Combo distCombo = new Combo(dataComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
				distCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				final List<DistributionSampler> docDist = getDistributions();
				docDist.stream()
						.map(TreeElement::getNameID)
						.forEach(distCombo::add);
				// Preselects the stored distribution, or the first entry when the name is not
				// found.
				distCombo.select(
						IntStream.range(0, docDist.size())
								.filter(i -> docDist.get(i).getNameID().equals(activeSeries.data))
								.findFirst()
								.orElse(0));

				// The rebuild is deferred with asyncExec so the combo is not disposed while its
				// own listener is still running.
				distCombo.addModifyListener(ev -> {
					activeSeries.data = distCombo.getItem(distCombo.getSelectionIndex());
					distCombo.getDisplay().asyncExec(() -> updateOptionsComposite(true));
				});
				break;
			case DataSource.FORMULA:
				dataLabel.setText("Formula Expression:");
				final TextButtonControl formulaControl =
						new TextButtonControl(dataComposite, SWT.BORDER, 0, FormulaEditor.FormulaEditorContext.UNKNOWN);
				formulaControl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				formulaControl.setProcessor(new ParseableContentAssistProcessor(treeDocument));
				formulaControl.setTreeDocument(treeDocument);
				formulaControl.getTextControl().setText(activeSeries.data);
				formulaControl.addTextModifyListener(ev -> {
					activeSeries.data = formulaControl.getValue();
					requery(true);
				});
				break;
			case DataSource.TABLE:
				dataLabel.setText("Table:");
				final Combo tableCombo = new Combo(dataComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
				tableCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				tables.stream()
						.map(TreeElement::getNameID)
						.forEach(tableCombo::add);
				// Preselects the stored table by name, or the first table when none matches.
				tableCombo.select(
						IntStream.range(0, tables.size())
								.filter(i -> tables.get(i).getNameID().equals(activeSeries.data))
								.findFirst()
								.orElse(0));

				// Picking a table also sets the horizon to the index of the table's last row,
				// formatted compactly. For example, a last row index of 40 gives the horizon "40".
				tableCombo.addModifyListener(ev -> {
					final Table t = tables.get(tableCombo.getSelectionIndex());
					activeSeries.data = t.getNameID();
					final NumericFormatting nf = getTreePreferences().getNumericFormattingHelper();
					activeSeries.horizon =
							nf.formatDoubleCompact(t.getRows().getLast().getIndex(), 9);
					tableCombo.getDisplay().asyncExec(() -> updateOptionsComposite(true));
				});
				break;
		}

		Composite timeComposite = new Composite(seriesOptionsPane, SWT.NONE);
		timeComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 4).create());
		timeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 5).create());
		WidgetFactory.label(SWT.NONE).text("Time Horizon:").create(timeComposite);
		final Text timeText = DialogUtilities.createText(timeComposite);
		timeText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		timeText.setText(activeSeries.horizon);
		// Horizon edits are debounced: a recalculation runs 500 ms after typing stops.
		final TimeoutRunnable trun =
				TimeoutRunnable.createUIRunnable(500, Optional.of(control), () -> requery(true));
		timeText.addModifyListener(ev -> {
			// Also stored as latestTimeHorizon, so the next new series inherits it.
			latestTimeHorizon = activeSeries.horizon = timeText.getText();
			trun.run();
		});

		Composite otherComposite = new Composite(seriesOptionsPane, SWT.NONE);
		otherComposite.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(2).create());
		otherComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 10).grab(true, false).create());

		Button lineButton = WidgetFactory.button(SWT.CHECK)
				.layoutData(GridDataFactory.fillDefaults().create())
				.text("Show line")
				.onSelect(ev -> {
					// Toggles the line. When markers are off, visibility follows the line, so
					// switching off the last visible element hides the series.
					activeSeries.line = !activeSeries.line;
					if (!activeSeries.markers) {
						activeSeries.show = activeSeries.line;
					}
					tableViewer.refresh();
					requery(false);
				})
				.create(otherComposite);
		lineButton.setSelection(activeSeries.line);

		Composite timeStepsComposite = new Composite(otherComposite, SWT.NONE);
		timeStepsComposite.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(2).create());
		WidgetFactory.label(SWT.NONE).text("Time Steps:").create(timeStepsComposite);

		timeStepsSpinner = new Spinner(timeStepsComposite, SWT.BORDER);
		// The step count can range from 2 to 10000 with page increments of 10; the text limit
		// allows the five digits of 10000.
		timeStepsSpinner.setValues(timeSteps, 2, 10000, 0, 1, 10);
		timeStepsSpinner.setTextLimit(Integer.toString(10000).length());

		timeStepsSpinner.addSelectionListener(SelectionListener.widgetSelectedAdapter(ev -> {
			requery(true);
		}));
		Button markersButton = WidgetFactory.button(SWT.CHECK)
				.layoutData(
						GridDataFactory.fillDefaults()
								.grab(true, true)
								.align(SWT.LEFT, SWT.TOP)
								.create())
				.text("Show markers")
				.onSelect(ev -> {
					// Same rule as for the line: with the line off, visibility follows the
					// markers.
					activeSeries.markers = !activeSeries.markers;
					if (!activeSeries.line) {
						activeSeries.show = activeSeries.markers;
					}
					tableViewer.refresh();
					requery(false);
				})
				.create(otherComposite);
		markersButton.setSelection(activeSeries.markers);

		scaleSpinner = JSChartReportViewer.createScaleControls(otherComposite, 0, 2, SWT.RIGHT, false, plotScale);
		scaleSpinner.addSelectionListener(SelectionListener.widgetSelectedAdapter(ev -> {
			requery(false);
		}));
		scaleSpinner.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).create());

		// Errors appear in bold red Courier New. The font is disposed with the label, and the text
		// comes from errorMessage, so the last error survives rebuilds of the pane.
		errorLabel =
				WidgetFactory.label(SWT.WRAP).layoutData(GridDataFactory.fillDefaults().grab(true, true).indent(0, 20).span(2, 1).create())
						.foreground(ColorConstants.red)
						.create(seriesOptionsPane);
		FontData fontData = errorLabel.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		fontData.setName("Courier New");
		final Font newFont = new Font(errorLabel.getDisplay(), fontData);
		errorLabel.setFont(newFont);
		errorLabel.addDisposeListener(ev -> newFont.dispose());
		errorLabel.setText(StringUtil.nz(errorMessage));
		seriesOptionsPane.getParent().layout(true, true);

		if (requery) {
			this.requery(true, flush);
		}
	}

	/**
	 * Lists the Markov nodes that have no subtype. Every series whose node ID is missing or no
	 * longer matches is reset to the first root, not only the active one. The active series is
	 * therefore always found in the list and selected.
	 */
	private void fillRootsList() {
		var roots = MarkovStructuralUtil.getMarkovNodes(treeDocument).stream()
				.filter(n -> n.getNodeSubtype() == null)
				.toList();
		rootsList.setItems(roots.stream().map(MarkovPlottingPage::getNodeLabel).toArray(String[]::new));
		if (roots.isEmpty()) {
			return;
		}
		var nameIds = roots.stream().map(TreeElement::getNameID).toList();
		for (var ser : series) {
			if (ser.nodeId == null || !nameIds.contains(ser.nodeId)) {
				ser.nodeId = nameIds.getFirst();
			}
		}
		rootsList.select(nameIds.indexOf(activeSeries.nodeId));
		// The listener is kept in the widget's data, so a repeated fill on the same list replaces
		// it instead of adding another.
		var oldListener = (SelectionListener)rootsList.getData("selListener");
		if (oldListener != null) {
			rootsList.removeSelectionListener(oldListener);
		}
		var listener = SelectionListener.widgetSelectedAdapter(ev -> {
			var selectedId = nameIds.get(rootsList.getSelectionIndex());
			activeSeries.nodeId = selectedId;
			requery(true);
		});
		rootsList.addSelectionListener(listener);
		rootsList.setData("selListener", listener);
	}

	/**
	 * Tables sorted by name ID. The combo and the default choice both use this order, so combo
	 * indices match list indices.
	 */
	private List<Table> getTables() {
		return treeDocument.getTables().stream()
				.sorted(Comparator.comparing(Table::getNameID))
				.toList();
	}

	/**
	 * Distributions ordered by their index. The combo and the default choice both use this order.
	 */
	private List<DistributionSampler> getDistributions() {
		return treeDocument.getDistributions().stream()
				.sorted(Comparator.comparing(DistributionSampler::getIndex))
				.toList();
	}

	/**
	 * Raises updating while writing, so the document listener does not rebuild the pane in
	 * reaction to this page's own model change.
	 */
	private void requery(final boolean recalculate) {
		updating = true;
		try {
			requery(recalculate, true);
		} finally {
			updating = false;
		}
	}

	/**
	 * When the second flag is set, writes the series and scales to the model in one transaction,
	 * creating the plotting data if absent. When recalculate is set, invalidates every cached
	 * point set. In both cases it then redraws.
	 */
	private void requery(final boolean recalculate, final boolean verySureThatWeNeedToRequery) {
		var ser2 = series.stream().map(this::convertToModelData).toList();
		if (verySureThatWeNeedToRequery) {
			EMFUtil.doInTransaction(treeDocument, true, () -> {
				if (getPlottingData() == null) {
					setPlottingData(TreeFactory.eINSTANCE.createPlottingData());
				}
				// Series are compared structurally and replaced only when they differ, so an
				// unchanged list causes no series notifications.
				if (!EcoreUtil.equals(getPlottingData().getSeries(), ser2)) {
					getPlottingData().getSeries().clear();
					getPlottingData().getSeries().addAll(series.stream().map(this::convertToModelData).toList());
				}
				getPlottingData().setXScaling(xScale.name());
				getPlottingData().setYScaling(yScale.name());
			});
		}

		if (recalculate) {
			// Increments the counter before taking the lock. A running job holding the lock sees
			// the changed id at its next series and returns, so the cache clearing below is not
			// blocked for long.
			lastId.incrementAndGet();
			synchronized (series) {
				for (final SeriesDefinition def : series) {
					def.plotData = new HashMap<>();
				}
			}
		}

		updatePlot();
	}

	/**
	 * Computes point sets in the background for a copy of the series list, so reordering or
	 * removing rows during a run does not disturb the loop. The definitions themselves are shared,
	 * and plotData is written under the same lock requery uses to clear it. Only shown series
	 * without an entry for the chart type current at run time are computed. A failure is stored as
	 * the right side of Either, so one bad series does not stop the others.
	 */
	private Job createCalcJob(final Variable variable, final Object base, final Object low, final Object high, final List<TreeNode> definedAt, final int timeSteps) {
		final List<SeriesDefinition> snapshot = new ArrayList<>(series);
		return new Job("Recalculating series data") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// Taking a new id makes any older job still running stop at its next series check.
				final int id = lastId.incrementAndGet();
				errorMessage = null;
				statusMessage = "";
				synchronized (series) {
					for (final SeriesDefinition ser : snapshot) {
						if (lastId.get() != id) {
							return Status.CANCEL_STATUS;
						}
						if (ser.show && !ser.plotData.containsKey(plotType)) {
							try {
								var xySeries = calcOnePlotType(ser, plotType, variable, base, low, high, definedAt, timeSteps);
								ser.plotData.put(plotType, Either.left(xySeries));
							} catch (Exception e) {
								ser.plotData.put(plotType, Either.right(e));
							}
						}
					}
					// A disposed page ends as cancelled, and the polling UIJob repaints only after
					// an OK result.
					if (control.isDisposed()) {
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}
			}
		};
	}

	/**
	 * With a sensitivity variable, each formula or distribution series is computed three times
	 * with the variable forced to its low, base and high values. The pairs come back in low, base,
	 * high order, and repaintPlot relies on that order for marker shapes. Table series and runs
	 * without a variable produce one pair.
	 */
	private List<Pair<SeriesDefinition, XYChartSeries>> calcOnePlotType(SeriesDefinition ser, PlotType plotType, Variable variable, Object base, Object low, Object high, List<TreeNode> definedAt, int timeSteps) {
		// with a sensitivity variable, non-table series get low, base and high variants
		if (variable != null && ser.dataSource != DataSource.TABLE) {
			var treePreferences = getTreePreferences();
			var sBase = createSeriesDefitionWithVariable(ser, base, treePreferences);
			var sLow = createSeriesDefitionWithVariable(ser, low, treePreferences);
			var sHigh = createSeriesDefitionWithVariable(ser, high, treePreferences);

			var pBase = calcSeriesPoints(sBase, plotType, variable, base, definedAt, timeSteps);
			var pLow = calcSeriesPoints(sLow, plotType, variable, low, definedAt, timeSteps);
			var pHigh = calcSeriesPoints(sHigh, plotType, variable, high, definedAt, timeSteps);

			return List.of(new Pair<>(sLow, pLow), new Pair<>(sBase, pBase), new Pair<>(sHigh, pHigh));
		}
		var points = calcSeriesPoints(ser, plotType, null, null, definedAt, timeSteps);
		if (points == null) {
			return null;
		}
		return List.of(new Pair<>(ser, points));
	}

	/**
	 * Copies a series for one sensitivity value, with " (value)" appended to any existing suffix.
	 * A Double is formatted with the regional settings; other values use toString. Line and marker
	 * flags are copied, and show starts true.
	 */
	private static SeriesDefinition createSeriesDefitionWithVariable(SeriesDefinition ser, Object value, TreePreferencesCache treePreferences) {
		String valueString = value instanceof Double d ? treePreferences.formatRegional(d) : value.toString();
		var s = new SeriesDefinition(ser.name, Strings.nullToEmpty(ser.nameSuffix) + " (" + valueString + ")", ser.dataSource, ser.data, ser.horizon, ser.stateFunction, ser.color, ser.nodeId);
		s.markers = ser.markers;
		s.line = ser.line;
		return s;
	}

	/**
	 * Transforms a Y value for the survival scales: INV_NEG_LOG gives -1/ln(x), NEG_LOG gives
	 * -ln(x) and INV_LOG gives 1/x. Other scales leave x unchanged, since the chart's log axis
	 * does the rest. For example, x = 0.5 gives about 1.443, 0.693 and 2 respectively.
	 */
	static double applyLogTransform(final double x, final ScaleType yScale) {
		return switch (yScale) {
			case INV_NEG_LOG -> -(1.0 / Math.log(x));
			case NEG_LOG -> -Math.log(x);
			case INV_LOG -> 1.0 / x;
			default -> x;
		};
	}

	static XYChartSeries transformXPoints(final ScaleType xScale, XYChartSeries series) {
		if (xScale == ScaleType.LINEAR) {
			return series;
		}
		// Any non-linear X scale drops points with x at or below 0, so a series starting at time 0
		// loses its first point.
		return new XYChartSeries(series.name(), series.points().stream().filter(p -> p.x() > 0).toList());
	}

	static XYChartSeries transformYPoints(final ScaleType yScale, XYChartSeries series) {
		if (yScale == ScaleType.LINEAR) {
			return series;
		}
		// The two negative-log scales keep only y strictly between 0 and 1, where -ln(y) is
		// positive and finite; at y = 1, -1/ln(y) would divide by zero. The other scales keep only
		// y above 0.
		return new XYChartSeries(series.name(), series.points().stream()
				.filter(p -> (yScale != ScaleType.NEG_LOG && yScale != ScaleType.INV_NEG_LOG) ? p.y() > 0 : p.y() > 0 && p.y() < 1)
				.map(p -> new DoublePoint(p.x(), applyLogTransform(p.y(), yScale))).toList());
	}

	/**
	 * Reads the sensitivity settings and time steps on the UI thread and hands them to a new
	 * calculation job. A failure while reading the settings shows the error and skips the run. A
	 * UIJob then polls every 100 ms, showing the job's status text until the job is done. After an
	 * OK result it shows any error, clears the status and repaints with the current scale.
	 */
	private void updatePlot() {
		Variable sensVar = null;
		Object baseVal = null;
		Object lowVal = null;
		Object highVal = null;
		final List<TreeNode> definedAt = new ArrayList<>();

		try {
			if (sensModeControl.isChecked()) {
				sensVar = sensModeControl.getSelectedVariable();
				baseVal = sensModeControl.getBaseValue(sensVar);
				lowVal = sensModeControl.getLowValue(sensVar);
				highVal = sensModeControl.getHighValue(sensVar);
				// Collects the nodes where the sensitivity variable is defined in the active
				// root's context; the sensitivity dimension needs them.
				SemanticUtil.getDefinitionsInContext(sensVar, treeDocument.getActiveRootNode(), definedAt);
			}
		} catch (final RuntimeException e) {
			errorMessage = e.getMessage();
			errorLabel.setText(StringUtil.nz(errorMessage));
			errorLabel.requestLayout();
			return;
		}

		timeSteps = timeStepsSpinner.getSelection();

		var job = createCalcJob(sensVar, baseVal, lowVal, highVal, definedAt, timeSteps);
		job.schedule();
		new UIJob(control.getDisplay(), "") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (job.getState() != Job.NONE) {
					statusLabel.setText(statusMessage);
					statusLabel.requestLayout();
					schedule(100);
				} else if (job.getResult() == Status.OK_STATUS) {
					errorLabel.setText(StringUtil.nz(errorMessage));
					errorLabel.requestLayout();
					statusLabel.setText("");
					statusLabel.requestLayout();
					plotScale = scaleSpinner.getSelection() / 100.0;
					repaintPlot(plotScale);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Collects the cached point sets of all shown series in list order, applies the axis
	 * transforms and names each chart series as name plus suffix. It then fills the report
	 * parameters: data, per-series styles, title, axis scales and titles. If any shown series has
	 * no entry yet, it returns without touching the chart, and the next finished job repaints.
	 */
	private void repaintPlot(final double chartScale) {
		var results = new ArrayList<List<Pair<SeriesDefinition, XYChartSeries>>>();
		Exception error = null;

		for (SeriesDefinition ser : series) {
			if (!ser.show) {
				continue;
			}
			if (!ser.plotData.containsKey(plotType)) {
				// some more point sets are not calculated yet
				// will be updated upon completion of the calculation job
				return;
			}
			var result = ser.plotData.get(plotType);
			if (result.isRight()) {
				// Only the first failure is shown, and the series that succeeded are still
				// plotted.
				if (error == null) {
					error = result.right().get();
				}
			} else {
				var xySeries = result.left().get();
				var pairs = xySeries.stream()
						.map(p -> {
							var def = p.left();
							var series = p.right();
							var s = transformXPoints(xScale, series);
							s = transformYPoints(yScale, s);
							// Transformed points go into a new chart series paired with a copy of
							// the definition, so the cached results stay untransformed.
							var clonedDef = new SeriesDefinition(def.name, def.nameSuffix, def.dataSource, def.data, def.horizon, def.stateFunction, def.color,
									def.nodeId);
							clonedDef.line = def.line;
							clonedDef.markers = def.markers;
							return new Pair<>(clonedDef, new XYChartSeries(def.name + Strings.nullToEmpty(def.nameSuffix), s.points()));
						})
						.toList();
				results.add(pairs);
			}
		}

		if (error != null) {
			this.errorMessage = error.getMessage();
			this.errorLabel.setText(StringUtil.nz(errorMessage));
			this.errorLabel.requestLayout();
		}

		var params = this.reportInput.getReportParameters().getDataProviderParameters();
		params.put("series_data", results.stream().flatMap(list -> list.stream().map(Pair::right)).toList());

		String title = "";
		// The X title names time in survival/hazard mode and stage in Markov mode, with a Log()
		// prefix on a log scale.
		String xTitle = isSurvivalHazard ? (xScale == ScaleType.LINEAR ? TIME : LOG_TIME) : (xScale == ScaleType.LINEAR ? STAGE : LOG_STAGE);
		String yTitle = "";
		String markovYTitle = "";

		switch (plotType) {
			case RAW_DATA:
				title = isSurvivalHazard ? RAW_DATA_GRAPH : MARKOV_GRAPH;
				yTitle = markovYTitle = "Data";
				break;

			case SURVIVAL:
				title = SURVIVAL_GRAPH;
				yTitle = markovYTitle = "Survival";
				break;

			case HAZARD:
				title = HAZARD_GRAPH;
				yTitle = markovYTitle = "Hazard";
				break;
		}

		// Plain log scales wrap the mode's label, for example "Log (Hazard)". The three survival
		// transforms use fixed titles whatever the mode.
		yTitle = switch (yScale) {
			case ScaleType.LINEAR -> markovYTitle;
			case ScaleType.LOG -> "Log (" + markovYTitle + ")";
			case ScaleType.INV_NEG_LOG -> LOG_NEG_INV_LN_SURV;
			case ScaleType.NEG_LOG -> LOG_NEG_LN_SURV;
			case ScaleType.INV_LOG -> LOG_INV_SURV;
		};

		params.put("title_param", title);
		// Show description of series that are otherwise label by lines/markers on the plot
		var props = results.stream()
				.flatMap(plist -> {
					// Lists of three come from sensitivity runs: their entries get triangle,
					// circle and square markers for low, base and high, plus line width and dash
					// by position. Any other series uses circles. Marker size and line width drop
					// to zero when markers or the line are turned off.
					return IntStream.range(0, plist.size()).mapToObj(i -> {
						var ser = plist.get(i).left();
						boolean isTriple = plist.size() == 3;
						return new SeriesPresentation(ser.markers ? 2 : 0, ser.color, isTriple
								? (i == 0 ? Symbol.TRIANGLE : (i == 2 ? Symbol.SQUARE : Symbol.CIRCLE))
								: Symbol.CIRCLE, ser.color == PaletteColor.WHITE ? 1 : 0, ser.color, ser.line ? MarkovPlottingReport.getChartLineWidth(isTriple, i) : 0,
								ser.line
										? MarkovPlottingReport.getChartLineDashArray(isTriple, i)
										: null,
								false);
					});
				})
				.toList();

		params.put("series_props", props);
		// Any non-linear choice maps to a base-10 log axis. The Y transforms are computed first
		// and then plotted on that axis; for example NEG_LOG with a survival of 0.5 plots 0.693 on
		// a log axis.
		params.put("scale_x", xScale == ScaleType.LINEAR ? JSChartConfig.ScaleConfig.LINEAR.id : JSChartConfig.ScaleConfig.LOG_10.id);
		params.put("scale_y", yScale == ScaleType.LINEAR ? JSChartConfig.ScaleConfig.LINEAR.id : JSChartConfig.ScaleConfig.LOG_10.id);
		params.put("axes_titles", new Pair<>(xTitle, yTitle));

		// The chart control is created on the first repaint and reused afterwards.
		if (reportControl == null) {
			reportControl = new ReportControl(reportComposite, reportInput);
			reportControl.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			reportControl.createControl();
		}
		reportControl.requery(chartScale);
	}

	// Generates the chart points of one series.
	private XYChartSeries calcSeriesPoints(final SeriesDefinition ser, final PlotType stateFunction, Variable sensVar, Object sensValue, final List<TreeNode> definedAt, final int timeSteps) {
		// Written from the job thread; the polling UIJob copies it into the status label.
		statusMessage = "Calculating '" + ser.name + "' data points...";
		CalcRequirements calcReq = null;
		try {
			AnalysisNode an;
			// Survival/hazard series evaluate at the active root. Markov series evaluate at their
			// chosen Markov node and fail when none is selected.
			if (isSurvivalHazard) {
				an = TreeNodeProxyUtilities.getAnalysisNode(treeDocument.getActiveRootNode());
			} else {
				if (ser.nodeId == null) {
					throw new RuntimeException("Markov node is not selected");
				}
				var node = MarkovStructuralUtil.findMarkovNode(treeDocument, ser.nodeId);
				an = TreeNodeProxyUtilities.getAnalysisNode(node);
			}

			calcReq = an.setCalcReq(null);

			// A text sensitivity value must be a constant expression or a distribution, and is
			// evaluated to a number first. Any other value is cast to Double below.
			if (sensValue instanceof String varValueStr) {
				var isDist = WayData.checkVariableIsDistribution(
						varValueStr,
						((ITreeCalculationPreferences)an.getTreeDocumentProxy().getPreferences()).getTreePreferencesCache(),
						treeDocument);
				if (!isDist) {
					throw new EvaluationException("'" + sensValue + "' is not a constant expression/distribution");
				}
				sensValue = new NodeEvaluator(an).evaluateNumeric(varValueStr, false, calcReq);
			}

			if (sensVar != null) {
				// Force the sensitivity variable to a value of the current mode.
				final SensDimension sensDim = new SensVariableUtil(an).addDim(1);
				// Low and high are both set to the single value, so this one-point dimension pins
				// the variable for the run.
				sensDim.addSensVar(sensVar, (Double)sensValue, (Double)sensValue, null, definedAt);
				sensDim.pushIntoVariable(calcReq, 1);
			}

			// The horizon is a formula evaluated in the same context. In Markov mode it is passed
			// through checkedCast and then serves as the last stage index.
			double horizon = new NodeEvaluator(an).evaluateNumeric(ser.horizon, false, calcReq);
			if (!isSurvivalHazard) {
				horizon = MathUtils.checkedCast(horizon);
			}

			// Errors recorded in the calculation requirements are raised as exceptions so the
			// series shows them.
			if (calcReq.isError()) {
				throw new RuntimeException(calcReq.getErrorData().getErrorDetails());
			}

			var chartSeries = calcSeriesPoints(ser, stateFunction, treeDocument, an, calcReq, isSurvivalHazard, timeKeyword, horizon, timeSteps);

			// A NaN or infinite point fails the whole series, with its x value in the message.
			var nanPoint = chartSeries.points().stream().filter(p -> Double.isNaN(p.y())).findFirst();
			if (nanPoint.isPresent()) {
				throw new EvaluationException("Cannot calculate value at time " + MathUtils.doubleToString(nanPoint.get().x()));
			}
			var infPoint = chartSeries.points().stream().filter(p -> Double.isInfinite(p.y())).findFirst();
			if (infPoint.isPresent()) {
				throw new EvaluationException("Infinity value at time " + MathUtils.doubleToString(infPoint.get().x()));
			}

			return chartSeries;
		} catch (final Exception e) {
			// Every failure, including the NaN and infinity checks above, is wrapped with the
			// chart type and series name and stored by the job for display.
			throw new EvaluationException(
					"Error while evaluating %s for series '%s':\n\n%s".formatted(stateFunction.getName(), ser.name, e.getMessage()));
		} finally {
			// Calculation requirements obtained from the node are released even on failure.
			if (calcReq != null) {
				calcReq.prepareGC();
			}
		}
	}

	/**
	 * Static point generator shared with other pages. In Markov mode it evaluates the formula at
	 * every integer stage. Otherwise it samples the table, distribution or formula over timeSteps
	 * intervals of [0, horizon] and converts between hazard and survival where the series' state
	 * function differs from the requested chart type.
	 */
	static XYChartSeries calcSeriesPoints(final SeriesDefinition ser, PlotType stateFunction, final TreeDocument document, AnalysisNode an,
			CalcRequirements calcReq, boolean isSurvivalHazard, String timeKeyword, double horizon, int timeSteps) {

		ParserIdentifierTables parserTables = TreeNodeProxyUtilities.newIdentifierTables(document.getActiveRootNode());
		List<DoublePoint> points = new ArrayList<>();
		TreeSpecialKeywordInt kw;
		double x;

		if (ser.dataSource != DataSource.DISTRIBUTION && stateFunction == ser.stateFunction) {
			// a series can't be converted into its own state function, so its raw model data is plotted;
			// a distribution always yields survival (1 - cdf) or hazard (pdf / (1 - cdf))
			stateFunction = PlotType.RAW_DATA;
		}

		if (!isSurvivalHazard) {
			kw = (TreeSpecialKeywordInt)calcReq.getTreeGlobalsCacheCurrent().getIdentifierTables().getKeyword(timeKeyword);
			// Stages run from 0 to the horizon inclusive, so a horizon of 10 yields 11 points. The
			// time-step count and the series' source and state function are not used here.
			for (int x1 = 0; x1 <= horizon; x1++) {
				kw.setValueRawInt(x1);
				final double y = new NodeEvaluator(an).evaluateNumeric(ser.data, false, calcReq);
				if (calcReq.isError()) {
					throw new RuntimeException(calcReq.getErrorData().getErrorDetails());
				}
				points.add(new DoublePoint(x1, y));
			}
			return new XYChartSeries(ser.name, points);
		}

		final int steps = timeSteps;
		double value, value1;
		double dx;

		switch (ser.dataSource) {
			case TABLE:
				final Table table = document.findTable(ser.data);
				if (table == null) {
					throw new EvaluationException("Table '" + ser.data + "' does not exist");
				}
				final TreeTableDefinition definition = ParserIdentifierTables.createTable(table);

				switch (stateFunction) {
					case SURVIVAL:
						// The table holds hazard values, so the survival curve is built from them
						// with a step of horizon / steps.
						points = MathUtils.calculateSurvivalFunctionFromHazardFunction(steps, horizon, horizon / steps, definition::lookup);
						break;

					case HAZARD:
						// first data point should be time 0, value 1
						if (definition.lookup(0) != 1) {
							final String message = String.format("At time 0 the survival value needs to be 1 for the table '%s'", table.getNameID());
							throw new IllegalArgumentException(message);
						}
						// Hazard from table survival values: for each step, hazard = -ln(S(x) /
						// S(x - dx)) / dx. For example, horizon 10 with 5 steps gives dx = 2, and
						// S(0) = 1, S(2) = 0.8 gives -ln(0.8) / 2 ≈ 0.112.
						points.add(new DoublePoint(0, 0));
						for (int i = 1; i <= steps; i++) {
							dx = horizon / steps;
							// The last x is pinned to the horizon so rounding in i * dx cannot
							// stop short of it.
							x = i == steps ? horizon : i * dx;
							value1 = definition.lookup((i - 1) * dx, 1);
							value = value1 == 0 ? 0 : definition.lookup(x, 1) / value1;
							// A survival ratio of zero or below, including a previous survival of
							// 0, is plotted as hazard 1 rather than as an infinite log.
							final double y = value <= 0d ? 1d : -Math.log(value) / dx;
							points.add(new DoublePoint(x, y));
						}
						break;

					case RAW_DATA:
						// Raw table values are sampled on the evenly spaced grid from 0 to the
						// horizon.
						for (final double x1 : MathUtils.fromTo(0, horizon, steps)) {
							final double y = definition.lookup(x1);
							points.add(new DoublePoint(x1, y));
						}
				}

				break;

			case DISTRIBUTION:
				final DistributionSampler sampler = document.findDistribution(ser.data);
				if (sampler == null) {
					throw new EvaluationException("Distribution '" + ser.data + "' does not exist");
				}

				final var tables = parserTables.getTables();
				// The sampler is analysed with the document's parser tables and the current
				// calculation requirements, so distribution parameters that refer to tables or
				// variables can be evaluated.
				final DistSamplerAnalyze dist = new DistSamplerAnalyze(sampler, tables, calcReq, an);

				switch (stateFunction) {
					case RAW_DATA:
					case SURVIVAL:
						for (final double x1 : MathUtils.fromTo(0, horizon, steps)) {
							// survival_x = 1 - cdf_x
							final double y = 1 - dist.getDistribution().cumulativeProb(x1, 0);
							points.add(new DoublePoint(x1, y));
						}
						break;

					case HAZARD:
						for (final double x1 : MathUtils.fromTo(0, horizon, steps)) {
							// hazard_x = pdf_x/(1 - cdf_x)
							final double pdf = dist.getDistribution().density(x1, 0);
							final double cd1 = 1 - dist.getDistribution().cumulativeProb(x1, 0);
							final double y = cd1 != 0 ? pdf / cd1 : 0; // nothing survives: hazard is reported as 0
							points.add(new DoublePoint(x1, y));
						}
						break;
				}
				break;

			case FORMULA:
				final TreeGlobalsCache cache = calcReq.getTreeGlobalsCacheCurrent();
				// Sets the time keyword to x and evaluates the series formula. The keyword is
				// looked up on every call from the current globals cache, and any recorded
				// evaluation error becomes an exception.
				final DoubleUnaryOperator function = x1 -> {
					final TreeSpecialKeywordDouble xKeyword2 = (TreeSpecialKeywordDouble)cache.getIdentifierTables().getKeyword(timeKeyword);
					xKeyword2.setValueRawD(x1);
					final double y = new NodeEvaluator(an).evaluateNumeric(ser.data, false, calcReq);
					if (calcReq.isError()) {
						throw new RuntimeException(calcReq.getErrorData().getErrorDetails());
					}
					return y;
				};

				switch (stateFunction) {
					case SURVIVAL:
						// The formula gives hazard values, so survival is built from them just as
						// for tables.
						points = MathUtils.calculateSurvivalFunctionFromHazardFunction(steps, horizon, horizon / steps, function);
						break;

					case HAZARD:
						// The formula gives survival values. They are sampled on the grid and
						// turned into hazards, which are plotted at i * dx; for example, horizon
						// 100 with 200 steps places points every 0.5.
						dx = horizon / steps;
						final double[] values = Streams.stream(MathUtils.fromTo(0, horizon, steps))
								.mapToDouble(x1 -> function.applyAsDouble(x1)).toArray();
						final double[] hazard = MathUtils.calculateHazardFromSurvivalPoints(values, dx);
						for (int i = 0; i <= steps; i++) {
							points.add(new DoublePoint(i * dx, hazard[i]));
						}
						break;

					case RAW_DATA:
						// Raw formula values are plotted as evaluated, one per grid point.
						for (final double x1 : MathUtils.fromTo(0, horizon, steps)) {
							final double y = function.applyAsDouble(x1);
							points.add(new DoublePoint(x1, y));
						}
				}
		}

		return new XYChartSeries(ser.name, points);
	}
}
