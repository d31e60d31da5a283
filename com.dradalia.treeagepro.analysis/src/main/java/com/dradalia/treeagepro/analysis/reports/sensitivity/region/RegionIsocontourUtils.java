/*
 * Holds each strategy's region polygon with its index and label. polyToChart flattens such
 * polygons into chart rows of index, label, x and y.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.region;

import com.seisw.util.geom.Poly;
import com.seisw.util.geom.PolyDefault;
import com.seisw.util.geom.PolySimple;

import java.util.Collections;
import java.util.List;

public class RegionIsocontourUtils {

  public static class PolygonRegionInfo {
    public final Poly poly;
    public final int strategyIndex;
    public final String strategy;

    public PolygonRegionInfo(Poly poly, int strategyIndex, String strategy) {
      this.poly = poly;
      this.strategyIndex = strategyIndex;
      this.strategy = strategy;
    }
  }

  public static void polyToChart(List<Object[]> stuff, Poly poly, int index, String label) {
    // A PolyDefault with no inner polygons becomes four rows at the origin, so an empty region
    // still produces rows.
    if (poly instanceof PolyDefault && poly.getNumInnerPoly() == 0) {
      stuff.addAll(Collections.nCopies(4, new Object[]{index, label, 0.0, 0.0}));
      return;
    }

    // A simple polygon gives one row per point, then its first point again. Any other polygon
    // recurses into each of its inner polygons.
    if (poly instanceof PolySimple) {
      for (int i = 0; i < poly.getNumPoints(); i++) {
        stuff.add(new Object[]{index, label, poly.getX(i), poly.getY(i)});
      }
      // Add the point [0] again at the end to close the polygon
      stuff.add(new Object[]{index, label, poly.getX(0), poly.getY(0)});
      return;
    }

    for (int i = 0; i < poly.getNumInnerPoly(); i++) {
      polyToChart(stuff, poly.getInnerPoly(i), index, label);
    }
  }

  private RegionIsocontourUtils() {
  }
}
