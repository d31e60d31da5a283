/*
 * State-level node of the full Markov report tree, built for each row whose parent name ID is 0.
 * It keeps the state name, name ID and probability, along with a list of transition nodes that the
 * content provider fills while reading rows. For cost-effectiveness reports it also keeps the
 * row's stage and cumulative cost and effectiveness. Numeric getters turn a missing value into -1.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MarkovFullDBReportItemChild extends MarkovDBBaseReportItem
{
    /**
     * The content provider stores this same list in its name ID map and adds transitions to it
     * directly, so it must stay the same instance for the item's lifetime.
     */
    private final List<MarkovFullDBReportItemChildDetail> transitions;
    private final String state;
    private int nameID;
    private final String valueLabel;
    private final Double probabilityOrReward;
    private Double cost;
    private Double totalCost;
    private Double effectiveness;
    private Double totalEffectiveness;
    private Double benefit;
    private Double totalBenefit;

    public MarkovFullDBReportItemChild(int stageNum,
                                       IResultIterator iter,
                                       String state,
                                       int nameID,
                                       String valueLabel,
                                       Double probabilityOrReward, ReportHelper helper)
        throws BirtException
    {
        super(stageNum, iter, helper);
        this.state = state;
        this.nameID = nameID;
        this.valueLabel = valueLabel;
        // Holds the raw probability; the label provider scales it by the cohort size when
        // probabilities are not shown.
        this.probabilityOrReward = probabilityOrReward;
        transitions = new ArrayList();
        // Columns are read only in cost-effectiveness mode; otherwise these fields stay null and
        // the getters report -1.
        if (helper.isCE()) {
            cost = iter.getDouble(Messages.MarkovQuickReport_rsCost);
            totalCost = iter.getDouble(Messages.MarkovQuickReport_rsTotalCost);
            effectiveness = iter.getDouble(Messages.MarkovQuickReport_rsEffectiveness);
            totalEffectiveness = iter.getDouble(Messages.MarkovQuickReport_rsTotalEffectiveness);
        }
    }

    public String getState() {
        return state;
    }

    public Double getProbability() {
        return probabilityOrReward;
    }

    public String getValueLabel() {
        return valueLabel;
    }

    public List<MarkovFullDBReportItemChildDetail> getTransitions() {
        return transitions;
    }

    public void setNameID(int idValue) {
        nameID = idValue;
    }

    public int getNameID() {
        return nameID;
    }

    public double getBenefit() {
        return benefit == null ? -1 : benefit;
    }

    public double getTotalBenefit() {
        return totalBenefit == null ? -1 : totalBenefit;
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
