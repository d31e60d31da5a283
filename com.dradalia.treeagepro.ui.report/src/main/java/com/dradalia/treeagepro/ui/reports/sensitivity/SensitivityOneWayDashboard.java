/*
 * Abstract base for the 1-way sensitivity dashboard. fillDataArea loads the sensitivity output
 * into a field, then builds a scrolled two-column page with an info panel at the top, then the
 * charts, then a row of buttons, in that order. Subclasses fill in the calculation method, the
 * optimal path display, the charts and the buttons. Static helpers build action menus and
 * JavaScript chart viewers, and one memoized HTML page is shared by the charts. Copying to the
 * clipboard and exporting to Excel are turned off.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.IReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.util.Pair;

import java.sql.SQLException;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public abstract class SensitivityOneWayDashboard implements IReportViewer
{
	/**
	 * Set by fillDataArea, and read by getRankingsAction and getVariableRange, so those only work
	 * after fillDataArea has run.
	 */
	protected SensitivityOutput output;
	
	@Override
	public boolean copyToClipboardSupported()
	{
		return false;
	}

	@Override
	public void copyToClipboard(Clipboard clipboard, ReportHelper helper)
	{
	}
	
	@Override
	public boolean exportToExcelSupported()
	{
		return false;
	}
	
	protected IAction getRankingsAction(ReportHelper helper, String origReportId)
	{
		// With one strategy or fewer the label reads "Text Report", and with two or more it reads
		// "Rankings", but the report opened is the same.
		String rankingsString = (output.getStrategyCt() <= 1 ? "Text Report" : "Rankings");
		return new SensitivityReportAction(rankingsString, origReportId, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				helper.getDataContextInput());
	}
	
	protected abstract String getCalculationMethod(ReportHelper helper);

	protected abstract void addOptimalPath(Composite optimalPathComp, ReportHelper helper);

	protected abstract void addCharts(Composite parent, final ScrolledComposite sc, ReportHelper helper);

	protected void addThresholdsAction(IContributionManager m, ReportHelper helper)
	{
		try
		{
			// The Thresholds action is added only when the SensitivityThresholds table has rows. A
			// SQL error is logged and the menu is built without the action.
			if (helper.getDatabaseManager().hasRows("SensitivityThresholds", false))
				m.add(SensitivityOneWayBaseReport.createThresholdAction("Thresholds", 
						"sensitivity-text-1way-thresholds", null, helper));
		}
		catch (SQLException e)
		{
			LoggingUtil.getLog().error("", e);
		}
	}
	
	protected static void addExtraPayoffChartActions(IContributionManager m, ReportHelper helper)
	{
		TreePreferencesCache treePrefs = helper.getTreePreferences();

		List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(treePrefs);
		// One action is added for each extra payoff, named by getPayoffName with "Payoff " plus
		// the number, such as "Payoff 3", passed to it.
		for (int extraPayoff: extraPayoffs)
			SensitivityReportUtil.addAction(m, getExtraPayoffAction(helper, treePrefs.getPayoffName(extraPayoff, "Payoff " + extraPayoff), extraPayoff));
	}

	private static IAction getExtraPayoffAction(ReportHelper helper, String payoffName, int payoffNumber)
	{
		return SensitivityReportUtil.getChartAction(helper, "sensitivity-1way-extra-payoff-chart", 
				payoffName, null, 
				dialog -> ImmutableMap.of("SensitivityChartPayoff", payoffNumber));
	}

	@Override
	public void fillDataArea(Composite parent, final ReportHelper helper)
	{
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		// The output must be loaded before the composites are built, because the top panel's
		// variable range and the subclass hooks read it.
		output = TornadoReport.getSensitivityOutput(helper);

		ScrolledComposite sc = ReportDashboardUtil.createScrolledComposite(parent, true);
		// Two columns, matching the two-column top composite added below.
		Composite mainComposite = ReportDashboardUtil.createMainComposite(sc, 2);
		
		addTopComposite(mainComposite, helper);
		addCharts(mainComposite, sc, helper);
		addButtons(ReportDashboardUtil.createButtonsComposite(mainComposite), helper);
	}

	protected abstract void addButtons(Composite buttonsComposite, ReportHelper helper);

	private void addTopComposite(Composite mainComposite, ReportHelper helper)
	{
		Composite topComposite = ReportDashboardUtil.createTopComposite(mainComposite, 2);
		Composite firstColOfTopComp = ReportDashboardUtil.createInfoComposite(topComposite); 
		ReportDashboardUtil.createAnalysisTypeLabel(firstColOfTopComp, 
				"1-Way Sensitivity Analysis", 
				"1-way sensitivity analysis runs the model several times across an uncertainty range for a single specified input.");
		new Label(firstColOfTopComp, SWT.NONE).setText("Input variable:");
		Label lblVariableName = new Label(firstColOfTopComp, SWT.NONE);
		lblVariableName.setText(getVariableName(helper));
		String variableDescription = getVariableDescription(helper);
		// The tooltip is set only when the description is neither null nor empty.
		if (!Strings.isNullOrEmpty(variableDescription))
			lblVariableName.setToolTipText(variableDescription);
		ReportDashboardUtil.createLabelPair(firstColOfTopComp, "Variable range:",
				getVariableRange(helper));

		Composite secondColOfTopComp = ReportDashboardUtil.createInfoComposite(topComposite); 
		ReportDashboardUtil.createLabelPair(secondColOfTopComp, "Calculation method:",
				getCalculationMethod(helper));
		addOptimalPath(secondColOfTopComp, helper);
		ReportDashboardUtil.createLabelPair(secondColOfTopComp, "Model evaluation method:",
				ReportDashboardUtil.getEvaluationMethod(helper));
	}

	protected static String getVariableName(ReportHelper helper)
	{
		return (String) helper.getDataContextInput().getReportParameters().getReportDesignParameters().get("variableId");
	}

	private static String getVariableDescription(ReportHelper helper)
	{
		return (String) helper.getDataContextInput().getReportParameters().getReportDesignParameters().get("variableName");
	}

	private String getVariableRange(ReportHelper helper)
	{
		// The range comes from the main sensitivity variable of the first dimension, with both
		// ends formatted and joined with " to ", such as "0.1 to 0.9".
		SensVar sensVar = output.getSensVariableUtil().sensitivityDimensions.get(0).getMainSensVar();
		NumericFormatting numericFormatting = helper.getTreePreferences().getNumericFormattingHelper();
		return numericFormatting.formatVar(sensVar.getLow()) + " to " +
				numericFormatting.formatVar(sensVar.getHigh());
	}
	
	protected static void addChart(Composite composite,	String axisTitleX, String axisTitleY, String table, String valueFieldName, 
			String reportId, final SensitivityOneWayConfig config, ReportHelper helper)
	{
		// The rows are read once from the given table, and the series names are taken from the
		// extracted series in the same order.
		List<XYChartSeries> seriesList = SensitivityOneWayJSChartReport.extractDBData(helper, List.of("Variable", "Strategy", valueFieldName), //$NON-NLS-1$ //$NON-NLS-2$
				table);
		List<String> seriesNames = seriesList.stream().map(XYChartSeries::name).toList();

		JSChartReportViewer.setUpChartConfig(config, helper);
		// These settings are applied after setUpChartConfig, so they are the last values set on
		// the config.
		config.setAxesTitles(new Pair<>(axisTitleX, axisTitleY));
		config.setSeriesNames(seriesNames);
		config.setNoEvents(true);

		// The data supplier turns the already extracted series into JSON, so it does not query the
		// database again.
		ReportDashboardUtil.createJSViewer(composite, reportId, config, List.of(config.getRenderDataScript()))
				.setDataSupplier(() -> JSChartConfig.seriesToJSON(seriesList));
	}

	// Memoized HTML for the 1-way charts in the dashboard.
	private static final Supplier<String> HTML_CONTENT = Suppliers.memoize(() -> {
		// Built only on the first get and cached after that. The same mode script list fills both
		// script arguments, and the third list is empty.
		List<String> modeScripts = List.of("standard-xy", "sensitivity-1way-CE-ICE-chart");
		return JSChartReportViewer.getHTMLContent(modeScripts, modeScripts, List.of());
	});
	
	protected static String getHTMLContent()
	{
		// Every dashboard chart gets the same cached string.
		return HTML_CONTENT.get();
	}
}
