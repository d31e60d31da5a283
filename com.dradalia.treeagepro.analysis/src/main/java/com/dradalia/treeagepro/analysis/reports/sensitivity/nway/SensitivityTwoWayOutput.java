/*
 * Builds two-way sensitivity results from a base sensitivity output. The constructor computes
 * threshold lines for every pair of strategies with ThresholdFinder2D, then turns them into one
 * polygon region per strategy index. Each region is built by PolyGenerator and labeled with that
 * strategy's node label. Any label left unmatched by a region then gets a single-point placeholder
 * region.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.nway;

import com.seisw.util.geom.PolyDefault;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.region.PolyUtils;
import com.dradalia.treeagepro.analysis.reports.sensitivity.region.RegionIsocontourUtils;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdFinder2D;

import java.util.ArrayList;
import java.util.List;

public class SensitivityTwoWayOutput extends SensitivityNWayOutput {

  public SensitivityTwoWayOutput(SensitivityOutput sensitivityOutput, double accuracy, int thresholdMaxItr) {

	super(sensitivityOutput);

    // optimalRegions must be set before generateDefaultPolygonRegions runs, because PolyGenerator
    // reads it through getLines.
    this.optimalRegions = ThresholdFinder2D.getThresholds2D(sensitivityOutput, accuracy, true, thresholdMaxItr);

    // Generate polygon regions
    generateDefaultPolygonRegions();
  }

	@Override
	protected void generateDefaultPolygonRegions() {
      polygonRegions = new ArrayList<>();
	  PolyUtils.PolyGenerator PolyUtil = new PolyUtils.PolyGenerator(this);
      PolyDefault poly;
      String strategy;

      // fill the polygonRegions list
	  for (int ii = 0; ii < numRgns; ++ii) {
        poly = PolyUtil.makeOnePoly(ii);
        strategy = sensitivityOutput.getStrategyInfo().getNodeLabels().get(ii);
        polygonRegions.add(new RegionIsocontourUtils.PolygonRegionInfo(poly, ii, strategy));
      }
      addMissingStrategies(PolyUtil);
	}

  // Adds a placeholder region for every strategy label that has no region yet
  private void addMissingStrategies(PolyUtils.PolyGenerator PolyUtil) {
    PolyDefault poly;
    String strategy;
    // The labels are copied, and each label already used by a region is set to null in place. The
    // list keeps its length, so a position still equals the strategy index. With duplicate labels,
    // indexOf clears only the first match that is still present.
    List<String> missing = new ArrayList<>();
    missing.addAll(sensitivityOutput.getStrategyInfo().getNodeLabels());
    for (RegionIsocontourUtils.PolygonRegionInfo prInfo : polygonRegions) {
      if (missing.contains(prInfo.strategy)){
        missing.set(missing.indexOf(prInfo.strategy), null);
      }
    }
    int ii = 0;
    for (String aStrategy : missing) {
      if (aStrategy != null) {
        poly = PolyUtil.makeDummyPoly();
        strategy = sensitivityOutput.getStrategyInfo().getNodeLabels().get(ii);
        polygonRegions.add(new RegionIsocontourUtils.PolygonRegionInfo(poly, ii, strategy));
      }
      ii++;
    }

  }

}
