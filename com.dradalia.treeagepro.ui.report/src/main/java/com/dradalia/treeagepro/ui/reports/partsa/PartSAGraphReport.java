/*
 * Base for PartSA line charts whose data maps named, indexed states to points. Each new chart
 * config gets the survival flag and x-axis number formatting from the time preferences. Rendering
 * loads the "standard-xy" script and then appends the config's threshold script after the parent's
 * output.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.google.common.collect.Multimap;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.ui.reports.ICombinable;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.util.NameIndex;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.List;
import java.util.function.Function;

public abstract class PartSAGraphReport extends JSChartReportViewer<Multimap<NameIndex, DoublePoint>> implements ICombinable {

	/**
	 * Given to every PartSASurvivalConfig this report creates, so subclasses choose survival or
	 * non-survival behaviour through the constructor.
	 */
	private final boolean survival;

	public PartSAGraphReport(final boolean survival) {
		this.survival = survival;
	}

	@Override
	protected PartSASurvivalConfig createChartConfig(
		final String modelName,
		final ReportHelper helper
	) {
		final PartSASurvivalConfig result = new PartSASurvivalConfig(modelName, survival);
		final NumericFormatPrefs pref = new NumericFormatPrefs(helper.getTreePreferences());
		// The x axis follows the tree's time format preferences: trailing-zero setting, decimal
		// places, and the showExactly chop-off mode.
		result.setNumericFormatX(new NumericFormatInfo(pref.getTimeTrailZeros(), false, pref.getTimeDecimalPlaces(), NumericFormatPrefs.ChopOff.showExactly));
		return result;
	}

	@Override
	protected PartSASurvivalConfig createChartConfig(final JSChartConfig cfg) {
		// The cast assumes the config came from this class; any other JSChartConfig type throws
		// ClassCastException.
		return new PartSASurvivalConfig((PartSASurvivalConfig) cfg);
	}

	@Override
	protected PartSASurvivalConfig getChartConfig() {
		return (PartSASurvivalConfig) super.getChartConfig();
	}

	@Override
	protected List<String> getDependencies() {
		return List.of(
			"standard-xy");
	}

	@Override
	protected void subRender(final Function<String, Object> consumer) {
		super.subRender(consumer);
		// Runs after super.subRender so the threshold script follows the base chart output.
		consumer.apply(getChartConfig().getRenderThreshScript());
	}

	/**
	 * tableName is inserted verbatim into the SQL. Ordering by StateIndex groups each state's rows
	 * together for the multimap built from them.
	 */
	static String getQuery(String tableName) {
		return "SELECT * FROM " + tableName + " ORDER BY StateIndex";
	}
}
