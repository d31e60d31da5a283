/*
 * Shows the EVPI against willingness-to-pay results as a text table. getResultSet runs the shared
 * query from MonteCarloReportCommon. getColumns then maps the first four result columns, by
 * position, to WTP, EVPI, incremental cost and incremental effectiveness. Each column gets a
 * number format from the tree preferences. makeContributions is overridden with an empty body, so
 * this report adds no toolbar items.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.montecarlo.MCEVPIReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * MonteCarlo "Expected Value of Perfect Information vs. Willingness-to-Pay" Report.
 */
public final class MonteCarloEVPIVsWTPTextReport extends MCEVPIReport {

  @Override
  public void makeContributions(IToolBarManager mainToolbarManager,
      IContributionManager detachableToolbarManager, Composite composite,
      ReportHelper reportHelper, boolean mainToolbar) {


  }

  @Override
  protected ResultSet getResultSet(final ReportHelper reportHelper) throws SQLException {
    DatabaseManager dbManager = reportHelper.getDatabaseManager();
    return dbManager.execute(MonteCarloReportCommon.getEVPIvsWTPQuery());
  }

  /**
   * Columns are bound by index 0 to 3, so the query's column order must match this list. The
   * resultSet argument is not read here.
   */
  @Override
  protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(final ReportHelper reportHelper,
      final ResultSet resultSet) {
    // WTP is a cost per unit of effect, so it gets the cost-effectiveness format. The two monetary
    // columns use the cost format, and incremental effectiveness uses the effectiveness format.
    NumericFormatInfo cestNF = reportHelper.getTreePreferences().getCostEffectivenessNF();
    NumericFormatInfo mcNF = reportHelper.getTreePreferences().getCostNF();
    NumericFormatInfo nbNF = reportHelper.getTreePreferences().getEffectivenessNF();    

    // Java evaluates the List.of arguments left to right, so i++ gives 0, 1, 2, 3 in the order the
    // columns are written.
    int i = 0;  
    return List.of(
        getNumberColumn(reportHelper, "WTP", i++, cestNF),
        getNumberColumn(reportHelper, "EVPI (Incr. NMB)", i++, mcNF),
        getNumberColumn(reportHelper, "Incr. Cost with PI", i++, mcNF),
        getNumberColumn(reportHelper, "Incr. Eff with PI", i++, nbNF));    
  }

}
