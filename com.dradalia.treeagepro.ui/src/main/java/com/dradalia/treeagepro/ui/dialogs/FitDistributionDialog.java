/*
 * Fits a survival-style table from the open model to a chosen probability distribution and turns
 * the result into a distribution the document can use. The user picks a table whose first value is
 * 1 and a distribution type from the left list. The dialog then searches for the parameters whose
 * curve of 1 minus the CDF lies closest to the table, using a bounded Nelder–Mead simplex. Every
 * objective evaluation writes candidate values into the shared activeParameters list, rebuilds a
 * sampler from it and scores it with calcGoF, so the editors, graph and optimizer all read the
 * same state. The last values for each type are kept in savedParameters until another table is
 * chosen. Next hands the fitted sampler to DistributionsDialog and adds it to the document. Plot
 * All writes the table and a fit of every type into a new temporary model and opens it.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.DistAlternativeParameters;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.PlottingData;
import com.dradalia.model.tree.PlottingSeries;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.distributions.Distribution;
import com.dradalia.treeagepro.util.math.distributions.DistributionDescriptor;
import com.dradalia.treeagepro.util.math.distributions.DistributionUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.SimpleValueChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateFunctionMappingAdapter;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.BOBYQAOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Dialog state is spread across fields that must stay in step: activeParameters[i],
 * calibrationParamaters[i] and the optimizer's point[i] all describe the same parameter, and the
 * parameter viewer's rows are these indices.
 */
public final class FitDistributionDialog extends PersistableTrayDialog {
	/**
	 * Snapshot of one distribution type's parametrization key and parameter values.
	 * fillParametersFields restores it when the user returns to that type, so the type is not
	 * fitted again.
	 */
	private record SavedParameters(
		DistributionUtilities.DistAlternativeMethodKey altKey, List<DistributionsContentProvider.DistributionsDialogParameter> params
	) {}

	private final TreeDocument treeDocument;
	/**
	 * Table to preselect once the dialog area exists. If its name is not among the combo's items,
	 * nothing is selected.
	 */
	private final Optional<String> startTable;

	/**
	 * Descriptor highlighted in the left list. It supplies parameter ids, labels, defaults,
	 * subtype and alternative parametrizations for every other step.
	 */
	private DistributionDescriptor selectedDistribution;
	/**
	 * Sampler created once in the constructor as a Weibull with a unique index and name.
	 * setDistribution uses its index to name the result when no table is selected, and
	 * selectAltMethodComboItem reads stored alternative values from it. The sampler that is
	 * returned or saved is always built fresh.
	 */
	private DistributionSampler distribution;

	private final IAnalysisNodeProxy analysisNode;
	private final AnalysisBase.CalcRequirements distCalcRequirements;
	private final ParserIdentifierTables identifierTables;
	private final NumericFormatting nf;

	/**
	 * Keyed by distribution type and overwritten on every refresh. It is cleared when a new table
	 * is picked, because fitted values only make sense for the table they were fitted to.
	 */
	private Map<DistributionType, SavedParameters> savedParameters = new HashMap<>();

	/**
	 * Parametrization in use for the selected type. DEFAULT means the descriptor's own parameters;
	 * any other key means activeParameters holds alternative-method arguments that setDistribution
	 * converts.
	 */
	private DistributionUtilities.DistAlternativeMethodKey altKey;
	/**
	 * Parameter values kept as formatted strings. The optimizer, the Initial Value editor and the
	 * default or alternative resets all replace or mutate these entries.
	 */
	private List<DistributionsContentProvider.DistributionsDialogParameter> activeParameters;

	private final FitDistributionsContentProvider contentProvider = new FitDistributionsContentProvider();
	private FitDistributionGraph distTableGraph;
	private Group groupParams;
	private Composite parametersComposite;
	private Composite paramsViewerComposite;
	private TableViewer paramsViewer;

	/**
	 * One-based subtype number. Descriptor calls take subtypeBase1 - 1, and setDistribution stores
	 * that zero-based value in the sampler's "subtype" parameter.
	 */
	private int subtypeBase1;

	private Composite rightSide;
	private Combo tableCombo;
	private Text limitText1;
	private Text limitText2;
	/**
	 * One row per active parameter, holding the name and the bound and start strings that
	 * calibrate parses with nf. fillParamsTable rebuilds it, resetting the bounds to 0.001 and 10.
	 */
	private CalibrationPrameter[] calibrationParamaters;
	private Combo altParamsCombo;
	private Composite altParamsComposite;
	private Label gofLabel;
	private Button runButton;

	private static class CalibrationPrameter {
		String name;
		String lowValue;
		String hiValue;
		String initialValue;

		public CalibrationPrameter(String name, String lowValue, String hiValue, String initialValue) {
			this.name = name;
			this.lowValue = lowValue;
			this.hiValue = hiValue;
			this.initialValue = initialValue;
		}
	}

