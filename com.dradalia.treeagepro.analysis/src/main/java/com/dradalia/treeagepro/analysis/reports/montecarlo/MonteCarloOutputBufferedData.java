/*
 * Computes how many buffered entries a Monte Carlo output needs, in four parts: values,
 * distributions, extra payoffs and trackers. getSize multiplies each part's per-row count by
 * rowCt, and MonteCarloOutputSize keeps the parts and adds them up.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo;

public class MonteCarloOutputBufferedData {

  public static class MonteCarloOutputSize {
    public final int valuesSize;
    public final int distsSize;
    public final int extraSize;
    public final int trackersSize;

    public MonteCarloOutputSize(int valuesSize, int distsSize, int extraSize, int trackersSize) {
      this.valuesSize = valuesSize;
      this.distsSize = distsSize;
      this.extraSize = extraSize;
      this.trackersSize = trackersSize;
    }

    public long getTotalSize() {
      // Casting the first term to long makes the whole addition long, so four large int parts
      // cannot overflow when summed.
      return (long) valuesSize + distsSize + extraSize + trackersSize;
    }
  }

  public static MonteCarloOutputSize getSize(MonteCarloBaseOutput mcOutput) {
    int valuesSize = mcOutput.attributeCt * mcOutput.strategyCt * mcOutput.rowCt;
    int distsSize = 0;
    if (mcOutput.distCt > 0) {
      int distItemsSum = 0;
      // The distribution part is the sum of the per-distribution item counts times rowCt; for
      // example, counts {2, 3} with 10 rows give 50.
      for (int v : mcOutput.getMonteLists().getDistsMultiVariate()) {
        distItemsSum += v;
      }
      distsSize = distItemsSum * mcOutput.rowCt;
    }
    int extraSize = 0;
    if (mcOutput.extraPayoffsCt > 0) {
      extraSize = mcOutput.extraPayoffsCt * mcOutput.strategyCt * mcOutput.rowCt;
    }
    int trackersSize = 0;
    if (mcOutput.trackerCt > 0) {
      trackersSize = mcOutput.trackerCt * mcOutput.strategyCt * mcOutput.rowCt;
    }

    return new MonteCarloOutputSize(valuesSize, distsSize, extraSize, trackersSize);
  }

}
