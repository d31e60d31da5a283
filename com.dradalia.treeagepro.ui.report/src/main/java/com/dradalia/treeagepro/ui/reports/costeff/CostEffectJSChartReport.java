/*
 * Shows cost-effectiveness rankings as an XY chart. extractData caches one point list per ranked
 * strategy, and createData turns that map into per-series JSON while setting series styles,
 * extended-dominated markers, the WTP marker and dominated-series visibility on the shared chart
 * config. createPlotArea adds option checkboxes and a WTP field that a CostEffectJSController
 * binds by their data tags, so the controls must exist before the controller is built. Its apply
 * callback updates the config and then does one of three things: rebuilds the data, rebuilds the
 * whole chart on inversion, or reruns only the ext-dom and WTP scripts. The Actions section links
 * to a text report and to incremental reports for every ordered pair of strategies.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies;
import com.dradalia.treeagepro.report.rankings.RankingsAnalysis;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.CustomLine;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.SeriesFormatController;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * This class is a viewer for the Cost Effectiveness Analysis report
 *
 */
public class CostEffectJSChartReport extends JSChartReportViewer<ImmutableMap<CERankingsStrategies.CERankingsStrategy, List<DoublePoint>>> {

	/**
	 * Set by extractData and read by the apply callback and the incremental-report links; it
	 * starts empty, so those readers see no strategies before extraction.
	 */
	private ImmutableMap<CERankingsStrategies.CERankingsStrategy, List<DoublePoint>> ceDataList = ImmutableMap.of();

	/**
	 * Null until createPlotArea runs; createData skips the WTP update while it is null, and the
	 * format panel's postApply expects it to be set.
	 */
	private CostEffectJSController costEffectJSController;

	/**
	 * Created in createPlotFormatArea; the apply callback refills it after a hide-dominated change
	 * so the format panel shows the new visibility.
	 */
	private StrategyFormatContributor<StandardXYChartConfig> strategyFormatContributor;

	@Override
	protected String createData(ImmutableMap<CERankingsStrategies.CERankingsStrategy, List<DoublePoint>> dataList) {
		// Series order follows the map's key order, and the index lookups and JSON output below
		// rely on that same order.
		List<CERankingsStrategies.CERankingsStrategy> strategies = List.copyOf(dataList.keySet());
		getChartConfig().setSeries(strategies);

		// With no undominated series the index is -1, so every presentation below becomes markers
		// only.
		int undominatedIndex = findSeriesIndex(strategies, "undominated");
		List<SeriesPresentation> seriesPresentations = getChartConfig().getSeriesPresentations().orElse(List.of());
		// The loop runs over the existing presentation list, not the strategies: the entry at the
		// undominated index gets marker size 0 and keeps its line width, and all others keep their
		// marker size with line width 0.
		getChartConfig().setSeriesPresentations(
				IntStream.range(0, seriesPresentations.size()).mapToObj(index -> {
					SeriesPresentation sp = seriesPresentations.get(index);
					return index != undominatedIndex 	// undominated is drawn as a line without markers, the rest as markers only
							? new SeriesPresentation(sp.getSize(), sp.getSymbolColor(), sp.getShape(), sp.getStrokeWidth(), sp.getLineColor(), 0)
							: new SeriesPresentation(0, sp.getSymbolColor(), sp.getShape(), sp.getStrokeWidth(), sp.getLineColor(), sp.getLineWidth());
				}).toList());

		// Each extended-dominated strategy adds a point from the key's own cost and effectiveness,
		// written as (eff, cost) normally and (cost, eff) when inverted, matching the axis order.
		var extDoms = dataList.keySet().stream().filter(key -> key.subset().equals("ext. dominated")).map(key -> getChartConfig().isInverted() ? new DoublePoint(key.cost(), key.eff()) : new DoublePoint(key.eff(), key.cost())).toList();
		getChartConfig().setExtDoms(extDoms);

		// add WTP if it is defined
		if(costEffectJSController != null) {
			// A missing or unparsable WTP counts as 0, which makes updateWTPLine keep the first
			// undominated strategy.
			double wtp = Objects.requireNonNullElse(costEffectJSController.getWTP(), 0.0);
			updateWTPLine(dataList.keySet(), wtp);
		}

		// hide the dominated series if requested
		int dominatedIndex = findSeriesIndex(strategies, "dominated");
		boolean toHide = getChartConfig().isHideDom();
		// Only the dominated series can be hidden; with no dominated series the index is -1 and
		// every entry is true.
		List<Boolean> seriesVisible = IntStream.range(0, strategies.size()).mapToObj(i -> i != dominatedIndex || !toHide).toList();
		getChartConfig().setSeriesVisible(seriesVisible);

		// Each series becomes an inner array of pairs sorted by the point's x, with the pair
		// written as [y, x] when not inverted and [x, y] when inverted; e.g. points (3, 10) and
		// (1, 5) not inverted give [[5, 1], [10, 3]] before number formatting.
		var dataJson = dataList.values().stream()
				.map(x -> x.stream().sorted(Comparator.comparing(DoublePoint::x)).map(p -> getChartConfig().isInverted()
						? "[" + JSChartConfig.format(p.x()) + ", " + JSChartConfig.format(p.y()) + "]"
						: "[" + JSChartConfig.format(p.y()) + ", " + JSChartConfig.format(p.x()) + "]"
				).collect(Collectors.joining(", ", "[", "]")))
				.collect(Collectors.joining(", ", "[", "]"));
		return dataJson;
	}

