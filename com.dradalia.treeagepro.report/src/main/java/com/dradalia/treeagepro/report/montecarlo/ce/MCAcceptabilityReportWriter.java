/*
 * Supplies the query, column list and display headings that the JDBC report writer uses to export
 * Monte Carlo acceptability curve rows.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.sql.SQLException;

/**
 * Writes the acceptability curve data points, ordered by willingness-to-pay.
 */
public final class MCAcceptabilityReportWriter extends JDBCReportWriter {

  public static final String WILLINGNESS_TO_PAY = "Willingness-to-Pay";

  public MCAcceptabilityReportWriter(final ReportHelper helper) {
    super(helper);
  }

  @Override
  protected String getQuery(final ReportHelper helper) {
    // Rows come grouped by weight, with the highest acceptability first within a weight and null
    // strategies last.
    return "SELECT * FROM AcceptabilityCurve ORDER BY Weight, Acceptability DESC, Strategy NULLS LAST";
  }

  @Override
  protected String[] getDBColumns() throws SQLException {
    return new String[] { "Weight", "StrategyName", "Acceptability" };
  }

  @Override
  protected String getColName(final String name) {
    // Matching is case-insensitive, so WEIGHT also becomes the willingness-to-pay heading; unknown
    // names pass through unchanged.
    switch (name.toLowerCase()) {
    case "weight":
      return WILLINGNESS_TO_PAY;
    case "strategyname":
      return "Strategy";
    case "acceptability":
      return "Acceptability";
    default:
      return name;
    }
  }

}
