/*
 * Fixes the title and the stage and probability axis labels of a Markov state probability chart.
 * It records no cells and offers no series range of its own.
 */
package com.dradalia.treeagepro.ui.report.excel.markov;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

public class MarkovStateProbabilityExcelConfig extends AbstractExcelChartConfig {

	public MarkovStateProbabilityExcelConfig() {
		chartTitle = Messages.MarkovStateProbabilityExcelConfig_markovStateProbability;
	}

	@Override
	public String getXAxisLabel() {
		return Messages.MarkovStateProbabilityExcelConfig_stage;
	}

	@Override
	public String getYAxisLabel() {
		return Messages.MarkovStateProbabilityExcelConfig_prob;
	}

	@Override
	public int getChartType() {
		return 65;
	}

	@Override
	public String getSeriesRange() {
		throw new UnsupportedOperationException();
	}
}
