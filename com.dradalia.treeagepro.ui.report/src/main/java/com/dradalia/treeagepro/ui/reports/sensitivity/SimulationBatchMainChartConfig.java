/*
 * XY chart configuration type with no behaviour of its own; both constructors pass straight to
 * StandardXYChartConfig.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;

public class SimulationBatchMainChartConfig extends StandardXYChartConfig {
	
	public SimulationBatchMainChartConfig(SimulationBatchMainChartConfig config) {
		super(config);
	}

	public SimulationBatchMainChartConfig(String filePath) {
		super(filePath);
	}
}
