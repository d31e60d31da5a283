package com.dradalia.treeagepro.analysis.reports.costeffect.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovSubtreeOptimalsCache;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCarloCostEffDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.tornado.TornadoOutput;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.ErrorInfo;
import com.dradalia.treeagepro.util.WrappedException;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.IntStream;

/**
 * Cost-effectiveness decision info. It builds one strategy per option from a live analysis, one
 * Markov subtree output cycle, sensitivity output or Monte Carlo output, and then sorts and ranks
 * them.
 */
public final class CEDecisionInfoImpl extends CEDecisionInfo
{
	/** Create cost-effectiveness decision info with your own sorted strategies list.
	 * @param strats		Sorted list of strategies.										
	 * @param maxOptimal	True if the optimal strategy is the maximum, false if the optimal strategy is the minimum.	*/
	public CEDecisionInfoImpl(final List<Strategy> strats, final boolean maxOptimal, DecisionInfo.StrategyComparator strategyComparator)
	{
		super(strats, maxOptimal, strategyComparator);
	}

	/** Create empty decision info; the strategies are added by the caller. */
	private CEDecisionInfoImpl(final boolean maxOptimal)
	{
		super(new ArrayList<Strategy>(), maxOptimal);
	}

	/** Create the decision info for cost-effectiveness analysis.
	 * This stores all required information about all the strategies.
	 * @param selNode		Decision, chance or terminal node.
	 * @param EVroot		Result of analysing this node.	
	 * @param calcReq		Calculation requirements.									
	 * @param filter		Filter this strategy out?	 */
	public CEDecisionInfoImpl(final AnalysisNode selNode,
					   final EVStore EVroot,
					   final AnalysisBase.CalcRequirements calcReq,
					   final Predicate<TreeNode> filter)
	{
		super(selNode, EVroot, calcReq, filter);
	}

	/** Create the decision info for cost-effectiveness analysis.
	 * This stores all required information about all the strategies.
	 * @param selNode		Decision, chance or terminal node.
	 * @param EVroot		Result of analysing this node.	
	 * @param calcReq		Calculation requirements.										 */
	public CEDecisionInfoImpl(final AnalysisNode selNode,
					   final EVStore EVroot,
					   final AnalysisBase.CalcRequirements calcReq)
	{
		super(selNode, EVroot, calcReq);
	}

	/** Create the decision info for the kids of a Markov subtree node at one output cycle. */
	public CEDecisionInfoImpl(final MarkovSubtreeNode node, final TreePreferencesAnalyze prefs, final TreeGlobalsCache globals,
							  final int cycle, final int cycles)
	{
		super(new ArrayList<Strategy>(), prefs.optPathHigh());
		int ind = 0;
		for (final IAnalysisNodeProxy kid : node.getKids())
		{
			// The index follows kid order, so a strategy's original order is its kid's position in
			// getKids().
			getStrategiesSorted().add(new CEMarkovStrategy(ind, (MarkovSubtreeNode) kid, globals, cycle, cycles,
					TreePreferencesUtils.getNumberOfEnabledPayoffs(prefs.getTreePreferencesCache())));
			ind++;
		}
		// Sorting and ranking happen only once every kid's strategy is in the list.
		sortAndRank(prefs.getTreePreferencesCache());
	}

	/** Create the decision info from sensitivity analysis output. */
	public CEDecisionInfoImpl(final SensitivityOutput dat, final int range, final int iter)
	{
		this(dat.optPathHigh());
		for (int ind = 0; ind < dat.getStrategyCt(); ind++)
		{
			String name = dat.getOptionName(ind);
			// An empty option name falls back to the label of the selected node's kid at the same
			// index. Without a selected node, the empty name is kept.
			if (name.isEmpty() && dat.getSelected() != null)
			{
				name = TreeNodeProxyUtilities.getLinearEventKid(dat.getSelected(), ind);
			}
			// Tornado output holds two-way values, so its strategy replaces the one-way cost and
			// effect with the [iter][range] cell.
			getStrategiesSorted().add(dat instanceof TornadoOutput
					? new CETornadoSensDataStrategy(ind, (TornadoOutput) dat, range, iter, name)
					: new CESensDataStrategy(ind, dat, range, iter, name));
		}
		sortAndRank(dat.getTreeDoc().getPreferences().getTreePreferencesCache());
	}

	/** Create the decision info from Monte Carlo output. */
	public CEDecisionInfoImpl(final MonteCarloOutput dat, final TreePreferencesCache treeCache)
	{
		this(dat.isOptPathHigh());
		for (int ind = 0; ind < dat.getStrategyCt(); ind++)
		{
			getStrategiesSorted().add(new CEMonteStrategy(ind, dat, treeCache));
		}
		sortAndRank(treeCache);
	}