	/**
	 * Returns the position of the first strategy whose name equals the given text and whose subset
	 * is "all", or -1; e.g. for series [A, dominated/all] and "dominated" it returns 1.
	 */
	private static int findSeriesIndex(List<CERankingsStrategies.CERankingsStrategy> strategies, String subset) {
		int undominatedIndex = 0;
		for (var strategy : strategies) {
			if (strategy.name().equals(subset) && strategy.subset().equals("all")) return undominatedIndex;
			undominatedIndex++;
		}
		return -1;
	}

	@Override
	protected ChartControlsPanel.TPSection createPlotArea(final Composite parent, final ReportHelper reportData) {
		ChartControlsPanel.TPSection chartAreaSection = chartControlsPanel.getCreateSection("Chart Options");
		Composite plotArea = chartAreaSection.getClient();
		ChartControlsPanel.addSeparator(plotArea);
		Composite group = ChartControlsPanel.createComposite(plotArea);
		GridLayoutHelper.onGridLayout(group).numColumns(2).marginHeight(4).verticalSpacing(8);

		var showExtDomCheckbox = DialogUtilities.createCheckBox(group, "Show Ext. Dom.", getChartConfig().isShowExtDom(), 1);
		// The data tag is the ID the controller searches for to bind this checkbox; the same holds
		// for the other tagged controls.
		showExtDomCheckbox.setData(CostEffectJSController.SHOW_EXT_DOM_ID);

		var hideDominatedCheckbox = DialogUtilities.createCheckBox(group, "Hide dominated", getChartConfig().isHideDom(), 1);
		hideDominatedCheckbox.setData(CostEffectJSController.HIDE_DOMINATED_ID);


		Composite wtpGroup = ChartControlsPanel.createComposite(group);
		GridLayoutHelper.onGridLayout(wtpGroup).horizontalSpacing(8).numColumns(2).marginTop(4).marginBottom(4);
		var wtpCheckbox = DialogUtilities.createCheckBox(wtpGroup, "WTP", getChartConfig().isShowWTP(), 1);
		wtpCheckbox.setData(CostEffectJSController.SHOW_WTP_ID);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(wtpCheckbox);

		var invertCheckbox = DialogUtilities.createCheckBox(group, "Inverted", getChartConfig().isInverted(), 1);
		invertCheckbox.setData(CostEffectJSController.SHOW_INVERTED_ID);

		// The WTP field shares wtpGroup's row with its checkbox and starts disabled unless WTP is
		// shown; the controller's apply keeps it in step afterwards.
		var wtpText = DialogUtilities.createText(wtpGroup);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(45, -1).applyTo(wtpText);
		wtpText.setData(CostEffectJSController.SHOW_WTP_TEXT_ID);
		wtpText.setEnabled(getChartConfig().isShowWTP());

		var treePrefs = reportData.getTreePreferences();

		// Built only after all tagged controls exist, because its constructor binds them by
		// searching the section once.
		costEffectJSController = new CostEffectJSController(treePrefs, chartAreaSection);

		Runnable onApply = () -> {
			// Ignores apply events arriving after the viewer has closed.
			if (isClosed) return;

			getJSRenderer().reset();

			boolean hideDominated = costEffectJSController.getSelection(CostEffectJSController.HIDE_DOMINATED_ID);
			// A hide-dominated change is handled on its own: the data is rebuilt with the new
			// visibility and the callback returns, so the other options are not read in this pass.
			if (getChartConfig().isHideDom() != hideDominated) {

				getChartConfig().setHideDom(hideDominated);
				strategyFormatContributor.fill(this::getChartConfig);

				getChartConfig().setChartJSONData(createData(getDataList()));
				renderSync();
				return;
			}

			getChartConfig().setShowExtDom(costEffectJSController.getSelection(CostEffectJSController.SHOW_EXT_DOM_ID));
			getChartConfig().setShowWTP(costEffectJSController.getSelection(CostEffectJSController.SHOW_WTP_ID));

			boolean inverted = costEffectJSController.getSelection(CostEffectJSController.SHOW_INVERTED_ID);
			if (getChartConfig().isInverted() != inverted) {

				getChartConfig().setInverted(inverted);

				// Axis titles follow the new inverted flag before the data is rebuilt in the new
				// pair order.
				setupAxes(treePrefs);

				// swap data, custom lines, intervals, scales and number formats between the axes
				getChartConfig().setChartJSONData(createData(getDataList()));
				getChartConfig().setCustomLines(getChartConfig().getCustomLines().stream().map(CustomLine::invertDirection).toList());
				// Both swaps exchange the axes' entries, e.g. intervals {2, 500} become {500, 2}
				// and minMax {a, b, c, d} becomes {c, d, a, b}.
				getChartConfig().setIntervals(new double []{getChartConfig().getIntervals()[1], getChartConfig().getIntervals()[0]});
				var minMax = getChartConfig().getMinMax();
				getChartConfig().setMinMax(new Double[]{minMax[2], minMax[3], minMax[0], minMax[1]});

				// The current scale is swapped only under manual scale.
				if (getChartConfig().isManualScale()) {
					var currentScale = getChartConfig().getCurrentScale();
					getChartConfig().setCurrentScale(new Double[]{currentScale[2], currentScale[3], currentScale[0], currentScale[1]});
				}

				var nf = getChartConfig().getNumericFormatX();
				var nf2 = getChartConfig().getNumericFormatY();
				getChartConfig().setNumericFormatX(nf2);
				getChartConfig().setNumericFormatY(nf);

				// The chart object is rebuilt because the axes changed; controllers are refreshed
				// later on the UI thread so they show the swapped values.
				createChartObject();
				renderSync();

				EditorsUtil.asyncExec(this::refreshControllers);
				return;
			}

			double wtp = Objects.requireNonNullElse(costEffectJSController.getWTP(), 0.0);

			// update wtp point
			if (!getChartConfig().getWTP().filter(y -> y.doubleValue() == wtp).isPresent()) {
				updateWTPLine(ceDataList.keySet(), wtp);
			}

			// These scripts redraw only the extended-dominated markers and the WTP line, without
			// rebuilding the data.
			getJSRenderer().executeSync(getChartConfig().getRenderExtDomScript());
			getJSRenderer().executeSync(getChartConfig().getRenderWTPScript());
		};

		// Syncs hideDom with the dominated series' visibility before the controller fills its
		// checkboxes from the config.
		visibleSeriesToHideDomConfig();

		costEffectJSController.fill(getChartConfig());
		costEffectJSController.setApplyListener(onApply);

		chartAreaSection.setExpanded(true);
		return chartAreaSection;
	}

