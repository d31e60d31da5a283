/*
 * Writes every value of every probability distribution as one row, with its label, value and
 * probability. Comparative data gets a leading strategy column. Non-comparative data gets two
 * trailing columns: a running cumulative probability and its inverse. getParams is shared with the
 * bars writer, so both sheets read their parameters the same way.
 */
package com.dradalia.treeagepro.report.probdist;

import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class ProbDistTextRawReportWriter implements ReportWriter {

  public static final String PROBABILITY = "Probability";

  public static final String CUM_PROB = "Cumulative Probability";
  public static final String INV_CUM_PROB = "Inverse Cumulative Probability";

  private final ProbDistParams params;

  public ProbDistTextRawReportWriter(ReportHelper helper) {
    params = getParams(helper.getDataContextInput());
  }

  @Override
  public String[] getColNames() {
    return params.isComparative()
        ? new String[] {"Strategy", "Label", "Value", PROBABILITY}
        : new String[] {
          "Label", "Value", PROBABILITY, CUM_PROB, INV_CUM_PROB,
        };
  }

  @Override
  public Stream<? extends List<Object>> getRows() {
    Stream.Builder<List<Object>> result = Stream.builder();
    for (var data : params.getProbDistDataList()) {
      String label = data.getStrategy();
      // The running total restarts for each distribution in the list, so cumulative values never
      // carry over from one strategy to the next.
      double cumProb = 0.0;
      for (var item : data.getValues()) {
        var row = new ArrayList<Object>();
        if (params.isComparative()) {
          row.add(label);
        }
        row.add(item.label);
        row.add(item.value);
        row.add(item.prob);
        if (!params.isComparative()) {
          // Example: probabilities 0.2, 0.5 and 0.3 give cumulative values 0.2, 0.7 and 1.0, and
          // inverse values 0.8, 0.3 and 0.0, subject to floating-point rounding.
          cumProb += item.prob;
          row.add(cumProb);
          row.add(1.0 - cumProb);
        }
        result.add(row);
      }
    }
    return result.build();
  }

  @Override
  public String getSheetName() {
    return "Probability Distribution - Raw";
  }

  /**
   * Uses the context object directly when it already is a ProbDistParams; otherwise the parameters
   * are rebuilt from the report parameters.
   */
  public static ProbDistParams getParams(IReportContextInput<?> input) {
    return input.getContextObject() instanceof ProbDistParams pdParams
        ? pdParams
        : ProbDistParams.fromReportParameters(input.getReportParameters());
  }
}
