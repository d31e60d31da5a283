package com.dradalia.treeagepro.analysis.reports.sensitivity.nway;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.region.RegionIsocontourUtils;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdList;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;

import java.util.ArrayList;

public abstract class SensitivityNWayOutput {
  protected SensitivityOutput sensitivityOutput;
  protected ThresholdList[][] optimalRegions;
  protected int numRgns;
  protected SensVariableUtil sensVariableUtil;
  protected ArrayList<RegionIsocontourUtils.PolygonRegionInfo> polygonRegions;

  /**
   * This constructor leaves every field unset and numRgns at 0.
   */
  protected SensitivityNWayOutput() {}
  protected SensitivityNWayOutput(SensitivityOutput sensitivityOutput) {
    this.sensitivityOutput = sensitivityOutput;
    // There is one region per strategy, and goodIndex and getLines depend on this count.
    this.numRgns = sensitivityOutput.getStrategyCt();
    this.sensVariableUtil = sensitivityOutput.getSensVariableUtil();
  }

  //sorts the strategy index so the lower strategy is first to make it easier to look up
  int goodIndex(int strategy1, int strategy2) {
    if(strategy1 > strategy2) {
      int temp = strategy1;
      strategy1 = strategy2;
      strategy2 = temp;
    }
    // Both orders of a pair map to one slot. With numRgns 3, the pairs (2,0) and (0,2) both give 0
    // + 2*3 = 6. Only slots whose first index is the lower one are used, and every index stays
    // below numRgns*numRgns.
    return strategy1 + strategy2 * numRgns;
  }

  public ThresholdList[] getLines(int strategy1, int strategy2) {
    return optimalRegions[goodIndex(strategy1, strategy2)];
  }

  // Determines whether to invert the poly for differencing in region generation 
  // based on the order of given strategies
  public boolean getInvert(int strategy1, int strategy2, ThresholdList thresholdList) {
    // The invert data in ThresholdList determin which side of threshold line
    // the strategy favored. It is determined based on strategy index ascending order.
    // If given strategies are in reversed order, we need to revert the invert flag.
    boolean invert = thresholdList.isInvertIt();
    // The stored flag describes the side for the lower-index strategy, so asking from the higher
    // one flips it.
    if (strategy1 > strategy2) {
      invert = !invert;
    }
    return invert;
  }

  public ArrayList<RegionIsocontourUtils.PolygonRegionInfo> getPolygonRegions() {
    return polygonRegions;
  }

  public void setSensVariableUtil(SensVariableUtil sensVariableUtil) {
    this.sensVariableUtil = sensVariableUtil;
  }

  public SensVariableUtil getSensVariableUtil() {
    return sensVariableUtil;
  }

  protected abstract void generateDefaultPolygonRegions();

  public int getNumRgns() {
    return numRgns;
  }
}
