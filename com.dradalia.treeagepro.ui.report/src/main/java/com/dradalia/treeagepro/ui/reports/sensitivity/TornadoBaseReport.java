/*
 * Base for tornado chart dashboards. fillDataArea builds a scrollable page, loads the sensitivity
 * output into the output field, adds an info header, a bordered chart area and a button row, then
 * paints the chart through refresh. Subclasses supply the payoff attribute, the baseline value,
 * the calculation method, the optimal-path info, the canvas controls, the buttons and the toolbar
 * contributions. When there is more than one strategy, a strategy combo drives refresh, which
 * swaps the canvas paint listener. Copy and export are turned off.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartSettings;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public abstract class TornadoBaseReport extends BaseTextReportViewer {

	protected static final String ERROR = "Error";
	
	/**
	 * Set by fillDataArea and null before that; addRankingsAction and the layout helpers
	 * dereference it, so they must run after it is loaded.
	 */
	protected SensitivityOutput output;
	
	/**
	 * Stays null unless there is more than one strategy; refresh then passes -1 as the strategy
	 * index.
	 */
	private Combo strategiesCombo;
	private Canvas canvas;


	@Override
	public abstract void makeContributions(IToolBarManager toolBar, IContributionManager menuManager, Composite parent, ReportHelper helper, boolean isModal);

	/**
	 * Adds nothing when there are one or no strategies. Otherwise it collects the variable name
	 * and title of each dimension's main variable and passes both lists to a rankings text action.
	 */
	protected void addRankingsAction(IContributionManager menuManager, ReportHelper helper, String actionText) {
		if (output.getStrategyCt() <= 1) return;

		Stream.Builder<String> attributes = Stream.builder();
		Stream.Builder<String> labels = Stream.builder();
		((List<SensDimension>) output.getSensVariableUtil().sensitivityDimensions).forEach(dim -> {
			SensVar mainSensVar = dim.getMainSensVar();
			if (mainSensVar != null) {
				attributes.add(mainSensVar.getVarName());
				labels.add(TornadoReport.getVariableTitle(mainSensVar, helper.getTreePreferences().getNumericFormattingHelper()));
			}
		});

		menuManager.add(SensitivityOneWayBaseReport.createTextAction(attributes.build().toList(), labels.build().toList(), "Rankings...", actionText, helper));
	}

	protected static void addExtraPayoffChartActions(IContributionManager menuManager, ReportHelper helper) {
		TreePreferencesCache treePreferences = helper.getTreePreferences();
		// Adds one chart action per extra payoff; for payoff 2, for example, "Payoff 2" is passed
		// as the second argument of the name lookup.
		TreePreferencesUtils.getExtraPayoffs(treePreferences).forEach(num -> {
			String name = treePreferences.getPayoffName(num, "Payoff " + num);
			SensitivityReportUtil.addAction(menuManager, getExtraPayoffAction(helper, name, num));
		});
	}

	private static IAction getExtraPayoffAction(ReportHelper helper, String name, int num) {
		return SensitivityReportUtil.getChartAction(helper, "tornadoExtraPayoffChart", name, null, false, dialog -> SensitivityReportUtil.getExtraPayoffParameters(helper, dialog, num));
	}

	/**
	 * Order matters: output is loaded before the header and canvas read it, the canvas exists
	 * before refresh adds its paint listener, and the minimum scroll size is computed last, once
	 * all children are in place.
	 */
	@Override
	public void fillDataArea(Composite parent, ReportHelper helper) {
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		ScrolledComposite scrolledComposite = ReportDashboardUtil.createScrolledComposite(parent, false);
		Composite curParent = ReportDashboardUtil.createMainComposite(scrolledComposite, 2);

		// Loaded here and not earlier, so each call to fillDataArea reads the current output.
		output = TornadoReport.getSensitivityOutput(helper);

		addTopComposite(curParent, helper);

		addCanvas(curParent, helper);

		Composite buttons = ReportDashboardUtil.createButtonsComposite(curParent);
		addButtons(buttons, helper);

		refresh(helper, false);

		scrolledComposite.setMinSize(scrolledComposite.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void addTopComposite(Composite parent, ReportHelper helper) {
		Composite curParent = ReportDashboardUtil.createTopComposite(parent, 2);

		// 1st column
		Composite composite = ReportDashboardUtil.createInfoComposite(curParent);

		ReportDashboardUtil.createAnalysisTypeLabel(composite, "Tornado", "Consolidated results for a series of 1-way sensitivity analyses.\nImpact of each selected input is calculated separately, but results are presented together.");

		ReportDashboardUtil.createLabelPair(composite, "Input variables:", Integer.toString(output.getVariablesCount()));
		ReportDashboardUtil.createLabelPair(composite, "Strategies:", Integer.toString(output.getStrategyCt()));

		// 2nd column
		composite = ReportDashboardUtil.createInfoComposite(curParent);
		ReportDashboardUtil.createLabelPair(composite, "Calculation method:", getCalculationMethod(helper));
		addOptimalPath(composite, helper);

		ReportDashboardUtil.createLabelPair(composite, "Model evaluation method:", ReportDashboardUtil.getEvaluationMethod(helper));
	}

	protected abstract String getCalculationMethod(ReportHelper helper);

	protected abstract void addOptimalPath(Composite parent, ReportHelper helper);

	private void addCanvas(Composite parent, ReportHelper helper) {
		Composite curParent = new Composite(parent, SWT.BORDER);
		curParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		curParent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		curParent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		addCanvasControls(curParent, helper);

		// The combo is only added when there are at least two strategies, and it starts on the
		// first one.
		if (output.getStrategyCt() > 1) strategiesCombo = addStrategiesCombo(curParent, 0, helper);

		// The grid gets one column per control added so far, at least 1, so the controls sit on
		// one row; for example, two subclass controls plus the combo give 3 columns.
		int columns = Math.max(curParent.getChildren().length, 1);
		curParent.setLayout(GridLayoutFactory.swtDefaults().margins(10, 10).spacing(20, 15).numColumns(columns).create());

		// Created after the layout is set, so it starts a new row and spans every column.
		canvas = new Canvas(curParent, SWT.DOUBLE_BUFFERED);
		canvas.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(columns, 1).create());
	}

	protected abstract void addCanvasControls(Composite curParent, ReportHelper helper);

	protected abstract void addButtons(Composite composite, ReportHelper helper);

	private Combo addStrategiesCombo(Composite parent, int selectedStrategy, ReportHelper helper) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 0).numColumns(2).create());
		new Label(composite, SWT.NONE).setText("Strategy:");

		String[] items = output.getStrategyInfo().getNodeLabels().toArray(String[]::new);

		Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setItems(items);
		combo.select(selectedStrategy);
		// A new selection repaints at once, because refresh is told to redraw.
		combo.addSelectionListener((SimpleSelectionListener) () -> refresh(helper, true));
		return combo;
	}


	/**
	 * Builds the chart for the selected strategy and installs it as the canvas paint listener. Old
	 * paint listeners are removed first, so that after a strategy change only one chart draws on
	 * the canvas.
	 */
	protected void refresh(ReportHelper helper, boolean isRedraw) {
		for (Listener listener : canvas.getListeners(SWT.Paint)) {
			canvas.removeListener(SWT.Paint, listener);
		}
		int selectionIndex = strategiesCombo == null ? -1 : strategiesCombo.getSelectionIndex();

		PrefConst.Attributes mainPayoffAttribute = getAttribute();
		List list = TornadoReport.fillRangeList(mainPayoffAttribute, selectionIndex, helper);
		String payoffsPrefix = TreePreferencesUtils.getPayoffPrefixByAttribute(helper.getTreePreferences(), mainPayoffAttribute);
		String mainPayoffName = helper.getTreePreferences().getPayoffName(mainPayoffAttribute, true);


		Double baseLineEV = getBaselineEV(selectionIndex, helper);
		// The number of ranges in the list is passed to the settings along with the baseline and
		// payoff names.
		TornadoChartSettings chartSettings = TornadoReport.getDefaultTornadoChartSettings(true, mainPayoffAttribute, false, false, baseLineEV, helper, payoffsPrefix, mainPayoffName, null, list.size(), true, false, false);
		TornadoChartReport.addTornadoCanvasPaintListener(canvas, chartSettings, list, baseLineEV, helper, null);

		// fillDataArea passes false, since a newly created canvas paints anyway; only combo
		// changes force a redraw.
		if (isRedraw)
			canvas.redraw();
	}

	protected abstract PrefConst.Attributes getAttribute();

	protected abstract Double getBaselineEV(int selectedStrategy, ReportHelper helper);

	/**
	 * Builds the editor input for the chart and replaces its report parameters with a new
	 * ReportParameters constructed from them.
	 */
	protected static AnalysisReportEditorInput createAnalysisReportEditorInput(ReportHelper helper, String chartUID) {
		AnalysisReportEditorInput reportEditorInput = ReportAction.createAnalysisReportEditorInput(helper, chartUID);
		ReportParameters reportParameters = reportEditorInput.getReportParameters();
		reportEditorInput.setReportParameters(new ReportParameters(reportParameters));
		return reportEditorInput;
	}

	/**
	 * Copy, Excel export and tab-delimited export are all reported as unsupported for this chart
	 * view.
	 */
	@Override
	public boolean copyToClipboardSupported() {
		return false;
	}

	@Override
	public boolean exportToExcelSupported() {
		return false;
	}

	@Override
	public boolean exportAsTabDelimitedSupported() {
		return false;
	}

}