	/** Create one strategy of cost-effectiveness analysis.
	 * @param selNode		Decision, chance or terminal node.
	 * @param index			Strategy index.
	 * @param prefs			Tree's preferences, which chiefly includes calculation requirements.	*/
	@Override
	protected Strategy createStrategy(final AnalysisNode selNode, final int index, final TreePreferencesAnalyze prefs)
	{
		return new CEStrategyImpl((AnalysisNodeImpl) selNode, index, prefs);
	}

	// Implementation of the superclass of this.
	@Override
	public Strategy getOptimal(final AnalysisBase.CalcRequirements calcReq, final IAnalysisNodeProxy selNode,
							   EVStore optEV)
	{
		Strategy optStrategy = null;
		// This starts above every kid index, so the loop picks the strategy with the lowest
		// original order. That strategy is also what is returned when the constraints screen out
		// every strategy.
		int bestCt = selNode.getKids().size() + 1;
		for (final Strategy ce : getStrategiesSorted())
		{
			if (ce.getOrigOrder() < bestCt)
			{
				bestCt = ce.getOrigOrder();
				optStrategy = ce;
			}
		}
		// optEV starts with the first kid's values. For a decision node it is replaced below by
		// the chosen kid's values.
		optEV.set(((AnalysisNode) selNode.getKids().get(0)).getEVStore());

		/*	Cost-effectiveness selection.
		 */
		CostEffCalcParams params = calcReq.getTreePrefsData().costEffDecParams;
		final ParserBag parsers = ParserBagFactory.getParserBag(calcReq.getTreeDoc().getRootAnalysisNode(), calcReq, "threshold ICER (WTP)");
		// A sensitivity run's "willingnessToPay" report parameter takes priority over the
		// threshold in the preferences.
		Double willingnessToPay = getWTP(calcReq, parsers, params);
		if (willingnessToPay == null)
		{
			return null;
		}

		// Prune down to the strategies that survive the cost ceiling (maximum cost value)
		// and efficacy floor (minimum efficacy value).
		final List<Strategy> subset = new ArrayList<>();
		double maxCost = 0.0;
		double minEff = 0.0;
		
		// A parse error is shown to the user, and no strategy is returned.
		if (params.ceParams.useMaxCost)
		{
			parsers.popParser("minimum effectiveness value");
			maxCost = parsers.parseDouble(params.maxCost);
			if (parsers.isError())
			{
				parsers.showError(params.maxCost.getValue());
				return null;
			}
		}
		if (params.ceParams.useMinEff)
		{
			parsers.popParser("maximum cost value");
			minEff = parsers.parseDouble(params.minEff);
			if (parsers.isError())
			{
				parsers.showError(params.minEff.getValue());
				return null;
			}
		}
		if (params.ceParams.useMaxCost || params.ceParams.useMinEff)
		{
			for (Strategy ce : getStrategiesSorted())
			{
				// Both bounds are inclusive. With maxCost 1000, a cost of 1000 is kept and a cost
				// of 1000.01 is dropped.
				if ((params.ceParams.useMaxCost && ce.getCost() > maxCost) || (params.ceParams.useMinEff && ce.getEff() < minEff))
					continue;
				
				subset.add(ce);
			}
			
			// If all the strategies were screened out, then just return the first.
			if (subset.isEmpty())
			{
				return optStrategy;
			}
		}
		else
		{
			subset.addAll(getStrategiesSorted());
		}
		

		// Either there are no cost ceiling/effectiveness floor based constraints or they have been
		// applied and there are some strategies remaining. Make the selection based off of NMB.
		optStrategy = null;
		double optVal = 0.0;
		for (Strategy ce : subset)
		{
			// This is net monetary benefit at the WTP. Effectiveness is treated as inverted for
			// any inversion mode other than none.
			final double nb = MathUtils.nmb(ce.getCost(), ce.getEff(), willingnessToPay, params.ceParams.getInvertEff() != CEDecisionPrefs.InvertEffectiveness.eff_inv_none);
			// Only a strictly higher NMB replaces the current choice, so on a tie the earlier
			// strategy in sorted order stays. Strategies with min-effectiveness or max-cost
			// dominance are never chosen.
			if (!(optStrategy == null || nb > optVal) || ((CEStrategyImpl) ce).getDominanceType() == CEDecisionInfo.DominanceType.dom_minEff || ((CEStrategyImpl) ce).getDominanceType() == CEDecisionInfo.DominanceType.dom_maxCost)
				continue;
				
			optVal = nb;
			optStrategy = ce;
		}
		// Only rollback and normal EV types treat a missing choice as an error.
		if (optStrategy == null)
		{
			// No optimal strategy could be chosen.
			if (calcReq.getTreePrefsData().evTyp == TreePreferencesCalcReqData.ExpValType.ev_rollback || calcReq.getTreePrefsData().evTyp == TreePreferencesCalcReqData.ExpValType.ev_normal)
				throw new WrappedException.WrappedNodeException(new NullPointerException(), new CalculationErrorData(ErrorInfo.ActiveErrors.ACTIVE_NOOPTIMALSTRATEGY));
		}

		if (selNode instanceof DecisionAnalysisNode && optStrategy != null)
		{
			int optOrder = optStrategy.getOrigOrder();
			final List<IAnalysisNodeProxy> kids = selNode.getKids();
			// The original order is used directly as an index into the kids.
			optEV.set(((AnalysisNode) kids.get(optOrder)).getEVStore());

			for (final IAnalysisNodeProxy n : kids)
			{
				// Note this is at risk of being floating-point unstable.
				final EVStore e = ((AnalysisNode) n).getEVStore();
				// NMB is eff × WTP − cost. For example, eff 2, cost 5000 and WTP 50000 give 95000.
				// Every kid whose NMB exactly equals the optimum's, including the optimum itself,
				// is added to the node's optimals.
				final double en = (e.getEff() * willingnessToPay - e.getCost());
				final double eo = (optEV.getEff() * willingnessToPay - optEV.getCost());
				if (en == eo)
				{
					((DecisionAnalysisNode) selNode).getNodeCache().getOptimals().add(n);
				}
			}
		}

		return optStrategy;
	}

