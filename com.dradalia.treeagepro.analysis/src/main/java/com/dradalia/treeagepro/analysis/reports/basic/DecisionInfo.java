package com.dradalia.treeagepro.analysis.reports.basic;

import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.reports.internal.DecisionInfoImpl;
import com.dradalia.treeagepro.analysis.reports.internal.StrategyImpl;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * <p>
 * Collects the strategies under a decision node, sorted and ranked by
 * expected value, together with the marginal value of each strategy.
 * </p>
 *
 */
public abstract class DecisionInfo {
	/**
	 * When the list constructor is used, this is the caller's own list. sortAndRank then sorts and
	 * ranks it in place.
	 */
	private final List<Strategy> strategiesSorted;
	private final StrategyComparator comparator;
	
	/**
	 * Whether higher values are optimal; determines the sort direction. 
	 */
	protected boolean isOptHigh;
	
	/**
	 * Orders strategies; a custom comparator uses an explicit order of
	 * original strategy indices.
	 */
	public static final class StrategyComparator implements Comparator<Strategy> {
		/**
		 * These are shared instances and neither is custom. sortStrategies may therefore reverse
		 * even REVERSED again when isOptHigh is set.
		 */
		private static final StrategyComparator DEFAULT;
		private static final StrategyComparator REVERSED;
		
		static {
			DEFAULT = new StrategyComparator(Comparator.naturalOrder(), false);
			REVERSED = new StrategyComparator(Comparator.reverseOrder(), false);
		}

		private final Comparator<Strategy> inner;
		private final boolean custom;
		
		private StrategyComparator(Comparator<Strategy> inner, boolean custom) {
			this.inner = inner;
			this.custom = custom;
		}

		@Override
		public int compare(Strategy st1, Strategy st2) {
			return inner.compare(st1, st2);
		}

		public boolean isCustom() {
			return custom;
		}
		
		public static StrategyComparator getDefault() { return DEFAULT; }
		public static StrategyComparator getReversed() { return REVERSED; }
		
		/**
		 * Guava's explicit ordering rejects duplicate values in orders. Comparing a strategy whose
		 * original order is not listed throws a ClassCastException. For example, {2, 0, 1} puts
		 * the strategy with original order 2 first.
		 */
		public static StrategyComparator getCustom(int[] orders) {
			return new StrategyComparator(
					Ordering.explicit(Ints.asList(orders)).
							onResultOf((Strategy st) -> st.getOrigOrder()), true);
		}
	}

	/**
	 * <p>
	 * Calculates the kids of the given node and collects their strategies.
	 * </p>
	 * 
	 * @see	#DecisionInfo(AnalysisNode, EVStore, AnalysisBase.CalcRequirements, Predicate)
	 * @param node
	 * 			The node whose kids are considered as strategies
	 * @param store
	 * 			The store the kids' expected values are calculated into
	 * @param cr
	 * 			The calculation requirements
	 * @exception NullPointerException
	 * 			If <code>cr</code> is null.
	 */
	public DecisionInfo(AnalysisNode node, EVStore store, AnalysisBase.CalcRequirements cr) {
		this(node, store, cr, null);
	}
	
