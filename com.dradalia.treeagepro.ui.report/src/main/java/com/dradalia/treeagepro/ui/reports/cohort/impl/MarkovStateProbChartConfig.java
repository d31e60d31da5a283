/*
 * Chart settings for the state proportion by stage chart, with its axes titled Stage and State
 * Proportion.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.util.Pair;

public class MarkovStateProbChartConfig extends StandardXYChartConfig {
	public MarkovStateProbChartConfig(MarkovStateProbChartConfig src) {
		super(src);
	}

	public MarkovStateProbChartConfig(String name, boolean visible) {
		super(name, visible);
		setAxesTitles(new Pair<>("Stage", "State Proportion"));
	}

	/**
	 * Returns the StateProbData and Stage names used when the X axis is rescaled.
	 */
	@Override
	public Pair<String, String> getRescaleXAxisParams() {
		return new Pair<>("StateProbData", "Stage");
	}

	@Override
	protected String getChartClassName() {
		return "MarkovStateProbabilityChart";
	}
}
