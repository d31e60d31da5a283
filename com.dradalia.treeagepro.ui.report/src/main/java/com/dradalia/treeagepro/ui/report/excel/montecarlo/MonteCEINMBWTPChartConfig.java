/*
 * Incremental net monetary benefit variant of the shared WTP chart; it only sets the title and the
 * Y-axis label.
 */
package com.dradalia.treeagepro.ui.report.excel.montecarlo;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

public class MonteCEINMBWTPChartConfig extends AbstractMonteCENMBWTPChartConfig {
	public MonteCEINMBWTPChartConfig() {
		chartTitle = Messages.MonteCEINMBWTPChartConfig_inmbwtp;
	}

	@Override
	public String getYAxisLabel() {
		return Messages.MonteCEINMBWTPChartConfig_inmb;
	}
}
