/*
 * Holds one stage row of a Markov cohort report: the stage number, the stage and cumulative reward
 * read from the iterator's current row, and per-attribute arrays that subclasses fill. Getters
 * report a reward that was never read as -1.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.impl.ITreeReportItem;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MarkovDBBaseReportItem implements ITreeReportItem {

    protected int stage;
    private Double reward;
    private Double totalReward;
    /**
     * The attribute arrays start as a shared empty array, so callers can loop over them without a
     * null check when there are no attributes.
     */
    protected double[] extraStageRewards = EMPTY_ARRAY;
    protected double[] extraTotalRewards = EMPTY_ARRAY;

    private static final double[] EMPTY_ARRAY = new double[0];

    /**
     * The helper is not used here, and both rewards stay null, so their getters return -1.
     */
    public MarkovDBBaseReportItem(int stage, ReportHelper helper) {
        this.stage = stage;
    }

    protected MarkovDBBaseReportItem() {
        ;
    }

    /**
     * In CE mode nothing is read and both rewards stay null. Otherwise the columns are looked up
     * by their uppercased names, and a BirtException from getDouble reaches the caller.
     */
    public MarkovDBBaseReportItem(int stage, IResultIterator resultIt, ReportHelper helper) throws BirtException {
        this.stage = stage;
        if (!helper.isCE()) {
            reward = resultIt.getDouble(Messages.MarkovQuickReport_rsStageReward.toUpperCase());
            totalReward = resultIt.getDouble(Messages.MarkovQuickReport_rsTotalReward.toUpperCase());
        }
    }

    /**
     * @return the stage
     */
    public int getStage() {
        return stage;
    }

    /**
     * @return the reward
     */
    public double getReward() {
        // -1 stands in for a missing value; for example an item built in CE mode returns -1 here.
        return reward == null ? -1 : reward;
    }

    /**
     * @return the totalReward
     */
    public double getTotalReward() {
        return totalReward == null ? -1 : totalReward;
    }

    /**
     * @return the extraStageRewards
     */
    public double[] getExtraStageRewards() {
        return extraStageRewards;
    }

    /**
     * @return the extraTotalRewards
     */
    public double[] getExtraTotalRewards() {
        return extraTotalRewards;
    }

}
