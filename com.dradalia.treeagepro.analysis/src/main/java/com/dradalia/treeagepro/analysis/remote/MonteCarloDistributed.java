/*
 * Monte Carlo analysis variant for a remote worker. It uses a distributed master and, before the
 * inherited parameter interpretation, replaces the user's run size with this batch's share.
 */
package com.dradalia.treeagepro.analysis.remote;

import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteBatchParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.report.ReportParameters;

public class MonteCarloDistributed extends MonteCarlo {

	public MonteCarloDistributed(AnalysisNode node, ReportParameters reportParameters, MonteBatchParams batchParams) {
		super(node, reportParameters, batchParams);
	}

	@Override
	protected void initMaster() {
		setAnalysisMaster(new MonteMasterDistributed(this, getDoc(), false));
	}

	@Override
	protected boolean interpretParams() {
		if(getUserParams().getBasic().getSeed() > 0) {
			getUserParams().setNumThreads(1); // force 1 thread when a seed is set
		}
		
		MonteBatchParams batchParams = getBatchParams();
		MonteBasicUserParams monteParams = getUserParams().getBasic(); 
		// The first positive count in the order samples, parallel sets, trials is replaced by the
		// batch value; for example, 1000 user samples with a batch of 250 leave 250. If neither
		// samples nor parallel sets is positive, trials is overwritten.
		if (monteParams.getNumSamples() > 0) {
			monteParams.setNumSamples(batchParams.numSamples());
		} else if (monteParams.getNumParallelSets() > 0) { 
			monteParams.setNumParallelSets(batchParams.getNumParallelTrials());
		} else {
			monteParams.setNumTrials(batchParams.numTrials());
		}
		return super.interpretParams();
	}
}
