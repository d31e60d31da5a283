/*
 * Extends the sensitivity data manager with a second database connection, opened on an aggregated
 * database path during construction and closed together with the base manager. Filling the one-way
 * tables is handed to OneWayMicrosimTablesBuilder, which receives this manager.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.internal;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.report.ReportParameters;

import java.sql.SQLException;

public class SensitivityMicrosimulationDataManager extends SensitivityDataManager {
  protected DatabaseManager aggregatedManager;
  
  public SensitivityMicrosimulationDataManager(SensitivityOutput sensitivityOutput,
      String outputDbPath, String reportName, int varCount, String  aggregatedDbPath) throws Exception {
    super(sensitivityOutput, outputDbPath, reportName, varCount);
    
    // DatabaseManager is created through an anonymous subclass that supplies getSubClassName and
    // returns null from it.
    aggregatedManager = new DatabaseManager(aggregatedDbPath) {
      public String getSubClassName() {
        return null;
      }
    };
    
    // The connection is opened in the constructor, so it is ready before any table builder runs.
    aggregatedManager.connect("");
  }
  
  @Override
  public void close() {
    // The base resources are closed first, and then the aggregated connection.
    super.close();
    aggregatedManager.close();
  }
  
  @Override
  protected void fillOneWayTables(ReportParameters rp) throws SQLException {
    final OneWayMicrosimTablesBuilder builder = new OneWayMicrosimTablesBuilder(this);
    builder.create();
  }
}
