package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.analysis.EVStore;

/****
 * Entity class representing one item in the markov analysis report data construct. This should only serve as the building block to construct the report
 * data for a particular format, and should contain only setter/getters to move data around only; it should not contain business logic.
 */
public class MarkovBaseReportDataItem
{
    public final int stage;
    public final int markovIndex;
    public final String markovName;
    public final double markovWeight;
    public final int stateIndex;
    public final int tunnelIndex;
    public final int nodeID;
    public final String state;
    public final NodeType nodeType;
    public final NodeSubtype nodeSubtype;
    public final double probability;
    //
    public final Double transitionCost;
    public final Double transitionEffectiveness;
    public final Double transitionBenefit;
    public final Double transitionRewards;
    /**
     * The extra arrays are null when the store is null or has no extra values.
     */
    public final double[] transitionExtraRewards;
    //
    public final Double stageCost;
    public final Double stageEffectiveness;
    public final Double stageBenefit;
    public final Double stageRewards;
    public final double[] stageExtraRewards;
    //
    public final Double totalCost;
    public final Double totalEffectiveness;
    public final Double totalBenefit;
    public final Double totalRewards;
    public final double[] totalExtraRewards;

    public MarkovBaseReportDataItem(final int stage,
                                    final int markovIndex,
                                    final String markovName,
                                    final double markovWeight,
                                    final int stateIndex,
                                    final int tunnelIndex,
                                    final int nodeID,
                                    final String state,
                                    final NodeType nodeType,
                                    final NodeSubtype nodeSubtype,
                                    final double probability,
                                    final EVStore evsTransitionReward,
                                    final EVStore evsStageReward,
                                    final EVStore evsTotalReward)
    {
        super();
        this.probability = probability;
        this.stage = stage;
        this.markovIndex = markovIndex;
        this.markovName = markovName;
        this.markovWeight = markovWeight;
        this.state = state;
        this.stateIndex = stateIndex;
        this.tunnelIndex = tunnelIndex;
        this.nodeType = nodeType;
        this.nodeSubtype = nodeSubtype;
        this.nodeID = nodeID;

        // Each group of values is read from one store, so a null store makes every value in that
        // group null.
        transitionCost = getCost(evsTransitionReward);
        transitionBenefit = getEff(evsTransitionReward);
        transitionRewards = getEV(evsTransitionReward);
        transitionEffectiveness = getEff(evsTransitionReward);
        transitionExtraRewards = getExtraValues(evsTransitionReward);

        stageCost = getCost(evsStageReward);
        stageBenefit = getEff(evsStageReward);
        stageRewards = getEV(evsStageReward);
        stageEffectiveness = getEff(evsStageReward);
        stageExtraRewards = getExtraValues(evsStageReward);

        totalCost = getCost(evsTotalReward);
        totalBenefit = getEff(evsTotalReward);
        totalRewards = getEV(evsTotalReward);
        totalEffectiveness = getEff(evsTotalReward);
        totalExtraRewards = getExtraValues(evsTotalReward);
    }

    //safely returns cost or null if eStore is null
    static Double getCost(final EVStore eStore)
    {
        // The ternary of null and a double has type Double, so a null store returns null without
        // unboxing.
        return eStore == null ? null : eStore.getCost();
    }

    //safely returns eff or null if eStore is null
    static Double getEff(final EVStore eStore)
    {
        return eStore == null ? null : eStore.getEff();
    }

    //safely returns ev or null if eStore is null
    static Double getEV(final EVStore eStore)
    {
        return eStore == null ? null : eStore.getEV();
    }

    //safely returns extra values or null if eStore is null or has none
    static double[] getExtraValues(final EVStore eStore)
    {
        // A store with zero extra values gives null, not an empty array.
        return eStore == null || eStore.getExtraValuesLength() == 0 ? null : eStore.getExtraValues();
    }
}
