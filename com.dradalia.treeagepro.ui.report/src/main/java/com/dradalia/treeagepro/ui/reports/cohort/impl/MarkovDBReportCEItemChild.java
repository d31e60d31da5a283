/*
 * Per-state child row under a cost-effectiveness stage. It reads the state name, probability, cost
 * reward and effectiveness reward, and optionally ATTRIBUTE1 to ATTRIBUTEn, from the iterator's
 * current row. Read errors are logged and recorded in rewardEff: -1 for a BirtException and -999
 * for any other exception, overwriting any effectiveness value already read.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

@SuppressWarnings("restriction")
public class MarkovDBReportCEItemChild extends MarkovDBReportItemChild {

	private double	rewardCost;
	private double	rewardEff;
	/**
	 * This is a private field of its own; getExtraRewards below overrides the parent getter to
	 * return it instead of the parent's array.
	 */
	private double[]	extraRewards	= EMPTY_ARRAY;

	/**
	 * The parent's protected no-argument constructor runs implicitly, so the inherited reward
	 * column is not read here.
	 */
	public MarkovDBReportCEItemChild(IResultIterator resultIt, ReportHelper helper) throws BirtException {
		try {
			// Columns are read in order with uppercased names, so a failure on probability still
			// leaves state set.
			state = resultIt.getString(Messages.MarkovReport_rsState.toUpperCase());
			probability = resultIt.getDouble(Messages.MarkovReport_rsProbability.toUpperCase());
			rewardCost = resultIt.getDouble(Messages.MarkovReport_rsRewardCost.toUpperCase());
			rewardEff = resultIt.getDouble(Messages.MarkovReport_rsRewardEff.toUpperCase());
		}
		catch (BirtException be) {
			rewardEff = -1;
			LoggingUtil.getLog().error("", be);
		}
		catch (Exception e) {
			rewardEff = -999;
			LoggingUtil.getLog().error("", e);
		}
	}
	
	/**
	 * @param resultIt
	 * @param helper
	 * @param attributeCount
	 * @throws BirtException 
	 */
	public MarkovDBReportCEItemChild(IResultIterator resultIt, ReportHelper helper, int attributeCount) throws BirtException {
		try {
			state = resultIt.getString(Messages.MarkovReport_rsState.toUpperCase());
			probability = resultIt.getDouble(Messages.MarkovReport_rsProbability.toUpperCase());
			rewardCost = resultIt.getDouble(Messages.MarkovReport_rsRewardCost.toUpperCase());
			rewardEff = resultIt.getDouble(Messages.MarkovReport_rsRewardEff.toUpperCase());

			// The array is allocated only after the four main values succeed; a count of 0 gives
			// an empty array.
			extraRewards = new double[attributeCount];
			for (int i = 0; i < attributeCount; i++) {
				extraRewards[i] = resultIt.getDouble("ATTRIBUTE" + (i + 1));
			}

		}
		catch (BirtException be) {
			rewardEff = -1;
			LoggingUtil.getLog().error("", be);
		}
		catch (Exception e) {
			rewardEff = -999;
			LoggingUtil.getLog().error("", e);
		}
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
	 * @return the rewardCost
	 */
	public double getRewardCost() {
		return rewardCost;
	}

	/**
	 * @return the rewardEff
	 */
	public double getRewardEff() {
		return rewardEff;
	}

	/**
	 * Returns the inherited reward, which neither constructor here assigns, so it stays at 0.0.
	 */
	public double getReward() {
		return reward;
	}

	public double[] getExtraRewards() {
		return extraRewards;
	}

}