	private static Double getWTP(AnalysisBase.CalcRequirements calcReq, ParserBag parsers, CostEffCalcParams costEffParams)
	{
		//	If Sensitivity, check for the Willingness To Pay override
		AnalysisBase analysis = calcReq.getAnalysis();
		// Only sensitivity analyses consult report parameters. Every other analysis uses the
		// preference value.
		if (analysis instanceof SensitivityAnalysis)
		{
			SensitivityAnalysis sensAnalysis = (SensitivityAnalysis)analysis;

			if (sensAnalysis.getReportParams() != null)
			{
				Map<?, ?> params = sensAnalysis.getReportParams().getReportDesignParameters();
				if (params != null)
				{
					final String id = "willingnessToPay";
					// The override must be stored as a Double, otherwise this cast throws
					// ClassCastException.
					Double value = (Double) params.get(id);
					if (value != null)
					{
						return value;
					}
				}
			}
		}

		// An empty threshold preference becomes "0". With WTP 0, NMB is just −cost, so the
		// cheapest strategy wins.
		final double wtp = parsers.parseDouble(costEffParams.margThresh);
		if (parsers.isError())
		{
			parsers.showError(costEffParams.margThresh.getValue());
			return null;
		}
		return wtp;
	}

	/**
	 * Cost and effectiveness are read from the cache at outputCycle on every call, not stored in
	 * evStore.
	 */
	private static final class CEMarkovStrategy extends CEStrategyImpl
	{
		private CEMarkovStrategy(final int ind, final MarkovSubtreeNode node, TreeGlobalsCache globals, final int cycle, int cycles, int se)
		{
			super(ind,
				  TreeNodeProxyUtilities.getLinearEvent(node, 0), globals.getTree().getPreferences().getCEParams().getInvertEff(), se);
			cache = node.getNodeOptimalsCache(cycles);
			outputCycle = cycle;
		}
		@Override
		public double getCost() { return cache.getFutureEVs().get(outputCycle).getCost(); }
		@Override
		public double getEff() { return cache.getFutureEVs().get(outputCycle).getEff(); }
		// Live cache for optimal path info.
		private final MarkovSubtreeOptimalsCache cache;
		private final int outputCycle;
	}

	private static class CESensDataStrategy extends CEStrategyImpl
	{
		private CESensDataStrategy(final int ind, final SensitivityOutput dat, final int range,
								   final int iter, final String name)
		{
			super(ind, name, dat.getTreeDoc().getPreferences().getCEParams().getInvertEff(), TreePreferencesUtils.getNumberOfEnabledPayoffs(dat.getTreeDoc().getPreferences().getTreePreferencesCache()));
			//	Cost
			{
				// range picks the one-way value. iter is used here only for the extra payoffs.
				final double[] data = dat.get1WayValues(PrefConst.CEType.CETYPE_COST, ind);
				evStore.setCost(data[range]);
			}
			//	Effect
			{
				final double[] data = dat.get1WayValues(PrefConst.CEType.CETYPE_EFF, ind);
				evStore.setEff(data[range]);
			}

			//	Extra payoffs
			for (int indE : TreePreferencesUtils.getEnabledPayoffs(dat.getTreeDoc().getPreferences().getTreePreferencesCache()))
			{
				final int Ind_onBranch = 0;
				// Payoff numbers start at 1 and the extras matrix starts at 0, so payoff 2 reads
				// row 1. The on-branch index is fixed at 0.
				final int Ind_toBranch = indE - 1;
				final double data = dat.getRawDataMatrix_Extras()[Ind_toBranch][ind][Ind_onBranch][iter][range];
				evStore.setExtra(indE, data);
			}

			// The ratio is not calculated when effectiveness is zero.
			if (getEff() != 0.0)
			{
				evStore.calcRatio();
			}
		}
	}

