/*
 * Builds line charts of each strategy's mean value over the iterations of a simulation batch,
 * using rows read from the SimulationBatchSummary table. In cost-effectiveness mode it builds
 * three charts (NMB, cost and effectiveness) inside a stacked composite, and radio buttons choose
 * which chart is on top. In other modes it builds one expected-value chart that fills the root
 * composite. For each chart, addChart selects the rows for one attribute, and extractDBData groups
 * them into one series per strategy index. addChart then names the series from the strategies map
 * and gives a JSON data supplier to a JavaScript viewer.
 */
package com.dradalia.treeagepro.ui.reports.simulationbatch;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.sensitivity.SimulationBatchMainChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SimulationBatchMainReport {
	/**
	 * These stack fields are assigned only in the cost-effectiveness branch of the constructor;
	 * the radio listeners read stackLayout and stackComposite later, so both are set before any
	 * button exists.
	 */
	private Composite stackComposite, nmbComposite, costComposite, effComposite;
	private StackLayout stackLayout;

	protected static String getHTMLContent() {
		return HTML_CONTENT.get();
	}

	/**
	 * Each get builds the chart page HTML; the same one-element list asking for "standard-xy" is
	 * passed for both type arguments, with an empty list as the third.
	 */
	private static final Supplier<String> HTML_CONTENT = () -> {
		List<String> types = List.of("standard-xy");
		return JSChartReportViewer.getHTMLContent(types, types, List.of());
	};

	private static String getQuery(String typeOfMean) {
		// Ordering by iteration gives each series its points in simulation order; in the shown
		// code the only attributes passed are the literals NMB, COST, EFF and EV, e.g. "NMB"
		// selects rows with attribute='NMB'.
		return "Select * from SimulationBatchSummary WHERE attribute='" + typeOfMean + "' ORDER BY iteration";
	}

	public SimulationBatchMainReport(Composite parent, ScrolledComposite scrolledComposite, ReportHelper helper) {
		Composite compRoot = ReportDashboardUtil.createChartComposite(parent, scrolledComposite);
		String htmlContent = getHTMLContent();
		if (helper.isCostEffectivenessCalcMethod()) {
			Composite compCEType = ReportDashboardUtil.createCETypeComposite(compRoot);
			compCEType.setLayoutData(GridDataFactory.swtDefaults().indent(10, 10).create());
			stackComposite = new Composite(compRoot, SWT.NONE);
			this.stackLayout = new StackLayout();
			stackComposite.setLayout(this.stackLayout);
			stackComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			nmbComposite = WidgetFactory.composite(SWT.NONE).layout(new FillLayout()).create(stackComposite);
			// The NMB chart is formatted with the cost number format, the same format the COST
			// chart uses.
			addChart(nmbComposite, "NMB", helper.getTreePreferences().getNMBName(true), htmlContent,
					helper.getTreePreferences().getCostNF(), helper);
			costComposite = WidgetFactory.composite(SWT.NONE).layout(new FillLayout()).create(stackComposite);
			addChart(costComposite, "COST", helper.getTreePreferences().getCostName(true), htmlContent,
					helper.getTreePreferences().getCostNF(), helper);
			effComposite = WidgetFactory.composite(SWT.NONE).layout(new FillLayout()).create(stackComposite);
			addChart(effComposite, "EFF", helper.getTreePreferences().getEffName(true), htmlContent,
					helper.getTreePreferences().getEffectivenessNF(), helper);
			// Only the NMB radio starts selected, which matches the topControl set just below.
			addCETypeRadioButton(compCEType, "NMB", nmbComposite, true);
			addCETypeRadioButton(compCEType, helper.getTreePreferences().getCostName(false), costComposite, false);
			addCETypeRadioButton(compCEType, helper.getTreePreferences().getEffName(false), effComposite, false);
			// StackLayout shows nothing until topControl is set, so NMB is shown first once all
			// three children exist.
			stackLayout.topControl = nmbComposite;
		} else {
			addChart(compRoot, "EV", helper.getTreePreferences().getMainPayoffName("Value", true), htmlContent,
					helper.getTreePreferences().getValueNF(), helper);
			// FillLayout lets the single chart take the whole root composite.
			compRoot.setLayout(new FillLayout());
		}
	}

	private void addCETypeRadioButton(Composite compCEType, String string, Composite comp, boolean selection) {
		Button radio = new Button(compCEType, SWT.RADIO);
		radio.setText(string);
		radio.setSelection(selection);
		radio.addSelectionListener((SimpleSelectionListener) () -> {
			// SWT sends selection events to the radio being deselected as well as to the one being
			// selected, so only the newly selected button switches the stack.
			if (radio.getSelection()) {
				stackLayout.topControl = comp;
				// layout() is required for StackLayout to hide the old top child and show the new
				// one.
				stackComposite.layout();
			}

		});
	}

	private static void addChart(Composite parent, String query, String yAxisName, String htmlContent, NumericFormatInfo nf, ReportHelper helper) {
		// The map must be present under "strategiesMap"; its keys are strategy indexes and its
		// values supply the display names.
		@SuppressWarnings("unchecked")
		Map<Integer, NodeInfo> strategiesMap = (Map<Integer, NodeInfo>) helper.getDataContextInput()
				.getReportParameters().getDataProviderParameters().get("strategiesMap");
		SimulationBatchMainChartConfig chartConfig = new SimulationBatchMainChartConfig(htmlContent);
		JSChartReportViewer.setUpChartConfig(chartConfig, helper);
		String queryString = getQuery(query);
		// Key order matters: extractDBData reads index 0 as x, index 1 as the series key and index
		// 2 as y.
		final List<XYChartSeries> seriesList = extractDBData(helper, List.of("iteration", "StrategyIndex", "val"),
				queryString);
		// Names are listed in ascending key order, e.g. {2: B, 0: A} gives [A, B].
		List<String> seriesNames = strategiesMap.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey))
				.map(e -> e.getValue().getName()).toList();
		chartConfig.setAxesTitles(new Pair<>("Simulation #", "Mean " + yAxisName));
		chartConfig.setSeriesNames(seriesNames);
		chartConfig.setNumericFormatY(nf);
		chartConfig.setNoEvents(true);
		var viewerComposite = ReportDashboardUtil.createJSViewer(parent, htmlContent, chartConfig,
				List.of(chartConfig.getRenderDataScript()));
		// seriesList is queried once while the chart is built; the supplier only serializes that
		// captured list each time it is called.
		viewerComposite.setDataSupplier(() -> JSChartConfig.seriesToJSON(seriesList));
	}

	/**
	 * Streams the query's rows and collects them into XY series: the column at keys[1], read as a
	 * string, groups rows into series, and the columns at keys[0] and keys[2] become each point's
	 * x and y doubles. On SQLException it logs the error and returns null.
	 */
	public static List<XYChartSeries> extractDBData(ReportHelper helper, List<String> keys, String query) {
		try {
			DatabaseManager db = helper.getDatabaseManager();
			return JDBCUtil.resultSetToStream(() -> db.execute(query), x -> x).collect(
					XYChartSeries.collector(x -> x.getString(keys.get(1)),
							x -> new DoublePoint(x.getDouble(keys.get(0)), x.getDouble(keys.get(2)))));

		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
			return null;
		}
	}

}
