/*
 * Holds the per-analysis special keywords, reward stores and distribution samplers that
 * expressions read during calculation. The constructor registers the built-in keywords and sizes
 * every reward store by the reward-set count. A table built from a main table copies that count
 * but registers its keywords into a new keyword table. setupValueTables fills the thread and
 * payoff keywords from the calculation requirements and runs the base setup. It then wraps each
 * document distribution in a sampler and links correlation distributions to the samplers they
 * name. initDistributions and initTrackers reset those samplers and trackers.
 */
package com.dradalia.treeagepro.analysis.parser.internal;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.microsimulation.EVStoreRwdX;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.KeywordEVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.identifiers.TreeNodeIdKeyword;
import com.dradalia.treeagepro.identifiers.TreeNodeLabelKeyword;
import com.dradalia.treeagepro.identifiers.TreeNodeStateIndexKeyword;
import com.dradalia.treeagepro.identifiers.TreeNodeStrategyKeyword;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeyword;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordDouble;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordTable;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.parser.UserMatrixData;
import com.dradalia.treeagepro.util.math.distributions.DistCorrelation;
import com.dradalia.treeagepro.util.math.distributions.DistributionUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Identifier tables holding the special keywords, reward stores and
 * distributions used during calculation.
 */
public final class IdentifierTables extends ParserIdentifierTables {
	// Rewards
	public final EVStore					mCurrentRwd;
	public final EVStore					mLastRwd;
	public final EVStore					mTotalRwd;
	public final EVStore					mCurrentRwdX;
	public final EVStoreRwdX				mNodeRwdX;
	public final EVStoreRwdX				mLastRwdX;
	public final EVStoreRwdX				mTotalRwdX;
	public final EVStore					currentEventReward;
	public final EVStore					currentTimeReward;
	public final EVStoreRwdX				totalEventRewardX;
	public final EVStoreRwdX				totalTimeRewardX;

	// Special Int Variables:
	public final TreeSpecialKeywordInt		ctNestedTGC;				// cache nesting level
	public final TreeSpecialKeywordInt		threadIndex;				// thread index
	public final TreeSpecialKeywordInt		curSample;				// current sample number
	public final TreeSpecialKeywordInt		curTrial;					// current trial number
	public final TreeSpecialKeywordInt		curVOI;					// current VOI sample number
	public final TreeSpecialKeywordInt		trialSize;
	public final TreeSpecialKeywordInt		sampleSize;
	public final TreeSpecialKeywordInt		sampleVOISize;
	public final TreeSpecialKeywordInt		payoffSet;
	public final TreeSpecialKeywordInt		gMarkovStage;				// stage #
	public final TreeSpecialKeywordInt		gMarkovTunnel;				// tunnel #
	public final TreeSpecialKeywordInt		curParentTrialIndex;
	public final TreeSpecialKeywordInt		curParallelTrialSet;
	public final TreeSpecialKeywordInt		parallelTrialSetsSize;
	public final TreeSpecialKeywordInt		parallelTrialMCOutputSize;

	// Special Double Variables:
	public final TreeSpecialKeywordDouble	curSimClock;
	public final TreeSpecialKeywordDouble	eventTime;
	public final TreeSpecialKeywordDouble	totalTime;
	public final TreeSpecialKeywordDouble	priorTime;				// Time of previous event

	/**
	 * Number of reward sets given to every reward store built in the constructor.
	 */
	private final short						numberRewardSets;

	/**
	 * Each call builds a throwaway dummy analysis and calculation requirements for the node's
	 * document, then returns the keyword variables of their current tree-globals cache; nothing is
	 * kept between calls.
	 */
	public static Collection<TreeSpecialKeyword> getKeywords(AnalysisNode node) {
		return AnalysisBase.createDummyAnalysis().createDummyCalcRequirements(node.getTreeDocumentProxy(), node)
				.getTreeGlobalsCacheCurrent().getIdentifierTables().keywords.getVariables();
	}

