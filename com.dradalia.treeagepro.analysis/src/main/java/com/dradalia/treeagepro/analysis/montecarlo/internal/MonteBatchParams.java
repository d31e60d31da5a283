package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteSpecialProperties;
import com.dradalia.treeagepro.analysis.montecarlo.TreeParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.requirements.AnalysisBatchParams;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.io.Serializable;
import java.util.List;

/**
 * Internal class converts GUI user parameters into numbers and vectors used during calculations.  Class also contains the '2nd order' rules for trials and
 * samples.
 */
public final class MonteBatchParams implements AnalysisBatchParams, Serializable {

	public final MonteBasicUserParams basicParams;

	private final TreeParams treeParams;

	private transient AnalysisNode node;

	private transient MonteSpecialProperties mcsp;

	private transient AnalysisBase.CalcRequirements calcRequirements;

	private transient TreeGlobalsCache tgc;

	private transient IdentifierTables keywordTables;

	private transient List<TreeTracker> trackers;

	// number of trials run in parallel
	private int numParallelTrials;

	/**
	 * Only one of these is reported by getThisBatchStart. Sample batches use thisSampleStart;
	 * trial-only batches use thisTrialStart.
	 */
	private int thisTrialStart;
	private int thisSampleStart;

	public MonteBatchParams(MonteCarlo mc, AnalysisBase.CalcRequirements cr) {
		MonteCarloAnalysisParams parameters = mc.getUserParams();

		// MC specific parameters
		basicParams = new MonteBasicUserParams(parameters.getBasic());

		// generic tree probabilistic parameters
		treeParams = new TreeParams(mc.getTreeParams());

		mcsp = new MonteSpecialProperties(cr);
		calcRequirements = cr;
		node = parameters.getNode();
	}

	/**
	 * The copy shares calcRequirements, node and mcsp with the source but leaves tgc,
	 * keywordTables and trackers null. prepCalc must run on the copy before getThisBatchSize or
	 * getParallelTrialMCOutputSize.
	 */
	public MonteBatchParams(MonteBatchParams mbp) {
		basicParams = new MonteBasicUserParams();
		treeParams = new TreeParams();
		copyFrom(mbp);
	}

	private int numVOI() {
		return (basicParams.isDoVOI()) ? basicParams.getNumSamples() : 0;
	}

	public int numSamples() {
		return basicParams.getNumSamples();
	}

	@Override
	public int getThisBatchStart() {
		return (basicParams.getNumSamples() > 0) ? thisSampleStart : thisTrialStart;
	}

	/**
	 * Prepare the state machine for calculations.  Take to the traditional design and numerically configure the needed 'system variables'.  SampleVOISize,
	 * SampleSize, TrialSize, and ParallelTrialSize. (In addition, the parallel trial set varaibles for the dash boarding.)
	 */
	@Override
	public void prepCalc() {
		// tgc is fetched only once per instance, so later prepCalc calls keep the first cache they
		// saw.
		if (tgc == null) {
			tgc = calcRequirements.getTreeGlobalsCacheCurrent();
			keywordTables = tgc.getIdentifierTables();
		}
		trackers = keywordTables.getTrackers().getTrackerList();

		// The sizes are assigned in layers and later writes win. The parallel block overrides
		// trialSize, then the if-else chain overrides one size with the iteration count. For
		// example, with VOI on and 100 samples, sampleVOISize is first 100 and then becomes
		// getNumIterations().
		keywordTables.trialSize.setValueRawInt(basicParams.trialSize());
		keywordTables.sampleSize.setValueRawInt(basicParams.getNumSamples());

		keywordTables.sampleVOISize.setValueRawInt(numVOI());


		// clear these values in case we are not doing parallel trials.
		keywordTables.parallelTrialMCOutputSize.setValueRawInt(0);

		if (basicParams.isDoParallelTrials()) {
			// In parallel mode the trial size becomes the number of trials run at once.
			setNumParallelTrials(basicParams.trialSize());
			keywordTables.trialSize.setValueRawInt(numParallelTrials);
			keywordTables.parallelTrialSetsSize.setValueRawInt(basicParams.getNumParallelSets());
		}

		// Do this for both parallel and non-parallel trial set methodologies based on if-elseif-else
		if (numVOI() > 0) {
			keywordTables.sampleVOISize.setValueRawInt(basicParams.getNumIterations());
			keywordTables.sampleSize.setValueRawInt(basicParams.getNumInnerSamples());
		} else if (basicParams.getNumSamples() > 0) {
			keywordTables.sampleSize.setValueRawInt(basicParams.getNumIterations());
		} else if (basicParams.getNumParallelSets() > 0) {
			keywordTables.parallelTrialSetsSize.setValueRawInt(basicParams.getNumIterations());
		} else {
			keywordTables.trialSize.setValueRawInt(basicParams.getNumIterations());
		}

		// numParallelTrials is still 0 unless parallel trials were set, so this branch only
		// applies to a parallel run of size 1.
		if (numParallelTrials == 1) {
			// trials run one at a time: size dynamically when non-coherent probabilities or dynamic trials are allowed
			if (tgc.getTreeGlobals().getTree().getPreferences().allowNonCoherentProbs() || basicParams
					.isDoDynamicTrials()) {
				tgc.setDynamicSize(true);
				keywordTables.parallelTrialMCOutputSize.setValueRawInt(0);
			}
		}
	}

