/*
 * Immutable report row for one node of an extended Markov report with WCC columns. The constructor
 * copies the identity columns as given. It then fills eight groups of cost, effectiveness,
 * benefit, reward and extra-value columns, each from its own EVStore parameter, through the static
 * helpers of MarkovBaseReportDataItem. The groups are: cycle values before WCC (full undiscounted,
 * full discounted and plain), cycle values after WCC, startup values, event values (full
 * undiscounted, full discounted and plain), stage values and totals. In each group the benefit and
 * effectiveness columns both come from getEff, so they carry equal values.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.analysis.EVStore;

/**
 * Container class for holding the report data for a single markov node.
 */
public final class MarkovWCCExtendedReportDataItem {

	public final int stage;
	public final String markovName;
	/**
	 * Boxed index and parent fields allow null; nodeID and probability are primitives.
	 */
	public final Integer stateIndex;
	public final Integer tunnelIndex;
	public final int nodeID;
	public final Integer parentNodeID;
	public final String node;
	public final NodeType nodeType;
	public final NodeSubtype nodeSubtype;
	public final double probability;
	/**
	 * The three before-WCC cycle groups are filled from cycleCostFullUndisc, cycleCostFullDisc and
	 * cycleCostBeforeWCC in that order.
	 */
	public final Double cycleCostFullUndiscountedBeforeWCC;
	public final Double cycleEffectivenessFullUndiscountedBeforeWCC;
	public final Double cycleBenefitFullUndiscountedBeforeWCC;
	public final Double cycleRewardsFullUndiscountedBeforeWCC;
	public final double[] cycleExtraFullUndiscountedBeforeWCC;
	public final Double cycleCostFullDiscountedBeforeWCC;
	public final Double cycleEffectivenessFullDiscountedBeforeWCC;
	public final Double cycleBenefitFullDiscountedBeforeWCC;
	public final Double cycleRewardsFullDiscountedBeforeWCC;
	public final double[] cycleExtraFullDiscountedBeforeWCC;
	public final Double cycleCostBeforeWCC;
	public final Double cycleEffectivenessBeforeWCC;
	public final Double cycleBenefitBeforeWCC;
	public final Double cycleRewardsBeforeWCC;
	public final double[] cycleExtraBeforeWCC;
	/**
	 * After-WCC cycle columns have a single plain group, with no full undiscounted or full
	 * discounted variant.
	 */
	public final Double cycleCostAfterWCC;
	public final Double cycleEffectivenessAfterWCC;
	public final Double cycleBenefitAfterWCC;
	public final Double cycleRewardsAfterWCC;
	public final double[] cycleExtraAfterWCC;
	/**
	 * Startup columns come from the startupCost parameter.
	 */
	public final Double startupCost;
	public final Double startupEffectiveness;
	public final Double startupBenefit;
	public final Double startupRewards;
	public final double[] startupExtraRewards;
	/**
	 * Event columns mirror the cycle layout: full undiscounted, full discounted, then plain.
	 */
	public final Double eventCostFullUndiscounted;
	public final Double eventEffectivenessFullUndiscounted;
	public final Double eventBenefitFullUndiscounted;
	public final Double eventRewardsFullUndiscounted;
	public final double[] eventExtraFullUndiscounted;
	public final Double eventCostFullDiscounted;
	public final Double eventEffectivenessFullDiscounted;
	public final Double eventBenefitFullDiscounted;
	public final Double eventRewardsFullDiscounted;
	public final double[] eventExtraFullDiscounted;
	public final Double eventCost;
	public final Double eventEffectiveness;
	public final Double eventBenefit;
	public final Double eventRewards;
	public final double[] eventExtraRewards;
	/**
	 * Stage columns are filled from the parameter named stateCost, not from one called stageCost.
	 */
	public final Double stageCost;
	public final Double stageEffectiveness;
	public final Double stageBenefit;
	public final Double stageRewards;
	public final double[] stageExtraRewards;
	/**
	 * Totals come from the last parameter, totalCost.
	 */
	public final Double totalCost;
	public final Double totalEffectiveness;
	public final Double totalBenefit;
	public final Double totalRewards;
	/**
	 * Each extra-value array is kept as returned by getExtraValues; final does not stop its
	 * elements from being changed.
	 */
	public final double[] totalExtraRewards;