	// base type special variables
	public IdentifierTables(IdentifierTables mainTable, UserMatrixData userMatrixData, TreePreferencesAnalyze prefs,
			MonteBasicUserParams params) {
		super(mainTable, prefs.getTreePreferences(), userMatrixData);

		// A child table copies the main table's reward-set count and replaces its keyword table
		// with a new empty one before the keywords below are registered into it.
		if (mainTable != null) {
			this.numberRewardSets = mainTable.numberRewardSets;
			this.keywords = new TreeSpecialKeywordTable();
		} else {
			// A top-level table takes the count from the preferences' MaxAttrToCalc.
			this.numberRewardSets = prefs.MaxAttrToCalc();
		}

		// Only _trial, _sample, _voi_sample, _tunnel and _parallel_trials_set are registered with
		// addKeywordMakeOneBased; the rest use addKeyword. Each returned handle is kept in a field
		// so its value can be set and read through it.
		this.curTrial = getKeywords().addKeywordMakeOneBased("_trial", 0);
		this.curSample = getKeywords().addKeywordMakeOneBased("_sample", 0);
		this.trialSize = getKeywords().addKeyword("_trial_size", 0);
		this.curVOI = getKeywords().addKeywordMakeOneBased("_voi_sample", 0);
		this.sampleSize = getKeywords().addKeyword("_sample_size", 0);
		this.sampleVOISize = getKeywords().addKeyword("_voi_sample_size", 0);
		this.threadIndex = getKeywords().addKeyword("_thread_index", 0);
		this.ctNestedTGC = getKeywords().addKeyword("_cache_level", 0);
		this.payoffSet = getKeywords().addKeyword("_payoff_set", 0);

		this.gMarkovTunnel = getKeywords().addKeywordMakeOneBased("_tunnel", 0);
		this.curParallelTrialSet = getKeywords().addKeywordMakeOneBased("_parallel_trials_set", 0);
		this.gMarkovStage = getKeywords().addKeyword("_stage", 0);

		// _stage_mid is computed on each read rather than stored, so it follows the current stage:
		// with gMarkovStage at 3 it yields 3.5.
		getKeywords().addCustomKeyword(new TreeSpecialKeyword("_stage_mid") {
			public Object getValue() {
				return IdentifierTables.this.gMarkovStage.getValueRawInt() + 0.5;
			}
		});

		// Reward and Rewardset:
		this.mLastRwd = new KeywordEVStore(getKeywords(), "_stage", numberRewardSets);
		this.mTotalRwd = new KeywordEVStore(getKeywords(), "_total", numberRewardSets);
		this.mCurrentRwd = new SimpleEVStore(numberRewardSets);

		// The RwdX stores follow the same split: the stage, node and total stores are built on the
		// keyword table, while totalEventRewardX and totalTimeRewardX get only the count.
		this.mLastRwdX = new EVStoreRwdX(getKeywords(), "_stage_rwdx", numberRewardSets);
		this.mNodeRwdX = new EVStoreRwdX(getKeywords(), "_node_rwdx", numberRewardSets);
		this.mTotalRwdX = new EVStoreRwdX(getKeywords(), "_total_rwdx", numberRewardSets);
		this.mCurrentRwdX = new SimpleEVStore(numberRewardSets);
		this.currentEventReward = new SimpleEVStore(numberRewardSets);
		this.currentTimeReward = new SimpleEVStore(numberRewardSets);
		this.totalEventRewardX = new EVStoreRwdX(numberRewardSets);
		this.totalTimeRewardX = new EVStoreRwdX(numberRewardSets);

		this.parallelTrialSetsSize = getKeywords().addKeyword("_parallel_trials_sets_size", 0);
		this.curParentTrialIndex = getKeywords().addKeyword("_parallel_trial_creator", 0);

		// Time
		this.curSimClock = getKeywords().addKeywordDouble("_parallel_trials_clock", 0.0);
		this.totalTime = getKeywords().addKeywordDouble("_time", 0.0);
		this.eventTime = getKeywords().addKeywordDouble("_event_time", 0.0);
		this.priorTime = getKeywords().addKeywordDouble("_prior_time", 0.0);

		this.parallelTrialMCOutputSize = getKeywords().addKeyword("_parallel_trials_size", 0);

		getKeywords().addTreeNodeKeyword(new TreeNodeIdKeyword());
		getKeywords().addTreeNodeKeyword(new TreeNodeLabelKeyword());
		getKeywords().addTreeNodeKeyword(new TreeNodeStrategyKeyword());
		getKeywords().addTreeNodeKeyword(new TreeNodeStateIndexKeyword());

		// _seed takes the batch seed from params, or 0 when params is null; the trial, sample, VOI
		// and strategy seeds start at 0.
		getKeywords().addKeyword("_seed", (params == null ? 0 : params.getBatchSeed()));

		getKeywords().addKeyword("_trial_seed", 0);
		getKeywords().addKeyword("_sample_seed", 0);
		getKeywords().addKeyword("_voi_seed", 0);
		getKeywords().addKeyword("_strategy_seed", 0);
	}

	/**
	 * Sets the thread index and payoff set keywords, then sets up the base
	 * tables and adds the document's distributions.
	 */
	public void setupValueTables(AnalysisBase.CalcRequirements req, TreeDocument treeDoc, AnalysisNode node) {
		// Without requirements, the thread index and payoff set keep their current values.
		if (req != null) {
			this.threadIndex.setValueRawInt(req.getThreadLocalData().getThreadIndex());
			// When req.isCE() is true, the payoff set comes from the preferences' effPayoff;
			// otherwise it comes from simplePayoff.
			if (req.isCE()) {
				payoffSet.setValueRawInt(req.getPrefs().effPayoff());
			} else {
				payoffSet.setValueRawInt(req.simplePayoff());
			}
		}
		// The base setup runs before the samplers are built, and the samplers take the inherited
		// tables field.
		super.setupValueTables(treeDoc);
		addDistributions(req, treeDoc, node);
	}

