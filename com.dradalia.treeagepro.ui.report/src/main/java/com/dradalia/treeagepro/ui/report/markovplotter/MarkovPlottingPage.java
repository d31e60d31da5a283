/*
 * Shows the Markov chart page: the user picks a Markov root, runs a cohort analysis on it, and
 * sees a state-probability chart and a PartSA survival chart side by side. When the sensitivity
 * control is checked, a preview runs the cohort three times with the chosen variable fixed at its
 * low, base and high values, and the series are merged. Document edits, mode changes and overlay
 * choices all call refreshRunnable, which wraps refresh. refresh sets which panes are visible,
 * requeries the charts and rebuilds the root list. The cohort chart's control and input are built
 * once and reused, while the PartSA control is rebuilt on each preview run.
 */
package com.dradalia.treeagepro.ui.report.markovplotter;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.NodeEvaluator;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.report.actions.ReportMarkovCohortDBAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportControl;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.util.TimeoutRunnable;
import com.dradalia.treeagepro.ui.views.TreeDiagramViewPage;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.DemultiplexingListener;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * Uses control, editor and treeDocument, which are inherited from TreeDiagramViewPage because this
 * class declares none of them.
 */
public final class MarkovPlottingPage extends TreeDiagramViewPage {
	/**
	 * Title passed to the save-image button of the PartSA chart.
	 */
	public static final String PARTSA_TITLE = "Markov PartSA Survival Curves";

	private Composite reportComposite;
	private List rootsList;
	private Button collapseTunnels, previewAnalysisButton, fullAnalysisButton;
	/**
	 * Button i stands for displayMode i + 1, and refreshReports resets their selection from
	 * displayMode each time it runs.
	 */
	private final Button[] modeButtons = new Button[3];
	private Spinner scaleSpinner;
	/**
	 * NameID of the selected Markov root. It stays null until refreshControls chooses the first
	 * root, and findAnalysisNode turns it back into an analysis node.
	 */
	private String nodeId = null;
	// 1 = cohort graph only, 2 = PartSA graph only, 3 = both graphs
	private int displayMode = 3;

	private SensitivityModeControl sensModeControl;
	private Composite reportComposite1, reportComposite2, overlayComposite;
	private Button showTable1, showTable2;
	private Label promptLabel;
	private Label partSAWarning;
	/**
	 * Created on first use and kept afterwards; each cohort run writes new values into its
	 * data-provider parameters, which reportControl1 reads on requery.
	 */
	private AnalysisReportEditorInput reportInput1;
	private ReportControl reportControl1;
	/**
	 * Set to null when the analysis gives no PartSA survival mapping. That null is what shows
	 * partSAWarning and hides the overlay controls.
	 */
	private MarkovPartSAReportControl reportControl2;
	/**
	 * Every document change, mode change and overlay change goes through this runnable instead of
	 * calling refresh directly.
	 */
	private final TimeoutRunnable refreshRunnable = new TimeoutRunnable(200, this::refresh);
	/**
	 * Slots 0 and 1 hold table NameIDs and slots 2 and 3 hold distribution NameIDs. overlayUpdater
	 * uses them to restore the combo selections after it resets the combo items.
	 */
	private final String[] overlayIDs = new String[4];
	/**
	 * Built in fillControl because it captures the local combos and check boxes.
	 */
	private Runnable overlayUpdater;

	public MarkovPlottingPage(IWorkbenchPart part, IViewPart viewPart) {
		super(part, viewPart);
	}

	@Override
	public void createControl(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		// Gives the parent the standard widget background instead of leaving its default.
		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		fillControl();

		// With NotificationFilter.ANY, any change in the editing domain's resource set schedules a
		// refresh, so the root list and overlay choices follow edits to the tree.
		DemultiplexingListener resourceListener = new DemultiplexingListener(NotificationFilter.ANY) {
			@Override
			protected void handleNotification(TransactionalEditingDomain domain, Notification notification) {
				refreshRunnable.run();
			}
		};
		editor.getEditingDomain().addResourceSetListener(resourceListener);
		// Removes the listener when the page is disposed, so the editing domain stops calling into
		// a dead page.
		control.addDisposeListener(e -> editor.getEditingDomain().removeResourceSetListener(resourceListener));
	}