	/**
	 * There are ten EVStore parameters, each mapped to exactly one five-column group. Reordering
	 * them silently moves values into the wrong columns, because all ten share one type.
	 */
	public MarkovWCCExtendedReportDataItem(
			final int stage,
			final String markovName,
			final Integer stateIndex,
			final Integer tunnelIndex,
			final int nodeID,
			final Integer parentNodeID,
			final String node,
			final NodeType nodeType,
			final NodeSubtype nodeSubtype,
			final double probability,
			final EVStore cycleCostFullUndisc,
			final EVStore cycleCostFullDisc,
			final EVStore cycleCostBeforeWCC,
			final EVStore cycleCostAfterWCC,
			final EVStore startupCost,
			final EVStore eventCostFullUndisc,
			final EVStore eventCostFullDisc,
			final EVStore eventCost,
			final EVStore stateCost,
			final EVStore totalCost)
	{
		// Only final fields are assigned here, so the order of assignment has no effect on the
		// result.
		this.probability          = probability;

		this.stage								= stage;
		this.markovName           = markovName;
		this.stateIndex           = stateIndex;
		this.tunnelIndex          = tunnelIndex;
		this.nodeID               = nodeID;
		this.parentNodeID         = parentNodeID;
		this.node                 = node;
		this.nodeType             = nodeType;
		this.nodeSubtype          = nodeSubtype;

		// Each group is filled in the order cost, benefit, reward, effectiveness, extras; the two
		// getEff calls read the same store.
		this.cycleCostFullUndiscountedBeforeWCC           = MarkovBaseReportDataItem.getCost(cycleCostFullUndisc);
		this.cycleBenefitFullUndiscountedBeforeWCC        = MarkovBaseReportDataItem.getEff(cycleCostFullUndisc);
		this.cycleRewardsFullUndiscountedBeforeWCC        = MarkovBaseReportDataItem.getEV(cycleCostFullUndisc);
		this.cycleEffectivenessFullUndiscountedBeforeWCC  = MarkovBaseReportDataItem.getEff(cycleCostFullUndisc);
		this.cycleExtraFullUndiscountedBeforeWCC          = MarkovBaseReportDataItem.getExtraValues(cycleCostFullUndisc);
		this.cycleCostFullDiscountedBeforeWCC             = MarkovBaseReportDataItem.getCost(cycleCostFullDisc);
		this.cycleBenefitFullDiscountedBeforeWCC          = MarkovBaseReportDataItem.getEff(cycleCostFullDisc);
		this.cycleRewardsFullDiscountedBeforeWCC          = MarkovBaseReportDataItem.getEV(cycleCostFullDisc);
		this.cycleEffectivenessFullDiscountedBeforeWCC    = MarkovBaseReportDataItem.getEff(cycleCostFullDisc);
		this.cycleExtraFullDiscountedBeforeWCC            = MarkovBaseReportDataItem.getExtraValues(cycleCostFullDisc);
		this.cycleCostBeforeWCC                           = MarkovBaseReportDataItem.getCost(cycleCostBeforeWCC);
		this.cycleBenefitBeforeWCC                        = MarkovBaseReportDataItem.getEff(cycleCostBeforeWCC);
		this.cycleRewardsBeforeWCC                        = MarkovBaseReportDataItem.getEV(cycleCostBeforeWCC);
		this.cycleEffectivenessBeforeWCC                  = MarkovBaseReportDataItem.getEff(cycleCostBeforeWCC);
		this.cycleExtraBeforeWCC                          = MarkovBaseReportDataItem.getExtraValues(cycleCostBeforeWCC);
		this.cycleCostAfterWCC                            = MarkovBaseReportDataItem.getCost(cycleCostAfterWCC);
		this.cycleBenefitAfterWCC                         = MarkovBaseReportDataItem.getEff(cycleCostAfterWCC);
		this.cycleRewardsAfterWCC                         = MarkovBaseReportDataItem.getEV(cycleCostAfterWCC);
		this.cycleEffectivenessAfterWCC                   = MarkovBaseReportDataItem.getEff(cycleCostAfterWCC);
		this.cycleExtraAfterWCC                           = MarkovBaseReportDataItem.getExtraValues(cycleCostAfterWCC);
		// One startup group only, with no discounting split.
		this.startupCost                                = MarkovBaseReportDataItem.getCost(startupCost);
		this.startupBenefit                             = MarkovBaseReportDataItem.getEff(startupCost);
		this.startupRewards                             = MarkovBaseReportDataItem.getEV(startupCost);
		this.startupEffectiveness                       = MarkovBaseReportDataItem.getEff(startupCost);
		this.startupExtraRewards                        = MarkovBaseReportDataItem.getExtraValues(startupCost);
		// Event groups follow: full undiscounted, full discounted, then plain eventCost.
		this.eventCostFullUndiscounted                  = MarkovBaseReportDataItem.getCost(eventCostFullUndisc);
		this.eventBenefitFullUndiscounted               = MarkovBaseReportDataItem.getEff(eventCostFullUndisc);
		this.eventRewardsFullUndiscounted               = MarkovBaseReportDataItem.getEV(eventCostFullUndisc);
		this.eventEffectivenessFullUndiscounted         = MarkovBaseReportDataItem.getEff(eventCostFullUndisc);
		this.eventExtraFullUndiscounted                 = MarkovBaseReportDataItem.getExtraValues(eventCostFullUndisc);
		this.eventCostFullDiscounted                    = MarkovBaseReportDataItem.getCost(eventCostFullDisc);
		this.eventBenefitFullDiscounted                 = MarkovBaseReportDataItem.getEff(eventCostFullDisc);
		this.eventRewardsFullDiscounted                 = MarkovBaseReportDataItem.getEV(eventCostFullDisc);
		this.eventEffectivenessFullDiscounted           = MarkovBaseReportDataItem.getEff(eventCostFullDisc);
		this.eventExtraFullDiscounted                   = MarkovBaseReportDataItem.getExtraValues(eventCostFullDisc);
		this.eventCost                                  = MarkovBaseReportDataItem.getCost(eventCost);
		this.eventBenefit                               = MarkovBaseReportDataItem.getEff(eventCost);
		this.eventRewards                               = MarkovBaseReportDataItem.getEV(eventCost);
		this.eventEffectiveness                         = MarkovBaseReportDataItem.getEff(eventCost);
		this.eventExtraRewards                          = MarkovBaseReportDataItem.getExtraValues(eventCost);
		// The stage group reads the stateCost parameter.
		this.stageCost                                  = MarkovBaseReportDataItem.getCost(stateCost);
		this.stageBenefit                               = MarkovBaseReportDataItem.getEff(stateCost);
		this.stageRewards                               = MarkovBaseReportDataItem.getEV(stateCost);
		this.stageEffectiveness                         = MarkovBaseReportDataItem.getEff(stateCost);
		this.stageExtraRewards                          = MarkovBaseReportDataItem.getExtraValues(stateCost);
	 	// Total columns are the last group and read the totalCost parameter.
	 	this.totalCost                                  = MarkovBaseReportDataItem.getCost(totalCost);
		this.totalBenefit                               = MarkovBaseReportDataItem.getEff(totalCost);
		this.totalRewards                               = MarkovBaseReportDataItem.getEV(totalCost);
		this.totalEffectiveness                         = MarkovBaseReportDataItem.getEff(totalCost);
		this.totalExtraRewards                          = MarkovBaseReportDataItem.getExtraValues(totalCost);
	}
}