	/**
	 * hideDom becomes the negation of the left element of the dominated series' pair; with no
	 * dominated series the flag is left unchanged.
	 */
	private void visibleSeriesToHideDomConfig() {
		int dom = findSeriesIndex(getChartConfig().getSeries(), "dominated");
		if (dom < 0) return;
		boolean hideDom = !getChartConfig().getSeriesPairs().get(dom).left();
		getChartConfig().setHideDom(hideDom);
	}

	@Override
	protected void createPlotFormatArea(ChartControlsPanel.TPSection chartAreaSection) {
		strategyFormatContributor = new StrategyFormatContributor<>(chartAreaSection, this::getChartConfig, this::getJSRenderer, false, true) {
			@Override
			protected SeriesFormatController createController(ChartControlsPanel.TPSection chartAreaSection) {
				return new SeriesFormatController(chartAreaSection) {

					// Forces the style combo to item 1 for the undominated series and item 0 for
					// the others, then disables it; the colour widgets show only when the chosen
					// item's text contains "Markers".
					@Override
					protected void layoutListener(Combo series, Button seriesVisible, Combo style, TableCombo color, Label seriesColorLabel) {
						var seriesConfig = CostEffectJSChartReport.this.getChartConfig();
						var seriesList = seriesConfig.getSeries();
						int undominatedSeries = findSeriesIndex(seriesList, "undominated");

						boolean selected = series.getSelectionIndex() != undominatedSeries;
						style.select(selected ? 0 : 1);
						style.setEnabled(false);

						var styleItem = style.getItem(style.getSelectionIndex());

						boolean showMarkers = styleItem.contains("Markers");
						color.setVisible(showMarkers);
						seriesColorLabel.setVisible(showMarkers);
					}
				};
			}

			// After format changes, hideDom is re-derived from series visibility and the option
			// checkboxes are refilled, which needs the controller set by createPlotArea.
			@Override
			protected void postApply() {
				visibleSeriesToHideDomConfig();
				costEffectJSController.fill(CostEffectJSChartReport.this.getChartConfig());
			}
		};

		strategyFormatContributor.fill(this::getChartConfig);

		super.createPlotFormatArea(chartAreaSection);
	}

