/*
 * Builds a dialog that creates or edits one distribution sampler in a tree document. On the
 * General tab, a type list on the left picks a DistributionDescriptor. The right side shows the
 * controls that type needs, such as formula parameter rows, subtype radios, a table picker, matrix
 * editors, override-mean and minimum-time fields and alternative parameter sets, above a live
 * PDF/CDF chart. A second tab hosts a categories page. The selected descriptor holds the working
 * values, and fillParametersFields re-syncs which controls are visible after each type or subtype
 * change. setDistribution copies the widgets into a sampler: a throwaway one for each chart
 * redraw, or the edited sampler inside a model transaction when OK is pressed.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.google.common.base.Strings;
import com.dradalia.model.tree.DistAlternativeParameters;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.preferences.MultiNormalAdapter;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.DistributionCategoriesPage;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.distributions.Distribution;
import com.dradalia.treeagepro.util.math.distributions.DistributionDescriptor;
import com.dradalia.treeagepro.util.math.distributions.DistributionUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Most containers are built once and then shown or hidden by toggling visibility together with
 * GridData.exclude, so hidden ones take no space. Smaller controls (subtype radios, override rows,
 * alternative-parameter tables, the interpolate checkbox) are created or disposed on demand. Any
 * new control placed in groupParams must follow the same exclude pattern or it will leave gaps for
 * types that do not use it.
 */
@SuppressWarnings("restriction")
public final class DistributionsDialog extends PersistableTrayDialog
{
	/**
	 * Sizes radioParam; whenever a descriptor reports subtypes, exactly this many radio buttons
	 * are labelled and shown.
	 */
	private static final int MAX_NUMBER_SUBTYPES = 2;
	/**
	 * Filled lazily by updateParameterRadios and reused across type changes; slot idx stands for
	 * zero-based subtype idx, which is why its selection is compared with subtypeBase1 - 1.
	 */
	private final Button[] radioParam = new Button[MAX_NUMBER_SUBTYPES];

	/**
	 * Holds the override-mean and minimum-time rows; its children are disposed and rebuilt on
	 * every updateOverrideMeanControls call, so textOverrideMean and textMinTime may refer to
	 * disposed widgets and are checked with isDisposed before being read.
	 */
	private Composite overrideComposite;
	private TextButtonControl textOverrideMean;
	private TextButtonControl textMinTime;

	private Spinner spinnerIndex;
	private final TreeDocument treeDocument;
	private Text textName;
	private Text textDescription;
	private Text textComment;

	/**
	 * Working copy of the chosen type: the constructor and later edits write default parameter
	 * values, subtype, table name, interpolate flag, override mean and minimum time into it, and
	 * the preview and save paths read them back.
	 */
	private DistributionDescriptor selectedDistribution;
	/**
	 * Never null after construction, because the constructor replaces a null argument with a
	 * freshly created NORMAL sampler.
	 */
	private final DistributionSampler distribution;
	/**
	 * All three stay null when the document has no active root node; otherwise the two requirement
	 * objects feed createDistribution, the first for PDF drawing and the second for CDF drawing.
	 */
	private final IAnalysisNodeProxy analysisNode;
	private final AnalysisBase.CalcRequirements pdfCalcRequirements;
	private final AnalysisBase.CalcRequirements cdfCalcRequirements;
	private final ParserIdentifierTables identifierTables;

	private Composite parametersComposite;
	/**
	 * Rows of the main parameter table, regenerated from the descriptor by fillParametersFields;
	 * setDistribution and validateDistTypes read them by position, and convertFromAltParams
	 * overwrites their values by position.
	 */
	private List<DistributionsContentProvider.DistributionsDialogParameter> parameters;
	private Composite paramsViewerComposite;
	private TableViewer paramsViewer;
	/**
	 * Refers to the most recently created formula cell editor of either the main or the
	 * alternative table, since both use createParametersViewerConfig; okPressed commits a pending
	 * edit through it.
	 */
	private FormulaCellEditor paramCellEditor;

	private Composite tableComposite;
	private Composite multiNormalComposite;
	private Composite correlationComposite;
	private TableViewer tableViewer;
	private DistributionCategoriesPage categoriesPage;
	private final DistributionsContentProvider contentProvider = new DistributionsContentProvider();
	private Group groupSampling;
	private DistributionPDFCDFComposite pdfCdfComposite;
	private Group groupParams;
	/**
	 * One-based subtype number, and 1 for types without subtypes; descriptors take the zero-based
	 * form, hence the many subtypeBase1 - 1 expressions.
	 */
	private int subtypeBase1;
	private TreeNode rootForDistributions;
	/**
	 * Single content-assist processor shared by every TextButtonControl, created on first use in
	 * setProcessor.
	 */
	private ParseableContentAssistProcessor processor;

	private Composite rightSide;
	private ScrolledComposite scrollArea;
	/**
	 * Read once from the license manager when the dialog is constructed; when false, the per-stage
	 * sampling radio is disabled in createControls.
	 */
	private final boolean ownsHealthCareModule = (Boolean) LicenseManager.get(593197712, new Object[0]);

	private Composite paramRadiosComposite;

	/**
	 * Created the first time a GOMPERTZ or GENERALIZED_GAMMA type is shown and afterwards only
	 * hidden, so it may be null or hidden when read.
	 */
	private Button allowNegativeShapeCheckbox;

	/**
	 * These four are rebuilt by getAlternativeParametersControls on each type change and set to
	 * null when disposed; setDistribution treats a null combo or viewer as no alternative
	 * parameters.
	 */
	private Combo altParamsCombo;
	private Composite altParamsComposite;
	private Composite altParamsViewerComposite;
	private TableViewer altParamsViewer;

	private Composite interpolateComposite;
	private Button interpolateCheckbox;
	/**
	 * Matrix settings edited through EditMatrixDialog; setDistribution takes each parameter string
	 * from them for MULTI_NORMAL and CORRELATION types instead of from the parameter rows.
	 */
	private MultiNormalAdapter multiNormalAdapter;
	private MultiNormalAdapter correlationAdapter;
	/**
	 * When true, setDistribution does not append the edited sampler to the document's distribution
	 * list, and createDialogArea runs one alternative-parameter conversion after the widgets
	 * exist.
	 */
	private final boolean fromAddPSAForVariable;

	/**
	 * Standard entry point; equivalent to passing false for fromAddPSAForVariable.
	 */
	public DistributionsDialog(final TreeDocument treeDocument, final DistributionSampler distribution)
	{
		this(treeDocument, distribution, false);
	}

