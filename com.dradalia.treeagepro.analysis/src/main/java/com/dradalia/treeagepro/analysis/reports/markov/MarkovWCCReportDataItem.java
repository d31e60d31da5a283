/*
 * Report row for one Markov node in one cycle with WCC. The base class receives the identity
 * fields, the cycle, the time and three EVStores. This subclass adds three groups: cycle values
 * before WCC, cycle values after WCC and startup event values. Each group is split into cost,
 * effectiveness, benefit, reward and extra values by the inherited static helpers.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.analysis.EVStore;

public class MarkovWCCReportDataItem extends MarkovBaseReportDataItem {

	/**
	 * Before-WCC cycle columns; benefit and effectiveness are both read from getEff on the same
	 * store.
	 */
	public final Double cycleCostBeforeWCC;
	public final Double cycleEffectivenessBeforeWCC;
	public final Double cycleBenefitBeforeWCC;
	public final Double cycleRewardsBeforeWCC;
	public final double[] cycleExtraRewardsBeforeWCC;

	/**
	 * After-WCC cycle columns, filled from cycleValuesAfterWCC.
	 */
	public final Double cycleCostAfterWCC;
	public final Double cycleEffectivenessAfterWCC;
	public final Double cycleBenefitAfterWCC;
	public final Double cycleRewardsAfterWCC;
	public final double[] cycleExtraRewardsAfterWCC;

	/**
	 * Startup event columns, filled from startupEventValues.
	 */
	public final Double startupEventCost;
	public final Double startupEventEffectiveness;
	public final Double startupEventBenefit;
	public final Double startupEventRewards;
	public final double[] startupEventExtraRewards;

	/**
	 * Of the six EVStores, the first three feed this subclass's groups; totalValues,
	 * discountedTotalValues and stateValues go to the base class in that order.
	 */
	public MarkovWCCReportDataItem(
			final int stage,
			final int cycle,
			final String markovNodeName,
			final double time,
			final int stateNumber,
			final int tunnelNumber,
			final int nodeNumber,
			final String nodeName,
			final NodeType nodeType,
			final NodeSubtype nodeCalcType,
			final double state_prob,
			final EVStore cycleValuesBeforeWCC,
			final EVStore cycleValuesAfterWCC,
			final EVStore startupEventValues,
			final EVStore totalValues,
			final EVStore discountedTotalValues,
			final EVStore stateValues)
	{
		// The base class receives the three EVStores in the order total, discounted total, state.
		super(stage, cycle, markovNodeName, time, stateNumber, tunnelNumber, nodeNumber, nodeName, nodeType, nodeCalcType, state_prob, totalValues, discountedTotalValues, stateValues);

		// Calls without a class prefix resolve to the helpers inherited from
		// MarkovBaseReportDataItem; each block fills cost, benefit, reward, effectiveness and
		// extras.
		this.cycleCostBeforeWCC           = getCost(cycleValuesBeforeWCC);
		this.cycleBenefitBeforeWCC        = getEff(cycleValuesBeforeWCC);
		this.cycleRewardsBeforeWCC        = getEV(cycleValuesBeforeWCC);
		this.cycleEffectivenessBeforeWCC  = getEff(cycleValuesBeforeWCC);
		this.cycleExtraRewardsBeforeWCC   = getExtraValues(cycleValuesBeforeWCC);

		this.cycleCostAfterWCC            = getCost(cycleValuesAfterWCC);
		this.cycleBenefitAfterWCC         = getEff(cycleValuesAfterWCC);
		this.cycleRewardsAfterWCC         = getEV(cycleValuesAfterWCC);
		this.cycleEffectivenessAfterWCC   = getEff(cycleValuesAfterWCC);
		this.cycleExtraRewardsAfterWCC    = getExtraValues(cycleValuesAfterWCC);

		this.startupEventCost             = getCost(startupEventValues);
		this.startupEventBenefit          = getEff(startupEventValues);
		this.startupEventRewards          = getEV(startupEventValues);
		this.startupEventEffectiveness    = getEff(startupEventValues);
		this.startupEventExtraRewards     = getExtraValues(startupEventValues);
	}
}