	public FitDistributionDialog(final Shell parentShell, final TreeDocument treeDocument, final Optional<String> startTable) {
		this.treeDocument = treeDocument;
		this.startTable = startTable;
		  
		final TreeNode activeRootNode = treeDocument.getActiveRootNode();
		identifierTables = TreeNodeProxyUtilities.newIdentifierTables(activeRootNode);
		nf = identifierTables.getNumericFormattingHelper();
		// With no active root, the analysis node and calculation requirements stay null and are
		// passed to DistSamplerAnalyze as they are.
		if (activeRootNode == null) {
			analysisNode = null;
			distCalcRequirements = null;
		} else {
			analysisNode = TreeNodeProxyUtilities.getAnalysisNode(activeRootNode);
			// Calculation requirements come from a dummy analysis bound to the document proxy.
			// createDistribution reuses them for every candidate distribution.
			distCalcRequirements = AnalysisBase.createDummyAnalysis()
					.createDummyCalcRequirements(analysisNode.getTreeDocumentProxy(), 1);
		}

		// Starts from Weibull: the sampler here, and the descriptor below that the left list
		// selects first.
		distribution = TreeFactory.eINSTANCE.createDistributionSampler();
		distribution.setIndex(SemanticUtil.generateUniqueDistributionIndex(treeDocument));
		distribution.setNameID(SemanticUtil.generateDistributionNameID(treeDocument, distribution.getIndex()));
		distribution.setType(DistributionType.WEIBULL);

		setHelpAvailable(true);

		selectedDistribution = getDistributionDescriptor(DistributionType.WEIBULL);

		// No stored parameters exist yet, so this only fixes subtypeBase1 and the descriptor's
		// subtype selection before default parameters are read.
		getSubtypeFromDistParam(List.of());
		for (int i = 0; i < selectedDistribution.getNumberOfLabels(subtypeBase1 - 1); i++) {
			final String defaultParam = selectedDistribution.getDefaultParam(subtypeBase1 - 1, i);
			selectedDistribution.setDefaultParam(subtypeBase1 - 1, i, defaultParam);
		}

	}

	public Plugin getPlugin() {
		return Activator.getDefault();
	}

	@Override
	protected void initializeBounds() {
		// The minimum shell size is computed before the superclass restores or assigns bounds.
		IPersistableDialog.computeMinimumSize(getShell());
		super.initializeBounds();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Plot All and Next start disabled. The label update in calcGoF enables both after the
		// first goodness-of-fit has been computed, which needs a selected table.
		createButton(parent, IDialogConstants.CLIENT_ID, "Plot All", false).setEnabled(false);
		getButton(IDialogConstants.CLIENT_ID).setToolTipText("Create a new empty model and plot the table and all types of distributions.");
		createButton(parent, IDialogConstants.NEXT_ID, "Next >>", false).setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Leaves subtypeBase1 at 1 for descriptors without subtypes. Otherwise it parses the stored
	 * "subtype" parameter, then pushes the zero-based selection into the descriptor.
	 */
	private void getSubtypeFromDistParam(List<DistSampParameter> distributionParameters) {
		subtypeBase1 = 1;
		if (selectedDistribution.getHasSubtypes()) {
			subtypeBase1 = Integer.parseInt(DistributionUtilities.getParameter(distributionParameters, "subtype", 0).getValue());
		}
		selectedDistribution.setSubtypeSelection(subtypeBase1 - 1);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Fit Distribution Wizard");
		// Registers the context help id, which setHelpAvailable in the constructor exposes through
		// the help button.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, ViewsHelpContants.HELP_PREFIX + "DistributionsDialog"); //$NON-NLS-1$
	}

	/**
	 * Called after any parameter change. Failures in calcGoF, such as parameters the distribution
	 * rejects, are swallowed, so the label keeps its previous text. The snapshot is then stored
	 * for the current type, and the Fit button is enabled only while a table is selected.
	 */
	private void refresh() {
		if (distTableGraph.isVisible()) {
			distTableGraph.refresh();
		}
		final int i = tableCombo.getSelectionIndex();
		final String tableNameId = i >= 0 ? tableCombo.getItem(i) : null;
		final Table theTable = treeDocument.findTable(tableNameId);
		if (theTable != null) {
			try {
				calcGoF(true);
			} catch (final Exception ex) {
				// ignore
			}
			
		} else {
			gofLabel.setText("Select a table to fit with");
		}
		
		// Builds new parameter objects from the active ones, so that later optimizer writes go to
		// activeParameters and not to the stored snapshot.
		final List<DistributionsContentProvider.DistributionsDialogParameter> params = activeParameters.stream()
				.map(DistributionsContentProvider.DistributionsDialogParameter::new)
				.toList();
		savedParameters.put(selectedDistribution.getDistributionType(), new SavedParameters(altKey, params));
		runButton.setEnabled(theTable != null);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// The order below matters. The combo, text fields and parameter group must exist before
		// the graph and fillParametersFields use them. fillParametersFields must fill
		// calibrationParamaters before setTable triggers calibrate.
		final Composite parentComposite = (Composite) super.createDialogArea(parent);
		parentComposite.setLayout(new GridLayout(2, false));

		createTreeViewer(parentComposite);

		rightSide = new Composite(parentComposite, SWT.NONE);
		rightSide.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).create());
		rightSide.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite topControls = DialogUtilities.createComposite(rightSide);
		createDistControls(topControls);