	public int getParallelTrialMCOutputSize() {
		return keywordTables.parallelTrialMCOutputSize.getValueRawInt();
	}

	public int numTrials() {
		return basicParams.getNumTrials();
	}

	public int curTrial() {
		return keywordTables.curTrial.getValueRawInt();
	}

	@Override
	public boolean isError() {
		return calcRequirements.isError();
	}

	public List<TreeTracker> getTrackers() {
		return trackers;
	}

	public void setNumParallelTrials(int trialSize) {
		this.numParallelTrials = trialSize;
	}

	public int getNumParallelTrials() {
		return numParallelTrials;
	}

	public TreeParams getTreeParams() {
		return treeParams;
	}

	public AnalysisNode getNode() {
		return node;
	}

	@Override
	public CalculationErrorData getErrorMessage() {
		return calcRequirements.getErrorData();
	}

	public void setThisTrialStart(int startSoFar) {
		this.thisTrialStart = startSoFar;
	}

	public int getThisTrialStart() {
		return thisTrialStart;
	}

	public void setThisSampleStart(int thisSampleStart) {
		this.thisSampleStart = thisSampleStart;
	}

	public int getThisSampleStart() {
		return thisSampleStart;
	}

	public MonteSpecialProperties getMonteCarloSpecialProperties() {
		return mcsp;
	}

	@Override
	public void copyFrom(AnalysisBatchParams abp) {
		MonteBatchParams source = (MonteBatchParams) abp;
		this.calcRequirements = source.calcRequirements;
		this.node = source.node;
		this.basicParams.copyFrom(source.basicParams);
		this.treeParams.copyFrom(source.treeParams);
		this.mcsp = source.mcsp;
		this.thisSampleStart = source.thisSampleStart;
		this.thisTrialStart = source.thisTrialStart;
		this.numParallelTrials = source.numParallelTrials;
	}

	/**
	 * this returns the number of rows in a batch grid monte carlo calculation.
	 */
	public int getThisBatchSize() {
		// The precedence is samples, then parallel sets, then a single dynamically sized trial,
		// then the trial count. For example, 200 samples gives 200 rows whatever the trial count.
		if (numSamples() > 0)
			return numSamples();
		if (this.basicParams.getNumParallelSets() > 0)
			return this.basicParams.getNumParallelSets();
		// return 1 to signal that each trial is its own Monte Carlo with dynamic sizing
		if (getNumParallelTrials() == 1)
			if (tgc.getTreeGlobals().getTree().getPreferences().allowNonCoherentProbs())
				return 1;
		return numTrials();
	}
}
