/*
 * Report row for one Markov node in one cycle without WCC. The base class receives the identity
 * fields, the cycle, the time and the cycle, total and discounted-total EVStores. This subclass
 * adds one more group, the state values, split into cost, effectiveness, benefit, reward and extra
 * values by the same static helpers.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.analysis.EVStore;

public class MarkovNonWCCReportDataItem extends MarkovBaseReportDataItem {

	/**
	 * State-value columns; stateBenefit and stateEffectiveness are both read from getEff on the
	 * same store, so they match.
	 */
	public final Double stateCost;
	public final Double stateEffectiveness;
	public final Double stateBenefit;
	public final Double stateRewards;
	public final double[] stateExtraRewards;

	/**
	 * stateValues is not passed to the base class; the other three EVStores go there in the order
	 * cycle, total, discounted total.
	 */
	public MarkovNonWCCReportDataItem(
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
			final EVStore stateValues,
			final EVStore cycleValues,
			final EVStore totalValues,
			final EVStore discountedTotalValues)
	{
		// @formatter:off - Turn code formatting off for this code block
		super(
				stage,
				cycle,
				markovNodeName,
				time,
				stateNumber,
				tunnelNumber,
				nodeNumber,
				nodeName,
				nodeType,
				nodeCalcType,
				state_prob,
				cycleValues,
				totalValues,
				discountedTotalValues);
		// @formatter:on - Turn code formatting on for this code block

		this.stateCost            = MarkovBaseReportDataItem.getCost(stateValues);
		// Filled in the order cost, benefit, reward, effectiveness, extras, all from stateValues.
		this.stateBenefit         = MarkovBaseReportDataItem.getEff(stateValues);
		this.stateRewards         = MarkovBaseReportDataItem.getEV(stateValues);
		this.stateEffectiveness   = MarkovBaseReportDataItem.getEff(stateValues);
		this.stateExtraRewards    = MarkovBaseReportDataItem.getExtraValues(stateValues);
	}
}
