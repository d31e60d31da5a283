/*
 * Cost-effectiveness strategy that starts with no dominance, blend indexes of -1 and zero kmin and
 * kmax, and orders itself against other reporters by cost and then effectiveness. Only the copy
 * constructor can switch that to effectiveness first and cost second. Effectiveness is compared in
 * reverse when effectiveness is inverted, so sorting and ranking follow the inversion setting.
 */
package com.dradalia.treeagepro.analysis.reports.costeffect.internal;

import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.reports.basic.EVReporter;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;

public class CEStrategyImpl extends CEStrategy
{
	public CEStrategyImpl(final int ind, final String name, final boolean invertEff, int se)
	{
		super(ind,name, se);
		dom = CEDecisionInfo.DominanceType.dom_none;
		setBlendLow(-1);
		setBlendHi(-1);
		setKmin(0.);
		setKmax(0.);
		orderByCost = true;
		setInvertEff(invertEff);
	}
	public CEStrategyImpl(final int ind, final String name, final CEDecisionPrefs.InvertEffectiveness invertEff, int se)
	{
		// Only eff_inv_incr turns inversion on; every other setting, eff_inv_none included, leaves
		// it off.
		this(ind, name, invertEff.equals(CEDecisionPrefs.InvertEffectiveness.eff_inv_incr), se);
	}
	public CEStrategyImpl(final AnalysisNodeImpl node, final int ind, final TreePreferencesAnalyze prefs)
	{
		super(node, ind, prefs);
		dom = CEDecisionInfo.DominanceType.dom_none;
		setBlendLow(-1);
		setBlendHi(-1);
		setKmin(0.);
		setKmax(0.);
		orderByCost = true;
		setInvertEff(prefs.getCEDecisionParams().getInvertEff().equals(CEDecisionPrefs.InvertEffectiveness.eff_inv_incr));
	}
	/**
	 * Carries over dominance, blend indexes, kmin, kmax, incremental cost and effect and the
	 * inversion flag from the source, but the ordering mode comes from the argument rather than
	 * from the source.
	 */
	public CEStrategyImpl(final CEStrategyImpl copy, final boolean orderByCost)
	{
		super(copy);

		this.dom = copy.dom;
		this.setBlendLow(copy.getBlendLow());
		this.setBlendHi(copy.getBlendHi());
		this.setKmin(copy.getKmin());
		this.setKmax(copy.getKmax());
		this.incrCost = copy.incrCost;
		this.incrEff = copy.incrEff;
		this.orderByCost = orderByCost;
		setInvertEff(copy.isInvertEff());
	}

	@Override
	public int compareTo(EVReporter other)
	{
		// The same instance gives 0 at once, without reading cost or effectiveness.
		if (this == other)
		{
			return 0;
		}
		else if (orderByCost)
		{
			int costCompare = Double.compare(getCost(), other.getCost());
			
			// Example: costs 10 and 10 tie, so effectiveness decides; with effectiveness 3 against
			// 5 and no inversion the result is negative, and with inversion it is positive.
			return costCompare == 0 ? compareEff(other) : costCompare;
		}
		else
		{
			int effCompare = compareEff(other);
			
			return effCompare == 0 ? Double.compare(getCost(), other.getCost()) : effCompare;
		}
	}
	
	private int compareEff(EVReporter other)
	{
		// Ascending effectiveness, or descending when effectiveness is inverted.
		return isInvertEff() ? Double.compare(other.getEff(), getEff()) : Double.compare(getEff(), other.getEff());
	}

	public void setKmin(final double v) { kmin = v; }
	public void setKmax(final double v) { kmax = v; }
	public void setBlendLow(final int i) { blendLow = i; }
	public void setBlendHi(final int i) { blendHi = i; }
}