	/**
	 * The locals hold the other preference's name, so the titles are (effectiveness, cost) when
	 * not inverted and (cost, effectiveness) when inverted, matching the point order in
	 * createData.
	 */
	protected void setupAxes(TreePreferencesCache treePrefs) {
		String effName = treePrefs.getCostName(true);
		String costName = treePrefs.getEffName(true);
		getChartConfig().setAxesTitles(getChartConfig().isInverted() ? new Pair<>(effName, costName) : new Pair<>(costName, effName));
	}

	/**
	 * Extracts initial data from context
	 *
	 * @return the report's data
	 */
	protected ImmutableMap<CERankingsStrategies.CERankingsStrategy, List<DoublePoint>> extractCEData(ReportHelper reportData) {
		IReportContextEditorInput contextEditorInput = reportData.getDataContextInput();
		ReportParameters reportParameters = contextEditorInput.getReportParameters();
		Object contextObject;
		// Rankings are computed here only when the parameters lack a "CERankingsStrategies" entry
		// and the context object is a SimpleParams; the points are then read through
		// CERankingsStrategies.get in every case.
		if (!reportParameters.getDataProviderParameters().containsKey("CERankingsStrategies")
				&& (contextObject = contextEditorInput.getContextObject()) instanceof SimpleParams ceData) {
			RankingsAnalysis.runCERankings(reportParameters, ceData, reportData.getTreePreferences());
		}
		return RankingsAnalysis.getCostEffectivenessPoints(CERankingsStrategies.get(reportData).tableData());
	}