		Composite goFest = new Composite(topControls, SWT.NONE);
		goFest.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).create());
		goFest.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.END).create());

		gofLabel = WidgetFactory.label(SWT.NONE).text("Select a table to fit with")
				.layoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).indent(10, 0).create())
				.create(goFest);

		runButton = WidgetFactory.button(SWT.NONE).text("Fit Parameters").onSelect(e -> calibrate()).enabled(false).create(goFest);
		// The button's layout hint is its natural size padded by 20 by 10 pixels.
		final Point bestSize = runButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		runButton.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).hint(bestSize.x + 20, bestSize.y + 10).align(SWT.END, SWT.CENTER).create());
		
		// graph
		distTableGraph = new FitDistributionGraph(rightSide, nf, () -> createDistribution(distCalcRequirements));
		distTableGraph.setLayoutData(GridDataFactory.fillDefaults().hint(400, 400).grab(true, true).create());

		fillParametersFields();
		// Selecting the start table programmatically fires no selection event, so setTable is
		// called directly to set the limits and run the first fit.
		if (startTable.isPresent()) {
			String tableId = startTable.get();
			int sel = Arrays.asList(tableCombo.getItems()).indexOf(tableId);
			if (sel >= 0) {
				tableCombo.select(sel);
				setTable(tableId);
			}
		}
		return parentComposite;
	}

	/**
	 * Calculate a goodness-of-fit number that measures the closeness of the data in t2 to the curve defined by t1.
	 * @param t1 The curve to compare against
	 * @param t2 The data points for comparison
	 * @return the root mean square difference between the two tables
	 */
	static double calculateGoF(TreeTableDefinition t1, TreeTableDefinition t2) {
		// Samples 1000 midpoints on [0, hi], where hi is the smaller of the two tables' highest
		// indices. For hi = 10 the points run 0.005, 0.015, … 9.995, and each table's own lookup
		// method fills in between rows. If every difference is 0.1, the result is sqrt(1000 × 0.01
		// / 1000) = 0.1.
		double gof = 0;
		double hi = Math.min(t1.getData().getIndexRangeHigh(), t2.getData().getIndexRangeHigh());
		final int ticks = 1000;
		for (int i = 0; i < ticks; i++) {
			double x = hi * (i + .5) / ticks;
			double dy = t1.lookup(x) - t2.lookup(x);
			gof += dy * dy;
		}
		return Math.sqrt(gof / ticks); // Use RMS as error measure to keep number small
	}

	/**
	 * Builds a one-column interpolating table from (x, y) points in the order given. Input must
	 * ascend in x, because the first point beyond hi ends the loop and any later points are
	 * dropped.
	 */
	static Table populateTableFromRawData(List<DoublePoint> rawData, double hi) {
		Table table = TreeFactory.eINSTANCE.createTable();
		table.setColumnsCount(1);
		table.setLookupMethod(TableMissingRowColLookup.ROW_COL_INTERPOLATE);
		table.setNameID("dist_table");
		table.getRows().clear();
		for (DoublePoint p : rawData) {
			if (p.x() > hi) {
				break;
			}
			TableRow row = TreeFactory.eINSTANCE.createTableRow();
			table.getRows().add(row);
			row.setIndex(p.x());
			row.getValues().add(p.y());
		}
		return table;
	}

	/**
	 * Sets the calibration end time to the table's highest index. The graph end time becomes the
	 * larger of its previous number and that index, or the index if the field does not parse. For
	 * example, a previous value of 10 and a table ending at 25 give 25; a previous 40 stays 40.
	 */
	private void setTable(String tableId) {
		Table t1 = treeDocument.findTable(tableId);
		TreeTableDefinition tableDef = ParserIdentifierTables.createTable(t1);
		double hi = tableDef.getData().getIndexRangeHigh();
		// Setting limitText2 fires its modify listener, so the graph limit and a refresh run
		// before the graph receives the new table and the fit starts.
		limitText1.setText(String.valueOf(hi));
		limitText2.setText(String.valueOf(
			MathUtils.tryParseNumber(limitText2.getText())
				.map(prev -> Math.max(prev.doubleValue(), hi))
				.orElse(hi)
		));
		distTableGraph.setTreetable(t1);
		calibrate();
	}

	/**
	 * Create the top area for the distribution controls.
	 *
	 * @param parentComposite the parent composite in which to lay out the controls.
	 */
	private void createDistControls(final Composite parentComposite) {
		// create define and limits area
		Composite defineLimitsComposite = DialogUtilities.createComposite(parentComposite, 2, true, false);
		
		// only tables whose first value is 1 can be fitted
		String[] list = treeDocument.getTables().stream()
				.filter(table -> !table.getRows().isEmpty()
						&& !table.getRows().get(0).getValues().isEmpty()
						&& table.getRows().get(0).getValues().get(0) == 1)
				.map(Table::getNameID)
				.sorted(String.CASE_INSENSITIVE_ORDER)
				.toArray(String[]::new);
		// Tables with no rows, or with an empty first row, are excluded too. When none remain, a
		// red notice spans both columns, and the combo is still created empty so later code can
		// query its selection.
		if (list.length == 0) {
			WidgetFactory.label(SWT.NONE).text(
				"The model does not have suitable tables.\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "The first element of the table must have a value of 1.")
				.foreground(ColorConstants.red)
				.layoutData(GridDataFactory.fillDefaults().span(2, 1).create())
				.create(defineLimitsComposite);
		}
		WidgetFactory.label(SWT.NONE).text("Table to fit:").create(defineLimitsComposite);
		tableCombo = new Combo(defineLimitsComposite, SWT.NONE); // create the table combo label and combo box
		tableCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		tableCombo.setItems(list);
		// A new table invalidates every stored fit, so all of them are dropped before the current
		// type is fitted to the new table.
		tableCombo.addSelectionListener((SimpleSelectionListener)() -> {
			savedParameters.clear();
			setTable(tableCombo.getItem(tableCombo.getSelectionIndex()));
		});

		WidgetFactory.label(SWT.NONE).text("Calibration End Time:").create(defineLimitsComposite);
		limitText1 = DialogUtilities.createText(defineLimitsComposite);
		limitText1.setLayoutData(GridDataFactory.swtDefaults().hint(100, -1).create());
		limitText1.setText("10");
		
		WidgetFactory.label(SWT.NONE).text("Graph End Time:").create(defineLimitsComposite);
		limitText2 = DialogUtilities.createText(defineLimitsComposite);
		limitText2.setLayoutData(GridDataFactory.swtDefaults().hint(100, -1).create());
		limitText2.setText("10");
		// Only text that parses as a number moves the graph's time limit and triggers a refresh.
		// Partial or invalid input is ignored until it parses.
		limitText2.addModifyListener(e -> {
			MathUtils.tryParseNumber(limitText2.getText()).ifPresent(n -> {
				distTableGraph.setTimeLimit(n);
				refresh();
			});
		});

		// parameters group
		groupParams = new Group(parentComposite, SWT.NONE);
		groupParams.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		groupParams.setLayout(new GridLayout());
		groupParams.setText(Messages.dlg_Distribution_parameters);

		parametersComposite = new Composite(groupParams, SWT.NONE);
		parametersComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 5).create());
		parametersComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Objective function handed to the optimizer. It remembers the lowest score it has seen and
	 * where it occurred, starting from a copy of the initial point with the largest possible
	 * score, so the initial point is kept if nothing scores lower.
	 */
	class OptimizationWathcer implements MultivariateFunction {
		double[] bestPoint;
		double bestGof = Double.MAX_VALUE;

		OptimizationWathcer(double[] point) {
			this.bestPoint = point.clone();
		}

		/**
		 * The point arrives in real parameter space, because the mapping adapter converts the
		 * optimizer's unbounded coordinates before calling here. Each value is rounded to 6 digits
		 * as a string, and calcGoF rebuilds the distribution from those strings.
		 */
		public double value(double[] point) {
			for (int i = 0;i < activeParameters.size(); i++) {
				activeParameters.get(i).value = nf.formatDouble(point[i], 6);
			}
			try {
				double gof = calcGoF(false);
				if (gof < bestGof) {
					bestGof = gof;
					bestPoint = point;
				}
				return gof;
			}
			catch (Exception e) {
				// Probably illegal parameter value. To avoid breaking out of evaluation loop, return a big but not infinite number
				return Double.MAX_VALUE;
			}
		}
	}

	/**
	 * Scores the current parameters against the selected table and returns the RMS difference. It
	 * throws if no table is selected or the distribution cannot be built; every caller in this
	 * dialog catches that.
	 */
	private double calcGoF(boolean updateLabel) {
		// Extract distribution from config fields
		final Distribution dist = createDistribution(distCalcRequirements);
		// Create a treetable copy of the input table
		final int i = tableCombo.getSelectionIndex();
		final String tableNameId = i >= 0 ? tableCombo.getItem(i) : null;
		TreeTableDefinition actualTableDef = ParserIdentifierTables.createTable(treeDocument.findTable(tableNameId));
		// Calculate probabilities (1-cdf) for the model's distribution at each point on the x-axis
		List<DoublePoint> modelTable = new ArrayList<>();
		// The model curve is 1 minus the CDF at 101 evenly spaced points from 0 to graphHi.
		// graphHi is the graph end time capped at the table's last index: a table ending at 20
		// with a graph end of 10 gives x = 0, 0.1, … 10, and only [0, 10] is compared.
		int ticks = 100;
		final double calibrationHi = actualTableDef.getData().getIndexRangeHigh();
		double graphHi = MathUtils.tryParseNumber(limitText2.getText())
				.map(limit -> Math.min(limit.doubleValue(), calibrationHi))
				.orElse(calibrationHi);

		for (int tick = 0; tick <= ticks; tick++) {
			double x = graphHi * tick / ticks;
			double y = 1 - dist.cumulativeProb(x, 0);
			modelTable.add(new DoublePoint(x, y));
		}
		double gof = calculateGoF(
			actualTableDef,
			ParserIdentifierTables.createTable(populateTableFromRawData(modelTable, graphHi))
		);

		// The label update is posted to the UI thread, and it is skipped if the dialog has been
		// disposed in the meantime.
		if (updateLabel) Display.getDefault().asyncExec(() -> {
			if (!gofLabel.isDisposed()) {
				gofLabel.setText("Goodness of Fit: " + nf.formatDouble(gof, 3));
				getButton(IDialogConstants.CLIENT_ID).setEnabled(true);
				getButton(IDialogConstants.NEXT_ID).setEnabled(true);
				gofLabel.getParent().layout(true);
			}
		});

		return gof;
	}

	/**
	 * Find best-fit parameters of model distribution for the selected table
	 */
	private void calibrate() {
		// Bounds are parsed from the editable strings. del is one fiftieth of each range and
		// serves both as the first simplex step and as a margin.
		final double[] min = Arrays.stream(calibrationParamaters).mapToDouble(c -> nf.parseDouble(c.lowValue)).toArray();
		final double[] max = Arrays.stream(calibrationParamaters).mapToDouble(c -> nf.parseDouble(c.hiValue)).toArray();
		final double[] del = IntStream.range(0, calibrationParamaters.length).mapToDouble(i -> (max[i] - min[i]) / 50).toArray();
		// Clamps each start value into [min + 2·del, max − 2·del]. With the default bounds 0.001
		// and 10, del is 0.19998. A start of 1 stays 1, a start of 0 becomes 0.40096, and a start
		// of 20 becomes 9.60004.
		final double[] initial = IntStream.range(0, calibrationParamaters.length)
				.mapToDouble(i -> Math.max(min[i] + del[i] * 2, Math.min(max[i] - del[i] * 2, nf.parseDouble(calibrationParamaters[i].initialValue)))).toArray();
		OptimizationWathcer fn = new OptimizationWathcer(initial);
		MultivariateOptimizer optimizer;
		int dim1 = min.length;
		OptimizationData[] data1;
		boolean useSimplex = true;
		if (useSimplex) {
			SimpleValueChecker valueChecker = new SimpleValueChecker(1.e-6, 1.e-6);
			// The adapter lets the unbounded simplex search respect the bounds. Each simplex edge
			// is the unbounded image of initial + del minus the image of initial, so the first
			// step is roughly one del in real units.
			final MultivariateFunctionMappingAdapter adapter = new MultivariateFunctionMappingAdapter(fn, min, max);
			double[] start = adapter.boundedToUnbounded(initial);
			double[] alt = adapter.boundedToUnbounded(IntStream.range(0, dim1).mapToDouble(i -> initial[i] + del[i]).toArray());
			double[] simplexDel = IntStream.range(0, dim1).mapToDouble(i -> alt[i] - start[i]).toArray();
			optimizer = new SimplexOptimizer(valueChecker);
			// The search stops after 1000 evaluations, or when successive best values differ by
			// less than 1e-6 in relative or absolute terms.
			data1 = new OptimizationData[] {
					GoalType.MINIMIZE, new MaxEval(1000), new ObjectiveFunction(adapter),
					new NelderMeadSimplex(simplexDel),
					new InitialGuess(start),
			};
		} else {
			double[] smin = IntStream.range(0, dim1).mapToDouble(i -> min[i] / del[i]).toArray();
			double[] smax = IntStream.range(0, dim1).mapToDouble(i -> max[i] / del[i]).toArray();
			double[] sinitial = IntStream.range(0, dim1).mapToDouble(i -> initial[i] / del[i]).toArray();
			MultivariateFunction fn1 = new MultivariateFunction() {
				@Override
				public double value(double[] scaledPoint) {
					double[] unscaledPoint = IntStream.range(0, dim1).mapToDouble(i -> scaledPoint[i] * del[i]).toArray();
					return fn.value(unscaledPoint);
				}
			};
			optimizer = new BOBYQAOptimizer(2 * dim1 + 1, 1, 1.e-6);
			data1 = new OptimizationData[] {
					GoalType.MINIMIZE, new MaxEval(1000), new ObjectiveFunction(fn1),
					new InitialGuess(sinitial),
					new SimpleBounds(smin, smax)
			};
		}
		// Whether the search converges, runs out of evaluations or fails with an error dialog, the
		// loop below still applies the best point seen so far.
		try {
			optimizer.optimize(data1);
		}
		catch (TooManyEvaluationsException e) {
			System.out.println("Maximum number of evaluations exceeded");
		}
		catch (Exception e) {
			MessageDialog.openError(null, "Calibration Error", e.getLocalizedMessage());
		}
		// The best values become both the active values and the next start values, so pressing Fit
		// Parameters again continues from the last result. refresh then updates the score label
		// and the stored snapshot.
		for (int i = 0; i < fn.bestPoint.length; i++) {
			String sval = nf.formatDouble(fn.bestPoint[i], 6);
			activeParameters.get(i).value = sval;
			calibrationParamaters[i].initialValue = sval;
			paramsViewer.refresh();
			refresh();
		}
	}

	/**
	 * Rebuilds the parameter table from scratch; the previous composite is disposed first. Rows
	 * are Integer indices into calibrationParamaters.
	 */
	private void createParametersViewer() {
		if (paramsViewerComposite != null) {
			paramsViewerComposite.dispose();
		}
		paramsViewerComposite = new Composite(parametersComposite, SWT.NONE);
		final TableColumnLayout tableColumnLayout = new TableColumnLayout();
		paramsViewerComposite.setLayout(tableColumnLayout);
		paramsViewerComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).create());

		paramsViewer = new TableViewer(paramsViewerComposite, SWT.FULL_SELECTION | SWT.BORDER);
		paramsViewer.getTable().setLinesVisible(true);
		paramsViewer.getTable().setHeaderVisible(true);
		paramsViewer.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn nameColumn = addColumn("Parameter", i -> calibrationParamaters[i].name, null);
		// Editing a start value also changes the live parameter, and the graph and score update
		// immediately. Bound edits only take effect at the next calibration.
		TableViewerColumn defaultColumn = addColumn("Initial Value", i -> calibrationParamaters[i].initialValue, (i, v) -> {
			activeParameters.get(i).value = v;
			calibrationParamaters[i].initialValue = v;
			refresh();
		});
		TableViewerColumn lowerColumn = addColumn("Lower Bound", i -> calibrationParamaters[i].lowValue, (i, v) -> calibrationParamaters[i].lowValue = v);
		TableViewerColumn upperColumn = addColumn("Upper Bound", i -> calibrationParamaters[i].hiValue, (i, v) -> calibrationParamaters[i].hiValue = v);

		tableColumnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(1));
		tableColumnLayout.setColumnData(defaultColumn.getColumn(), new ColumnWeightData(1));
		tableColumnLayout.setColumnData(lowerColumn.getColumn(), new ColumnWeightData(1));
		tableColumnLayout.setColumnData(upperColumn.getColumn(), new ColumnWeightData(1));
	}

	/**
	 * Adds a column whose cells read and write through the given index-based functions. A null
	 * setter leaves the column read-only, and each edit opens a new text editor.
	 */
	private TableViewerColumn addColumn(String title, Function<Integer, String> getter, BiConsumer<Integer, String> setter) {
		TableViewerColumn column = new TableViewerColumn(paramsViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return getter.apply((Integer) element);
			}
		});
		if (setter != null) {
			column.setEditingSupport(new EditingSupport(paramsViewer) {
				@Override
				protected void setValue(Object element, Object value) {
					setter.accept((Integer) element, (String) value);
					paramsViewer.refresh();
				}

				@Override
				protected Object getValue(Object element) {
					return getter.apply((Integer) element);
				}

				@Override
				protected CellEditor getCellEditor(Object element) {
					return new TextCellEditor(paramsViewer.getTable());
				}

				@Override
				protected boolean canEdit(Object element) {
					return true;
				}
			});
		}
		return column;
	}

	private static DistSampParameter setDistParam(String id, String value) {
		final DistSampParameter result = TreeFactory.eINSTANCE.createDistSampParameter();
		result.setName(id);
		result.setValue(value);
		return result;
	}

	/**
	 * The result is named after the selected table plus "_dist", or gets a generated name when no
	 * table is selected. Each call takes a newly generated index, so every optimizer evaluation
	 * builds a separate sampler.
	 */
	private DistributionSampler setDistribution() {
		final int i = tableCombo.getSelectionIndex();
		final String tableNameId = i >= 0 ? tableCombo.getItem(i) + "_dist" : SemanticUtil.generateDistributionNameID(treeDocument, distribution.getIndex());
		return setDistribution(
			SemanticUtil.generateUniqueDistributionIndex(treeDocument),
			tableNameId,
			selectedDistribution, altKey, activeParameters, subtypeBase1
		);
	}

	/**
	 * Builds a sampler from explicit state so that Plot All can produce one for each type without
	 * touching the dialog fields. params must hold at least as many entries as the descriptor has
	 * labels for the subtype.
	 */
	private static DistributionSampler setDistribution(
		int index,
		String tableNameId,
		DistributionDescriptor desc,
		DistributionUtilities.DistAlternativeMethodKey altKey,
		List<DistributionsContentProvider.DistributionsDialogParameter> params,
		int subtypeBase1
	) {
		final DistributionSampler theDistribution = TreeFactory.eINSTANCE.createDistributionSampler();
		theDistribution.setIndex(index);
		theDistribution.setNameID(tableNameId);
		theDistribution.setType(desc.getDistributionType());
		// Stored zero-based; subtypeBase1 1 becomes "0".
		theDistribution.getParams().add(setDistParam("subtype", Integer.toString(subtypeBase1 - 1)));
		// Only Gompertz and generalized gamma samplers get allowNegativeShape set to true.
		if (theDistribution.getType() == DistributionType.GOMPERTZ || theDistribution.getType() == DistributionType.GENERALIZED_GAMMA) {
			theDistribution.getParams().add(setDistParam("allowNegativeShape", Boolean.toString(true)));
		}
		String[] paramValues = IntStream.range(0, params.size()).mapToObj(i -> params.get(i).value).toArray(String[]::new);

		// With an alternative parametrization, the raw arguments are recorded under the method's
		// ids. They are then converted into the native parameters, which are written below under
		// the descriptor's ids.
		if (altKey != null && altKey != DistributionUtilities.DistAlternativeMethodKey.DEFAULT) {
			DistributionUtilities.DistAlternativeMethod distAltMeth = DistributionUtilities.getAlternativeMethod(desc, altKey);
			DistAlternativeParameters altParams = TreeFactory.eINSTANCE.createDistAlternativeParameters();
			altParams.setName(altKey.key);
			for (int i = 0; i < distAltMeth.methodArgs.length; i++) {
				altParams.getParams().add(setDistParam(distAltMeth.methodIds[i], paramValues[i]));
			}
			theDistribution.setAlternativeParams(altParams);
			paramValues = DistributionUtilities.convertFromAlternativeParameters(desc, altKey, paramValues);
		} else {
			theDistribution.setAlternativeParams(null);
		}

		for (int i = 0; i < desc.getNumberOfLabels(subtypeBase1 - 1); i++) {
			String id = desc.getParameterID(subtypeBase1 - 1, i);
			theDistribution.getParams().add(setDistParam(id, paramValues[i]));
		}
		return theDistribution;
	}

	/**
	 * Builds a Distribution from the dialog's current state through DistSamplerAnalyze. Both the
	 * graph supplier and calcGoF rely on this.
	 */
	private Distribution createDistribution(final AnalysisBase.CalcRequirements distCalcRequirements) {
		DistributionSampler distribution = setDistribution();
		final DistSamplerAnalyze distSamplerAnalyze = new DistSamplerAnalyze(distribution, identifierTables.getTables(), distCalcRequirements, analysisNode);
		return distSamplerAnalyze.getDistribution();
	}

	/**
	 * Create the left side: the treeviewer.
	 *
	 * @param parent the treeviwer's parent composite.
	 */
	private void createTreeViewer(final Composite parent) {
		org.eclipse.swt.widgets.Table table = new org.eclipse.swt.widgets.Table(parent, SWT.FULL_SELECTION);
		table.setLayoutData(GridDataFactory.fillDefaults().hint(-1, 10).create());
		TableColumn column1 = new TableColumn(table, SWT.LEFT, 0);
		TableColumn column2 = new TableColumn(table, SWT.LEFT, 1);
		table.setLinesVisible(false);
		TableViewer treeViewer = new TableViewer(table);
		treeViewer.setColumnProperties(new String[] { "1", "2"}); //$NON-NLS-1$ //$NON-NLS-2$

		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new CustomLabelProvider() {
			@Override
			public Image getColumnImage(final Object element, final int columnIndex) {
				return columnIndex == 0
						? DistributionsDialog.getDistrImage(((DistributionDescriptor) element).getDistributionType(), selectedDistribution.equals(element))
						: null;
			}

			@Override
			public String getColumnText(final Object element, final int columnIndex) {
				return columnIndex == 1 ? ((DistributionDescriptor) element).getDistributionType().getName() : ""; //$NON-NLS-1$
			}
		});
		treeViewer.setInput(treeDocument);
		column1.pack();
		column2.pack();
		// Replaces the selected type, refreshes the icons, and rebuilds the parameter fields. That
		// either restores the saved values or fits from defaults when a table is selected, and
		// then refreshes the score.
		treeViewer.addSelectionChangedListener(event -> {
			selectedDistribution = (DistributionDescriptor) treeViewer.getTable().getSelection()[0].getData();
			treeViewer.refresh();
			fillParametersFields();
			refresh();
		});
		// Programmatic selection fires no selection-changed event, so the parameter fields are
		// first filled by createDialogArea and not here.
		for (TableItem item : treeViewer.getTable().getItems()) {
			if (item.getData().equals(selectedDistribution)) {
				treeViewer.getTable().setSelection(item);
			}
		}
	}

	/**
	 * Linear search over the content provider's descriptors. Returns null when no descriptor has
	 * the given type.
	 */
	private DistributionDescriptor getDistributionDescriptor(final DistributionType type) {
		return (DistributionDescriptor) Arrays.stream(contentProvider.getElements(1))
				.filter(element -> ((DistributionDescriptor) element).getDistributionType().equals(type))
				.findFirst().orElse(null);
	}

	/**
	 * Restores the stored fit for the selected type, or starts from its defaults. Only in the
	 * defaults case, and only with a table selected, does it run a calibration at the end.
	 */
	private void fillParametersFields() {
		final DistributionType type = selectedDistribution.getDistributionType();
		boolean calibrate = false;
		groupParams.setText(type.getName() + " " + Messages.dlg_Distribution_parameters);
		SavedParameters saved;
		if (savedParameters.containsKey(type)) {
			saved = savedParameters.get(type);
		}
		else {
			saved = getDefaultParamsForDistribution(selectedDistribution, subtypeBase1);
			calibrate = tableCombo.getSelectionIndex() >= 0;
		}
		altKey = saved.altKey;
		activeParameters = saved.params;
		getAlternativeParametersControls();

		// Recomputed from the descriptor after the viewer is rebuilt; the defaults above use the
		// previous value.
		subtypeBase1 = selectedDistribution.getHasSubtypes() ? selectedDistribution.getSubtypeSelection() + 1 : 1;

		DialogUtilities.refreshSimpleFormulaEditingTableViewer(paramsViewer);
		rightSide.layout(true, true);

		if (calibrate) {
			calibrate();
		}
	}

	/**
	 * A row's label is the alternative method's argument name when such a method with arguments is
	 * given, otherwise the parameter's own name. Bounds always reset to 0.001 and 10, so bounds
	 * the user typed are lost whenever the fields are rebuilt.
	 */
	private void fillParamsTable(DistributionUtilities.DistAlternativeMethod alternativeMethod) {
		CalibrationPrameter[] rv = new CalibrationPrameter[activeParameters.size()];
		for (int i = 0; i < rv.length; i++) {
			final String name = alternativeMethod == null || alternativeMethod.methodArgs.length == 0 ? activeParameters.get(i).name : alternativeMethod.methodArgs[i];
			rv[i] = new CalibrationPrameter(
				name,
				"0.001",
				"10",
				activeParameters.get(i).value
			);
		}
		calibrationParamaters = rv;
		paramsViewer.setInput(IntStream.range(0, rv.length).boxed().toArray());
		paramsViewer.refresh();
	}

	/**
	 * Default values for every label of the subtype, with the DEFAULT parametrization key.
	 */
	private static SavedParameters getDefaultParamsForDistribution(DistributionDescriptor selectedDistribution, int subtypeBase1) {
		final List<DistributionsContentProvider.DistributionsDialogParameter> params =
				IntStream.range(0, selectedDistribution.getNumberOfLabels(subtypeBase1 - 1))
				.mapToObj(i -> {
					final String id = selectedDistribution.getParameterID(subtypeBase1 - 1, i);
					final String name = selectedDistribution.getLabelName(subtypeBase1 - 1, i);
					final String value = selectedDistribution.getDefaultParam(subtypeBase1 - 1, i);
					return new DistributionsContentProvider.DistributionsDialogParameter(id, name, value);
				}).toList();
		return new SavedParameters(DistributionUtilities.DistAlternativeMethodKey.DEFAULT, params);
	}

	/**
	 * Rebuilds the viewer and removes any previous parametrization combo. If the descriptor offers
	 * alternative methods, a "Parameters:" combo is placed above the viewer with altKey's entry
	 * selected; otherwise the rows are filled with plain parameter names.
	 */
	private void getAlternativeParametersControls() {
		createParametersViewer();
		if (altParamsComposite != null) {
			altParamsComposite.dispose();
			altParamsComposite = null;
			altParamsCombo = null;
		}
		Map<DistributionUtilities.DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod> distAltMethods =
				DistributionUtilities.getAlternativeMethods(selectedDistribution);
		if (distAltMethods != null) {
			altParamsComposite = new Composite(parametersComposite, SWT.NONE);
			altParamsComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
			altParamsComposite.moveAbove(paramsViewerComposite);
			altParamsComposite.setLayoutData(GridDataFactory.fillDefaults().create());

			WidgetFactory.label(SWT.NONE)
					.layoutData(GridDataFactory.swtDefaults().indent(5, 0).create())
					.text("Parameters:").create(altParamsComposite);
			altParamsCombo = new Combo(altParamsComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			altParamsCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			Map<DistributionUtilities.DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod> distAltMethods2 =
				DistributionsContentProvider.fillAlternativeParametersCombo(altParamsCombo, distribution, selectedDistribution);

			for (int i = 0; i < distAltMethods2.size(); i++) {
				if (altParamsCombo.getItem(i).equals(altKey.name)) {
					altParamsCombo.select(i);
				}
			}

			selectAltMethodComboItem(distAltMethods2, false);

			altParamsCombo.addSelectionListener((SimpleSelectionListener)() -> {
				// Reads the key the combo stores under the selected item's text, then resets the
				// rows for the new parametrization.
				altKey = (DistributionUtilities.DistAlternativeMethodKey) altParamsCombo.getData(altParamsCombo.getText());
				selectAltMethodComboItem(distAltMethods2, true);
				refresh();
			});
			return;
		}
		fillParamsTable(null);
	}

	/**
	 * Fills the rows for the current altKey. A method without arguments stands for the native
	 * parameters; choosing one resets the values to defaults. Other methods start from their own
	 * default arguments, which become active only when the user picked the method.
	 */
	private void selectAltMethodComboItem(
		Map<DistributionUtilities.DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod> distAltMethods2,
		boolean userSelected
	) {
		DistributionUtilities.DistAlternativeMethod distAltMeth = DistributionUtilities.getAlternativeMethod(selectedDistribution, altKey);
		fillParamsTable(distAltMeth);
		if (distAltMethods2.get(altKey).methodArgs.length <= 0) {
			if (userSelected) {
				activeParameters = getDefaultParamsForDistribution(selectedDistribution, subtypeBase1).params;
				fillParamsTable(distAltMeth);
			}
			return;
		}
		final List<DistributionsContentProvider.DistributionsDialogParameter> altValues = IntStream.range(0, distAltMeth.methodArgs.length)
				.mapToObj(i -> new DistributionsContentProvider.DistributionsDialogParameter(
					distAltMeth.methodIds[i],
					distAltMeth.methodArgs[i],
					distAltMeth.defaultArgs[i]
				))
				.toList();
		if (userSelected) {
			activeParameters = altValues;
			fillParamsTable(distAltMeth);
		}
		// Stored argument values are copied from the constructor's sampler only when its type and
		// alternative method name match the current selection.
		DistAlternativeParameters altParams = distribution.getAlternativeParams();
		if (distribution.getType() != selectedDistribution.getDistributionType() || altParams == null
				|| !altKey.key.equals(altParams.getName())) {
			return; // new distribution, different parametrization, or new parametrization method
		}
		for (DistSampParameter param : altParams.getParams()) {
			for (DistributionsContentProvider.DistributionsDialogParameter v : altValues) {
				if (v.id.equals(param.getName())) {
					v.value = param.getValue(); // copy the stored argument value
				}
			}
		}
		if (userSelected) {
			fillParamsTable(distAltMeth);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLIENT_ID) {
			plotAllPressed();
		}
		else if (buttonId == IDialogConstants.NEXT_ID) {
			DistributionSampler distribution = setDistribution();
			// The fitted sampler is added to the document only if the follow-up dialog is
			// confirmed, inside a transaction. Cancelling leaves this wizard open.
			if (new DistributionsDialog(treeDocument, distribution, true).open() == Window.OK) {
				EMFUtil.doInTransaction(treeDocument, true, () -> treeDocument.getDistributions().add(distribution));
				close();
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Builds a separate model holding a decision root, a copy of the selected table and one fitted
	 * sampler per distribution type. Each sampler gets a plotting series.
	 */
	private void plotAllPressed() {
		TreeDocument pdoc = SemanticUtil.createEmptyDocument();
		TreeNode root = TreeFactory.eINSTANCE.createTreeNode();
		root.setNodeType(NodeType.DECISION_NODE);
		pdoc.getRoots().add(root);

		NumericFormatting nf = NumericFormatting.DEFAULT;
		// Plot All is enabled only after a score was computed with a table selected, so this index
		// is valid. The table's rows are non-empty because of the combo filter.
		String selected = tableCombo.getItem(tableCombo.getSelectionIndex());
		Table t1 = treeDocument.findTable(selected);
		String timeLimit = nf.formatVar(t1.getRows().getLast().getIndex());
		pdoc.getTables().add(SemanticUtil.cloneTable(t1, selected));
		PlottingData pd = TreeFactory.eINSTANCE.createPlottingData();
		PlottingSeries ps = createPlottingSeries(selected, PlottingSeries.DataSource.TABLE, timeLimit);
		ps.setStateFunction(1);
		pd.getSeries().add(ps);

		// Redraw is suspended while each unfitted type is selected and calibrated in turn, so the
		// widgets do not repaint for every type.
		getContents().setRedraw(false);
		for (Object o : contentProvider.getElements(null)) {
			DistributionDescriptor desc = (DistributionDescriptor) o;
			DistributionType type = desc.getDistributionType();
			if (!savedParameters.containsKey(type)) {
				selectedDistribution = getDistributionDescriptor(type);
				fillParametersFields();
				calibrate();
			}
			SavedParameters saved = savedParameters.get(type);
			int index = SemanticUtil.generateUniqueDistributionIndex(pdoc);
			// The series name is the table name, an underscore and the type name, with generalized
			// gamma shortened to "GenGamma".
			String distName = selected + "_" + (type == DistributionType.GENERALIZED_GAMMA ? "GenGamma" : type.getName());
			// Every plotted sampler is built with subtype 1, whatever subtype was chosen for that
			// type in the dialog.
			DistributionSampler distribution = setDistribution(index, distName, desc, saved.altKey, saved.params, 1);
			pdoc.getDistributions().add(distribution);

			PlottingSeries ps1 = createPlottingSeries(distName, PlottingSeries.DataSource.DISTRIBUTION, timeLimit);
			pd.getSeries().add(ps1);
		}
		pdoc.setPlottingData(pd);

		// The dialog closes before the file is written. Any failure while building, saving or
		// opening the model is only logged.
		close();
		try {
			IFile file = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName() + ".trex", null);
			TreeDiagramBuilder db = new TreeDiagramBuilder(pdoc);
			db.build();
			db.save(file.getLocation().toOSString());

			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			TreeDiagramEditor editor = (TreeDiagramEditor) page.openEditor(new FileEditorInput(file), "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor", true);
			editor.setDirtyResource(true);

			page.showView("com.dradalia.treeagepro.ui.views.SurvivalPlotView", null, IWorkbenchPage.VIEW_ACTIVATE);
		} catch(Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	/**
	 * The data source is stored as the enum's ordinal, so the stored numbers depend on the
	 * declaration order of PlottingSeries.DataSource.
	 */
	private PlottingSeries createPlottingSeries(String dataName, PlottingSeries.DataSource table, String timeLimit) {
		PlottingSeries ps = TreeFactory.eINSTANCE.createPlottingSeries();
		ps.setDataSource(table.ordinal());
		ps.setData(dataName);
		ps.setName(dataName);
		ps.setTimeHorizon(timeLimit);
		ps.setShowLine(true);
		return ps;
	}

}