	/**
	 * Each sampler is initialised with the requirements' random generator as it is added.
	 * Correlations are linked only after the loop, because they look up their member distributions
	 * by name in the complete list.
	 */
	private void addDistributions(AnalysisBase.CalcRequirements req, TreeDocument treeDoc, IAnalysisNodeProxy node) {
		boolean hasCorrelation = false;
		for (Object o : treeDoc.getDistributions()) {
			DistributionSampler distSampler = (DistributionSampler) o;
			final DistSamplerAnalyze samplerData = new DistSamplerAnalyze(distSampler, tables, req, node);
			samplerData.init(req.getSimInfoData().getRandGen());
			this.distributions.addTreeDistributionSampler(samplerData);
			if (distSampler.getType() == DistributionType.CORRELATION) {
				hasCorrelation = true;
			}
		}
		if (hasCorrelation) {
			initCorrelatedDistributions();
		}
	}

	/**
	 * The references map spans all correlation distributions. It maps each lower-cased member name
	 * to the correlation that claimed it, so a member can belong to only one correlation. A
	 * correlation gets an error if a name is missing, has a different sampling rate or is already
	 * claimed, and names claimed before the failing one stay claimed. Example: if C1 comes first
	 * and names A and B, and C2 names B, then C2 gets the "referenced by" error. If C1 names A
	 * twice, the second A finds C1 itself and gives the non-unique error.
	 */
	private void initCorrelatedDistributions() {
		Map<String, DistSamplerAnalyze> references = new HashMap<>();
		for (TreeDistributionSampler root : distributions.getDistributionSamplerList()) {
			if (root.getType() == DistributionType.CORRELATION) {
				DistSamplerAnalyze rootSamplerAnalyze = (DistSamplerAnalyze) root;
				DistCorrelation corrDistribution = (DistCorrelation) rootSamplerAnalyze.getDistribution();
				List<DistSamplerAnalyze> samplers = new ArrayList<>();
				String error = null;
				for (String name : corrDistribution.getDistributionNames()) {
					// Names are lower-cased both for the sampler lookup and as reference keys, so
					// "A" and "a" count as the same distribution.
					String key = name.toLowerCase();
					TreeDistributionSampler sampler = distributions.getVariable(key);
					if (sampler == null) {
						error = "The distribution '%s' references a nonexistent distribution '%s'"
								.formatted(root.getDistSampler().getNameID(), name);
						break;
					}
					if (sampler.getDistSampler().getSamplingRate() != root.getDistSampler().getSamplingRate()) {
						error = "The distribution '%s' references the distribution '%s' with a different sampling rate. The rate of '%s' is %s, the rate of '%s' is %s."
								.formatted(root.getDistSampler().getNameID(), sampler.getDistSampler().getNameID(),
										root.getDistSampler().getNameID(),
										DistributionUtilities
												.getSamplingRateName(root.getDistSampler().getSamplingRate()),
										sampler.getDistSampler().getNameID(), DistributionUtilities
												.getSamplingRateName(sampler.getDistSampler().getSamplingRate()));
						break;
					}
					DistSamplerAnalyze analyze = references.get(key);
					if (analyze != null) {
						error = (analyze == root ? "The correlated distributions in '%s' are non-unique".formatted(
								root.getDistSampler().getNameID())
								: "The distribution '%s' is referenced by '%s' and '%s'. Correlated distributions must be unique."
										.formatted(sampler.getDistSampler().getNameID(),
												root.getDistSampler().getNameID(),
												analyze.getDistSampler().getNameID()));
						break;
					}
					samplers.add((DistSamplerAnalyze) sampler);
					references.put(key, rootSamplerAnalyze);
				}
				// Members are flagged as correlated and handed over only when every name passed.
				// On error, no member is flagged and setDistributions is not called.
				if (error == null) {
					samplers.forEach(s -> s.setCorrelated(true));
					corrDistribution.setDistributions(samplers.stream().map(DistSamplerAnalyze::getDistribution).toList());
				} else {
					corrDistribution.setError(error);
				}
			}
		}
	}

	public int getTunnel() {
		return gMarkovTunnel.getValueRawInt();
	}

	public int getStage() {
		return gMarkovStage.getValueRawInt();
	}

	/**
	 * Resamples each sampler with resample(false) and returns true exactly when at least one
	 * sampler exists.
	 */
	public boolean initDistributions() {
		boolean result = false;
		for (TreeDistributionSampler dt : this.getDistributions().getDistributionSamplerList()) {
			dt.resample(false);
			result = true;
		}
		return result;
	}

	/**
	 * Resets each tracker's value; the result is true exactly when the tracker list is not empty.
	 */
	public boolean initTrackers() {
		for (TreeTracker tt : this.getTrackers().getVariables()) {
			tt.resetTrackValue();
		}
		return !getTrackers().getVariables().isEmpty();
	}

	/**
	 * The count is read from the length of mTotalRwdX's current value array, not from
	 * numberRewardSets.
	 */
	public int getAttrCount() {
		return mTotalRwdX.get().getValue().length;
	}
}
