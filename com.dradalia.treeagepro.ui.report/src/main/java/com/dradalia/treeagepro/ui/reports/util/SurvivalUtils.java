/*
 * Builds survival curves (one minus cumulative probability) as chart series or as interpolating
 * lookup tables, and scores how closely two tables agree. Tables have one column, with the row
 * index as x and the single value as y. They use row/col interpolation and the name "tmp", and
 * ParserIdentifierTables turns them into TreeTableDefinitions. Series come from a distribution
 * sampler's variates or from each column of a table. calculateGoF compares two tables by
 * root-mean-square difference over their shared upper range.
 */
package com.dradalia.treeagepro.ui.reports.util;

import com.google.common.collect.Iterators;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class SurvivalUtils {

  public static TreeTableDefinition getSurvivalLookupTable(
      Iterator<DoublePoint> points) {
    var anchThruTable = TreeFactory.eINSTANCE.createTable();
    anchThruTable.setColumnsCount(1);
    anchThruTable.setLookupMethod(TableMissingRowColLookup.ROW_COL_INTERPOLATE);
    // The iterator is wrapped as a one-shot Iterable for the for-each loop, so it is consumed and
    // cannot be reused by the caller.
    for (var p : (Iterable<DoublePoint>) () -> points) {
      var row = TreeFactory.eINSTANCE.createTableRow();
      row.setIndex(p.x());
      row.getValues().add(p.y());
      anchThruTable.getRows().add(row);
      anchThruTable.setNameID("tmp");
    }
    return ParserIdentifierTables.createTable(anchThruTable);
  }

  public static TreeTableDefinition getSurvivalLookupTable(
      List<List<Double>> points) {
    return getSurvivalLookupTable(
        Iterators
            .transform(points.iterator(), p -> new DoublePoint(p)));
  }

  public static TreeTableDefinition getSurvivalLookupTable(XYChartSeries serie) {
    return getSurvivalLookupTable(serie.points().iterator());
  }


  public static TreeTableDefinition getDistSurvivalLookupTable(
      DistSamplerAnalyze sampler,
      double indexRangeMax) {
    // Only variate 0 is used, and the upper bound is clipped to its right bound, e.g. right bound
    // 50 and indexRangeMax 100 give 50.
    var range = sampler.getDistribution().range(0, false);
    var indexRangeMax1 = Math.min(range.rightBound(), indexRangeMax);
    var anchThruTable = TreeFactory.eINSTANCE.createTable();
    anchThruTable.setColumnsCount(1);
    anchThruTable.setLookupMethod(TableMissingRowColLookup.ROW_COL_INTERPOLATE);
    int NUM_POINTS = 1000;

    // 1001 rows from 0 to the bound inclusive, with x = bound*i/1000 (a bound of 50 gives a step
    // of 0.05), each storing 1 minus the cumulative probability at x.
    for (int i = 0; i <= NUM_POINTS; i++) {
      var row = TreeFactory.eINSTANCE.createTableRow();
      var x = indexRangeMax1 * i / NUM_POINTS;
      row.setIndex(x);
      row.getValues().add(1 - sampler.cumulativeProb(x, 0));
      anchThruTable.getRows().add(row);
      anchThruTable.setNameID("tmp");
    }
    return ParserIdentifierTables.createTable(anchThruTable);
  }

  public static XYChartSeries[] getDistributionSeries(DistSamplerAnalyze analyze,
      Optional<Double> rightBound) {
    var multiVar = analyze.getMultiVar();
    // One series per variate, indexed like the variates.
    var series = new XYChartSeries[multiVar];
    for (int index = 0; index < multiVar; index++) {
	    var var = index;
      var range = analyze.getDistribution().range(var, false);
      var right = range.rightBound();
      // With a rightBound, a variate starting at or beyond it is skipped and its array slot stays
      // null; otherwise its right end is clipped to the bound.
      if (rightBound.isPresent()) {
        if (range.leftBound() >= rightBound.get())
          continue;
        else
          right = Math.min(right, rightBound.get());
      }
      final int STRIDE = 100;
      var points = new ArrayList<DoublePoint>();
      // 101 evenly spaced points from left to right inclusive, e.g. left 0 and right 10 give a
      // step of 0.1.
      for (int i = 0; i < STRIDE + 1; i++) {
        double x = range.leftBound()
            + (right - range.leftBound()) * ((double) i / (double) STRIDE);
        double y = 1 - analyze.cumulativeProb(x, var);
        points.add(new DoublePoint(x, y));
      }
      // The one-based " variate n" suffix is added only when there is more than one variate.
      var name = analyze.getName()
          + (multiVar == 1 ? "" : " variate " + (var + 1));
      series[index] = new XYChartSeries(name, points);
    }
    return series;
  }

  public static XYChartSeries[] getTableSeries(Table table) {
    var columnsCount = table.getColumnsCount();
    var series = new XYChartSeries[columnsCount];
    // One series per column, with points of row index and that column's value, in row order.
    for (int index = 0; index < columnsCount; index++) {
	    var column = index;
      var name = table.getNameID()
          + (columnsCount == 1 ? "" : " column " + (column + 1));
      series[index] = new XYChartSeries(
          name,
          table.getRows().stream()
              .map(r -> new DoublePoint(r.getIndex(),
                  r.getValues().get(column)))
              .toList());
    }
    return series;
  }

  public static double calculateGoF(TreeTableDefinition table1,
      TreeTableDefinition table2) {
    double sum = 0;
    // Sampling runs from 0 up to the smaller of the two tables' high index bounds.
    var right = Math.min(table1.getData().getIndexRangeHigh(),
        table2.getData().getIndexRangeHigh());
    int STRIDE = 1000;
    // Midpoint sampling at right*(i+0.5)/1000, e.g. right 10 gives x = 0.005, 0.015 … 9.995; the
    // result is the square root of the mean squared difference.
    for (int i = 0; i < STRIDE; i++) {
      var x = right * (i + 0.5) / STRIDE;
      var err = table1.lookup(x) - table2.lookup(x);
      sum = sum + err * err;
    }
    return Math.sqrt(sum / STRIDE);
  }
}
