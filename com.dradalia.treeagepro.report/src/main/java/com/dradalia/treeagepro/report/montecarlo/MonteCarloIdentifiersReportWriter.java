/*
 * Reads every column of IdentifyingValues and turns each column name into a display label.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Locale;
import java.util.stream.Stream;

/**
 * Report writer for Monte Carlo identifying variables (identifiers) data.
 */
public final class MonteCarloIdentifiersReportWriter extends JDBCReportWriter {

  public static final String QUERY = "SELECT * FROM IdentifyingValues";

  public MonteCarloIdentifiersReportWriter(ReportHelper reportHelper) {
    super(reportHelper);
  }

  @Override
  protected String getQuery(ReportHelper reportHelper) {
    return QUERY;
  }

  @Override
  public String[] getColNames() {
    return Stream.of(super.getColNames())
            .map(MonteCarloIdentifiersReportWriter::mapColumnName).toArray(String[]::new);
  }

  @Override
  public String getSheetName() {
    return "Identifying Variables";
  }

  public static String mapColumnName(String columnName) {
    // Upper-casing first lets the replacement match any case, so "val_min" becomes "VALUE_MIN"
    // before StringUtil.sqlColumnNameToLabel formats it.
    String newName = columnName.toUpperCase(Locale.ROOT);
    newName = newName.replace("VAL", "VALUE");
    return StringUtil.sqlColumnNameToLabel(newName);
  }
}