	public DistributionsDialog(final TreeDocument treeDocument, DistributionSampler distribution,
			final boolean fromAddPSAForVariable)
	{
		// All work here is on model objects and the descriptor, because no widget exists until
		// createDialogArea runs.
		super();
		setShellStyle(getShellStyle() | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		this.treeDocument = treeDocument;
		this.fromAddPSAForVariable = fromAddPSAForVariable;
		// Placeholder so the field is never null during setup; it is replaced by the descriptor
		// matching the sampler type once that type is known.
		this.selectedDistribution = (DistributionDescriptor) contentProvider.getElements(1)[0];
		this.identifierTables = TreeNodeProxyUtilities.newIdentifierTables(treeDocument.getActiveRootNode());

		final TreeNode activeRootNode = this.treeDocument.getActiveRootNode();
		if (activeRootNode == null)
		{
			this.analysisNode = null;
			this.pdfCalcRequirements = null;
			this.cdfCalcRequirements = null;
		} else
		{
			this.analysisNode = TreeNodeProxyUtilities.getAnalysisNode(activeRootNode);
			this.pdfCalcRequirements = AnalysisBase.createDummyAnalysis().createDummyCalcRequirements(analysisNode.getTreeDocumentProxy(), 1);
			this.cdfCalcRequirements = AnalysisBase.createDummyAnalysis().createDummyCalcRequirements(analysisNode.getTreeDocumentProxy(), 2);
		}
		setHelpAvailable(true);

		// A null argument means a new distribution: it gets a unique index, a name derived from
		// that index and the NORMAL type. It belongs to no document yet, so setDistribution adds
		// it on OK.
		if (distribution == null)
		{
			distribution = TreeFactory.eINSTANCE.createDistributionSampler();
			distribution.setIndex(SemanticUtil.generateUniqueDistributionIndex(treeDocument));
			distribution.setNameID(SemanticUtil.generateDistributionNameID(treeDocument, distribution.getIndex()));
			distribution.setType(DistributionType.NORMAL);
		}

		this.distribution = distribution;
		this.selectedDistribution = getDistributionDescriptor(distribution.getType());

		final EList<DistSampParameter> params = distribution.getParams();
		// Must run before the loop below, because that loop reads the parameter slots of
		// subtypeBase1.
		getSubtypeFromDistParam(params);
		// Table types keep the table name in a "table" parameter; an absent one gives an empty
		// name, which matches no table when fillParametersFields looks it up.
		if (isTableType())
		{
			final Parseable parameter = DistributionUtilities.getParameter(params, "table", 0);
			selectedDistribution.setTableName((parameter != null) ? parameter.getValue() : "");
			if (selectedDistribution.getDistributionType() == DistributionType.TABLE_PROB)
			{
				final Parseable interpolateParameter = DistributionUtilities.getParameter(params,
						"interpolate", 0);
				if (interpolateParameter != null && !Strings.isNullOrEmpty(interpolateParameter.getValue()))
				{
					selectedDistribution.setInterpolate(tableProbParseInterpolateParam(interpolateParameter.getValue()));
				}
			}
		} else if (!isMultiNormal() && !isCorrelation())
		{
			// Copies each stored value into the descriptor's default slot for the current subtype,
			// so the parameter rows open with the saved values; slots with no stored parameter
			// keep the descriptor default.
			for (int idx = 0, end = selectedDistribution.getNumberOfLabels(subtypeBase1 - 1); idx < end; idx++)
			{
				final Parseable parameter = DistributionUtilities.getParameter(params,
						selectedDistribution.getParameterID(subtypeBase1 - 1, idx), idx + 1);
				final String defaultParam = selectedDistribution.getDefaultParam(subtypeBase1 - 1, idx);
				selectedDistribution.setDefaultParam(subtypeBase1 - 1, idx, (parameter != null) ? parameter.getValue() : defaultParam);
			}
		}

		// The stored allowNegativeShape flag counts as set only when its value is exactly "true";
		// when the parameter is absent, the descriptor keeps its current default.
		if (distribution.getType() == DistributionType.GOMPERTZ || distribution.getType() == DistributionType.GENERALIZED_GAMMA)
		{
			DistributionUtilities.getParameter(params, "allowNegativeShape").ifPresent(allowNegativeParameter -> {
				selectedDistribution.setDefaultAllowNegativeShape(allowNegativeParameter != null && "true".equals(allowNegativeParameter.getValue()));
			});
		}
	}

	public Plugin getPlugin()
	{
		return Activator.getDefault();
	}

	@Override
	protected void initializeBounds()
	{
		// Computes the shell's minimum size before the superclass sets the initial bounds, so the
		// dialog cannot open smaller than its content needs.
		IPersistableDialog.computeMinimumSize(getShell());
		super.initializeBounds();
	}

	private boolean isMultiNormal()
	{
		return selectedDistribution.getDistributionType() == DistributionType.MULTI_NORMAL;
	}

	private boolean isCorrelation()
	{
		return selectedDistribution.getDistributionType() == DistributionType.CORRELATION;
	}

	private boolean isTableType()
	{
		// These three types share the table picker instead of formula parameter rows, and they
		// skip the per-label default loading in the constructor.
		return selectedDistribution.getDistributionType() == DistributionType.TABLE
				|| selectedDistribution.getDistributionType() == DistributionType.TABLE_PROB
				|| selectedDistribution.getDistributionType() == DistributionType.HAZARD_TABLE;
	}

	/**
	 * @return true if it makes sense to allow overriding a distribution's mean.
	 */
	private boolean canOverrideMean()
	{
		// The same test decides whether updateOverrideMeanControls shows the override row at all.
		return !isTableType() && selectedDistribution.getDistributionType() != DistributionType.DIRICHLET && !isMultiNormal()
				&& !isCorrelation();
	}

	/**
	 * Writes the zero-based subtype as a one-based string: subtype 1 is stored as "2", which
	 * getSubtypeFromDistParam reads back as subtypeBase1 2 and selection 1.
	 */
	private static DistSampParameter setSubtypeDistParam(final int subtype)
	{
		final DistSampParameter dsp = TreeFactory.eINSTANCE.createDistSampParameter();
		dsp.setName("subtype");
		dsp.setValue(Integer.toString(1 + subtype));
		return dsp;
	}

	private static DistSampParameter setDistParam(final String name, final String value)
	{
		final DistSampParameter dsp = TreeFactory.eINSTANCE.createDistSampParameter();
		dsp.setName(name);
		dsp.setValue(value);
		return dsp;
	}

	/**
	 * For descriptors with subtypes, the stored "subtype" parameter must exist and hold an
	 * integer, since it is parsed with no fallback. Other types always get subtype 1. The
	 * descriptor receives the zero-based form.
	 */
	private void getSubtypeFromDistParam(final List<DistSampParameter> parameters)
	{
		subtypeBase1 = 1;
		if (selectedDistribution.getHasSubtypes())
		{
			subtypeBase1 = Integer.parseInt(DistributionUtilities.getParameter(parameters, "subtype", 0).getValue());
		}
		selectedDistribution.setSubtypeSelection(subtypeBase1 - 1);
	}

	@Override
	protected void configureShell(final Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Messages.dlg_DistributionsDialog_addChangeDistribution);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, ViewsHelpContants.HELP_PREFIX + "DistributionsDialog"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(final Composite parent)
	{
		// The General and Categories tabs share this folder; the general page is built by the
		// superclass's dialog area, reparented into the folder.
		final CTabFolder tabFolder = new CTabFolder(parent, SWT.FLAT);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// Must be set before createControls and the categories tab, because formula cell editors
		// and content assist are rooted at it.
		rootForDistributions = StructuralUtil.getDistributionsRootNode(treeDocument);

		final Composite composite = (Composite) super.createDialogArea(tabFolder);
		composite.setLayout(new GridLayout(2, false));
		createTreeViewer(composite);

		scrollArea = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		scrollArea.setExpandHorizontal(true);
		scrollArea.setExpandVertical(true);
		rightSide = new Composite(scrollArea, SWT.NONE);
		rightSide.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).create());
		rightSide.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		scrollArea.setContent(rightSide);

