/*
 * Runs the cohort analysis of one Markov, DES or MDP node. The public constructor first resolves
 * the structural checks and decides whether the cohort is non-coherent. It then initializes the
 * Markov run, builds the termination expression and creates the CohortLoop, which run() executes
 * while this cohort is registered on cr. During the loop, callbacks write state and DES transition
 * rewards into EVStore fields chosen by calc type: benefit-cost, cost-effectiveness, or single or
 * multi-attribute. For non-coherent cohorts, callbacks also add transition tolls, weighted by
 * cumulative probability, to state caches and global rewards. Shared run state lives in cr, minfo
 * and treeGlobalsCache.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.TreeTraverser;
import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteSamplingUtil;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.analysis.requirements.CalcRequirementsData;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.DoubleRef;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.MyRandGen;

import java.util.List;

public class MarkovCohort
{
	public final MarkovAnalysisNode markov;
	public final TreeDocumentProxy td;
	public final AnalysisBase.CalcRequirements cr;
	public TreeGlobalsCache treeGlobalsCache;
	/**
	 * Added to the stores only for initial and startup reward types, and only when non-null.
	 */
	private EVStore parentStore;
	public final EVStore output;

	public final TreePreferencesCalcReqData calcReqData;
	// the number of cycles in the MDP model, or zero if !MDP.
	public int cyclesMDP;

	/**
	 * True when the node has at least one tunnel.
	 */
	public final boolean doTunnels;

	/**
	 * Set only by init(), and only for a cohort that is not nested; otherwise null.
	 */
	public MarkovCohortOutput mgraph;
	public final MyRandGen rg;
	public MonteSamplingUtil monteSamplingUtil;

	protected final MarkovStructuralChecks msi;
	protected final CalcRequirementsData.MarkovInfoCalcReqs minfo;

	// termination condition
	protected ParseableAnalyze mTerm;

	/**
	 * Stage cap for checkTerminatingCondition, already clamped by getMaxStages().
	 */
	private final int maxMarkovStages;
	/**
	 * Stays null when initialization aborts or throws; the public constructor's finally block
	 * relies on that to call doneMarkov.
	 */
	private CohortLoop cohortLoop;

	/**
	 * Writes isNonCoherentCohort into the shared minfo and mirrors it onto the current graph, so
	 * any later cohort built on the same cr overwrites these flags.
	 */
	protected MarkovCohort(AnalysisBase.CalcRequirements cr,
						   MarkovAnalysisNode markov,
						   MarkovStructuralChecks msi,
						   EVStore output,
						   TreeGlobalsCache treeGlobalsCache,
						   boolean isNonCoherentCohort)
	{
		this.cr = cr;
		this.markov = markov;
		this.msi = msi;
		this.output = output;
		this.treeGlobalsCache = treeGlobalsCache;

		// Save some indirection in often-used fields.
		this.rg = cr.getSimInfoData().getRandGen();
		this.monteSamplingUtil = cr.getSimInfoData().monteSamplingUtil;
		this.td = cr.getTreeDoc();
		this.calcReqData = cr.getTreePrefsData().calcReqData;
		this.minfo = cr.getMarkovInfoData();
		this.doTunnels = markov.getTotalTunnels() > 0;

		maxMarkovStages = getMaxStages();

		minfo.isNonCoherentCohort = isNonCoherentCohort;
		if (minfo.currentMGraph != null)
		{
			minfo.currentMGraph.useSumForCohort = isNonCoherentCohort;
		}
	}

	public void setParentStore(EVStore parentStore)
	{
		// A null argument clears the parent store, so no parent value is added to later rewards.
		this.parentStore = parentStore == null ? null : parentStore.copy();
	}

	/**
	 * The preference defaults to 100,000,000 and is clamped to the range [1000, 100,000,000]: a
	 * setting of 500 becomes 1000, and 2,000,000,000 becomes 100,000,000.
	 */
	private int getMaxStages()
	{
		int maxStages = TreePreferencesUtils.getInt(cr.getPrefs().getTreePreferencesCache(), "maxMarkovStages", 1000 * 100000);
		return Math.max(1000, Math.min(100 * 1000 * 1000, maxStages));
	}

	/**
	 * Must run after msi.initMarkovMain succeeds and before the CohortLoop is built, because the
	 * loop depends on mgraph, cyclesMDP and mTerm. In MDP mode, doMarkovFutureEV also computes the
	 * future EVs into output before the cycle count is known.
	 */
	protected void init()
	{
		// A zero nested count means this is a top-level cohort; nested cohorts do not report to
		// the current graph.
		mgraph = treeGlobalsCache.getNestedTGCCount() == 0 ? minfo.currentMGraph : null;

		if (msi.isMDP())
		{
			cyclesMDP = markov.doMarkovFutureEV(cr, mgraph, output);
		}
		else
		{
			cyclesMDP = 0;
		}

		if (msi.isMDP())
		{
			// In MDP mode the termination condition is built from cyclesMDP.
			String xtermCondition = Integer.toString(cyclesMDP);
			// With cyclesMDP = 20, the expression parsed is "_stage=20".
			mTerm = new ParseableAnalyze("_stage=" + xtermCondition, cr.getPrefs().getNumericFormatting());
		}
		else
		{
			Parseable term = markov.getTerm(cr);
			if (term == null)
			{
				// Fall back to the default termination condition for DES or Markov nodes.
				TreePreferencesAnalyze prefs = cr.getPrefs();
				// Used when the node has no own termination expression; DES nodes and other Markov
				// nodes take different preference defaults.
				String xtermCondition = markov.getTreeNodeMaster().getNodeSubtype() == NodeSubtype.DES_NODE ?
						prefs.calcPrefs.desDefaultTerminationCondition :
						prefs.calcPrefs.markovDefaultTerminationCondition;
				mTerm = new ParseableAnalyze(xtermCondition, prefs.getNumericFormatting());
			}
			else
			{
				mTerm = new ParseableAnalyze(term, cr.getPrefs().getNumericFormatting());
			}
		}
	}

	public MarkovCohort(MarkovAnalysisNode markov, AnalysisBase.CalcRequirements cr, EVStore output)
	{
		// Structural info and non-coherence are resolved before the delegated constructor stores
		// them in msi and minfo.
		this(cr, markov, resetMarkovStructuralInfo(markov), output, cr.getTreeGlobalsCacheCurrent(), nonCoherentCohort(markov, cr));

		// Checksums are reset for this generation before initMarkovMain runs.
		cr.getCheckSumsData().reset(cr,
				CheckSums.SubtreeMarkovType.IN_MARKOV_SUBTREE,
				CheckSums.CheckGenerations.THIS_GENERATION);

		try
		{
			// Nested cache data counts only when the init counter is non-negative and the
			// precalculated cache holds a nested globals cache.
			boolean hasNestedCache = markov.getMarkovInitCt() >= 0 && cr.getTreeGlobalsCachePreCalc().getNestedCacheData().getNestedTGC() != null;
			if (!msi.initMarkovMain(cr, false, hasNestedCache))
			{
				msi.doneMarkov(false);
				// cohortLoop stays null here, so the finally block also sees a failed start.
				return; // unable to initialize - abort analysis
			}
			init();
			cohortLoop = new CohortLoop(this);
		}
		finally
		{
			// This runs when setup returned early or threw. Nodes initialised by Monte Carlo, or
			// by the fake Monte path, are excluded and are not finished here.
			if (cohortLoop == null
				&& markov.getMarkovInitCt() != MarkovStructuralChecks.markovInit.initedByMonte.ordinal()
				&& markov.getMarkovInitCt() != MarkovStructuralChecks.markovInit.fakeMonte.ordinal())
			{
				msi.doneMarkov(false);
			}
		}
	}

	/**
	 * Returns true at once when non-coherent probabilities are allowed globally. Otherwise it
	 * walks the subtree below markov breadth-first and returns true if any node allows probability
	 * incoherency or is an entry node.
	 */
	private static boolean nonCoherentCohort(MarkovAnalysisNode markov, AnalysisBase.CalcRequirements cr)
	{
		if (cr.getCheckSumsData().isAllowNonCoherentProbs())
		{
			return true;
		}

		FluentIterable<IAnalysisNodeProxy> all = TreeTraverser.using((IAnalysisNodeProxy node) -> node.getKids()).breadthFirstTraversal(markov);

		FluentIterable<TreeNode> tree = all.transform(IAnalysisNodeProxy::getTreeNodeMaster);

		boolean noncoherent = tree.anyMatch((TreeNode node) ->
																node.getProbCoherency() == FlexType.ALLOW
																|| node.getNodeSubtype() == NodeSubtype.ENTRY_NODE); // The entry node can have lots of junk on it making it look like a coherent prob node

		return noncoherent;
	}

	/**
	 * Repeated cohorts on the same node reuse the instance cached on the root. A new instance is
	 * stored only when the cache is empty.
	 */
	public static MarkovStructuralChecks resetMarkovStructuralInfo(MarkovAnalysisNode markov)
	{
		MarkovStructuralChecks msi = markov.getMarkovRootCache().getMarkovStructuralInfo();
		if (msi != null)
		{
			return msi;
		}
		msi = new MarkovStructuralChecks(markov);
		markov.getMarkovRootCache().reset(msi);
		return msi;
	}

	/**
	 * Computes the cohort of a Markov process at its root node, or a Monte Carlo state
	 */
	public EVStore run()
	{
		// Registers this cohort on cr so that callbacks such as traverseCallback can reach it, and
		// clears the registration after the loop returns.
		cr.setCurrMarkov(this);
		boolean result = cohortLoop.run();
		cr.setCurrMarkov(null);

		// A failed loop yields null instead of a partial output store.
		return result ? output : null;
	}

	/**
	 * Returns true when the loop should stop. A parse error in the expression is reported and also
	 * stops the loop.
	 */
	public boolean checkTerminatingCondition()
	{
		ParserBag pb = ParserBagFactory.getParserBag(markov, cr, NodeStrings.whatString(NodeStrings.PWhat.pwhat_termCondParse));
		double termOutput = pb.parseDouble(mTerm);
		if (pb.isError())
		{
			pb.setWhatWasEvaluated("termination condition");
			pb.showError(mTerm != null ? mTerm.getValue() : null);
			return true;
		}

		// Stop when the condition evaluates to true (1), equals the current stage,
		// or the stage limit has been reached.
		int xmarkovStage = treeGlobalsCache.getMarkovStage();
		// The cohort continues only while the value is not close to 1, does not match the current
		// stage, and the cap is unreached. The stage test is skipped at stage 0 or below. So an
		// expression that evaluates to 0 at stage 0 does not stop the loop, but one that evaluates
		// to 12 at stage 12 does.
		if (!treeGlobalsCache.VeryClose(termOutput, 1.0)
			&& (xmarkovStage <= 0 || !treeGlobalsCache.VeryClose(termOutput, xmarkovStage))
			&& xmarkovStage < maxMarkovStages)
		{
			return false;
		}

		return true;
	}

	//////////////////////////////////////////////////////////////////////////
	// Rewards

	public void calcMarkovReward(MarkovState state, EVStore evStore, MarkovState.MarkovStateRewardType type)
	{
		calcMarkovReward(state, evStore, null, type);
	}

	/**
	 * Dispatches on calc type. Benefit-cost fills effectiveness and cost, then sets EV to their
	 * benefit-cost value. Cost-effectiveness fills effectiveness, then cost. Any other calc type
	 * fills EV only. evPerCycle, when non-null, receives the per-cycle values alongside evStore.
	 */
	public void calcMarkovReward(MarkovState state, EVStore evStore, EVStore evPerCycle, MarkovState.MarkovStateRewardType type)
	{
		MarkovStateImpl impl = (MarkovStateImpl) state;

		if (cr.isError())
		{
			// On an existing error, both stores are left untouched.
			return;
		}

		if (calcReqData.getCalcType() == PrefConst.CalcType.ct_benCost)
		{
			calcMarkovEffectiveness(impl, evStore, evPerCycle, type);

			// With zero extra attributes, only the cost payoff is computed. Otherwise all
			// attributes fill the extra slots, and cost is then read from the slot at the cost
			// payoff index.
			if (calcReqData.getMaxAttrToCalc() == 0)
			{
				calcMarkovCost(impl, evStore, evPerCycle, type);
			}
			else
			{
				calcMarkovExtraAttributes(impl, evStore, evPerCycle, type);
				setMarkovCost(calcReqData, evStore, evPerCycle);
			}
			// Must follow both effectiveness and cost, because it reads both of them.
			setMarkovBenefit(evStore, evPerCycle);
		}
		else if (cr.isCE())
		{
			calcMarkovEffectiveness(impl, evStore, evPerCycle, type);

			// The cost step is skipped when the effectiveness step raised an error.
			if (!cr.isError())
			{
				if (calcReqData.getMaxAttrToCalc() == 0)
				{
					calcMarkovCost(impl, evStore, evPerCycle, type);
				}
				else if (calcReqData.isMultiAttr())
				{
					calcMarkovMultiAttributeCost(impl, evStore, evPerCycle, type);
				}
				else
				{
					calcMarkovExtraAttributes(impl, evStore, evPerCycle, type);
					setMarkovCost(calcReqData, evStore, evPerCycle);
				}
			}
		}
		else if (calcReqData.getMaxAttrToCalc() == 0)
		{
			calcMarkovEV(impl, evStore, evPerCycle, type);
		}
		else if (calcReqData.isMultiAttr())
		{
			calcMarkovMultiAttributeEV(impl, evStore, evPerCycle, type);
		}
		else
		{
			calcMarkovExtraAttributes(impl, evStore, evPerCycle, type);
			setMarkovEV(calcReqData, evStore, evPerCycle);
		}

		// The parent store is added only for initial and startup reward types, so rewards of any
		// other type do not include it.
		if (parentStore != null && (type == MarkovState.MarkovStateRewardType.INITIAL_REWARD
										 || type == MarkovState.MarkovStateRewardType.STARTUP_WCC_REWARD
										 || type == MarkovState.MarkovStateRewardType.STARTUP_DES_REWARD))
		{
			evStore.incr(parentStore);
			if (evPerCycle != null)
			{
				evPerCycle.incr(parentStore);
			}
		}
	}

	private void calcMarkovEV(MarkovStateImpl state,
			EVStore evStore,
			EVStore evPerCycle,
			MarkovState.MarkovStateRewardType type)
	{
		// The DoubleRef exists only when a per-cycle store is given; it receives the value written
		// to evPerCycle. EV here is computed from the effectiveness payoff index.
		var selfDiscounted = (evPerCycle == null) ? null : DoubleRef.newDoubleRef();
		double rew = calcMarkovReward(type, state, calcReqData.getEffPayoff(), selfDiscounted);
		evStore.setEV(rew);
		if (evPerCycle != null)
		{
			evPerCycle.setEV(selfDiscounted.getValue());
		}
	}

	private void calcMarkovEffectiveness(MarkovStateImpl impl,
			EVStore evStore,
			EVStore evPerCycle,
			MarkovState.MarkovStateRewardType type)
	{
		var selfDiscounted = (evPerCycle == null) ? null : DoubleRef.newDoubleRef();
		double rew = calcMarkovReward(type, impl, calcReqData.getEffPayoff(), selfDiscounted);
		evStore.setEff(rew);
		if (evPerCycle != null)
		{
			evPerCycle.setEff(selfDiscounted.getValue());
		}
	}

	private void calcMarkovCost(MarkovStateImpl impl,
			EVStore cost,
			EVStore costPerCycle,
			MarkovState.MarkovStateRewardType type)
	{
		var selfDiscounted = (costPerCycle == null) ? null : DoubleRef.newDoubleRef();
		double rew = calcMarkovReward(type, impl, calcReqData.getCostPayoff(), selfDiscounted);
		cost.setCost(rew);
		if (costPerCycle != null)
		{
			costPerCycle.setCost(selfDiscounted.getValue());
		}
	}

	/**
	 * The multi-attribute reward receives both stores, and its returned value then overwrites the
	 * cost field.
	 */
	private void calcMarkovMultiAttributeCost(MarkovStateImpl impl,
										 EVStore cost,
										 EVStore costPerCycle,
										 MarkovState.MarkovStateRewardType type)
	{
		var selfDiscounted = (costPerCycle == null) ? null : DoubleRef.newDoubleRef();
		double rew = impl.calcOneMultiAttributeReward(cr, type, cost, costPerCycle, selfDiscounted);
		cost.setCost(rew);
		if (costPerCycle != null)
		{
			costPerCycle.setCost(selfDiscounted.getValue());
		}
	}

	private void calcMarkovMultiAttributeEV(MarkovStateImpl impl,
							  EVStore evStore,
							  EVStore evPerCycle,
							  MarkovState.MarkovStateRewardType type)
	{
		var selfDiscounted = (evPerCycle == null) ? null : DoubleRef.newDoubleRef();
		double rew = impl.calcOneMultiAttributeReward(cr, type, evStore, evPerCycle, selfDiscounted);
		evStore.setEV(rew);
		if (evPerCycle != null)
		{
			evPerCycle.setEV(selfDiscounted.getValue());
		}
	}

	/**
	 * The returned reward is ignored; the results stay in the stores' extra slots, which the
	 * setMarkov* helpers then read.
	 */
	private void calcMarkovExtraAttributes(MarkovStateImpl impl,
			EVStore evStore,
			EVStore evPerCycle,
			MarkovState.MarkovStateRewardType type)
	{
		var selfDiscounted = (evPerCycle == null) ? null : DoubleRef.newDoubleRef();
		impl.calcOneMultiAttributeReward(cr, type, evStore, evPerCycle, selfDiscounted);
	}

	/**
	 * Copies the extra slot at the cost payoff index into cost; with a cost payoff index of 2,
	 * cost becomes getExtra(2).
	 */
	static void setMarkovCost(TreePreferencesCalcReqData calcReqData,
			EVStore evStore,
			EVStore evPerCycle)
	{
		evStore.setCost(evStore.getExtra(calcReqData.getCostPayoff()));
		if (evPerCycle != null)
		{
			evPerCycle.setCost(evPerCycle.getExtra(calcReqData.getCostPayoff()));
		}
	}

	static void setMarkovEffectiveness(TreePreferencesCalcReqData calcReqData,
			EVStore evStore,
			EVStore evPerCycle)
	{
		evStore.setEff(evStore.getExtra(calcReqData.getEffPayoff()));
		if (evPerCycle != null)
		{
			evPerCycle.setEff(evPerCycle.getExtra(calcReqData.getEffPayoff()));
		}
	}

	/**
	 * EV is taken from the extra slot at the effectiveness payoff index.
	 */
	static void setMarkovEV(TreePreferencesCalcReqData calcReqData,
			EVStore evStore,
			EVStore evPerCycle)
	{
		evStore.setEV(evStore.getExtra(calcReqData.getEffPayoff()));
		if (evPerCycle != null)
		{
			evPerCycle.setEV(evPerCycle.getExtra(calcReqData.getEffPayoff()));
		}
	}

	/**
	 * Needs eff and cost already set on each store, since it combines those two fields.
	 */
	static void setMarkovBenefit(EVStore evStore, EVStore evPerCycle)
	{
		evStore.setEV(MathUtils.benefitCost(evStore.getEff(), evStore.getCost()));
		if (evPerCycle != null)
		{
			evPerCycle.setEV(MathUtils.benefitCost(evPerCycle.getEff(), evPerCycle.getCost()));
		}
	}

	/**
	 * Looks up the state's reward expression for this type and attribute index, and returns the
	 * delegated calculation's result. selfDiscEV, when non-null, receives the per-cycle value.
	 */
	private double calcMarkovReward(MarkovState.MarkovStateRewardType type, MarkovStateImpl state, int rewardID, DoubleRef selfDiscEV)
	{
		ParseableAnalyze reward = state.getMarkovReward(type, rewardID);

		return MarkovAnalysisUtil.calcOneMarkovReward(state, cr, reward, rewardID, type, selfDiscEV);
	}




	//////////////////////////////////////////////////////////////////////////
	//
	// Transitions and tolls
	//
	public void calcDESReward(MarkovStateOrTransition transition,
							 EVStore transitionRewardFull,
							 MarkovState.MarkovStateRewardType type)
	{
		// The DES counterpart of calcMarkovReward, writing into one store only. Benefit-cost and
		// multi-attribute calculations throw UnsupportedOperationException. Each single reward is
		// read from the DoubleRef that calcOneDESReward fills.
		MarkovStateOrTransitionImpl stateOrTrans = (MarkovStateOrTransitionImpl) transition;
		if (cr.isError())
		{
			return;
		}
		if (calcReqData.getCalcType() == PrefConst.CalcType.ct_benCost)
		{
			throw new UnsupportedOperationException("Benefit-Cost method is not supported in DES");
		}
		if (cr.isCE())
		{
			// The same DoubleRef is reused for cost, whose calculation overwrites the
			// effectiveness value already copied into the store.
			DoubleRef selfDisc = DoubleRef.newDoubleRef();
			ParseableAnalyze pra = stateOrTrans.getMarkovReward(type, calcReqData.getEffPayoff());
			MarkovAnalysisUtil.calcOneDESReward(stateOrTrans.getMarkovProxy(), cr, pra, calcReqData.getEffPayoff(), selfDisc, type);
			transitionRewardFull.setEff(selfDisc.getValue());
			if (cr.isError())
			{
				return;
			}
			if (calcReqData.getMaxAttrToCalc() == 0)
			{
				ParseableAnalyze praCost = stateOrTrans.getMarkovReward(type, calcReqData.getCostPayoff());
				MarkovAnalysisUtil.calcOneDESReward(stateOrTrans.getMarkovProxy(), cr, praCost, calcReqData.getCostPayoff(), selfDisc, type);
				transitionRewardFull.setCost(selfDisc.getValue());
			}
			else if (calcReqData.isMultiAttr())
			{
				throw new UnsupportedOperationException("Multi-attribute method is not supported in DES");
			}
			else
			{
				// Fills the extra slots for every attribute, then takes cost from the slot at the
				// cost payoff index.
				MarkovAnalysisUtil.calcMultipleDESRewards(stateOrTrans, cr, transitionRewardFull, type);
				transitionRewardFull.setCost(transitionRewardFull.getExtra(calcReqData.getCostPayoff()));
			}
		}
		else if (calcReqData.getMaxAttrToCalc() == 0)
		{
			DoubleRef selfDisc = DoubleRef.newDoubleRef();
			ParseableAnalyze pra = stateOrTrans.getMarkovReward(type, calcReqData.getEffPayoff());
			MarkovAnalysisUtil.calcOneDESReward(stateOrTrans.getMarkovProxy(), cr, pra, calcReqData.getEffPayoff(), selfDisc, type);
			transitionRewardFull.setEV(selfDisc.getValue());
		}
		else if (calcReqData.isMultiAttr())
		{
			throw new UnsupportedOperationException("Multi-attribute method is not supported in DES");
		}
		else
		{
			MarkovAnalysisUtil.calcMultipleDESRewards(stateOrTrans, cr, transitionRewardFull, type);
			transitionRewardFull.setEV(transitionRewardFull.getExtra(calcReqData.getEffPayoff()));
		}

	}

	public List<MarkovState> getStates()
	{
		return markov.getStates();
	}

	/**
	 * For non-coherent cohorts, adds the tolls of a traversed transition to the
	 * rewards of the current state and to the global rewards.
	 *
	 * @param node traversed node
	 */
	public void traverseCallback(MarkovSubtreeNode node)
	{
		// Does nothing unless the cohort is non-coherent, and acts only on transition nodes. The
		// tunnel from the current globals cache selects the from-state's cache.
		if (cr.getMarkovInfoData().isNonCoherentCohort)
		{
			MarkovStateOrTransition t = node.getMarkovStateOrTransition();
			if (t instanceof MarkovTransition)
			{
				MarkovTransition mt = (MarkovTransition) t;
				// These scratch stores are owned by cr and reused, so they are reset first and
				// must not be kept after this call.
				EVStore undiscounted = cr.getTempEVStore();
				EVStore discounted = cr.getTempEVStore2();
				undiscounted.reset();
				discounted.reset();
				TreeGlobalsCache tgc = cr.getTreeGlobalsCacheCurrent();
				int key = tgc.getMarkovTunnel();
				MarkovState fromState = tgc.getCurrentState();
				MarkovStateCache stateCache = fromState.getMarkovStateCache(key);
				double cumProb = markovCumProb(fromState, stateCache, mt);
				// When a toll applies, the undiscounted toll is scaled by cumProb and then added
				// to five accumulators. For example, a toll of 8 with cumProb 0.25 adds 2 to each
				// of them.
				if (calcCohortTolls(mt, undiscounted, discounted, key, cumProb))
				{
					undiscounted.multBy(cumProb);
					stateCache.totalRwd.incr(undiscounted);
					stateCache.stageRwd.incr(undiscounted);
					stateCache.transitionReward.incr(undiscounted);
					tgc.incrCurrentReward(undiscounted);
					tgc.incrTotalReward(undiscounted);
				}
			}
		}
	}

	/**
	 * Returns whether the transition has tolls. With the extended report, the transition cache is
	 * updated even without tolls: its probability grows by cumProb on every call. Without the
	 * extended report, the toll goes straight into undiscounted, and the caller scales it.
	 */
	public boolean calcCohortTolls(MarkovTransition mt,
							EVStore undiscounted,
							EVStore discounted,
							int key,
							double cumProb)
	{
		boolean toll = false;

		if (cr.getMarkovInfoData().extendedReport)
		{
			SimpleEVStore selfAdded = new SimpleEVStore(discounted.getExtraValuesLength());
			if (mt.hasTolls())
			{
				mt.calcToll(cr, discounted, selfAdded);
				// Here undiscounted receives the toll in the discounted store before that store is
				// scaled by cumProb.
				undiscounted.incr(discounted);
				toll = true;
			}
			MarkovTransitionCache mtc = mt.getMarkovTransitionCache(key);
			mtc.prob += cumProb;
			mtc.transitionRewardFullUndiscounted.set(selfAdded);

			// The full values are stored before multBy; reversing these steps would leave
			// probability-weighted values in the cache.
			mtc.transitionRewardFullDiscounted.set(discounted);
			discounted.multBy(cumProb);
			mtc.transitionReward.incr(discounted);
		}
		else
		{
			if (mt.hasTolls())
			{
				mt.calcToll(cr, undiscounted, null);
				toll = true;
			}
		}
		return toll;
	}

	public double markovCumProb(MarkovState fromState, MarkovStateCache stateCache, MarkovTransition mt)
	{
		// An entry state counts as probability 1; a zero probability skips evaluating the
		// transition. For example, a last stage probability of 0.4 and a transition probability of
		// 0.5 give 0.2.
		double cump = fromState.isEntryState() ? 1.0 : stateCache.getLastStageProb();
		if (cump == 0.0)
		{
			return 0.0;
		}
		return cump * mt.markovCumProb(cr);
	}
}
