/*
 * Monte Carlo output that keeps a second, distributed copy of its data. Every setData(N, ...) call
 * also stores the resulting data through setDistributedData, and useDistributedData puts that copy
 * back as the current data.
 */
package com.dradalia.treeagepro.analysis.remote;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;

public class MonteCarloDistributedOutput extends MonteCarloOutput {
	private static final long serialVersionUID = 7946146217032664795L;
	
	public MonteCarloDistributedOutput(MonteCarloProcessor process, int index) {
		super(process, index);
	}
	
	@Override
	protected void setData(int N, boolean runNumbersAreSorted, boolean storePerRunNumbers) {
		super.setData(N, runNumbersAreSorted, storePerRunNumbers);
		// Runs after the superclass has built the data, so the copy matches what setData just
		// produced.
		setDistributedData(getData());
	}
	
	public MonteCarloDistributedOutput(MonteCarlo analysis, AnalysisBase.CalcRequirements requirements, int n_bins, boolean summarize_only) {
		super(analysis, requirements, n_bins, false, summarize_only);
	}
	
	public void useDistributedData() {
		setData(getDistributedData());
	}
}
