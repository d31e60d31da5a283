/*
 * Immutable report row for one node of an extended Markov report without WCC. The constructor
 * copies the identity columns as given. It then splits each of five EVStore snapshots (full
 * undiscounted, full discounted, plain, stage and total) into cost, effectiveness, benefit, reward
 * and extra-value columns, using the static helpers of MarkovBaseReportDataItem. In every group
 * the benefit and effectiveness columns are both filled from getEff, so they hold the same value.
 * All fields are public and final, so reports read them directly.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.analysis.EVStore;

/**
 * Container class for holding the report data for a single markov node.
 */
public final class MarkovNonWCCExtendedReportDataItem {

	public final int stage;
	public final String markovName;
	/**
	 * stateIndex, tunnelIndex and parentNodeID are boxed, so a row may carry null for them; nodeID
	 * and probability are primitives and always have a value.
	 */
	public final Integer stateIndex;
	public final Integer tunnelIndex;
	public final int nodeID;
	public final Integer parentNodeID;
	public final String node;
	public final NodeType nodeType;
	public final NodeSubtype nodeSubtype;
	public final double probability;
	public final Double costFullUndiscounted;
	public final Double effectivenessFullUndiscounted;
	public final Double benefitFullUndiscounted;
	public final Double rewardFullUndiscounted;
	/**
	 * Extra-value arrays are stored as returned by getExtraValues, and the final modifier does not
	 * stop their elements from being changed.
	 */
	public final double[] extraFullUndiscounted;
	public final Double costFullDiscounted;
	public final Double effectivenessFullDiscounted;
	public final Double benefitFullDiscounted;
	public final Double rewardFullDiscounted;
	public final double[] extraFullDiscounted;
	public final Double cost;
	public final Double effectiveness;
	public final Double benefit;
	public final Double reward;
	public final double[] extraRewards;
	public final Double stageCost;
	public final Double stageEffectiveness;
	public final Double stageBenefit;
	public final Double stageRewards;
	public final double[] stageExtraRewards;
	public final Double totalCost;
	public final Double totalEffectiveness;
	public final Double totalBenefit;
	public final Double totalRewards;
	public final double[] totalExtraRewards;

	/**
	 * Each EVStore parameter feeds one whole five-column group named after it. For example, the
	 * parameter cost fills cost, effectiveness, benefit, reward and extraRewards, and stageCost
	 * fills all the stage columns.
	 */
	public MarkovNonWCCExtendedReportDataItem(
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
			final EVStore costFullUndiscounted,
			final EVStore costFullDiscounted,
			final EVStore cost,
			final EVStore stageCost,
			final EVStore totalCost)
	{
		this.stage								= stage;
		this.markovName           = markovName;
		this.stateIndex           = stateIndex;
		this.tunnelIndex          = tunnelIndex;
		this.nodeID               = nodeID;
		this.parentNodeID         = parentNodeID;
		this.node                 = node;
		this.nodeType             = nodeType;
		this.nodeSubtype          = nodeSubtype;
		this.probability          = probability;

		// Each group is filled in the order cost, benefit, reward, effectiveness, extras; the two
		// getEff calls read the same store.
		this.costFullUndiscounted           = MarkovBaseReportDataItem.getCost(costFullUndiscounted);
		this.benefitFullUndiscounted        = MarkovBaseReportDataItem.getEff(costFullUndiscounted);
		this.rewardFullUndiscounted         = MarkovBaseReportDataItem.getEV(costFullUndiscounted);
		this.effectivenessFullUndiscounted  = MarkovBaseReportDataItem.getEff(costFullUndiscounted);
		this.extraFullUndiscounted          = MarkovBaseReportDataItem.getExtraValues(costFullUndiscounted);
		this.costFullDiscounted             = MarkovBaseReportDataItem.getCost(costFullDiscounted);
		this.benefitFullDiscounted          = MarkovBaseReportDataItem.getEff(costFullDiscounted);
		this.rewardFullDiscounted           = MarkovBaseReportDataItem.getEV(costFullDiscounted);
		this.effectivenessFullDiscounted    = MarkovBaseReportDataItem.getEff(costFullDiscounted);
		this.extraFullDiscounted            = MarkovBaseReportDataItem.getExtraValues(costFullDiscounted);

		// The group without a prefix comes from the cost parameter.
		this.cost                 = MarkovBaseReportDataItem.getCost(cost);
		this.benefit              = MarkovBaseReportDataItem.getEff(cost);
		this.reward               = MarkovBaseReportDataItem.getEV(cost);
		this.effectiveness        = MarkovBaseReportDataItem.getEff(cost);
		this.extraRewards         = MarkovBaseReportDataItem.getExtraValues(cost);
		this.stageCost            = MarkovBaseReportDataItem.getCost(stageCost);
		this.stageBenefit         = MarkovBaseReportDataItem.getEff(stageCost);
		this.stageRewards         = MarkovBaseReportDataItem.getEV(stageCost);
		this.stageEffectiveness   = MarkovBaseReportDataItem.getEff(stageCost);
		this.stageExtraRewards    = MarkovBaseReportDataItem.getExtraValues(stageCost);
	 	// Totals come from the last parameter, totalCost.
	 	this.totalCost            = MarkovBaseReportDataItem.getCost(totalCost);
		this.totalBenefit         = MarkovBaseReportDataItem.getEff(totalCost);
		this.totalRewards         = MarkovBaseReportDataItem.getEV(totalCost);
		this.totalEffectiveness   = MarkovBaseReportDataItem.getEff(totalCost);
		this.totalExtraRewards    = MarkovBaseReportDataItem.getExtraValues(totalCost);
	}
}
