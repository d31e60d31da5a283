/*
 * Per-state child row of a Markov stage: the state name, probability and reward, plus optional
 * ATTRIBUTE1 to ATTRIBUTEn values from the iterator's current row. Failures in the main reads
 * reach the caller, while failures in the attribute reads are logged and flagged in reward.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

@SuppressWarnings("restriction")
public class MarkovDBReportItemChild {

	/**
	 * Shared empty default, also used by the cost-effectiveness subclass.
	 */
	protected static final double[] EMPTY_ARRAY = new double[0];

	protected String state;
	protected double probability;
	protected double reward;

	private double[] extraRewards = EMPTY_ARRAY;

	/**
	 * @param resultIt
	 * @param helper
	 * @throws BirtException 
	 */
	public MarkovDBReportItemChild(IResultIterator resultIt, ReportHelper helper) throws BirtException {
		// Reads reward, probability and state in that order by uppercased names; a BirtException
		// from any of them goes to the caller.
		reward = resultIt.getDouble(Messages.MarkovReport_rsReward.toUpperCase());
		probability = resultIt.getDouble(Messages.MarkovReport_rsProbability.toUpperCase());
		state = resultIt.getString(Messages.MarkovReport_rsState.toUpperCase());
	}

	/**
	 * @param resultIt
	 * @param helper
	 * @param attributeCount
	 * @throws BirtException 
	 */
	public MarkovDBReportItemChild(IResultIterator resultIt, ReportHelper helper, int attributeCount) throws BirtException {
		// Chaining reads the main columns first, so the attribute reads run only if those succeed.
		this(resultIt, helper);

		// A count of 0 or less keeps the empty default array.
		if (attributeCount > 0) {
			// get the rewards
			try {
				extraRewards = new double[attributeCount];
				for (int i = 0; i < attributeCount; i++) {
					extraRewards[i] = resultIt.getDouble("ATTRIBUTE" + (i + 1));
				}
			}
			catch (BirtException be) {
				// Replaces the reward already read with -1 for a BirtException, or with -999 for
				// any other exception.
				reward = -1;
				LoggingUtil.getLog().error("", be);
			}
			catch (Exception e) {
				reward = -999;
				LoggingUtil.getLog().error("", e);
			}
		}
	}

	/**
	 * Default constructor
	 */
	protected MarkovDBReportItemChild() {
		// Used by subclasses that set the fields themselves.
		;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @return the probability
	 */
	public double getProbability() {
		return probability;
	}

	/**
	 * @return the reward
	 */
	public double getReward() {
		return reward;
	}

	public double[] getExtraRewards() {
		return extraRewards;
	}

}
