/*
 * Three-way sensitivity chart that shows one x-y slice of SensitivitySimpleThreeWay at a time,
 * with the slice chosen by the third variable. extractData groups the rows by that z value into
 * separate point multimaps and returns the first slice, filling the chart config the same way as
 * the two-way report. createPlotArea relies on the zValues that extractData fills and adds a step
 * editor over them. Each step swaps the secondary data to the chosen slice and re-renders, while
 * the other controls are disabled during stepping.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.StepScaleEditor;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class Sensitivity3WayJSChartReport extends Sensitivity2WayJSChartReport {

	private ChartControlsPanel.TPSection chartOptionsSection;
	private Composite zIntervalsComposite;

	/**
	 * Distinct z values in first-seen query order. The editor steps through them, and index 0 is
	 * the initial slice.
	 */
	private List<Double> zValues;

	/**
	 * Maps each z value to its own grid-point multimap, so a step only changes which multimap
	 * feeds the secondary data.
	 */
	private Map<Double, ListMultimap<DoublePoint, Pair<Integer, Double>>> zxyStrategyVal;

	@Override
	protected List<IAction> getReportActions(final ReportHelper context, final boolean isPreview) {
		// Only the text and metadata reports are offered, with no 3D entry.
		return List.of(Sensitivity2WayJSChartReport.getReportAction(Messages.SensitivityBaseReport_TextReport, "sensitivity-text-3way", context),
				SensitivityMetadataReport.getAction(context));
	}

	@Override
	protected ChartControlsPanel.TPSection createPlotArea(final Composite parent, final ReportHelper context) {
		chartOptionsSection = super.createPlotArea(parent, context);

		zIntervalsComposite = ChartControlsPanel.createComposite(chartOptionsSection.getClient());
		final String units = SensitivityOneWayBaseReport.getVariableDescription(context, 3 /* Z-Axis */);
		final StepScaleEditor editor = new StepScaleEditor("parVar", units + " = ", zIntervalsComposite, (NumericFormatting) context.getParameters().get("NUMERIC_FORMATTING"));
		// The parVar parameter starts at the first z value, matching the slice extractData
		// returned.
		if(!zValues.isEmpty()) setParameter(context, "parVar", zValues.get(0).toString());
		editor.setScale(zValues);
		editor.setCallback(() -> {
			setParameter(context, "parVar", editor.getCurrent().toString());
			// The new slice goes into the secondary data first. The state script then runs before
			// the render script, so the render uses the updated state.
			getChartConfig().setSecondaryData(createSecondaryData(zxyStrategyVal.get(editor.getCurrent())));
			getJSRenderer().execute(getChartConfig().getSetStateScript()); // update state
			getJSRenderer().execute(getChartConfig().getRenderDataScript()); // render
		});
		// While the editor is busy, the other controls are turned off.
		editor.setStartFinishCallback(isBusy -> setSectionsEnabled(!isBusy));

		chartControlsPanel.expand("Chart Options");

		return chartOptionsSection;
	}

	/**
	 * Toggles every section except chart options as a whole. Inside chart options, each child but
	 * the z editor composite is toggled, so enabled=false leaves only the z editor usable.
	 */
	private void setSectionsEnabled(final boolean enabled) {
		for (final ChartControlsPanel.TPSection section : chartControlsPanel.getSections()) {
			if(section == chartOptionsSection) {
				for (final Control child : section.getClient().getChildren()) {
					if(child == zIntervalsComposite) continue; // leave this yet enabled (managing it's state itself)
					child.setEnabled(enabled);
				}
			} else section.setEnabled(enabled);
		}
	}

	@Override
	protected Sensitivity3WayItem createSensitivityItem(final ResultSet resultSet) throws SQLException {
		final int strategy = resultSet.getInt("STRATEGYINDEX");
		final String strategyName = resultSet.getString("STRATEGY");
		final double var1 = resultSet.getDouble("VARIABLE1");
		final double var2 = resultSet.getDouble("VARIABLE2");
		final double var3 = resultSet.getDouble("VARIABLE3");
		final double val = resultSet.getDouble("VAL");
		return new Sensitivity3WayItem(strategy, strategyName, var1, var2, var3, val);
	}

	@Override
	protected Pair<ListMultimap<DoublePoint, Pair<Integer, Double>>, List<DoublePoint>> extractData(final ReportHelper context) {
		final ReportParameters params = getReportParameters(context);
		final boolean optPathHigh = Boolean.TRUE.equals((params.getDataProviderParameters()).get("optType"));

		zxyStrategyVal = new HashMap<>();
		final ImmutableSet.Builder<Double> xValsSetBuilder = ImmutableSet.builder();
		final ImmutableSet.Builder<Double> yValsSetBuilder = ImmutableSet.builder();
		final ImmutableSet.Builder<Double> zValsSetBuilder = ImmutableSet.builder();
		final ImmutableSet.Builder<Pair<Integer, String>> strategySetBuilder = ImmutableSet.builder();
		try {
			final ResultSet dataset = context.getDatabaseManager().execute(getQuery());
			JDBCUtil.resultSetToStream(() -> dataset, this::createSensitivityItem).forEach(c -> {
				// A new multimap is created the first time a z value appears, and later rows with
				// the same z add to it.
				if(!zxyStrategyVal.containsKey(c.variable3)) zxyStrategyVal.put(c.variable3, ArrayListMultimap.create());
				zxyStrategyVal.get(c.variable3).put(new DoublePoint(c.variable1, c.variable2), new Pair<>(c.strategyIndex, c.value));
				xValsSetBuilder.add(c.variable1);
				yValsSetBuilder.add(c.variable2);
				zValsSetBuilder.add(c.variable3);
				strategySetBuilder.add(new Pair<>(c.strategyIndex, c.strategyName));
			});
		} catch (final SQLException ex) {
			LoggingUtil.getLog().error("", ex);
			return null;
		}

		// fulfill chart config with proper information
		final ImmutableList<Double> var1Vals = xValsSetBuilder.build().asList();
		final ImmutableList<Double> var2Vals = yValsSetBuilder.build().asList();
		// zValues is kept in a field for createPlotArea. With no rows, get(0) below throws.
		zValues = zValsSetBuilder.build().asList();
		final List<String> seriesNames = strategySetBuilder.build().stream().sorted(Comparator.comparing(Pair::left)).map(Pair::right).toList();

		getChartConfig().setOptimalPathHigh(optPathHigh);
		getChartConfig().setSeriesNames(seriesNames);
		getChartConfig().setVariableValues(List.of(var1Vals, var2Vals));
		getChartConfig().setVariableParameters(
				List.of(getVariableParams(params, 0 /* Variable 1 */), getVariableParams(params, 1 /* Variable 2 */)));

		// Only the first slice is returned, and createData turns it into secondary data. The
		// corners cover all slices, because the x and y values are gathered over every z.
		return new Pair<>(zxyStrategyVal.get(zValues.get(0)), List.of(
				new DoublePoint(Collections.<Double>min(var1Vals), Collections.<Double>min(var2Vals)),
				new DoublePoint(Collections.<Double>max(var1Vals), Collections.<Double>max(var2Vals))));
	}

	@Override
	protected Map<String, Object> getChartParameters(final ReportParameters currentParameters) {
		return (Map<String, Object>) currentParameters.getReportDesignParameters().get("sens3wayXYisoChart");
	}

	@Override
	protected String getOriginalReportID(final ReportHelper context) {
		return "sens3wayXYisoChart";
	}

	@Override
	protected String getQuery() {
		return "select * from SensitivitySimpleThreeWay order by variable1, variable2, variable3";
	}
}