	private void fillControl() {
		control.setLayout(new GridLayout(2, false));
		//_____ LEFT SIDEBAR
		Composite leftControlComposite = new Composite(control, SWT.NULL);
		leftControlComposite.setLayout(new GridLayout(2, false));
		leftControlComposite.setLayoutData(GridDataFactory.fillDefaults().hint(300, SWT.DEFAULT).create());

		Label rootsLabel = WidgetFactory.label(SWT.NONE).text("Markov Root:").create(leftControlComposite);

		//-- Markov Root
		rootsList = new List(leftControlComposite, SWT.BORDER | SWT.V_SCROLL);
		// The height hint is four label heights, so the list shows about four roots before it
		// scrolls.
		rootsList.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1)
				.hint(SWT.DEFAULT, rootsLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y * 4)
				.create());

		//-- Run Preview Analysis Button
		previewAnalysisButton = WidgetFactory.button(SWT.NONE).text("Run Markov Plot Graphs")
				.layoutData(GridDataFactory.fillDefaults().span(2, 1).create())
				.onSelect(evt -> runPreviewAnalysis())
				.create(leftControlComposite);
		// Full Markov Cohort Analysis Button
		fullAnalysisButton = WidgetFactory.button(SWT.NONE).text("Run Full Markov Cohort Analysis")
				.layoutData(GridDataFactory.fillDefaults().span(2, 1).create())
				.onSelect(evt -> runFullAnalysis())
				.create(leftControlComposite);

		//-- Show .. buttons
		Composite showComposite = DialogUtilities.createComposite(leftControlComposite, 1, true, true);
		showComposite.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());
		// A mode change only stores the mode and schedules a refresh. refreshReports then sees
		// that the mode differs from lastDisplayMode and requeries both charts.
		Consumer<Integer> modeConsumer = mode -> {
			displayMode = mode;
			refreshRunnable.run();
		};
		modeButtons[0] = WidgetFactory.button(SWT.RADIO).text("Show Markov Cohort")
				.onSelect(evt -> modeConsumer.accept(1))
				.create(showComposite);
		modeButtons[1] = WidgetFactory.button(SWT.RADIO).text("Show Markov PartSA")
				.onSelect(evt -> modeConsumer.accept(2))
				.create(showComposite);
		modeButtons[2] = WidgetFactory.button(SWT.RADIO).text("Show Both Graphs")
				.onSelect(evt -> modeConsumer.accept(3))
				.create(showComposite);
		// Matches the initial displayMode of 3.
		modeButtons[2].setSelection(true);

		//-- Scale
		scaleSpinner = JSChartReportViewer.createScaleControls(leftControlComposite, 5, 1, 131072, false,
				ApplicationPrefs.getDouble("DashboardChartsScale", 0.9));
		// Changing the scale requeries both charts directly instead of going through
		// refreshRunnable.
		scaleSpinner.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshReports(3)));

		//-- Collapse tunnels
		collapseTunnels = DialogUtilities.createCheckBox(leftControlComposite, "Collapse tunnel temporary states", true);
		((GridData) collapseTunnels.getLayoutData()).horizontalIndent = 5;
		// collapseTemps is read from this box in runMarkovCohort and runFullAnalysis, so toggling
		// it runs the preview again.
		collapseTunnels.addSelectionListener((SimpleSelectionListener) this::runPreviewAnalysis);

		sensModeControl = new SensitivityModeControl(leftControlComposite, treeDocument, getTreePreferences());
		sensModeControl.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

		//_____ MIDDLE PART
		reportComposite = WidgetFactory.composite(SWT.NONE)
				.layout(new GridLayout(4, false))
				.layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
				.create(control);

		// reportComposite has four GridLayout columns for the cohort chart, the overlay controls,
		// the PartSA chart and the two message labels. refreshReports reduces the column count to
		// the number of children that are still shown.
		reportComposite1 = DialogUtilities.createComposite(reportComposite, 1, true, true);
		overlayComposite = DialogUtilities.createComposite(reportComposite, 3, true, true);
		overlayComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).indent(0, 20).hint(300, SWT.DEFAULT).create());
		reportComposite2 = DialogUtilities.createComposite(reportComposite, 1, true, true);

		promptLabel = WidgetFactory.label(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).indent(0, 20).create())
				.text("Choose a Markov node from the list.\nClick \"Run Markov Plot Graphs\" button to generate graphs.")
				.create(reportComposite);
		partSAWarning = WidgetFactory.label(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).indent(20, 20).create())
				.text("Markov PartSA report cannot be created because PartSA table is not filled.")
				.create(reportComposite);

		// overlay controls
		showTable1 = DialogUtilities.createCheckBox(overlayComposite, "Show table 1", false);
		var combo1 = new Combo(overlayComposite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		combo1.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		showTable2 = DialogUtilities.createCheckBox(overlayComposite, "Show table 2", false);
		var combo2 = new Combo(overlayComposite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		combo2.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		WidgetFactory.label(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().span(2, 1).create())
				.create(overlayComposite);
		var chkDistr1 = DialogUtilities.createCheckBox(overlayComposite, "Show distribution 1", false);
		var combo3 = new Combo(overlayComposite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		combo3.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		var chkDistr2 = DialogUtilities.createCheckBox(overlayComposite, "Show distribution 2", false);
		var combo4 = new Combo(overlayComposite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		combo4.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Enables the table check boxes whenever the document has tables, but returns before
		// touching the combos while there is no PartSA control. For each slot, it refills the
		// combo sorted case-insensitively, selects the stored ID, and passes the table or
		// distribution to the PartSA control only when its box is checked. An unchecked box clears
		// that slot with null.
		overlayUpdater = () -> {
			boolean anyTables = !treeDocument.getTables().isEmpty();
			showTable1.setEnabled(anyTables);
			showTable2.setEnabled(anyTables);
			if (reportControl2 == null)
				return;
			// fill tables
			var tableNames = treeDocument.getTables().stream().map(Table::getNameID)
					.sorted(String.CASE_INSENSITIVE_ORDER).toList();
			combo1.setItems(tableNames.toArray(new String[0]));
			// indexOf gives -1 for an ID that is unknown, empty or null, so Math.max picks the
			// first item. For example, a removed table leaves combo1 showing the first name
			// alphabetically.
			combo1.select(Math.max(0, tableNames.indexOf(overlayIDs[0])));
			combo1.setEnabled(anyTables && showTable1.getSelection());
			if (anyTables && showTable1.getSelection()) {
				var t = treeDocument.findTable(overlayIDs[0]);
				// When findTable returns null, slot 0 is left unchanged.
				if (t != null)
					reportControl2.setTable(0, t);
			} else
				reportControl2.setTable(0, null);

			// Table 2 offers the same names in the same order as table 1.
			combo2.setItems(combo1.getItems());
			combo2.select(Math.max(0, tableNames.indexOf(overlayIDs[1])));
			combo2.setEnabled(anyTables && showTable2.getSelection());
			if (anyTables && showTable2.getSelection()) {
				var t = treeDocument.findTable(overlayIDs[1]);
				if (t != null)
					reportControl2.setTable(1, t);
			} else
				reportControl2.setTable(1, null);
			// distributions
			boolean anyDistr = !treeDocument.getDistributions().isEmpty();
			chkDistr1.setEnabled(anyDistr);
			chkDistr2.setEnabled(anyDistr);
			var distributionNames = treeDocument.getDistributions().stream().map(DistributionSampler::getNameID)
					.sorted(String.CASE_INSENSITIVE_ORDER).toList();
			combo3.setItems(distributionNames.toArray(new String[0]));
			combo3.select(Math.max(0, distributionNames.indexOf(overlayIDs[2])));
			combo3.setEnabled(anyDistr && chkDistr1.getSelection());
			if (anyDistr && chkDistr1.getSelection()) {
				var d = treeDocument.findDistribution(overlayIDs[2]);
				if (d != null)
					reportControl2.setDistribution(0, d);
			} else
				reportControl2.setDistribution(0, null);
			combo4.setItems(distributionNames.toArray(new String[0]));
			combo4.select(Math.max(0, distributionNames.indexOf(overlayIDs[3])));
			combo4.setEnabled(anyDistr && chkDistr2.getSelection());
			if (anyDistr && chkDistr2.getSelection()) {
				var d = treeDocument.findDistribution(overlayIDs[3]);
				if (d != null)
					reportControl2.setDistribution(1, d);
			} else
				reportControl2.setDistribution(1, null);
		};
		// Copies all four combo texts into overlayIDs before the refresh, so overlayUpdater
		// reselects what the user chose after it resets the combo items.
		SimpleSelectionListener refreshRunnableListener = () -> {
			overlayIDs[0] = combo1.getText();
			overlayIDs[1] = combo2.getText();
			overlayIDs[2] = combo3.getText();
			overlayIDs[3] = combo4.getText();
			refreshRunnable.run();
		};
		showTable1.addSelectionListener(refreshRunnableListener);
		showTable2.addSelectionListener(refreshRunnableListener);
		chkDistr1.addSelectionListener(refreshRunnableListener);
		chkDistr2.addSelectionListener(refreshRunnableListener);

		combo1.addSelectionListener(refreshRunnableListener);
		combo2.addSelectionListener(refreshRunnableListener);
		combo3.addSelectionListener(refreshRunnableListener);
		combo4.addSelectionListener(refreshRunnableListener);

		// The first refresh fills the root list. No chart exists yet, so only the prompt label is
		// shown.
		refresh();
	}

	private void refresh() {
		// A refresh scheduled earlier can run after the page has been disposed.
		if (control.isDisposed())
			return;
		// Notifications can arrive on a thread other than the UI thread, so the call is posted to
		// the control's display with asyncExec and SWT widgets are touched only there.
		if (Display.getCurrent() != control.getDisplay()) {
			control.getDisplay().asyncExec(this::refresh);
			return;
		}
		//_____ REPORTS on the right
		refreshReports(2);

		refreshControls();
	}

	private void refreshControls() {
		// Root selection
		var roots = MarkovStructuralUtil.getMarkovNodes(treeDocument).stream()
				.filter(n -> n.getNodeSubtype() == null).toList();
		rootsList.setItems(roots.stream().map(MarkovPlottingPage::getNodeLabel).toArray(String[]::new));
		// Listeners are kept on the widget with setData so that each refresh replaces them instead
		// of stacking them. The new ones capture this refresh's roots list, so list indexes match
		// roots.
		MouseListener prevRevealListener = (MouseListener) rootsList.getData("revealListener");
		if (prevRevealListener != null)
			rootsList.removeMouseListener(prevRevealListener);
		MouseListener revealListener = MouseListener.mouseDoubleClickAdapter(evt -> {
			int index = rootsList.getSelectionIndex();
			// A double-click on empty space gives index -1, and the bounds check skips it.
			if (index >= 0 && index < roots.size())
				EditorsUtil.revealTreeNodeInActiveEditor(roots.get(index));
		});
		rootsList.setData("revealListener", revealListener);
		rootsList.addMouseListener(revealListener);
		// The collapse box is enabled only when the selected root has at least one tunnel.
		Consumer<TreeNode> nodeSelConsumer = root -> {
			var markovAnalysisNode = (MarkovAnalysisNode) TreeNodeProxyUtilities.getAnalysisNode(root);
			collapseTunnels.setEnabled(markovAnalysisNode.getTotalTunnels() > 0);
		};
		if (!roots.isEmpty()) {
			var rootIds = roots.stream().map(TreeNode::getNameID).toList();
			// Keeps the previous choice while it still exists. For example, with roots A and B and
			// nodeId naming a deleted node C, nodeId falls back to A.
			if (nodeId == null || !rootIds.contains(nodeId))
				nodeId = rootIds.get(0);

			int rootIndex = rootIds.indexOf(nodeId);
			rootsList.select(rootIndex);
			nodeSelConsumer.accept(roots.get(rootIndex));

			SimpleSelectionListener prevListener = (SimpleSelectionListener) rootsList.getData("selListener");
			if (prevListener != null)
				rootsList.removeSelectionListener(prevListener);
			// Picking a different root runs the preview at once, after updating nodeId and the
			// collapse box.
			SimpleSelectionListener selListener = () -> {
				int index = rootsList.getSelectionIndex();
				nodeId = rootIds.get(index);
				nodeSelConsumer.accept(roots.get(index));
				runPreviewAnalysis();
			};
			rootsList.addSelectionListener(selListener);
			rootsList.setData("selListener", selListener);
			previewAnalysisButton.setEnabled(true);
			fullAnalysisButton.setEnabled(true);
		} else {
			// With no Markov roots, both run buttons are disabled, so findAnalysisNode is not
			// reached with a stale nodeId.
			previewAnalysisButton.setEnabled(false);
			fullAnalysisButton.setEnabled(false);
		}

		sensModeControl.refresh();
	}

	/**
	 * Starts at 0, which never equals a real mode, so the first refreshReports always requeries
	 * both charts.
	 */
	private int lastDisplayMode = 0;

	// requiredCategory bits: 1 = cohort report, 2 = PartSA report
	private void refreshReports(int requiredCategory) {
		// The prompt shows only before any chart exists. The PartSA warning shows when a cohort
		// chart exists but no PartSA control does, unless the mode is cohort only. Overlay
		// controls show only in PartSA-only mode.
		setVisibility(promptLabel, reportControl1 == null && reportControl2 == null);
		setVisibility(reportComposite1, reportControl1 != null && displayMode != 2);
		setVisibility(reportComposite2, reportControl2 != null && displayMode != 1);
		setVisibility(overlayComposite, reportControl2 != null && displayMode == 2);
		setVisibility(partSAWarning, displayMode != 1 && reportControl1 != null && reportControl2 == null);
		// reportComposite is GridLayout, we set column count equal to number of visible children
		((GridLayout) reportComposite.getLayout()).numColumns =
				(int) Arrays.stream(reportComposite.getChildren()).filter(c -> !((GridData) c.getLayoutData()).exclude).count();
		// layout(true, true) redoes the layout of every descendant, so the new column count and
		// exclusions take effect.
		reportComposite.getParent().layout(true, true);

		// A chart that was hidden was not requeried, so a mode change forces both categories.
		if (displayMode != lastDisplayMode) {
			requiredCategory = 3;
			lastDisplayMode = displayMode;
		}
		// The spinner holds a percentage, so a value of 90 gives a scale of 0.9.
		double scale = scaleSpinner.getSelection() / 100.;
		if (displayMode != 2 &&
				(requiredCategory & 1) != 0)
			refreshCohortReport(scale);

		if (displayMode != 1 &&
				(requiredCategory & 2) != 0) {
			// Overlays are applied before the requery so that the PartSA chart draws them.
			overlayUpdater.run();
			refreshPartSAReport(scale);
		}

		// Resyncs the radio buttons, because runPreviewWithSetup changes displayMode without
		// touching them.
		for (int i = 0; i < 3; i++)
			modeButtons[i].setSelection(displayMode == i + 1);
	}

	/**
	 * Setting exclude as well as visibility stops GridLayout from keeping space for a hidden
	 * control. The control's layout data must be a GridData, or the cast throws.
	 */
	private static void setVisibility(Control control, boolean visible) {
		control.setVisible(visible);
		((GridData) control.getLayoutData()).exclude = !visible;
	}

	private void refreshCohortReport(double scale) {
		// Charts that are not visible are skipped and get requeried later, when the mode changes.
		if (reportControl1 != null && reportControl1.isVisible())
			reportControl1.requery(scale);
	}

	private void refreshPartSAReport(double scale) {
		if (reportControl2 != null && reportControl2.getReportControl().isVisible())
			reportControl2.requery(scale);
	}

	/**
	 * Opens the PartSA-only view with the given tables chosen. A null name leaves that box
	 * unchecked. Must be called on the UI thread, because Display.getCurrent returns null anywhere
	 * else.
	 */
	public void runPreviewWithSetup(String table1, String table2) {
		overlayIDs[0] = table1;
		overlayIDs[1] = table2;
		displayMode = 2;
		Display.getCurrent().syncExec(() -> {
			showTable1.setSelection(table1 != null);
			showTable2.setSelection(table2 != null);
		});
		runPreviewAnalysis();
	}

	private void runPreviewAnalysis() {
		// Returns without running anything when the license check fails.
		if (!LicenseModeUtil.isActiveMaintenanceOrAnnual(true))
			return;

		try {
			var prefs = getTreePreferences();
			AnalysisNode analysisNode = findAnalysisNode();

			MarkovCohortOutput baseCohortOutput, minCohortOutput = null, maxCohortOutput = null;
			Object baseCohortParam = null, minCohortParam = null, maxCohortParam = null;
			java.util.List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> baseMarkovItems, minMarkovItems = null, maxMarkovItems = null;
			// In sensitivity mode the same variable and definitions are used for three runs, one
			// each for the base, low and high values.
			if (sensModeControl.isChecked()) {
				var sensVar = sensModeControl.getSelectedVariable();
				baseCohortParam = sensModeControl.getBaseValue(sensVar);
				minCohortParam = sensModeControl.getLowValue(sensVar);
				maxCohortParam = sensModeControl.getHighValue(sensVar);

				java.util.List<TreeNode> definitions = new ArrayList<>();
				// The definitions of the variable in the root's context are collected once and
				// shared by all three runs.
				SemanticUtil.getDefinitionsInContext(sensVar, analysisNode.getTreeNodeMaster(), definitions);
				baseCohortOutput = setVariableAndRunMarkovCohort(analysisNode, sensVar, baseCohortParam, definitions);
				baseMarkovItems = getRows(baseCohortOutput);
				minCohortOutput = setVariableAndRunMarkovCohort(analysisNode, sensVar, minCohortParam, definitions);
				minMarkovItems = getRows(minCohortOutput);
				maxCohortOutput = setVariableAndRunMarkovCohort(analysisNode, sensVar, maxCohortParam, definitions);
				maxMarkovItems = getRows(maxCohortOutput);
			} else {
				baseCohortOutput = runMarkovCohort(analysisNode, null);
				baseMarkovItems = getRows(baseCohortOutput);
			}
			createCohortReport(baseMarkovItems, minMarkovItems, maxMarkovItems, baseCohortParam, minCohortParam, maxCohortParam, prefs);

			// Disposes the previous PartSA chart and its buttons before a new control is built in
			// the same composite.
			Stream.of(reportComposite2.getChildren()).forEach(Widget::dispose);

			reportControl2 = new MarkovPartSAReportControl(reportComposite2, treeDocument);
			NodeInfo nodeInfo = baseCohortOutput.getAnalysisNodeInfo();

			// PartSA needs both the states-to-survival map and its columns. Without them,
			// reportControl2 becomes null and refreshReports shows the warning instead.
			if (nodeInfo.getStatesToSurvival() != null && nodeInfo.getStatesToSurvivalColumns() != null) {
				//-- Graph buttons above the PartSA graph
				if (reportComposite2 != null)
					createGraphButtons(reportComposite2, reportControl2::getReportControl, reportControl2::getReportInput, PARTSA_TITLE);

				//-- Append PartSA data
				reportControl2.createPartSAReport(baseCohortOutput, minCohortOutput, maxCohortOutput,
						baseMarkovItems, minMarkovItems, maxMarkovItems, baseCohortParam, minCohortParam, maxCohortParam, prefs);
			} else
				reportControl2 = null;
		} catch (RuntimeException e) {
			LoggingUtil.getLog().error("", e);
			MessageDialog.openError(null, Messages.Error, e.getMessage());
		}

		// Requeries both charts and resets visibility after the run, whether it succeeded or not.
		refreshReports(3);
	}

	/**
	 * A String value must name a constant or distribution according to WayData, or an
	 * EvaluationException is thrown; it is then evaluated to a number. The value is used as both
	 * the low and the high of a single sensitivity dimension, which fixes the variable for this
	 * run.
	 */
	private MarkovCohortOutput setVariableAndRunMarkovCohort(AnalysisNode analysisNode, Variable var, Object value, java.util.List<TreeNode> def) {
		if (value instanceof String s) {
			if (!WayData.checkVariableIsDistribution(s,
					((ITreeCalculationPreferences) analysisNode.getTreeDocumentProxy().getPreferences()).getTreePreferencesCache(),
					treeDocument))
				throw new EvaluationException("'" + value + "' is not a constant expression/distribution");
			value = (new NodeEvaluator(analysisNode)).evaluateNumeric(s, false, null);
		}
		var sensVariableUtil = new SensVariableUtil(analysisNode);
		SensDimension sensDimension = sensVariableUtil.addDim(1);
		sensDimension.addSensVar(var, (Double) value, (Double) value, null, def);

		return runMarkovCohort(analysisNode, sensDimension);
	}

	/**
	 * collapseTemps is passed as the text "true" or "false". A null sensDimension gives a plain
	 * run with no variable fixed.
	 */
	private MarkovCohortOutput runMarkovCohort(AnalysisNode analysisNode, SensDimension sensDimension) {
		SimpleParams simpleParams = new SimpleParams(analysisNode, StoredAnalysisPrefs.AnalysisSubtype.MARKOV);
		simpleParams.getOptions().put("collapseTemps", Boolean.toString(collapseTunnels.getSelection()));

		return new MarkovCohortOutput(analysisNode, true, simpleParams, sensDimension);
	}

	/**
	 * Shows the root in the editor, then runs the database cohort report action with the same
	 * collapse setting and root as the preview.
	 */
	private void runFullAnalysis() {
		if (!LicenseModeUtil.isActiveMaintenanceOrAnnual(true))
			return;

		//-- get the proxy tree node in the document
		AnalysisNode analysisNode = findAnalysisNode();
		EditorsUtil.revealTreeNodeInActiveEditor(analysisNode.getTreeNodeMaster());

		//-- run action
		Map<String, Object> params = Map.of("collapseTemps", Boolean.toString(collapseTunnels.getSelection()),
				"analysisRoot", analysisNode);
		new ReportMarkovCohortDBAction(CommonEditorsUtil.getActiveEditor())
				.setParams(params)
				.run();
	}

	/**
	 * Resolves nodeId to a tree node, then to its index path, then to the analysis node at that
	 * path.
	 */
	private AnalysisNode findAnalysisNode() {
		TreeNode proxyTreeNode = SemanticUtil.findNode(treeDocument, nodeId);
		java.util.List<Integer> treePath = StructuralUtil.getNodePath(proxyTreeNode);
		return TreeNodeProxyUtilities.getAnalysisNodeByTreePath(treeDocument, treePath);
	}

	/**
	 * In sensitivity mode the series are interleaved state by state as low, base, high. For
	 * example, states Well and Sick give Well low, Well base, Well high, Sick low, and so on. This
	 * relies on the three runs giving the same states in the same sorted order.
	 */
	private void createCohortReport(java.util.List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> baseMarkovItems,
			java.util.List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> minMarkovItems,
			java.util.List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> maxMarkovItems,
			Object baseCohortParam, Object minCohortParam, Object maxCohortParam, TreePreferencesCache prefs) {
		var seriesData = getReportSeries(baseMarkovItems, baseCohortParam, prefs);
		if (minMarkovItems != null) {
			var baseSeries = seriesData;
			var minSeries = getReportSeries(minMarkovItems, minCohortParam, prefs);
			var maxSeries = getReportSeries(maxMarkovItems, maxCohortParam, prefs);
			seriesData = new ArrayList<>();
			for (int i = 0; i < baseSeries.size(); i++) {
				seriesData.add(minSeries.get(i));
				seriesData.add(baseSeries.get(i));
				seriesData.add(maxSeries.get(i));
			}
		}
		if (reportInput1 == null)
			reportInput1 = MarkovPlottingReport.createReportInput(treeDocument);

		var jsReportParams = reportInput1.getReportParameters().getDataProviderParameters();
		// When there are no series, the method returns before creating reportControl1. In that
		// case the prompt stays visible.
		if (seriesData.isEmpty()) {
			//-- Nothing to show, stay on default (empty) graph with no series
			return;
		}
		// The time horizon is the largest final stage of any series; series ending at 20 and 30
		// give 30. getLast cannot fail here, because getReportSeries creates a series only when it
		// adds a point.
		jsReportParams.put("timeHorizon", seriesData.stream()
				.mapToDouble(it -> it.points().getLast().x())
				.max().getAsDouble());
		jsReportParams.put("series_data", seriesData);
		jsReportParams.put("title_param", "Markov State Graph");
		jsReportParams.put("sensitivity_mode", minMarkovItems != null);

		// The control and its buttons are created only once. Later runs change only the
		// parameters, and refreshReports requeries the chart.
		if (reportControl1 == null) {
			createGraphButtons(reportComposite1, () -> reportControl1, () -> reportInput1, "Markov State Graph");
			reportControl1 = new ReportControl(reportComposite1, reportInput1);
			reportControl1.createControl();
		}
	}

	/**
	 * Groups rows by Markov, state and tunnel index in TreeMap key order. Each group collects
	 * (stage, probability) points in row order and takes its name from its first row's state, with
	 * the parameter added to the name.
	 */
	private static java.util.List<XYChartSeries> getReportSeries(java.util.List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> baseMarkovItems, Object baseCohortParam, TreePreferencesCache prefs) {
		final SortedMap<MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex, Pair<String, java.util.List<DoublePoint>>> mapStates = new TreeMap<>();
		for (MarkovCohortSummaryReportCommon.MarkovStateProbRow item : baseMarkovItems) {
			MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex index = new MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex(item.markovIndex(), item.stateIndex(), item.tunnelIndex());
			if (!mapStates.containsKey(index))
				mapStates.put(index, new Pair<>(item.state(), new ArrayList<>()));
			mapStates.get(index).right().add(new DoublePoint(item.stage(), item.prob()));
		}
		return mapStates.values().stream()
				.map(it -> new XYChartSeries(getSeriesNameWithVariable(it.left(), baseCohortParam, prefs), java.util.List.copyOf(it.right())))
				.toList();
	}

	/**
	 * With no parameter the name is returned unchanged. A Double is formatted with the tree's
	 * regional format, and anything else uses toString; for example, "Well" with "pLow" gives
	 * "Well (pLow)".
	 */
	public static String getSeriesNameWithVariable(String name, Object param, TreePreferencesCache prefs) {
		if (param == null)
			return name;

		var paramStr = param instanceof Double d ? prefs.formatRegional(d) : param.toString();
		return name + " (" + paramStr + ")";
	}

	/**
	 * Reads the WCC or non-WCC data items according to the output's calculation preferences. The
	 * node type is used only when the subtype is null.
	 */
	public static java.util.List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> getRows(MarkovCohortOutput op) {
		return (op.getTreeCalculationPrefs().isWCC() ? op.getWCCReportDataItems() : op.getNonWCCReportDataItems()).map(
				it -> new MarkovCohortSummaryReportCommon.MarkovStateProbRow(it.stage, it.markovIndex, it.markovName,
						it.stateIndex, it.tunnelIndex, it.state, it.probability,
						Objects.requireNonNullElse(it.nodeSubtype, it.nodeType))).toList();
	}

	/**
	 * A blank label becomes a placeholder, so no list entry is empty and list indexes still match
	 * roots.
	 */
	public static String getNodeLabel(TreeNode it) {
		var label = it.getLabelTrimmed();
		if (label.isBlank())
			label = "<no label>";
		return label;
	}

	//_____________
	private static void createGraphButtons(Composite parent, Supplier<ReportControl> reportControl, Supplier<AnalysisReportInput> input, String reportTitle) {
		Composite bComposite = WidgetFactory.composite(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.TOP).create())
				.layout(GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(3).create())
				.create(parent);
		WidgetFactory.button(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.TOP).create())
				.text("Open Graph")
				.tooltip("Open the selected chart in a new editor")
				.onSelect(evt -> openGraph(input.get()))
				.create(bComposite);

		WidgetFactory.button(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.TOP).create())
				.image(getImage("full/elcl16/copy.png"))
				.onSelect(evt -> reportControl.get().copyToClipboard())
				.tooltip("Copy Graph Image to Clipboard")
				.create(bComposite);

		WidgetFactory.button(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.TOP).create())
				.image(getImage("etool16/save.png"))
				.onSelect(evt -> reportControl.get().saveToImage(reportTitle))
				.tooltip("Save Graph Image")
				.create(bComposite);
	}

	private static Image getImage(String name) {
		// Loads icons from the com.dradalia.treeagepro.ui bundle's icons folder.
		return Activator.getDefault().getImage("com.dradalia.treeagepro.ui", "icons/" + name);
	}

	/**
	 * Opens a separate editor for the chart, with show_params set on a new ReportParameters built
	 * from the input's parameters. A PartInitException is only logged.
	 */
	private static void openGraph(AnalysisReportInput input) {
		try {
			AnalysisReportEditorInput newInput = new AnalysisReportEditorInput(input.getContextObject(), input.getReportId(), 0L);
			newInput.setTreePreferences(input.getTreePreferences());
			var modifiedParams = new ReportParameters(input.getReportParameters());
			modifiedParams.putDataProviderParameter("show_params", true);
			newInput.setReportParameters(modifiedParams);

			ReportEditorFactory.openReportEditor(newInput);
		} catch (PartInitException e) {
			LoggingUtil.getLog().error("", e);
		}
	}
}
