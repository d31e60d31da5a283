package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Locale;
import java.util.stream.Stream;

/**
 * Report writer for Monte Carlo periodical time data.
 */
public final class MonteCarloPeriodicalTimeReportWriter extends JDBCReportWriter {

  public MonteCarloPeriodicalTimeReportWriter(ReportHelper reportHelper) {
    super(reportHelper);
  }

  @Override
  protected String getQuery(ReportHelper reportHelper) {
    return MonteCarloReportCommon.getTimeDataPeriodicalQuery();
  }

  @Override
  public String[] getColNames() {
    return Stream.of(super.getColNames())
            .map(col -> {
              // Lower-casing with Locale.ROOT makes the "time=" prefix test work the same in every
              // locale.
              final var colLower = col.toLowerCase(Locale.ROOT);
              // Column names that begin with "time=" are kept in lower case
              // instead of being turned into labels.
              return (colLower.startsWith("time=")) ? colLower :
                      StringUtil.sqlColumnNameToLabel(col);
            })
            .toArray(String[]::new);
  }

  @Override
  public String getSheetName() {
    return "Monte Carlo Time Periodical";
  }
}
