/*
 * Holds one row of the Markov quick results table with the same values as
 * MarkovQuickReportDataItem, plus an array of extra reward values for each of the three stores.
 * All values are read from the optional EVStore arguments once, in the constructor, and are
 * exposed only through getters. The array getters may return null, so renderers must check before
 * reading them.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.treeagepro.core.analysis.EVStore;

/**
 * This class is a pojo that serves as the carrying vehicle for data to be rendered to the markov quick results table
 * Constructor requires specific rwd data categorized and formatted in a specific ordering.
 *
 */
public class MarkovQuickReportExtraDataItem
{
  private final int stage;
  private final String state;
  private Double reward = null;
  private Double rewardCost = null;
  private Double rewardEff = null;
  private Double probability = null;
  private Double cost = null;
  private Double totalCost = null;
  private Double benefit = null;
  private Double totalBenefit = null;
  private Double effectiveness = null;
  private Double totalEffectiveness = null;
  private Double stageRewards = null;
  private Double totalRewards = null;
  private int stateIndex = 0;
  /**
   * Each array stays null when extraLength is not positive, when its store is null, or when that
   * store reports no extra values; otherwise it holds the array that getExtraValues returns.
   */
  private double[] extraRewards;
  private double[] extraStageRewards;
  private double[] extraTotalRewards;

  public MarkovQuickReportExtraDataItem( int stage, int stateIndex, String state, Double probability, EVStore rwd, int extraLength,
      EVStore stageRwd, EVStore totalRwd )
  {
    this.probability = probability;
    if( rwd != null )
    {
      this.reward = rwd.getEV();
      this.rewardCost = rwd.getCost();
      this.rewardEff = rwd.getEff();
      // extraLength works only as an on and off switch; its value does not limit how many extra
      // values are kept.
      if( (extraLength > 0) && (rwd.getExtraValuesLength() > 0) )
      {
        this.extraRewards = rwd.getExtraValues();
      }
    }
    this.stage = stage;
    this.state = state;
    this.stateIndex = stateIndex;
    if( stageRwd != null )
    {
      this.cost = stageRwd.getCost();
      // benefit and effectiveness both come from getEff, so they always match, and the same holds
      // for the total pair.
      this.benefit = stageRwd.getEff();
      this.stageRewards = stageRwd.getEV();
      this.effectiveness = stageRwd.getEff();
      if( (extraLength > 0) && (stageRwd.getExtraValuesLength() > 0) )
      {
        this.extraStageRewards = stageRwd.getExtraValues();
      }
    }
    if( totalRwd != null )
    {
      this.totalCost = totalRwd.getCost();
      this.totalBenefit = totalRwd.getEff();
      this.totalRewards = totalRwd.getEV();
      this.totalEffectiveness = totalRwd.getEff();
      if( (extraLength > 0) && (totalRwd.getExtraValuesLength() > 0) )
      {
        this.extraTotalRewards = totalRwd.getExtraValues();
      }
    }
  }

  public int getStage()
  {
    return stage;
  }

  public String getState()
  {
    return state;
  }

  public Double getReward()
  {
    return reward;
  }

  public Double getRewardCost()
  {
    return rewardCost;
  }

  public Double getRewardEff()
  {
    return rewardEff;
  }

  public Double getProbability()
  {
    return probability;
  }

  public Double getStageRewards()
  {
    return stageRewards;
  }
  
  public Double getTotalRewards()
  {
    return totalRewards;
  }
  
  public Double getCost()
  {
    return cost;
  }
  
  public Double getTotalCost()
  {
    return totalCost;
  }
 
  public Double getBenefit()
  {
    return benefit;
  }
  
  public Double getTotalBenefit()
  {
    return totalBenefit;
  }
  
  public Double getEffectiveness()
  {
    return effectiveness;
  }
  
  public Double getTotalEffectiveness()
  {
    return totalEffectiveness;
  }

  public int getStateIndex()
  {
    return stateIndex;
  }

  /**
   * Returns null under the conditions the constructor checks.
   */
  public double[] getExtraRewards()
  {
    return extraRewards;
  }

  public double[] getExtraStageRewards()
  {
    return extraStageRewards;
  }

  public double[] getExtraTotalRewards()
  {
    return extraTotalRewards;
  }

}