	@Override
	protected ImmutableMap<CERankingsStrategies.CERankingsStrategy, List<DoublePoint>> extractData(ReportHelper reportData) {
		// Caches the result so the apply callback and incremental links use the same map.
		return ceDataList = extractCEData(reportData);
	}

	private ImmutableMap<CERankingsStrategies.CERankingsStrategy, List<DoublePoint>> getDataList() {
		return ceDataList;
	}

	@Override
	protected void setUpChartConfig(final ReportHelper reportData, boolean useCache) {
		super.setUpChartConfig(reportData, useCache);
		// Only with useCache are titles and number formats reset from preferences; when not
		// inverted X uses the effectiveness format and Y the cost format, and the reverse when
		// inverted.
		if (useCache) {
			setupAxes(reportData.getTreePreferences());
			// default value must be taken from user preferences
			boolean inverted = getChartConfig().isInverted();
			getChartConfig().setNumericFormatX(inverted ? reportData.getTreePreferences().getCostNF() : reportData.getTreePreferences().getEffectivenessNF());
			getChartConfig().setNumericFormatY(inverted ? reportData.getTreePreferences().getEffectivenessNF() : reportData.getTreePreferences().getCostNF());
		}
	}

	@Override
	protected void makeActionsReportContributions(IToolBarManager toolBarManager,
												  IContributionManager menuManager, Composite chartControls, ReportHelper reportData,
												  boolean useCache) {
		ChartControlsPanel.TPSection chartAreaSection = chartControlsPanel.getCreateSection("Actions / Reports");
		Composite group = ChartControlsPanel.createComposite(chartAreaSection.getClient());
		GridLayoutHelper.onGridLayout(group).verticalSpacing(10).marginBottom(8).marginTop(4);

		chartControlsPanel.createLink(group, chartAreaSection.name, new ReportAction(
				Messages.CostEffBaseReport_0, getTextReportID(),
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), reportData.getDataContextInput()));

		addIncrementalReportsActions(reportData);

