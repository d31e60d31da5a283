package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;

/**
 * Abstract of a single strategy - the "strategy" will be one subtree within
 * a larger tree. The actual strategy will depend on the type of tree, which
 * can be complicated or very simple. The tree could have one branch and
 * no decision node at all.
 */
public abstract class Strategy extends EVReporter {
	/** Name representing all trees or strategies.  */
	public static final String STRATEGY_SUBSET_ALL = "all";
	/** Label for a strategy subset. */
	protected String subset;
	/** Where to find this strategy in the original order of the tree.  Immutable. */
	protected final int origOrder;
	/** Name of this strategy as shown in a tree or sensitivity strategy list. */
	protected String name;
	/** Preference rank of this strategy. */
	protected int rank;
	/** Marginal analysis value */
	protected double marginalValue;
	/** Marginal analysis special */
	protected String marginalSpecial = "";
	
	
	/**
	 * Construct a strategy for the subtree.
	 * @param root The node that represents the start of the subtree being evaluated.
	 * @param order Where to place this strategy in the list.
	 * @param isSubtreeCalcRequired Passed on to the reporter; whether the subtree must be calculated.
	 */
	protected Strategy(AnalysisNodeImpl root, int order, boolean isSubtreeCalcRequired) {
		super(root, isSubtreeCalcRequired);
		origOrder = order;
		// The name defaults to the root's linear event text; it is fixed at construction.
		name = TreeNodeProxyUtilities.getLinearEvent(root, -1);
		// Every strategy starts in the subset that covers all strategies.
		subset = STRATEGY_SUBSET_ALL;
	}
	
	/**
	 * Construct a strategy for the subtree, always calculating it.
	 * @param root The node that represents the start of the subtree being evaluated.
	 * @param order Where to place this strategy in the list.
	 * @param prefs Tree preferences (not used).
	 */
	protected Strategy(AnalysisNodeImpl root, int order, TreePreferencesAnalyze prefs) {
		// prefs is ignored; the subtree is always calculated.
		this(root, order, true);
	}
	
	/**
	 * Copy constructor
	 * @param fromStrategy Strategy from which to copy
	 */
	protected Strategy(Strategy fromStrategy) {
		super(fromStrategy);
		this.marginalSpecial = fromStrategy.marginalSpecial;
		this.marginalValue = fromStrategy.marginalValue;
		this.origOrder = fromStrategy.origOrder;
		this.name = fromStrategy.name;
		this.rank = fromStrategy.rank;
		// The subset is reset to STRATEGY_SUBSET_ALL instead of being copied from the source.
		this.subset = STRATEGY_SUBSET_ALL;
	}
	
	/**
	 * This constructor is for situations when we already know the strategy payoffs
	 * or the info is not needed.
	 * @param order Where to place this strategy in the list.
	 * @param name Strategy name
	 * @param numPayoffs Number of payoffs in the underlying storage.
	 */
	protected Strategy(int order, String name, int numPayoffs) {
		// No node is involved; the storage is sized only by numPayoffs.
		super(numPayoffs);
		origOrder = order;
		this.name = name;
		this.subset = STRATEGY_SUBSET_ALL;
	}
	
	/**
	 * @return Name of the strategy.
	 */
	public String getName() {
		return name;
	}	
	
	/**
	 * @return Name of the strategy (alias for the name)
	 */
	public String getStrategyName() {
		return name;
	}	

	/** @return rank */
	public int getRank() {
		return rank;
	}
	
	/** @return marginal value */
	public double getMarginalValue() {
		return marginalValue;
	}
	
	/** @return marginal special token */
	public String getMarginalSpecial() {
		return marginalSpecial;
	}
	
	/** @param marginalValue Set marginal value of this strategy */
	public void setMarginalValue(double marginalValue) {
		this.marginalValue=marginalValue;
	}
	
	/** @return the origOrder */
	public int getOrigOrder() {
		return origOrder;
	}
	
	/**
	 * Value indicates property of strategy that indicates an association with a particular subset.
	 * 
	 * @return Subset association.
	 */
	public String getSubset() {
		return subset;
	}
	
	/**
	 * Convenience for accessing an extra (Vector).
	 * @param position The position to get.
	 * @return The value
	 */
	public double payoff(int position) {
		// position indexes the extras of evStore, so its valid range is set by that store.
		return evStore.getExtra(position);
	}
	
	/**
	 * @return The set of tracker variables assigned in the payoffs
	 */
	public double[] getTrackers() {
		// This version has no trackers and returns null, so callers must handle null.
		return null;
	}
}