		final Composite topRightSide = new Composite(rightSide, SWT.NONE);
		topRightSide.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 4).create());
		topRightSide.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		createControls(topRightSide);

		// The chart pulls a fresh Distribution whenever it redraws, built from the current widget
		// state; its boolean argument picks the PDF or the CDF requirements.
		pdfCdfComposite = new DistributionPDFCDFComposite(rightSide, identifierTables.getNumericFormattingHelper(),
				drawPdfCurve -> DistributionsDialog.this.createDistribution(drawPdfCurve ? pdfCalcRequirements : cdfCalcRequirements));
		pdfCdfComposite.setLayoutData(GridDataFactory.fillDefaults().hint(200, 400).grab(true, true).create());

		final CTabItem generalTabItem = new CTabItem(tabFolder, SWT.NULL);
		generalTabItem.setText(Messages.dlg_DistributionsDialog_general);
		generalTabItem.setControl(composite);
		createCategoriesTab(tabFolder);
		tabFolder.setSelection(0);

		// Filled only after every container, including the chart, exists, since
		// fillParametersFields touches groupParams, both table viewers and the override composite.
		fillCommonFields();
		fillParametersFields();

		// Measured after filling, so the scroll minimum fits the initial type's visible controls;
		// the hint adds 50 to each dimension, so a 400 by 600 right side asks for 450 by 650.
		final Point computeSize = rightSide.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrollArea.setMinSize(computeSize);
		scrollArea.setLayoutData(GridDataFactory.fillDefaults().hint(computeSize.x + 50, computeSize.y + 50).grab(true, true).create());

		if (fromAddPSAForVariable)
		{
			convertFromAltParams();
		}

		return tabFolder;
	}

	private CTabItem createCategoriesTab(final CTabFolder tabFolder)
	{
		// Inserted at index 1 so it follows the General tab; its performOk runs at the start of
		// okPressed.
		final CTabItem tabItem = new CTabItem(tabFolder, SWT.NULL, 1);
		this.categoriesPage = new DistributionCategoriesPage(this.treeDocument);
		this.categoriesPage.setTreeDocument(this.treeDocument);
		this.categoriesPage.setDistribution(this.distribution);
		this.categoriesPage.createControl(tabFolder);
		tabItem.setText(Messages.dlg_DistributionsDialog_categories);
		tabItem.setControl(this.categoriesPage.getTree().getParent());
		return tabItem;
	}

	/**
	 * Zero-spacing wrapper used so each label and field pair lays out as one grid cell in the
	 * parent column.
	 */
	private static Composite createCompositeForControl(final Composite parent)
	{
		final Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		comp.setLayoutData(GridDataFactory.fillDefaults().create());
		return comp;
	}

	/*
	 * Widgets for the table, multi-normal, correlation and parameter editors are all created here;
	 * those not used by the selected type are hidden and excluded from the layout.
	 */
	private void createControls(final Composite parent)
	{
		// Range is -100000 to 100000, raised when the existing index is larger, because a Spinner
		// clamps setSelection to its range and would otherwise change the index shown in
		// fillCommonFields.
		spinnerIndex = DialogUtilities.createSpinnerAndLabel(createCompositeForControl(parent), Messages.dlg_DistributionsDialog_index + ": ");
		spinnerIndex.setMinimum(-100000);
		spinnerIndex.setMaximum(100000);
		if (distribution != null && distribution.getIndex() > spinnerIndex.getMaximum())
		{
			spinnerIndex.setMaximum(distribution.getIndex());
		}
		textName = DialogUtilities.createTextBoxAndLabel(createCompositeForControl(parent), Messages.dlg_DistributionsDialog_name + ": ");
		textDescription = DialogUtilities.createTextBoxAndLabel(createCompositeForControl(parent),
				Messages.dlg_DistributionsDialog_description + ": ");

		final Composite commentComposite = new Composite(parent, SWT.NONE);
		commentComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		commentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(commentComposite, SWT.READ_ONLY).setText(Messages.dlg_TrackersDialog_Comment + ": ");
		textComment = new Text(commentComposite, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
		textComment.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).minSize(-1, 25).create());
		// Lets every traversal event proceed, so keys such as Tab move focus out of the multi-line
		// comment box instead of being typed into it.
		textComment.addTraverseListener(event -> event.doit = true);

		// Child order inside groupParams is the on-screen order: table picker, multi-normal,
		// correlation, parameter rows, subtype radios, override row. The checkbox and interpolate
		// controls are added later, and moveAbove positions them relative to these.
		groupParams = new Group(parent, SWT.NULL);
		groupParams.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		groupParams.setLayout(new GridLayout());
		groupParams.setText(Messages.dlg_Distribution_parameters);
		createTableViewer(groupParams);
		multiNormalComposite = createMultiNormalControls(groupParams, true);
		correlationComposite = createMultiNormalControls(groupParams, false);
		parametersComposite = new Composite(groupParams, SWT.NONE);
		parametersComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 5).create());
		parametersComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createParametersViewer();
		paramRadiosComposite = new Composite(groupParams, SWT.NONE);
		paramRadiosComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 5).create());
		paramRadiosComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		overrideComposite = new Composite(groupParams, SWT.NONE);
		overrideComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		overrideComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Each radio carries its DistributionSamplingRate as widget data; getSamplingRate and
		// fillCommonFields cast every child of this group to Button and compare that data.
		groupSampling = DialogUtilities.createLittleGroup(parent, Messages.dlg_Distribution_samplingRate);
		final Button evButton = DialogUtilities.createRadioButton(groupSampling, Messages.dlg_Distribution_samplingRate_EV, true);
		evButton.setParent(groupSampling);
		evButton.setData(DistributionSamplingRate.SAMPLE2ND_ORDER_PSA);
		final Button stageButton = DialogUtilities.createRadioButton(groupSampling, Messages.dlg_Distribution_samplingRate_Stage, false);
		stageButton.setParent(groupSampling);
		stageButton.setData(DistributionSamplingRate.SAMPLE_MARKOV_CYCLE);
		if (!ownsHealthCareModule)
		{
			stageButton.setEnabled(false);
		}
		final Button trialButton = DialogUtilities.createRadioButton(groupSampling, Messages.dlg_Distribution_samplingRate_Trial, false);
		trialButton.setParent(groupSampling);
		trialButton.setData(DistributionSamplingRate.SAMPLE1ST_ORDER_TRIALS);
	}

	private void createParametersViewer()
	{
		final DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<DistributionsContentProvider.DistributionsDialogParameter> configuration = createParametersViewerConfig();
		// Losing focus in a value cell refreshes the chart, so the curve follows typed formulas
		// without a separate apply step.
		configuration.valueFocusLostAction = () -> {
			pdfCdfComposite.refresh();
		};
		paramsViewer = DialogUtilities.createSimpleFormulaEditingTableViewer(parametersComposite, configuration);
		paramsViewerComposite = paramsViewer.getTable().getParent();
		paramsViewerComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).create());
	}

	private DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<DistributionsContentProvider.DistributionsDialogParameter> createParametersViewerConfig()
	{
		// Shared row setup for the main and alternative tables: rows show name and value, and
		// edits write directly into the row object's value field. Each value cell gets a formula
		// editor rooted at the distributions root node, and every editor created replaces the one
		// held in paramCellEditor.
		final DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<DistributionsContentProvider.DistributionsDialogParameter> configuration = new DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<>();
		configuration.headerVisible = false;
		configuration.getName = p -> p.name;
		configuration.getValue = p -> p.value;
		configuration.setValue = (p, v) -> {
			p.value = v;
		};
		configuration.getValueCellEditor = table -> {
			paramCellEditor = FormulaCellEditor.create(table, rootForDistributions, FormulaEditor.FormulaEditorContext.DISTRIBUTION_PARAMETER);
			return paramCellEditor;
		};
		return configuration;
	}

	private void updateAllowNegativeShapeCheckbox()
	{
		// The checkbox is relabelled per type ("Gamma" for Gompertz, "c" for generalized gamma).
		// For other types it is hidden and excluded but kept, because setDistribution only reads
		// it for these two types.
		final boolean isGompertz = selectedDistribution.getDistributionType() == DistributionType.GOMPERTZ;
		final boolean isGeneralizedGamma = selectedDistribution.getDistributionType() == DistributionType.GENERALIZED_GAMMA;
		final boolean shouldShowCheckbox = isGompertz || isGeneralizedGamma;
		final var gammaLetter = isGompertz ? "Gamma" : "c";
		final var checkboxLabel = "Allow negative %s (not recommended)".formatted(gammaLetter);
		if (shouldShowCheckbox && allowNegativeShapeCheckbox == null)
		{
			allowNegativeShapeCheckbox = DialogUtilities.createCheckBox(groupParams, checkboxLabel, false);
			// Keeps the checkbox directly above the override row, wherever it is first created in
			// groupParams.
			allowNegativeShapeCheckbox.moveAbove(overrideComposite);
			allowNegativeShapeCheckbox.addSelectionListener((SimpleSelectionListener) () -> {
				pdfCdfComposite.refresh();
			});
		}
		if (allowNegativeShapeCheckbox != null)
		{
			allowNegativeShapeCheckbox.setVisible(shouldShowCheckbox);
			((GridData) allowNegativeShapeCheckbox.getLayoutData()).exclude = !shouldShowCheckbox;
			if (shouldShowCheckbox)
			{
				allowNegativeShapeCheckbox.setText(checkboxLabel);
				// Each refresh resets the box to the descriptor's stored default, so a toggle is
				// not carried over when the user switches type and back.
				allowNegativeShapeCheckbox.setSelection(selectedDistribution.getDefaultAllowNegativeShape());
			}
		}
	}

	private void updateParameterRadios()
	{
		// Radios are shown only for descriptors with subtypes; they are created once, then
		// relabelled from the current descriptor. The one whose index equals subtypeBase1 - 1 is
		// checked, for example subtypeBase1 2 checks the second radio.
		final boolean shouldShow = selectedDistribution.getHasSubtypes();
		paramRadiosComposite.setVisible(shouldShow);
		((GridData) paramRadiosComposite.getLayoutData()).exclude = !shouldShow;
		if (shouldShow)
		{
			for (int idx = 0; idx < radioParam.length; idx++)
			{
				if (radioParam[idx] == null)
				{
					final Button radioButton = DialogUtilities.createRadioButton(paramRadiosComposite, "", true);
					radioButton.addSelectionListener((SimpleSelectionListener) () -> {
						// Postpone the update until SWT has finished handling the selection event.
						PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
							// Choosing a radio fires events for both the newly selected and the
							// deselected button; only the selected one rebuilds the parameters and
							// redraws.
							if (radioButton.getSelection())
							{
								resetParameters();
								pdfCdfComposite.refresh();
							}
						});
					});
					radioParam[idx] = radioButton;
				}
				radioParam[idx].setText(selectedDistribution.getSubtypeName(idx));
				radioParam[idx].setSelection(subtypeBase1 - 1 == idx);
			}
		}
		paramRadiosComposite.layout();
	}

	private void updateOverrideMeanControls()
	{
		final EList<DistSampParameter> params = distribution.getParams();
		final boolean shouldShow = canOverrideMean();
		overrideComposite.setVisible(shouldShow);
		((GridData) overrideComposite.getLayoutData()).exclude = !shouldShow;
		// Old rows are always disposed first, so switching between types that need different rows
		// never leaves stale fields behind.
		for (final Control control : overrideComposite.getChildren())
		{
			control.dispose();
		}
		if (shouldShow)
		{
			// Retrieve any previous parameter settings
			DistributionUtilities.getParameter(params, "overriddenMean")
					.ifPresent(param -> selectedDistribution.setOverriddenMean(param.getValue()));
			// The override field starts from the stored "overriddenMean" value when there is one;
			// leaving it blank means no override, since setDistribution writes the parameter only
			// for non-blank text.
			WidgetFactory.label(SWT.NONE).text("Override\nmean:").tooltip("Override mean value for EV calculations. Leave empty to disable.")
					.create(overrideComposite);
			textOverrideMean = getTextButtonControl(overrideComposite);
			textOverrideMean.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			textOverrideMean.getTextControl().setText(Objects.requireNonNullElse(selectedDistribution.getOverriddenMean(), ""));
		}
		final DistributionType distributionType = selectedDistribution.getDistributionType();
		// LOG_NORMAL and LOG_LOGISTIC default the minimum time to 0.0001 and other types to empty;
		// a stored "minimumTime" parameter overrides either default.
		final String defaultMinTime = distributionType == DistributionType.LOG_NORMAL || distributionType == DistributionType.LOG_LOGISTIC
				? "0.0001"
				: "";
		final String minimumTime = DistributionUtilities.getParameter(params, "minimumTime")
				.map(DistSampParameter::getValue)
				.orElse(defaultMinTime);
		// Written into the descriptor even when no minimum-time field is shown, so the descriptor
		// always reflects the stored or default value for the current type.
		selectedDistribution.setMinimumTime(minimumTime);
		if (DistributionDescriptor.isNeedMinimumTime(distributionType))
		{
			WidgetFactory.label(SWT.NONE)
					.text("Minimum\ntime")
					.tooltip("Values less then X will appear with the same probability as X")
					.create(overrideComposite);
			textMinTime = getTextButtonControl(overrideComposite);
			textMinTime.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			textMinTime.getTextControl().setText(Objects.requireNonNullElse(selectedDistribution.getMinimumTime(), ""));
			// Each keystroke pushes the text into the descriptor and redraws, which lets
			// createDistribution pick up the new minimum time immediately.
			textMinTime.addTextModifyListener(e -> {
				selectedDistribution.setMinimumTime(textMinTime.getTextControl().getText());
				pdfCdfComposite.refresh();

				// Development-only diagnostic tooltip: the lost CDF share is CDF(x) minus pdf(x)
				// times x. For x 0.1, CDF 0.02 and pdf 0.1 that gives (0.02 - 0.01) * 100, shown
				// as 1.000%.
				if (Platform.inDevelopmentMode())
				{
					Distribution pdf = createDistribution(pdfCalcRequirements);
					Distribution cdf = createDistribution(cdfCalcRequirements);
					MathUtils.tryParseNumber(textMinTime.getTextControl().getText()).ifPresent(minimumTimeValue -> {
						var probDensityAtMinimumTime = pdf.density(minimumTimeValue, 0);
						textMinTime.getTextControl().setToolTipText(String.format(
							"PDF at minimum time: %.3f\nLost portion of CDF: %.3f%%",
							probDensityAtMinimumTime,
							(cdf.cumulativeProb(minimumTimeValue, 0) - probDensityAtMinimumTime * minimumTimeValue) * 100
						));
					});
				}
			});
		}
		overrideComposite.layout();
	}

	private void createTableProbControls()
	{
		// The interpolate row is rebuilt from scratch on every type change, so it is disposed and
		// both fields are cleared before deciding whether TABLE_PROB needs it.
		if (interpolateComposite != null)
		{
			interpolateComposite.dispose();
			interpolateComposite = null;
			interpolateCheckbox = null;
		}

		// add control that appears conditionally for tableProb use
		if (selectedDistribution.getDistributionType() != DistributionType.TABLE_PROB)
		{
			return;
		}

		interpolateComposite = new Composite(groupParams, SWT.NONE);
		interpolateComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).create());
		interpolateComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		interpolateCheckbox = DialogUtilities.createCheckBox(interpolateComposite, Messages.dlg_DistributionsDialog_interpolate, true);
		interpolateCheckbox.setToolTipText(Messages.dlg_DistributionsDialog_interpolateToolTip);
		interpolateComposite.layout();
	}

	private void updateTableProbControls()
	{
		// skip if not in use
		if (interpolateCheckbox == null || selectedDistribution.getDistributionType() != DistributionType.TABLE_PROB)
		{
			return;
		}
		// if one parameter disable
		final com.dradalia.model.tree.Table table = getTableViewerTable();
		// Interpolation can be turned on only for subtype 1 with a selected table whose lookup
		// method is ROW_COL_INTERPOLATE; with subtype 2, or no table selected, the box is disabled
		// but keeps showing the descriptor's flag.
		final boolean singleParam = subtypeBase1 == 1;
		final boolean rowColInterpolate = table != null && table.getLookupMethod() == TableMissingRowColLookup.ROW_COL_INTERPOLATE;
		interpolateCheckbox.setEnabled(singleParam && rowColInterpolate);
		interpolateCheckbox.setSelection(selectedDistribution.isInterpolate());

	}

	private TextButtonControl getTextButtonControl(final Composite parent)
	{
		final TextButtonControl result = new TextButtonControl(parent, SWT.BORDER, SWT.NONE, FormulaEditor.FormulaEditorContext.DISTRIBUTION_PARAMETER);
		setProcessor(result);
		return result;
	}

	private void setProcessor(final TextButtonControl tbc)
	{
		// One processor is built lazily and then shared, and each control is pointed at the same
		// root node and document.
		if (processor == null)
		{
			processor = new ParseableContentAssistProcessor(rootForDistributions);
		}
		tbc.setProcessor(processor);
		tbc.setNode(rootForDistributions);
		tbc.setTreeDocument(treeDocument);
	}

	private void resetParameters()
	{
		// Takes the first checked radio as the new zero-based subtype; fillParametersFields then
		// derives subtypeBase1 from it and rebuilds the rows with that subtype's labels and
		// defaults.
		for (int idx = 0; idx < radioParam.length; idx++)
		{
			if (radioParam[idx].getSelection())
			{
				selectedDistribution.setSubtypeSelection(idx);
				break;
			}
		}
		fillParametersFields();
	}

	private void createTableViewer(final Group parent)
	{
		this.tableComposite = new Composite(parent, SWT.NONE);
		final TableColumnLayout clayout = new TableColumnLayout();
		this.tableComposite.setLayout(clayout);
		// Fixed 150-pixel height hint keeps the table picker compact whatever number of tables the
		// document holds.
		this.tableComposite.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 150).create());
		final Table table = new Table(this.tableComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		final TableColumn header = new TableColumn(table, SWT.NONE);
		header.setText(Messages.dlg_DistributionsDialog_tables);
		clayout.setColumnData(header, new ColumnWeightData(1));

		this.tableViewer = new TableViewer(table);
		this.tableViewer.setContentProvider(new IStructuredContentProvider()
		{
			@Override
			public Object[] getElements(final Object doc)
			{
				// The viewer input is the tree document, and each element is one of its tables,
				// labelled by name ID.
				return ((TreeDocument) doc).getTables().toArray();
			}
		});
		this.tableViewer.setLabelProvider(LabelProvider.createTextProvider(ele -> ((com.dradalia.model.tree.Table) ele).getNameID()));
		this.tableViewer.setInput(treeDocument);
		// A different table can change whether interpolation is allowed, so the interpolate row is
		// re-evaluated before the chart redraws.
		this.tableViewer.addSelectionChangedListener(e -> {
			updateTableProbControls();
			pdfCdfComposite.refresh();
		});
		table.addFocusListener(FocusListener.focusLostAdapter(e -> {
			pdfCdfComposite.refresh();
		}));
	}

	/**
	 * Called twice: with isMultiNormal true for the multi-normal editor and false for the
	 * correlation editor. The parameter picks which editor is built, while isMultiNormal() and
	 * isCorrelation() check the sampler's current type. Stored matrix settings are loaded only
	 * when the sampler already has that type; otherwise the adapter starts empty.
	 */
	private Composite createMultiNormalControls(final Group parent, boolean isMultiNormal)
	{
		final Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		content.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		if (isMultiNormal)
		{
			if (isMultiNormal())
			{
				// Parameter names become map keys; Collectors.toMap throws IllegalStateException
				// if two stored parameters share a name.
				final Map<String, String> map = distribution.getParams().stream()
						.collect(Collectors.toMap(DistSampParameter::getName, DistSampParameter::getValue));

				// A null result from verifyParams lets the stored parameters seed the adapter; any
				// other result falls back to an empty adapter.
				multiNormalAdapter = MultiNormalAdapter.verifyParams(map, isMultiNormal) == null ? new MultiNormalAdapter(map, true)
						: new MultiNormalAdapter();
			} else
			{
				multiNormalAdapter = new MultiNormalAdapter();
			}
		} else if (isCorrelation())
		{
			final Map<String, String> map = distribution.getParams().stream()
					.collect(Collectors.toMap(DistSampParameter::getName, DistSampParameter::getValue));

			correlationAdapter = MultiNormalAdapter.verifyParams(map, false) == null ? new MultiNormalAdapter(map, false)
					: new MultiNormalAdapter();

		} else
		{
			correlationAdapter = new MultiNormalAdapter();
		}

		final Button editButton = DialogUtilities.createButton(content, Messages.dlg_DistributionsDialog_editMatrixOptions);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(editButton);

		final Pair<Text, Label> variatePair = DialogUtilities.createNonEditableTextBoxAndLabelPair(content, "Variate count: ");
		final Text matrixTypeText = isMultiNormal ? DialogUtilities.createNonEditableTextBoxAndLabel(content, "Matrix type: ") : null;
		final Text meanValue = isMultiNormal ? DialogUtilities.createNonEditableTextBoxAndLabel(content, "Mean values: ") : null;

		// Refreshes the read-only summary fields; the variate count is blank for an empty matrix
		// and otherwise equals the matrix size, and matrix type and means are shown only in the
		// multi-normal editor.
		final Consumer<MultiNormalAdapter> consumer = adapter -> {
			variatePair.left().setText(adapter.getMatrix().isEmpty() ? "" : String.valueOf(adapter.getMatrix().size()));
			if (matrixTypeText != null)
			{
				matrixTypeText.setText(adapter.getMatrixType().toString());
			}
			if (meanValue != null)
			{
				meanValue.setText(MultiNormalAdapter.getValuesStringFromMatrix(adapter.getMean()));
			}

		};

		editButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {

			// The matrix dialog receives the current adapter and a formula evaluator that reports
			// evaluation errors in an error dialog.
			var dialog = new EditMatrixDialog(getShell(), treeDocument, isMultiNormal,
					isMultiNormal ? multiNormalAdapter : correlationAdapter,
					TreeEditUtil.getCurrentNodeEvaluatorFunction(Optional.of((Consumer<String>) errorMessage -> ErrorDialog.openError(parent.getShell(),
							"Error", "", new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", errorMessage)))));

			// Only OK replaces the adapter with one built from the dialog's matrices and column
			// names; cancelling keeps the previous settings.
			if (dialog.open() == IDialogConstants.OK_ID)
			{
				if (isMultiNormal)
				{
					multiNormalAdapter = new MultiNormalAdapter(dialog.getMatrixType(), dialog.getMeanMatrix().getList(),
							dialog.getSdMatrix().getList(), dialog.getMatrix().getList(), dialog.getColumnNames());
				} else
				{
					correlationAdapter = new MultiNormalAdapter(dialog.getMatrix().getList(), dialog.getColumnNames());
				}
				consumer.accept(isMultiNormal ? multiNormalAdapter : correlationAdapter);
			}
		}));

		consumer.accept(isMultiNormal ? multiNormalAdapter : correlationAdapter);
		return content;
	}

	private void createTreeViewer(final Composite parent)
	{
		// Height hint of 10 keeps this type list from dictating the dialog height; the grid gives
		// it the remaining space.
		final Table table = new Table(parent, SWT.FULL_SELECTION);
		table.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 10).create());

		final TableColumn imgCol = new TableColumn(table, SWT.LEFT, 0 /* index */);
		final TableColumn nameCol = new TableColumn(table, SWT.LEFT, 1 /* index */);
		table.setLinesVisible(false);

		// Local viewer for the type list, separate from the tableViewer field that lists the
		// document's tables.
		final TableViewer tableViewer = new TableViewer(table);
		tableViewer.setColumnProperties(new String[] { "1", "2" });
		tableViewer.setContentProvider(contentProvider);
		tableViewer.setLabelProvider(new ITableLabelProvider()
		{

			@Override
			public void addListener(final ILabelProviderListener listener)
			{
			}

			@Override
			public void dispose()
			{
			}

			@Override
			public boolean isLabelProperty(final Object element, final String property)
			{
				return false;
			}

			@Override
			public void removeListener(final ILabelProviderListener listener)
			{
			}

			@Override
			public Image getColumnImage(final Object element, final int columnIndex)
			{
				// Column 0 shows the type icon, using the selected variant for the current
				// descriptor; column 1 shows the type name.
				return (columnIndex == 0)
						? getDistrImage(((DistributionDescriptor) element).getDistributionType(),
								DistributionsDialog.this.selectedDistribution.equals(element))
						: null;
			}

			@Override
			public String getColumnText(final Object element, final int columnIndex)
			{
				return (columnIndex == 1) ? ((DistributionDescriptor) element).getDistributionType().getName() : ""; //$NON-NLS-1$
			}
		});
		tableViewer.setInput(treeDocument);

		imgCol.pack();
		nameCol.pack();

		// Switching type swaps the working descriptor, refreshes so the icons move to the new
		// selection, rebuilds the parameter area, grows the shell if needed and redraws the chart.
		tableViewer.addSelectionChangedListener(event -> {
			selectedDistribution = (DistributionDescriptor) tableViewer.getTable().getSelection()[0].getData();
			tableViewer.refresh();
			fillParametersFields();
			resizeShellAndScrollArea();
			pdfCdfComposite.refresh();
		});

		// Marks the constructor's descriptor as selected; this programmatic selection does not
		// fire the listener above, so the fields are filled later by createDialogArea.
		for (final TableItem item : tableViewer.getTable().getItems())
		{
			if (item.getData().equals(selectedDistribution))
			{
				tableViewer.getTable().setSelection(item);
			}
		}

	}

	private void resizeShellAndScrollArea()
	{
		final Point oldSize = rightSide.getSize();
		final Point computeSize = rightSide.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrollArea.setMinSize(computeSize);
		// The shell grows only when the content got larger and is not maximized, and only by the
		// growth; it never shrinks. For example, an old size of 300x400, a new size of 350x380 and
		// a shell of 600x500 give 650x500.
		if ((computeSize.x > oldSize.x || computeSize.y > oldSize.y) && !getShell().getMaximized())
		{
			final Point shellSize = getShell().getSize();
			final int newWidth = shellSize.x + Math.max(computeSize.x - oldSize.x, 0);
			final int newHeight = shellSize.y + Math.max(computeSize.y - oldSize.y, 0);
			getShell().setSize(newWidth, newHeight);
		}
	}

	private DistributionDescriptor getDistributionDescriptor(final DistributionType type)
	{
		// Returns the first descriptor whose type equals the given one, or null when none matches.
		return (DistributionDescriptor) Arrays.stream(contentProvider.getElements(1))
				.filter(e -> ((DistributionDescriptor) e).getDistributionType().equals(type)).findFirst().orElse(null);
	}

	private void fillCommonFields()
	{
		if (distribution == null)
		{
			spinnerIndex.setSelection(SemanticUtil.generateUniqueDistributionIndex(treeDocument));
			textName.setText(SemanticUtil.generateDistributionNameID(treeDocument, spinnerIndex.getSelection()));
		} else
		{
			spinnerIndex.setSelection(distribution.getIndex());
			textName.setText(StringUtil.nz(distribution.getNameID()));
			textDescription.setText(StringUtil.nz(distribution.getLabel()));
			textComment.setText(StringUtil.nz(distribution.getComment()));

			// Checks the sampling radio whose data equals the sampler's rate and clears the
			// others.
			for (final Control control : groupSampling.getChildren())
			{
				((Button) control).setSelection(control.getData().equals(distribution.getSamplingRate()));
			}
		}
	}

	private void fillParametersFields()
	{
		// The group title combines the type name with the parameters label, for example "Normal
		// Parameters" if the type's name is Normal.
		groupParams.setText(selectedDistribution.getDistributionType().getName() + " " + Messages.dlg_Distribution_parameters);
		if (isTableType())
		{
			// Reselects the stored table by case-insensitive name match; if no table matches, the
			// previous selection in the picker stays.
			for (final TableItem item : tableViewer.getTable().getItems())
			{
				if (((com.dradalia.model.tree.Table) item.getData()).getNameID()
						.equalsIgnoreCase(selectedDistribution.getTableName()))
				{
					tableViewer.getTable().setSelection(item);
					break;
				}
			}
			// Alternative parameter sets exist only for non-table types, so table types just
			// dispose any existing set.
			getAlternativeParametersControls(true);
		} else
		{
			getAlternativeParametersControls(false);
		}
		// Recomputed from the descriptor each time, so a radio change made through resetParameters
		// is picked up here.
		subtypeBase1 = selectedDistribution.getHasSubtypes() ? (selectedDistribution.getSubtypeSelection() + 1) : 1;
		// Rows are rebuilt from the descriptor defaults, so values typed for one type are dropped
		// when the user switches to another.
		parameters = getParamsForSelectedDistribution();
		paramsViewer.setInput(parameters);
		DialogUtilities.refreshSimpleFormulaEditingTableViewer(paramsViewer);

		// Table, multi-normal and correlation types use their own editors, so the formula row
		// table is hidden for them.
		final boolean using_own_editor = isTableType() || isMultiNormal() || isCorrelation();
		paramsViewerComposite.setVisible(!using_own_editor);
		((GridData) paramsViewerComposite.getLayoutData()).exclude = using_own_editor;

		// These helpers run after subtypeBase1 and the rows are updated, because each reads the
		// new descriptor and subtype state.
		updateAllowNegativeShapeCheckbox();
		updateParameterRadios();
		updateOverrideMeanControls();
		createTableProbControls();
		updateTableProbControls();

		((GridData) multiNormalComposite.getLayoutData()).exclude = !isMultiNormal();
		multiNormalComposite.setVisible(isMultiNormal());

		((GridData) correlationComposite.getLayoutData()).exclude = !isCorrelation();
		correlationComposite.setVisible(isCorrelation());

		((GridData) tableComposite.getLayoutData()).exclude = !isTableType();
		tableComposite.setVisible(isTableType());

		// A deep layout is needed because visibility and exclude flags changed several levels
		// below rightSide.
		this.rightSide.layout(true, true);

	}

	/**
	 * @return a list of parameters, with labels and default values specific to the selected
	 *         distribution and subtype.
	 */
	private List<DistributionsContentProvider.DistributionsDialogParameter> getParamsForSelectedDistribution()
	{
		// Types with their own editor get an empty list, so validateDistTypes has no rows to check
		// for them.
		if (isTableType() || isMultiNormal() || isCorrelation())
		{
			return List.of();
		}
		// One row per label of the current subtype, each holding parameter ID, display label and
		// descriptor default; the row values stay mutable for the editors.
		return IntStream.range(0, selectedDistribution.getNumberOfLabels(subtypeBase1 - 1))
				.mapToObj(idx -> {
					final String id = selectedDistribution.getParameterID(subtypeBase1 - 1, idx);
					final String name = selectedDistribution.getLabelName(subtypeBase1 - 1, idx);
					final String value = selectedDistribution.getDefaultParam(subtypeBase1 - 1, idx);
					return new DistributionsContentProvider.DistributionsDialogParameter(id, name, value);
				}).toList();
	}

	private void getAlternativeParametersControls(final boolean hiding)
	{
		// The previous set is always disposed first, so each type change starts with no
		// alternative controls.
		if (altParamsComposite != null)
		{
			altParamsComposite.dispose();
			altParamsComposite = null;
			altParamsCombo = null;
			altParamsViewerComposite = null;
			altParamsViewer = null;
		}
		if (hiding)
		{
			return;
		}
		if (DistributionUtilities.getAlternativeMethods(selectedDistribution) != null)
		{
			altParamsComposite = new Composite(parametersComposite, SWT.BORDER);
			altParamsComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(4, 4).create());
			// Placed above the main parameter table inside the parameters area, so it is hidden
			// together with that area.
			altParamsComposite.moveAbove(paramsViewer.getTable().getParent());
			altParamsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			WidgetFactory.label(SWT.NONE).layoutData(GridDataFactory.swtDefaults().indent(2, 0).create())
					.text("Parameters:").create(altParamsComposite);
			altParamsCombo = new Combo(altParamsComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			altParamsCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			final Map<DistributionUtilities.DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod> altMethods = DistributionsContentProvider
					.fillAlternativeParametersCombo(altParamsCombo, distribution, selectedDistribution);
			// With no alternative methods for this sampler and type, the new composite is hidden
			// and then disposed, leaving all four alternative fields null except the combo.
			final boolean noAltMethods = altMethods == null || altMethods.isEmpty();
			if (noAltMethods)
			{
				altParamsComposite.setVisible(false);
			}
			altParamsCombo.requestLayout();
			if (noAltMethods)
			{
				altParamsComposite.dispose();
				altParamsComposite = null;
			} else
			{
				// The first fill only builds the rows without converting, so the saved main values
				// are not overwritten when the dialog opens.
				selectAltMethodComboItem(altMethods, false);
				altParamsCombo.addSelectionListener((SimpleSelectionListener) () -> {
					selectAltMethodComboItem(altMethods, true);
				});
			}
		}
	}

	private void selectAltMethodComboItem(final Map<DistributionUtilities.DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod> altMethods, final boolean appendData)
	{
		// The key is stored on the combo as widget data under its visible text, so the combo text
		// must match an entry that was added with data.
		final DistributionUtilities.DistAlternativeMethodKey key = getSelectedAltMethodKey();
		if (altParamsViewerComposite != null)
		{
			altParamsViewerComposite.dispose();
			altParamsViewerComposite = null;
		}
		final DistributionUtilities.DistAlternativeMethod altMethod = altMethods.get(key);
		// Methods with no arguments get no row table, so any earlier table disposed above is not
		// replaced.
		if (altMethod.methodArgs.length > 0)
		{
			final DistributionUtilities.DistAlternativeMethod altMethod2 = DistributionUtilities.getAlternativeMethod(selectedDistribution, key);
			final List<DistributionsContentProvider.DistributionsDialogParameter> altParamsList = IntStream.range(0, altMethod2.methodArgs.length)
					.mapToObj(idx -> {
						return new DistributionsContentProvider.DistributionsDialogParameter(altMethod2.methodIds[idx], altMethod2.methodArgs[idx],
								altMethod2.defaultArgs[idx]);
					})
					.toList();
			final DistAlternativeParameters alternativeParams = distribution.getAlternativeParams();
			// Saved alternative values fill the rows only when the sampler already has this type
			// and its saved method name equals the selected key; otherwise the rows keep the
			// method's defaults.
			if (distribution.getType() == selectedDistribution.getDistributionType() && alternativeParams != null
					&& key.key.equals(alternativeParams.getName()))
			{
				for (final DistSampParameter param : alternativeParams.getParams())
				{
					for (final DistributionsContentProvider.DistributionsDialogParameter dlgParam : altParamsList)
					{
						if (dlgParam.id.equals(param.getName()))
						{
							dlgParam.value = param.getValue();
						}
					}
				}
			}

			final DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<DistributionsContentProvider.DistributionsDialogParameter> configuration = createParametersViewerConfig();
			// Leaving an alternative value cell converts the whole set into the main parameter
			// rows.
			configuration.valueFocusLostAction = () -> {
				convertFromAltParams();
			};
			altParamsViewer = DialogUtilities.createSimpleFormulaEditingTableViewer(altParamsComposite, configuration);
			altParamsViewerComposite = altParamsViewer.getTable().getParent();
			altParamsViewerComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
			altParamsViewer.setInput(altParamsList);
			DialogUtilities.refreshSimpleFormulaEditingTableViewer(altParamsViewer);
			// Only a user's combo choice converts at once, so the new method's values replace the
			// main rows.
			if (appendData)
			{
				convertFromAltParams();
			}
		}
		altParamsComposite.requestLayout();
	}

	private void convertFromAltParams()
	{
		// Nothing happens without an alternative row table or rows.
		if (altParamsViewer == null)
		{
			return;
		}
		final List<DistributionsContentProvider.DistributionsDialogParameter> altParams = getAltParams();
		if (altParams == null)
		{
			return;
		}
		final DistributionUtilities.DistAlternativeMethodKey key = getSelectedAltMethodKey();
		final String[] altParamsArray = altParams.stream().map(p -> p.value).toArray(String[]::new);
		// A null result means conversion is not possible for these values, and the main rows are
		// left untouched.
		final String[] newValues = DistributionUtilities.convertFromAlternativeParameters(selectedDistribution, key, altParamsArray);
		if (newValues == null)
		{
			return;
		}
		// Results map to main rows by position: newValues[0] goes to the first parameter row,
		// newValues[1] to the second, and so on.
		for (int idx = 0; idx < newValues.length; idx++)
		{
			parameters.get(idx).value = newValues[idx];
		}
		paramsViewer.refresh();
		// The chart is redrawn only while visible, which skips the redraw during the initial
		// conversion in createDialogArea.
		if (pdfCdfComposite.isVisible())
		{
			pdfCdfComposite.refresh();
		}
	}

	@SuppressWarnings("unchecked")
	private List<DistributionsContentProvider.DistributionsDialogParameter> getAltParams()
	{
		return (List<DistributionsContentProvider.DistributionsDialogParameter>) altParamsViewer.getInput();
	}

	/**
	 * Set the given distribution or, when the parameter is null, creates a new distribution and sets
	 * it.
	 *
	 */
	private DistributionSampler setDistribution(DistributionSampler distribution)
	{
		// A null argument asks for a throwaway sampler, used by createDistribution for previews; a
		// non-null one is the edited sampler, written inside the OK transaction. Only an existing
		// sampler can be appended to the document.
		final boolean oldSampler = (distribution != null);

		if (distribution == null)
		{
			distribution = TreeFactory.eINSTANCE.createDistributionSampler();
			distribution.setNameID(StringUtil.nz(textName.getText().trim()));
		} else if (!textName.getText().equals(distribution.getNameID()))
		{
			distribution.setNameID(StringUtil.nz(textName.getText().trim()));
		}
		if (spinnerIndex.getSelection() != distribution.getIndex())
		{
			distribution.setIndex(spinnerIndex.getSelection());
		}
		// A new sampler created by the constructor has no document yet and is added here, unless
		// the dialog came from adding PSA for a variable.
		if (oldSampler && distribution.getDocument() == null && !fromAddPSAForVariable)
		{
			treeDocument.getDistributions().add(distribution);
		}
		distribution.setComment(textComment.getText());
		distribution.setSamplingRate(getSamplingRate());
		distribution.setLabel(textDescription.getText().trim());
		distribution.setType(selectedDistribution.getDistributionType());
		// Parameters are rebuilt from scratch each time, so every value must come from the current
		// widgets or adapters; keys not written below are lost.
		distribution.getParams().clear();
		if (!isMultiNormal() && !isCorrelation())
		{
			distribution.getParams().add(setSubtypeDistParam(subtypeBase1 - 1));
		}
		// One parameter per label of the current subtype, taking its value from the matrix adapter
		// for MULTI_NORMAL and CORRELATION, or from the row at the same position otherwise.
		for (int idx = 0; idx < selectedDistribution.getNumberOfLabels(subtypeBase1 - 1); idx++)
		{
			final String id = selectedDistribution.getParameterID(subtypeBase1 - 1, idx);
			String value;
			if (isMultiNormal())
			{
				value = multiNormalAdapter.getParamString(id);
			} else if (isCorrelation())
			{
				value = correlationAdapter.getParamString(id);
			} else
			{
				value = parameters.get(idx).value;
			}
			distribution.getParams().add(setDistParam(id, value));
		}
		// A table type without a selected table throws; okPressed catches the exception and shows
		// its message.
		if (isTableType())
		{
			final com.dradalia.model.tree.Table table = getTableViewerTable();
			if (table != null)
			{
				distribution.getParams().add(setDistParam("table", table.getNameID()));
			} else
			{
				throw new RuntimeException("Table not selected");
			}
		}
		if (distribution.getType() == DistributionType.TABLE_PROB)
		{
			// The stored flag is true only when the checkbox is both enabled and checked, so a
			// disabled box saves false whatever it shows.
			distribution.getParams().add(setDistParam("interpolate",
					Boolean.toString(interpolateCheckbox.getEnabled() && interpolateCheckbox.getSelection())));
		}
		if (distribution.getType() == DistributionType.GOMPERTZ || distribution.getType() == DistributionType.GENERALIZED_GAMMA)
		{
			distribution.getParams().add(setDistParam("allowNegativeShape", Boolean.toString(allowNegativeShapeCheckbox != null && allowNegativeShapeCheckbox.getSelection())));
		}
		// Override mean and minimum time are saved only for live controls with non-blank text, so
		// blank fields mean "not set".
		if (textOverrideMean != null && !textOverrideMean.isDisposed() && !textOverrideMean.getTextControl().getText().trim().isEmpty())
		{
			distribution.getParams().add(setDistParam("overriddenMean", textOverrideMean.getTextControl().getText()));
		}
		if (textMinTime != null && !textMinTime.isDisposed() && !textMinTime.getTextControl().getText().trim().isEmpty())
		{
			distribution.getParams().add(setDistParam("minimumTime", textMinTime.getTextControl().getText()));
		}
		// Alternative parameters are saved only when a real method other than DEFAULT is chosen
		// and at least one value is non-blank; otherwise any saved set is cleared.
		if (altParamsCombo == null || altParamsViewer == null)
		{
			distribution.setAlternativeParams(null);
		} else
		{
			final DistributionUtilities.DistAlternativeMethodKey key = getSelectedAltMethodKey();
			if (key == null || key == DistributionUtilities.DistAlternativeMethodKey.DEFAULT)
			{
				distribution.setAlternativeParams(null);
			} else
			{
				final List<DistributionsContentProvider.DistributionsDialogParameter> altParams = getAltParams();
				if (altParams.stream().allMatch(p -> p.value.isBlank()))
				{
					distribution.setAlternativeParams(null);
				} else
				{
					final DistAlternativeParameters altParams2 = TreeFactory.eINSTANCE.createDistAlternativeParameters();
					altParams2.setName(key.key);
					for (final DistributionsContentProvider.DistributionsDialogParameter altParam : altParams)
					{
						final DistSampParameter param = TreeFactory.eINSTANCE.createDistSampParameter();
						param.setName(altParam.id);
						param.setValue(altParam.value);
						altParams2.getParams().add(param);
					}
					distribution.setAlternativeParams(altParams2);
				}
			}
		}
		return distribution;
	}

	private Distribution createDistribution(final AnalysisBase.CalcRequirements calcReqs)
	{
		// Builds a preview from a throwaway sampler made by setDistribution(null), resolved
		// against the current globals' tables and the dialog's analysis node.
		final ITreeGlobalsCache globalsCache = calcReqs.getTreeGlobalsCacheCurrent();
		final DistSamplerAnalyze analyze = new DistSamplerAnalyze(setDistribution(null), globalsCache.getIdentifierTables().getTables(),
				calcReqs, analysisNode);
		// The descriptor's minimum time is appended to the analysed sampler whenever the
		// minimum-time field is live, so the preview follows typing without waiting for a save.
		if (textMinTime != null && !textMinTime.isDisposed())
		{
			final DistSampParameter param = TreeFactory.eINSTANCE.createDistSampParameter();
			param.setName("minimumTime");
			param.setValue(selectedDistribution.getMinimumTime());
			analyze.getDistSampler().getParams().add(param);
		}
		return analyze.getDistribution();
	}

	private DistributionSamplingRate getSamplingRate()
	{
		final DistributionSamplingRate rate;
		// Returns the data of the first checked radio, or null when none is checked.
		for (final Control control : groupSampling.getChildren())
		{
			if (((Button) control).getSelection())
			{
				rate = (DistributionSamplingRate) control.getData();
				return rate;
			}
		}
		return null;
	}

	private com.dradalia.model.tree.Table getTableViewerTable()
	{
		// Returns the first selected table, or null when nothing is selected.
		final TableItem[] items = tableViewer.getTable().getSelection();
		return items.length == 0 ? null : (com.dradalia.model.tree.Table) items[0].getData();
	}

	private DistributionUtilities.DistAlternativeMethodKey getSelectedAltMethodKey()
	{
		// Requires altParamsCombo to be non-null; it returns null when the combo text has no data
		// attached.
		return (DistributionUtilities.DistAlternativeMethodKey) altParamsCombo.getData(altParamsCombo.getText());
	}

	@Override
	protected void okPressed()
	{
		// The categories page commits before validation, so its changes are applied even when
		// validation then keeps the dialog open.
		categoriesPage.performOk();

		if (!validate())
		{
			return;
		}
		// Sends Return to the active cell editor so any pending edit reaches its row before
		// setDistribution reads the rows.
		if (paramCellEditor != null && !paramCellEditor.getTextControl().isDisposed())
		{
			paramCellEditor.getTextControl().traverse(SWT.TRAVERSE_RETURN);
		}
		try
		{
			// The sampler changes run as one document transaction; a runtime exception, such as a
			// missing table, is shown in an error dialog.
			EMFUtil.doInTransaction(treeDocument, true, () -> setDistribution(distribution));
		} catch (final RuntimeException ex)
		{
			MessageDialog.openError(getShell(), Messages.dlg_DistributionsDialog_BadStatus, ex.getMessage());
		}

		TreeNodeProxyUtilities.newIdentifierTables(rootForDistributions);

		super.okPressed();
	}

	public static Image getDistrImage(final DistributionType type, final boolean selected)
	{
		// Builds the icon path from the lower-cased type name plus "_sel" when selected; a type
		// named Beta shown as selected loads beta_sel.png.
		String before = (selected ? "_sel" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		String after = type.getName().toLowerCase();

		String path = "platform:/plugin/com.dradalia.treeagepro.ui/icons/full/dist/" + after + before + ".png"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return Activator.getDefault().getImage(path);
	}

	private boolean validate()
	{
		// Checks run in this order and stop at the first failure, each showing its own warning:
		// valid name, unique index, non-blank name, unique name, not a keyword, then the
		// type-specific check.
		String name = textName.getText();

		if (!SemanticUtil.isValidNameVariableTrackerTableDist(name))
		{
			MessageDialog.openWarning(getShell(), Messages.dlg_DistributionsDialog_titleError, Messages.dlg_Distribution_EnterTheName);
			return false;
		}

		if (!SemanticUtil.isDistributionIndexUnique(treeDocument, spinnerIndex.getSelection(), distribution))
		{
			MessageDialog.openWarning(getShell(), Messages.dlg_DistributionsDialog_titleError, Messages.dlg_DistributionsDialog_indexAlreadyExists);
			return false;
		}

		if (name.trim().isEmpty())
		{
			MessageDialog.openWarning(getShell(), Messages.dlg_DistributionsDialog_titleError, Messages.dlg_DistributionsDialog_pleaseSpecifyName);
			return false;
		}

		if (!SemanticUtil.isUniqueNameVariableTrackerTableDist(treeDocument, name, distribution))
		{
			MessageDialog.openWarning(getShell(), Messages.dlg_TreeElementsCellModifier_NameUniqueness,
					Messages.dlg_TreeElementsCellModifier_TheNameAlreadyExists);
			return false;
		}

		if (identifierTables != null && identifierTables.getKeyword(name) != null)
		{
			MessageDialog.openWarning(getShell(), Messages.dlg_TreeElementsCellModifier_NameUniqueness,
					Messages.dlg_GeneralPage_TheNameAlreadyExists + " as a keyword");
			return false;
		}

		// Table types need a table; correlation needs a configured matrix; all other types,
		// including multi-normal, go through validateDistTypes, which has no rows to check for
		// multi-normal.
		if (isTableType())
		{
			return validateTableTypes();
		}
		if (isCorrelation())
		{
			return validateCorrelationType();
		} else
		{
			return validateDistTypes();
		}
	}

	private boolean validateTableTypes()
	{
		// Fails when the document has no tables at all, and separately when exactly one table is
		// not selected.
		if (tableViewer.getTable().getItemCount() == 0)
		{
			MessageDialog.openWarning(getShell(), Messages.dlg_DistributionsDialog_titleError,
					Messages.dlg_DistributionsDialog_addTableValuesAndProbabilities);
			return false;
		}
		if (this.tableViewer.getTable().getSelectionCount() != 1)
		{
			MessageDialog.openWarning(getShell(), Messages.dlg_DistributionsDialog_titleError,
					Messages.dlg_DistributionsDialog_selectTableContainingValues);
			return false;
		}
		return true;
	}

	private boolean validateCorrelationType()
	{
		// A correlation distribution needs both a non-empty matrix and at least one variate name
		// before it can be saved.
		if (correlationAdapter.getMatrix() == null || correlationAdapter.getMatrix().isEmpty() || correlationAdapter.getVariateNames() == null
				|| correlationAdapter.getVariateNames().isEmpty())
		{
			MessageDialog.openError(getShell(), Messages.dlg_DistributionsDialog_Error,
					"The distribution isn't congifured. Click \"%s\" and set correlated distributions.".formatted(
							Messages.dlg_DistributionsDialog_editMatrixOptions));
			return false;
		}
		return true;
	}

	private boolean validateDistTypes()
	{
		// Only the first three parameter values are parsed into this array; values that do not
		// parse as numbers, and missing positions, stay 0.
		final double[] values = new double[3];
		int paramIdx = 0;
		for (final DistributionsContentProvider.DistributionsDialogParameter param : parameters)
		{
			final String value = param.value;
			final int pos = paramIdx++;
			// parameters are required
			if (StringUtil.isEmpty(value))
			{
				MessageDialog.openWarning(getShell(), Messages.dlg_DistributionsDialog_titleError,
						Messages.dlg_DistributionsDialog_parameter + param.name + Messages.dlg_DistributionsDialog_isEmpty);
				return false;
			}
			// create variable in tree if it does not exist
			if (!param.name.equals("variable") && param.name.equals("expression"))
			{
				AddChangeVariableDialog.evaluateForNewVariables(value, rootForDistributions);
			}
			if (pos < values.length)
			{
				MathUtils.tryParseNumber(value).ifPresent(v -> values[pos] = v);
			}
		}
		// For BETA with subtype 0, alpha is the second value and beta the first minus the second,
		// so inputs 10 and 3 give alpha 3 and beta 7. Other subtypes use the first two values
		// directly. A negative result blocks saving.
		if (selectedDistribution.getDistributionType() == DistributionType.BETA)
		{
			final boolean subTypeZero = (selectedDistribution.getSubtypeSelection() == 0);
			final double alpha = subTypeZero ? values[1] : values[0];
			final double beta = subTypeZero ? values[0] - values[1] : values[1];
			if (alpha < 0 || beta < 0)
			{
				final String message = String.format(Messages.dlg_DistributionsDialog_BetaDistributionParamsMustPositive, alpha, beta);
				MessageDialog.openError(getShell(), Messages.dlg_DistributionsDialog_Error, message);
				return false;
			}
		}

		return true;
	}

	private boolean tableProbParseInterpolateParam(final String value)
	{
		// Interpolation is on only for a "true" value (any case), and then only when no table has
		// the stored name or the named table uses ROW_COL_INTERPOLATE lookup; any other value
		// gives false.
		final Optional<com.dradalia.model.tree.Table> table = SemanticUtil.findTreeElementByName(treeDocument.getTables(),
				selectedDistribution.getTableName());
		if (Boolean.TRUE.toString().equalsIgnoreCase(value)
				&& (table.isEmpty() || (table.isPresent() && table.get().getLookupMethod() == TableMissingRowColLookup.ROW_COL_INTERPOLATE)))
		{
			return true;
		}
		return false;

	}
}