	private static final class CETornadoSensDataStrategy extends CESensDataStrategy
	{
		private CETornadoSensDataStrategy(final int ind, final TornadoOutput dat, final int range,
										  final int iter, final String name)
		{
			super(ind, dat, range, iter, name);
			//	Cost
			{
				final double[][] data = dat.get2WayValues(PrefConst.CEType.CETYPE_COST, ind);
				evStore.setCost(data[iter][range]);
			}
			//	Effect
			{
				final double[][] data = dat.get2WayValues(PrefConst.CEType.CETYPE_EFF, ind);
				evStore.setEff(data[iter][range]);
			}
			// The ratio is calculated again because the two-way values replaced the ones the
			// superclass used.
			if (getEff() != 0.0)
			{
				evStore.calcRatio();
			}
		}
	}

	private static final class CEMonteStrategy extends CEStrategyImpl
	{
		private CEMonteStrategy(final int ind, final MonteCarloOutput dat, TreePreferencesCache treeCache)
		{
			// The name comes from the Monte Carlo object when there is one, otherwise from the
			// stored output.
			super(ind, dat.getMonteCarlo() != null ? dat.getMonteCarlo().getStrategyName(ind) : dat.getStrategyName(ind), dat.isInvertEff(), TreePreferencesUtils.getNumberOfEnabledPayoffs(treeCache));
			MonteCarloCostEffDataManager mgr = (MonteCarloCostEffDataManager)dat.getDataManager();

			//	Cost
			try
			{
				DistStats stats =	mgr.getCostStats(ind, false, false).getStats();
				// useSumForValue takes the distribution's sum instead of its mean. The same choice
				// applies to effect and extra payoffs.
				evStore.setCost(dat.getBasicParams().useSumForValue() ? stats.getSum() : stats.getMean());
			}
			catch (SQLException e)
			{
				// A database failure is logged and not rethrown. The cost is then not set by this
				// block.
				LoggingUtil.getLog().error("", e);
			}

			//	Effect
			try
			{
				DistStats stats = mgr.getEffectStats(ind, false, false).getStats();
				evStore.setEff(dat.getBasicParams().useSumForValue() ? stats.getSum() : stats.getMean());
			}
			catch (SQLException e)
			{
				LoggingUtil.getLog().error("", e);
			}

			//	Extra payoffs
			for (int indE: TreePreferencesUtils.getEnabledPayoffs(treeCache))
			{
				try
				{
					DistStats stats = mgr.getStats(PrefConst.Attributes.ATTRIBUTE, PrefConst.MonteOutputTypes.EXTRAPAY, ind, indE - 1, false, false).getStats();
					evStore.setExtra(indE, dat.getBasicParams().useSumForValue() ? stats.getSum() : stats.getMean());
				}
				catch (SQLException e)
				{
					LoggingUtil.getLog().error("", e);
				}
			}

			// Trackers

			// For each tracker, check whether to include in rankings:
			if (dat.getTrackerCt() > 0)
			{
				List<String> trackersDisplay = dat.getMonteLists().getTrackerNamesDisplay();
				// Only trackers that are flagged to show in rankings are averaged. The indices are
				// positions in the display-name list.
				int[] trackersSubset = IntStream.range(0, trackersDisplay.size()).filter((i) ->
						{ return TreePreferencesUtils.showTrackerInRankings(treeCache, trackersDisplay.get(i)); }).toArray();

				trackers = dat.getData().getTrackersAverageValues(ind, trackersSubset);
			}
		}
		private CEMonteStrategy(final CEMonteStrategy copy, final boolean orderByCost)
		{
			super(copy, orderByCost);
			// The array is cloned, so the copy and the source never share tracker values.
			if (copy.trackers != null)
				this.trackers = copy.trackers.clone();
		}
		@Override
		public double[] getTrackers() { return trackers; }

		private double[] trackers;
	}

	/**
	 * Copies always order by effectiveness first. Only Monte Carlo strategies keep their own class
	 * and trackers.
	 */
	public static CEStrategyImpl copyStrategy(CEStrategyImpl strat)
	{
		if (strat instanceof CEMonteStrategy)
		{
			return new CEMonteStrategy((CEMonteStrategy) strat, false);
		}
		else
		{
			// All other subclasses are considered immutable and safe to treat as base class in this copy.
			return new CEStrategyImpl(strat, false);
		}
	}
}