		// Expansion is deferred to run after the section's contents are laid out.
		EditorsUtil.asyncExec(() -> chartControlsPanel.expand("Actions / Reports"));
	}

	protected void addIncrementalReportsActions(ReportHelper reportData) {
		// With two or fewer entries no incremental links are added.
		if (ceDataList.size() <= 2) return;

		ChartControlsPanel.TPSection incRCerport = chartControlsPanel.getCreateSection("Actions / Reports\\Incremental CE reports");

		Composite incReportsGroup = ChartControlsPanel.createComposite(incRCerport.getClient());
		GridLayoutHelper.onGridLayout(incReportsGroup).marginBottom(10);

		// Names of the strategies whose subset is not "all", in map order; their positions are the
		// indices passed as BASELINE and COMPARATOR.
		var strategies = ceDataList.keySet()
				.stream().filter(s -> !s.subset().equals("all"))
				.map(CERankingsStrategies.CERankingsStrategy::name).toList();

		// One link per ordered pair of distinct strategies, so n strategies give n*(n-1) links,
		// e.g. 3 give 6.
		for (int comparator = 0; comparator < strategies.size(); ++comparator) {

			for (int baseline = 0; baseline < strategies.size(); ++baseline) {

				if (baseline == comparator) continue;
				final int iBaseline = baseline, iComparator = comparator;
				final String baselineName = strategies.get(baseline), comparatorName = strategies.get(comparator);

				ReportAction reportAction = new ReportAction(
						comparatorName + " vs. " + baselineName, getIncrementalCEReportID(),
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), reportData.getDataContextInput()) {

					@Override
					protected AnalysisReportEditorInput getEditorInput() {
						// The indices and the inverted flag are read when this method runs and are
						// stored in a new ReportParameters built from the context's parameters.
						AnalysisReportEditorInput editorInput = super.getEditorInput();
						editorInput.setReportParameters(new ReportParameters(reportData.getDataContextInput().getReportParameters()));
						Map<String, Object> dataProviderParameters = editorInput.getReportParameters().getDataProviderParameters();
						dataProviderParameters.put("BASELINE", iBaseline);
						dataProviderParameters.put("COMPARATOR", iComparator);
						dataProviderParameters.put(CostEffectJSController.SHOW_INVERTED_ID, CostEffectJSChartReport.this.getChartConfig().isInverted());
						return editorInput;
					}
				};

				chartControlsPanel.createLink(incReportsGroup, incRCerport.name, reportAction);
			}
		}
	}

	protected String getTextReportID() {
		return "cost-effect-rankings";
	}

	protected String getIncrementalCEReportID() {
		return "incr-cost-effect";
	}

	@Override
	protected void subRender(Function<String, Object> executeSync) {
		super.subRender(executeSync);

		// The ext-dom and WTP overlays run after the base render so they draw on the finished
		// chart.
		executeSync.apply(getChartConfig().getRenderExtDomScript());
		executeSync.apply(getChartConfig().getRenderWTPScript());
	}

	@Override
	protected List<String> getDependencies() {
		return List.of("standard-xy");
	}

	@Override
	protected String getReportID() {
		return "cost-effect";
	}

	@Override
	protected CostEffectChartConfig createChartConfig(String reportID, ReportHelper reportData) {
		return new CostEffectChartConfig(reportID);
	}

	@Override
	protected CostEffectChartConfig createChartConfig(JSChartConfig src) { return new CostEffectChartConfig((CostEffectChartConfig) src); }

	/**
	 * Both createChartConfig overrides build CostEffectChartConfig, which this cast relies on.
	 */
	@Override
	protected CostEffectChartConfig getChartConfig() { return (CostEffectChartConfig) super.getChartConfig(); }

	@Override
	public String getChartTitle(ReportHelper reportData) {
		return "Cost-Effectiveness Analysis";
	}

	/**
	 * Picks the undominated strategy the WTP marker sits on and stores it with wtpd in the config.
	 */
	private void updateWTPLine(Collection<CERankingsStrategies.CERankingsStrategy> ceStrategies, double wtpd) {

		var wtpCEStrategies = new ArrayList<CERankingsStrategies.CERankingsStrategy>();
		for(var strategy : ceStrategies) {
			if(strategy.subset().equalsIgnoreCase("undominated")) {
				wtpCEStrategies.add(strategy);
			}
		}

		// With no undominated strategy the earlier WTP setting stays as it was.
		if (wtpCEStrategies.isEmpty()) return;

		CERankingsStrategies.CERankingsStrategy wtpStrategy = wtpCEStrategies.get(0);
		double wtpStrategyNMB = MathUtils.simpleNMB(wtpStrategy.cost(), wtpStrategy.eff(), wtpd);
		// For wtpd equal to 0 the first undominated strategy in collection order is kept.
		if (wtpd > 0) {
			// NMB
			// find the highest NMB, as there may be multiple strategies with the same NMB, take one with the highest cost
			wtpCEStrategies.sort(Comparator.comparingDouble(CERankingsStrategies.CERankingsStrategy::cost));
			for(var ceSrv : wtpCEStrategies) {
				double srvNMB = MathUtils.simpleNMB(ceSrv.cost(), ceSrv.eff(), wtpd);
				if(srvNMB >= wtpStrategyNMB) {
					wtpStrategy = ceSrv;
					wtpStrategyNMB = srvNMB;
				}
			}
		} else if (wtpd < 0) {
			// negative WTP: take the lowest cost/effectiveness
			wtpCEStrategies.sort(Comparator.comparingDouble(CERankingsStrategies.CERankingsStrategy::costEff));
			wtpStrategy = wtpCEStrategies.get(0);
		}

		// The marker point is always (eff, cost), whether or not the chart is inverted.
		getChartConfig().setWTP(wtpd, new DoublePoint(wtpStrategy.eff(), wtpStrategy.cost()));
	}

}