	/**
	 * <p>
	 * Calculates the kids of the given node and collects their strategies.
	 * This constructor is similar to {@link #DecisionInfo(AnalysisNode, EVStore, AnalysisBase.CalcRequirements)}
	 * with the addition of the extra pred argument.
	 * </p>
	 * @param node
	 * 			The node whose kids are considered as strategies
	 * @param store
	 * 			The store the kids' expected values are calculated into
	 * @param cr
	 * 			The calculation requirements
	 * @param pred
	 * 			A predicate to test each kid of <code>node</code> against, all positive kids will 
	 * 			be analyzed while negative kids will be ignored. A <code>null</code> predicate will
	 * 			treat all kids equally.
	 * 
	 * @exception NullPointerException
	 * 			If <code>cr</code> is null.
	 */
	public DecisionInfo(AnalysisNode node, EVStore store, AnalysisBase.CalcRequirements cr, Predicate<TreeNode> pred) {
		if (cr == null)
			throw new NullPointerException("CalcRequirements must not be null");
		
		// The multi-threaded path only calculates each kid. It neither checks errors nor hands
		// caches back.
		if (cr.isMultiThreaded()) {
			for (IAnalysisNodeProxy n : node.getKids()) {
				AnalysisNode c = (AnalysisNode) n;
				TreeNode m = n.getTreeNodeMaster();
				if (m.isStrategyExcluded())
					continue;
				if (pred != null) 
					if (!pred.test(m))
						continue;
				 
				c.localExpVal(store, cr);
			}
		} else {
			// Entries are added in the order of the kids that pass the filters. The second loop
			// must skip exactly the same kids in the same order, or caches go to the wrong kid or
			// get() runs out of range.
			List<AnalysisNodeCache> myInfo = new ArrayList<>();

			for (IAnalysisNodeProxy n : node.getKids()) {
				AnalysisNode c = (AnalysisNode) n;
				TreeNode m = n.getTreeNodeMaster();
				if (m.isStrategyExcluded())
					continue;
				if (pred != null)
					if (!pred.test(m))
						continue;
				
				c.localExpVal(store, cr);

				CalculationErrorData errorData = cr.getErrorData();
				
				if (errorData.isError()) {
					// The first kid with a calculation error aborts the constructor, and no caches
					// are handed back.
					throw new WrappedException.WrappedNodeException(null, errorData);
				} else {
					// keep each kid's cache so it can be handed back as temporary analysis data below
					myInfo.add(c.getNodeCache());
				}
			}
			
			int cnt = 0;
			for (IAnalysisNodeProxy n : node.getKids()) {
				// In this path every kid that passes the filters must be an AnalysisNodeImpl.
				AnalysisNodeImpl c = (AnalysisNodeImpl) n;
				TreeNode m = n.getTreeNodeMaster();
				if (m.isStrategyExcluded())
					continue;
				if (pred != null)
					if (!pred.test(m))
						continue;
				
				c.setTemporaryAnalysisData(myInfo.get(cnt));
				cnt++;
			}
		}
		
		TreePreferencesAnalyze prefs = node.getTreeDocumentProxy().getPreferences();
		boolean optPathHigh = prefs.optPathHigh();

		this.comparator = DecisionInfo.StrategyComparator.getDefault();
		// A nadir node inverts the tree's optimal direction.
		this.isOptHigh = (node.getType() == NodeType.NADIR_NODE) ? !optPathHigh : optPathHigh;
		this.strategiesSorted = new ArrayList<>();
		
		// A node that is not a decision node yields a single strategy with original order 0.
		if (node instanceof DecisionAnalysisNode)
			addStrategies((DecisionAnalysisNode) node, prefs, pred);
		else
			addSingleStrategy(node, prefs);
		
		// Ranks and marginal values depend on the sorted order, so sorting must come first.
		sortAndRank(prefs.getTreePreferencesCache());
	}
	
	/**
	 * This does nothing when cr is null.
	 */
	public void prepareGC(AnalysisBase.CalcRequirements cr) {
		if (cr != null)
			cr.prepareGC();
	}
	
	public DecisionInfo(List<Strategy> strategies, boolean isOptHigh, StrategyComparator comparator) {
		this.strategiesSorted = strategies;
		this.comparator = comparator;
		this.isOptHigh = isOptHigh;
	}
	
	public DecisionInfo(List<Strategy> strategies, boolean isOptHigh) {
		this(strategies, isOptHigh, StrategyComparator.getDefault());
	}
	
	/**
	 * <p>
	 * Returns the strategy with the given original order, that is the index of its
	 * node among the kids of the decision node.
	 * </p>
	 *  
	 * @return The matching strategy, or null if there is none
	 * 
	 * @see Strategy
	 */
	public Strategy getStrategyByOrigOrder(int order) {
		for (Strategy strat : strategiesSorted)
			if (strat.getOrigOrder() == order)
				return strat;
		return null;
	}

