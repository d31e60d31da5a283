/*
 * Turns probability-distribution parameters into a table of histogram bins, with one row per bin
 * holding its lower and upper bounds, its midpoint and its probability. When the distribution is
 * comparative, each row and the header also start with a strategy column. The parameters come from
 * the helper's data context through the same lookup the raw writer uses.
 */
package com.dradalia.treeagepro.report.probdist;

import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.graph.histogram.CompDistDataItem;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class ProbDistTextBarsReportWriter implements ReportWriter {

  public static final String PROBABILITY = "Probability";

  private final ProbDistParams params;

  public ProbDistTextBarsReportWriter(ReportHelper helper) {
    params = ProbDistTextRawReportWriter.getParams(helper.getDataContextInput());
  }

  @Override
  public String[] getColNames() {
    return params.isComparative()
        ? new String[] {
          "Strategy", "Bar Min", "Bar Max", "Bar Midpoint", PROBABILITY
        }
        : new String[] {
          "Bar Min", "Bar Max", "Bar Midpoint", PROBABILITY
        };
  }

  @Override
  public Stream<? extends List<Object>> getRows() {
    return params.convertToBins().stream()
        .map(
            item -> {
              var row = new ArrayList<Object>();
              if (params.isComparative()) {
                // In comparative mode each bin is cast to CompDistDataItem to read its strategy,
                // and getColNames adds "Strategy" under the same condition, so the two branches
                // must change together.
                row.add(((CompDistDataItem) item).getStrategy());
              }
              row.add(item.barMin);
              row.add(item.barMax);
              // item.value fills the "Bar Midpoint" column.
              row.add(item.value);
              row.add(item.prob);
              return row;
            });
  }

  @Override
  public String getSheetName() {
    return "Probability Distribution - Bars";
  }
}
