/*
 * Holds one row of the Markov quick results table. The constructor copies values out of up to
 * three EVStore objects, so later reads never touch the stores. Fields have getters but no
 * setters, so a row stays as it was built.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.treeagepro.core.analysis.EVStore;

/**
 * This class is a pojo that serves as the carrying vehicle for data to be rendered to the markov quick results table
 * Constructor requires specific rwd data categorized and formatted in a specific ordering.
 *
 */
public class MarkovQuickReportDataItem
{
  private int stage;
  private String state;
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
   * Any store may be null, which leaves its group of values null. rwd fills the reward trio,
   * stageRwd the stage cost, benefit, rewards and effectiveness, and totalRwd the matching running
   * totals.
   */
  public MarkovQuickReportDataItem( int stage, int stateIndex, String state, Double probability, EVStore rwd,
      EVStore stageRwd, EVStore totalRwd )

  {
    this.probability = probability;
    if( rwd != null )
    {
      this.reward = rwd.getEV();
      this.rewardCost = rwd.getCost();
      this.rewardEff = rwd.getEff();
    }
    this.stage = stage;
    this.state = state;
    this.stateIndex = stateIndex;
    if( stageRwd != null )
    {
      // benefit and effectiveness both read getEff, so they always hold the same number;
      // totalBenefit and totalEffectiveness below are paired the same way.
      this.cost = stageRwd.getCost();
      this.benefit = stageRwd.getEff();
      this.stageRewards = stageRwd.getEV();
      this.effectiveness = stageRwd.getEff();
    }
    if( totalRwd != null )
    {
      this.totalCost = totalRwd.getCost();
      this.totalBenefit = totalRwd.getEff();
      this.totalRewards = totalRwd.getEV();
      this.totalEffectiveness = totalRwd.getEff();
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
}
