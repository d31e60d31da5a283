/*
 * Animates a cost-effectiveness chart across the values of one swept sensitivity variable. On
 * first extraction it reads all sensitivity rows, groups strategies by variable value and caches
 * them. It fixes the axis ranges over the whole sweep, then shows the first value. A step scale in
 * the "Chart Options" section changes currentValue and asks for a redraw. Later extractions serve
 * the cached list for that value without querying again. Other control sections are disabled while
 * the scale runs.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies;
import com.dradalia.treeagepro.report.rankings.RankingsAnalysis;
import com.dradalia.treeagepro.ui.dialogs.StepScaleEditor;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.costeff.CostEffectJSChartReport;
import com.dradalia.treeagepro.ui.reports.costeff.CostEffectReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public final class AnimatedCostEffectChartReport extends CostEffectJSChartReport {

	/**
	 * Held so setSectionsEnabled can leave this section, which contains the step scale, enabled.
	 */
	private ChartControlsPanel.TPSection chartOptionsSection;
	/**
	 * Cache of strategies per variable value. It is null until the first extractCEData call, and
	 * keys keep the order rows were read.
	 */
	private ImmutableMap<Double, List<CERankingsStrategies.CERankingsStrategy>> varsToStrategies;
	/**
	 * The variable value whose strategies are charted; it is changed by the step scale.
	 */
	private double currentValue;

	@Override
	protected ImmutableMap<CERankingsStrategies.CERankingsStrategy, List<DoublePoint>> extractCEData(ReportHelper reportHelper ) {

		final ReportParameters reportParameters = reportHelper.getDataContextInput().getReportParameters();

		// The data is kept in a map keyed by the variable value, with the list of ranking
		// strategies of the corresponding variable value as the value.
		// Leading "all" subsets are dropped from each list.

		if (varsToStrategies == null) {

			// The groupingBy collector with LinkedHashMap keeps the first-seen order of variable
			// values. The mapping collector keeps row order within each group.
			LinkedHashMap<Double, List<CERankingsStrategies.CERankingsStrategy>> varsToStrategies =
					JDBCUtil.resultSetToStream(
									CostEffectReportCommon.extractSensitivityData(
											reportHelper,
											(String) reportParameters.getDataProviderParameters().get("variableId")),
									rs -> {
										double sensitivityValue = rs.getDouble("Variable");
										CERankingsStrategies.CERankingsStrategy rankingsStrategy =
												CostEffectReportCommon.getCERankingsStrategyFromResultSet(rs, reportHelper, null, false);
										return new Pair<>(sensitivityValue, rankingsStrategy);
									})
							.collect(Collectors.groupingBy(
									Pair::left,
									LinkedHashMap::new,
									Collectors.mapping(Pair::right, Collectors.toList())
							));

			ImmutableMap.Builder<Double, List<CERankingsStrategies.CERankingsStrategy>> builder = ImmutableMap.builderWithExpectedSize(varsToStrategies.size());
			varsToStrategies.forEach((variableValue, strategies) -> {
				builder.put(
						variableValue,
						strategies.stream()
								.dropWhile(strat -> strat.subset().equals("all"))
								.toList()
				);
			});

			this.varsToStrategies = builder.build();

			// Set the first one as default.
			this.currentValue = this.varsToStrategies.keySet().iterator().next();

			// With all the data known, calculate the complete min/max ranges here.
			double minEff = Double.MAX_VALUE;
			// The ranges are computed over every variable value, not only the current one, so they
			// do not change while stepping. For example, costs 10 and 40 at one value and 25 and
			// 70 at another give minCost 10 and maxCost 70.
			double maxEff = -Double.MAX_VALUE;
			double minCost = Double.MAX_VALUE;
			double maxCost = -Double.MAX_VALUE;
			for ( var strategies : this.varsToStrategies.values() ) {
				for (var strategy : strategies) {
					minEff = Math.min(minEff, strategy.eff());
					maxEff = Math.max(maxEff, strategy.eff());
					minCost = Math.min(minCost, strategy.cost());
					maxCost = Math.max(maxCost, strategy.cost());
				}
			}

			// With no strategies at all, the bounds stay at MAX_VALUE and -MAX_VALUE.
			getChartConfig().setMinMax(minEff, maxEff, minCost, maxCost);
		}

		// Get current values from this map.
		var strategiesForCurrentValue = varsToStrategies.get(this.currentValue);

		// Put the strategies of the current value in the data parameters.
		reportParameters.putDataProviderParameter("CERankingsStrategies",
				new CERankingsStrategies(strategiesForCurrentValue, List.of(), List.of(), List.of(), List.of(), null )
		);

		// The points come from the current value's strategies only, matching the
		// CERankingsStrategies just published.
		return RankingsAnalysis.getCostEffectivenessPoints(strategiesForCurrentValue);
	}

	@Override
	protected void makeActionsReportContributions(IToolBarManager toolbarManager, IContributionManager colorMenu, Composite cmp, ReportHelper reportHelper, boolean layoutVisible) {

		// No action contributions for this chart.
	}

	@Override
	protected ChartControlsPanel.TPSection createPlotArea(Composite parent, ReportHelper reportHelper) {

		// We first create the section as we want to add to here.
		chartOptionsSection = chartControlsPanel.getCreateSection("Chart Options");

		ChartControlsPanel.addSeparator( chartOptionsSection.getClient() );
		Composite composite = ChartControlsPanel.createComposite(chartOptionsSection.getClient());

		// Create a step scale that dictates what sensitivity iteration is displayed.
		String sweptVariableName = SensitivityOneWayBaseReport.getVariableDescription(reportHelper, 0);
		StepScaleEditor stepScaleEditor = new StepScaleEditor(
				"parVar",
				sweptVariableName + " = ",
				composite,
				reportHelper.getTreePreferences().getNumericFormattingHelper());

		// Scale steps are the cached variable values, in the map's key order.
		stepScaleEditor.setScale(List.copyOf(varsToStrategies.keySet()));
		stepScaleEditor.setCallback(() -> {
			// Only currentValue changes here. Because the cache is non-null, extractCEData skips
			// the query and reads this value's list.
			currentValue = stepScaleEditor.getCurrent();
			updateDataArea(reportHelper);
		});

		stepScaleEditor.setStartFinishCallback(running -> {
			// Sections are disabled while the scale runs and re-enabled when it stops.
			setSectionsEnabled(!running);
		});

		final ChartControlsPanel.TPSection section = super.createPlotArea( parent, reportHelper );

		chartControlsPanel.expand("Chart Options");

		return section;
	}

	/**
	 * Applies to every section except chartOptionsSection, so the running scale stays usable.
	 */
	private void setSectionsEnabled(boolean enable) {
		for (ChartControlsPanel.TPSection section : chartControlsPanel.getSections()) {
			if (section != chartOptionsSection) {
				section.setEnabled(enable);
			}
		}
	}
}