	/**
	 * cnt counts every kid, including excluded or filtered ones, so the original order is the
	 * index among all kids. For kids A, excluded B and C, A gets 0 and C gets 2.
	 */
	private void addStrategies(DecisionAnalysisNode node, TreePreferencesAnalyze prefs, Predicate<TreeNode> pred) {
		int cnt = 0;
		for (IAnalysisNodeProxy n: node.getKids()) {
			TreeNode m = n.getTreeNodeMaster();
			if (!m.isStrategyExcluded() && (pred == null || pred.test(m)))
				strategiesSorted.add(createStrategy((AnalysisNode) n, cnt, prefs));
			cnt++;
		}
	}
	
	private void addSingleStrategy(AnalysisNode node, TreePreferencesAnalyze prefs) {
		strategiesSorted.add(createStrategy(node, 0, prefs));
	}
	
	protected abstract Strategy createStrategy(AnalysisNode node, int origOrder, TreePreferencesAnalyze prefs);
	
	protected void sortAndRank(TreePreferencesCache prefs) {
		sortStrategies();
		int cnt = 0;
		// Ranks start at 1 and follow the sorted order, so strategies that compare equal still get
		// distinct ranks.
		for (Strategy st: strategiesSorted) {
			cnt++;
			((StrategyImpl) st).setRank(cnt);
		}
		doStrategyRanks(prefs);
	}
	
	protected void sortStrategies() {
		// A custom comparator is used as it is. Otherwise the order is reversed when higher values
		// are optimal.
		strategiesSorted.sort(comparator.isCustom() ? comparator : isOptHigh ? comparator.reversed() : comparator);
	}
	
	protected void doStrategyRanks(TreePreferencesCache prefs) {
		Strategy last = null;
		for (Strategy st: strategiesSorted) {
			StrategyImpl impl = (StrategyImpl) st;
			
			if (last != null) {
				// This is the EV of the previous strategy minus this one's, negated when lower
				// values are optimal. For example, with higher optimal, EVs 10 then 7 give 3; with
				// lower optimal, EVs 5 then 8 also give 3.
				impl.setMarginalValue(last.getEV() - impl.getEV());
				if (!isOptHigh) 
					impl.setMarginalValue(-(impl.getMarginalValue()));
			} else
				// the first strategy has no margin
				impl.setMarginalValue(0.0);
			 
			last = impl;
		}
	}
	
	public List<Strategy> getStrategiesSorted() { return strategiesSorted; }

	public StrategyComparator getComparator() { return comparator; }

	/**
	 * <p>
	 * Returns the optimal strategy for the given node.
	 * </p>
	 * @param cr - the calculation requirements
	 * @param node - the node to find the optimal strategy for
	 * @param ev
	 * @return The optimal strategy.
	 */
	public abstract Strategy getOptimal(AnalysisBase.CalcRequirements cr, IAnalysisNodeProxy node, EVStore ev);
	
	public static Strategy newSimpleStrategy(int origOrd, String name, double ev) {
		Strategy st = new StrategyImpl(origOrd, name, 0);
		st.getEVStore().setEV(ev);
		return st;
	}
	
	public static Strategy newSimpleStrategy(int origOrd, String name, double ev, int maxExtras, Map<Integer, Double> extras) {
		Strategy st = new StrategyImpl(origOrd, name, maxExtras);
		st.getEVStore().setEV(ev);
		// extras must not be null.
		extras.forEach((k, v) -> st.getEVStore().setExtra(k, v));
		return st;
	}
	
	/**
	 * This sorts and ranks the given list in place.
	 */
	public static DecisionInfo doRankings(List<Strategy> strats, boolean isOptHigh, StrategyComparator comp, TreePreferencesCache pref) {
		DecisionInfo info = new DecisionInfoImpl(strats, isOptHigh, comp);
		info.sortAndRank(pref);
		return info;
	}
}
