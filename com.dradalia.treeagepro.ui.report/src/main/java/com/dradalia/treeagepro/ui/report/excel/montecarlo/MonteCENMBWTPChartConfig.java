/*
 * Net monetary benefit variant of the shared WTP chart; it only supplies its localized title and
 * Y-axis label.
 */
package com.dradalia.treeagepro.ui.report.excel.montecarlo;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

public class MonteCENMBWTPChartConfig extends AbstractMonteCENMBWTPChartConfig {
	public MonteCENMBWTPChartConfig() {
		chartTitle = Messages.MonteCENMBWTPChartConfig_nmbwtp;
	}

	@Override
	public String getYAxisLabel() {
		return Messages.MonteCENMBWTPChartConfig_nmb;
	}

}
