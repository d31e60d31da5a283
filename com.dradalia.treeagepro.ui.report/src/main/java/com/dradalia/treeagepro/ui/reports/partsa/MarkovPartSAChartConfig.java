/*
 * Chart settings for Markov PartSA survival curves: a titled instance labels its axes Stage and
 * Survival Proportion and hides point markers, and the rescale parameters name the MarkovSurvival
 * table and column X.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.util.Pair;

public class MarkovPartSAChartConfig extends StandardXYChartConfig
{
	public MarkovPartSAChartConfig(MarkovPartSAChartConfig config)
	{
		super(config);
	}

	public MarkovPartSAChartConfig(String title)
	{
		super(title);
		setAxesTitles(new Pair<>("Stage", "Survival Proportion"));
		setShowMarkers(false);
	}

	@Override
	public Pair<String, String> getRescaleXAxisParams()
	{
		return new Pair<>("MarkovSurvival", "X");
	}
}
