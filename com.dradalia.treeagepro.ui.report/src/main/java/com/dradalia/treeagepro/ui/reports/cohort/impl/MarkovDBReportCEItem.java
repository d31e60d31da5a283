/*
 * Stage row for cost-effectiveness Markov reports. It reads stage cost, cumulative cost,
 * effectiveness and cumulative effectiveness from the iterator's current row, and optionally
 * per-attribute stage and cumulative values. It also holds one child per state in a list that
 * callers fill. Read errors are logged, not thrown, so the item keeps whatever was read before the
 * failure, and any value left unread reports -1.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MarkovDBReportCEItem extends MarkovDBBaseReportItem {
    private Double           cost;
    private Double           totalCost;
    private Double           effectiveness;
    private Double           totalEffectiveness;
    /**
     * Created empty and final; callers add the state children through getStates.
     */
    private final List<MarkovDBReportCEItemChild> states = new ArrayList<MarkovDBReportCEItemChild>();

    /**
     * Reads no row, so every cost and effectiveness getter returns -1.
     */
    public MarkovDBReportCEItem(int stage, ReportHelper helper) {
        super(stage, helper);
    }

    /**
     * This constructor calls the base no-argument constructor implicitly, so the base reward
     * fields are never read. The column names are used as given, without uppercasing.
     */
    public MarkovDBReportCEItem(int stage, IResultIterator resultIt, ReportHelper helper) throws BirtException {
        this.stage = stage;
        try {
            // Values are read in this order, so a failure on one leaves it and every later value
            // null, and each of those reports -1.
            cost = resultIt.getDouble(Messages.MarkovQuickReport_rsCost);
            totalCost = resultIt.getDouble(Messages.MarkovQuickReport_rsTotalCost);
            effectiveness = resultIt.getDouble(Messages.MarkovQuickReport_rsEffectiveness);
            totalEffectiveness = resultIt.getDouble(Messages.MarkovQuickReport_rsTotalEffectiveness);
        }
        catch (BirtException be) {
            LoggingUtil.getLog().error("", be);
        }
        catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * Attribute columns are numbered from 1. For example, attributeCount 2 reads STAGEATTRIBUTE1
     * and TOTALATTRIBUTE1, then STAGEATTRIBUTE2 and TOTALATTRIBUTE2.
     */
    public MarkovDBReportCEItem(int stage, IResultIterator resultIt, ReportHelper helper, int attributeCount) throws BirtException {
        this.stage = stage;
        try {
            cost = resultIt.getDouble(Messages.MarkovQuickReport_rsCost);
            totalCost = resultIt.getDouble(Messages.MarkovQuickReport_rsTotalCost);
            effectiveness = resultIt.getDouble(Messages.MarkovQuickReport_rsEffectiveness);
            totalEffectiveness = resultIt.getDouble(Messages.MarkovQuickReport_rsTotalEffectiveness);

            // The arrays are replaced only after the four main values are read, so an earlier
            // failure leaves the empty defaults. A count of 0 gives empty arrays; a negative count
            // throws NegativeArraySizeException, which the generic catch logs.
            extraStageRewards = new double[attributeCount];
            extraTotalRewards = new double[attributeCount];

            // If a read fails partway, the entries from the failing index on stay 0.0.
            for (int i = 0; i < attributeCount; i++) {
                extraStageRewards[i] = resultIt.getDouble("STAGEATTRIBUTE" + (i + 1));
                extraTotalRewards[i] = resultIt.getDouble("TOTALATTRIBUTE" + (i + 1));
            }

        }
        catch (BirtException be) {
            LoggingUtil.getLog().error("", be);
        }
        catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * @return the states
     */
    public List<MarkovDBReportCEItemChild> getStates() {
        return states;
    }

    /**
     * @return the cost
     */
    public double getCost() {
        // -1 marks a cost that was not read.
        return cost == null ? -1 : cost;
    }

    /**
     * @return the totalCost
     */
    public double getTotalCost() {
        return totalCost == null ? -1 : totalCost;
    }

    /**
     * @return the effectiveness
     */
    public double getEffectiveness() {
        return effectiveness == null ? -1 : effectiveness;
    }

    /**
     * @return the totalEffectiveness
     */
    public double getTotalEffectiveness() {
        return totalEffectiveness == null ? -1 : totalEffectiveness;
    }

}
