/*
 * An abstract strategy holding the cost-effectiveness state that CEDecisionInfo writes during
 * ranking: incremental cost and effect, dominance type, and for extended dominance the neighbour
 * indices and kmin/kmax weights. The subset constants label the table rows the ranking builds.
 */
package com.dradalia.treeagepro.analysis.reports.costeffect;

import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.reports.internal.StrategyImpl;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;

public abstract class CEStrategy extends StrategyImpl {


	public static final String STRATEGY_SUBSET_UNDOMINATED = "undominated";
	public static final String STRATEGY_SUBSET_EXTEND_DOM = "ext. dominated";
	public static final String STRATEGY_SUBSET_ABS_DOM = "abs. dominated";
	public static final String STRATEGY_SUBSET_EFF_DOM = "min eff";
	public static final String STRATEGY_SUBSET_COST_DOM = "max cost";
	public static final String STRATEGY_SUBSET_COST_ORDER = "cost order";
	public static final String STRATEGY_SUBSET_EFFECT_ORDER = "effect order";

	/**
	 * Fields are protected, and CEDecisionInfo in the same package writes dom, incrCost and
	 * incrEff directly.
	 */
	protected boolean orderByCost;
	protected double incrCost, incrEff;
	protected boolean invertEff;
	protected CEDecisionInfo.DominanceType dom;
	protected double kmin, kmax;
	/**
	 * Indices into the sorted strategy list of the undominated neighbours around an extendedly
	 * dominated strategy.
	 */
	protected int blendLow, blendHi;

	protected CEStrategy(int idx, String name, int numExtras) {
		super(idx, name, numExtras);
	}

	protected CEStrategy(AnalysisNodeImpl node, int idx,
			TreePreferencesAnalyze pref) {
		super(node, idx, pref);
	}

	protected CEStrategy(CEStrategy that) {

		super(that);
	}

	public void setIncrCost(double incrCost) {
		this.incrCost = incrCost;
	}

	public double getIncrCost() {

		return this.incrCost;
	}

	public void setIncrEff(double incrEff) {
		this.incrEff = incrEff;
	}

	public double getIncrEff() {

		return this.incrEff;
	}

	/**
	 * The incremental ratio is the marginal value set during ranking.
	 */
	public double getIncrCE() {

		return getMarginalValue();
	}

	/**
	 * The average ratio is the strategy's expected value.
	 */
	public double getAvgCE() {

		return getEV();
	}

	public CEDecisionInfo.DominanceType getDominanceType() {

		return this.dom;
	}

	public void setInvertEff(boolean invertEff) {

		this.invertEff = invertEff;
	}

	public boolean isInvertEff() {

		return this.invertEff;
	}

	public double getKmin() {

		return this.kmin;
	}

	public double getKmax() {

		return this.kmax;
	}

	public int getBlendLow() {

		return this.blendLow;
	}

	public int getBlendHi() {

		return this.blendHi;
	}

}
