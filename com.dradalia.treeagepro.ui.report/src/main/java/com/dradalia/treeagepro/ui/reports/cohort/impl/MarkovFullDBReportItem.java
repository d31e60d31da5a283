/*
 * Stage-level node of the full Markov report tree. It holds the stage's state items and, for
 * cost-effectiveness reports, the stage and cumulative cost and effectiveness read from the
 * stage's first row. The getters return -1 for any figure not read, and getProbability always
 * returns null, so the label providers leave that column blank.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MarkovFullDBReportItem extends MarkovDBBaseReportItem
{
    /**
     * Filled by the content provider as this stage's state rows are read; these are the item's
     * tree children.
     */
    private final List<MarkovFullDBReportItemChild> states = new ArrayList<>();
    private final Double probabilityOrReward = null;
    private Double cost;
    private Double totalCost;
    private Double effectiveness;
    private Double totalEffectiveness;

    public MarkovFullDBReportItem(int stage, IResultIterator iterator, Double probability, ReportHelper helper)
        throws BirtException
    {
        super(stage, iterator, helper);
        if (helper.isCE()) {
            cost = iterator.getDouble(Messages.MarkovQuickReport_rsCost);
            totalCost = iterator.getDouble(Messages.MarkovQuickReport_rsTotalCost);
            effectiveness = iterator.getDouble(Messages.MarkovQuickReport_rsEffectiveness);
            totalEffectiveness = iterator.getDouble(Messages.MarkovQuickReport_rsTotalEffectiveness);
        }
    }

    public List<MarkovFullDBReportItemChild> getStates() {
        return states;
    }

    public Double getProbability() {
        return probabilityOrReward;
    }


    public double getCost() {
        return cost == null ? -1 : cost;
    }

    public double getTotalCost() {
        return totalCost == null ? -1 : totalCost;
    }

    public double getEffectiveness() {
        return effectiveness == null ? -1 : effectiveness;
    }

    public double getTotalEffectiveness() {
        return totalEffectiveness == null ? -1 : totalEffectiveness;
    }


}
