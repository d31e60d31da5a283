package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JDBCTextReportViewer;

import java.sql.SQLException;

import org.eclipse.swt.widgets.Composite;

/** Produces chart output for Markov cohort models */
public abstract class MarkovCohortChartViewer extends ChartReportViewer {

  /**
   * Key of the data provider parameter that carries the custom query.
   */
  private static final String QUERY = "query";

  private final String columnName;
  private final boolean stateReport;
  private final boolean wcc;

  /**
   * Private, so only the nested viewers extend it. Each one fixes the value column, whether labels
   * include the state, and whether the model uses WCC.
   */
  private MarkovCohortChartViewer(String columnName, boolean stateReport, boolean wcc) {
    this.columnName = columnName;
    this.stateReport = stateReport;
    this.wcc = wcc;
  }

  /**
   * This overridden method is used to save a (new, additional) parameter in the report
   * parameters for the report. This is the query that will be used to grab the actual data to
   * display against.
   * <p>
   * This parameter is only set for models with more than one Markov index.
   * 
   * @param parent
   *            the parent composite.
   * @param contextProvider
   *            the report helper.
   */
  @Override
  public void fillDataArea(Composite parent, ReportHelper contextProvider) {
    // On a database error the message is logged and the default data area is still built, without
    // the custom query.
    try {
      final String query = getQuery(contextProvider);
      if (query != null) {
        contextProvider.getDataContextInput()
            .getReportParameters()
            .putDataProviderParameter(QUERY, query);
      }
    }
    catch (SQLException e) {
      LoggingUtil.getLog().error("", e);
    }
    super.fillDataArea(parent, contextProvider);
  }

  /**
   * Builds a query on the summary table that labels the series by Markov name, prefixed with
   * the Markov index when the names are not unique.
   * 
   * @param contextProvider
   *            the report generator.
   * @return the custom query, or null if there is at most one Markov index.
   * @throws SQLException
   *             if error reading the database.
   */
  private String getQuery(final ReportHelper contextProvider) throws SQLException {
    final DatabaseManager dbManager = JDBCTextReportViewer.getDatabaseManager(contextProvider);

    // The analysis stores the cohort in one Summary table, with or without WCC.
    final String table = "Summary";

    final int markovIndices =
        (int)dbManager.getSingleValue("SELECT COUNT(DISTINCT MarkovIndex) FROM " + table);

    // With one Markov index or none, no query is stored and the viewer's default data applies.
    if (markovIndices > 1) {
      final int markovNames =
          (int)dbManager.getSingleValue("SELECT COUNT(DISTINCT MarkovName) FROM " + table);

      final String nameCol;
      if (!stateReport) {
        // Fewer distinct names than indexes means some names repeat. The 1-based index is then
        // prefixed, e.g. index 0 named "Cohort" gives "1. Cohort".
        nameCol = (markovNames < markovIndices) ? "CONCAT(CONVERT(MarkovIndex+1, INT), '. ', "
            + "MarkovName)" : "MarkovName";
      }
      else {
        // State reports add the state, e.g. "2. Cohort: Well", or "Cohort: Well" when names are
        // unique.
        nameCol = (markovNames < markovIndices) ? "CONCAT(CONVERT(MarkovIndex+1, INT), '. ', "
            + "MarkovName, ': ', State)" : "CONCAT(MarkovName, ': ', State)";
      }

      // The label is aliased State, so the chart reads the same column name in every case. The
      // explicit NULL test keeps rows with no node type, which a plain <> comparison would drop in
      // SQL. Ordering by stage, then Markov, state and tunnel index keeps each stage's series
      // together.
      return "SELECT " + columnName + ", Stage, " + nameCol + " AS State, StateIndex "
          + "FROM " + table + " "
          + "WHERE NodeType IS NULL OR NodeType <> 'EntryNode' "
          + "ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex";
    }
    return null;
  }

  /**
   * The nested viewers differ only in value column, state labelling and WCC flag.
   */
  public static final class MarkovStateProbChartViewer extends MarkovCohortChartViewer {
    public MarkovStateProbChartViewer() {
      super("Probability", true, false);
    }
  }

  public static final class MarkovStateProbChartViewerWCC extends MarkovCohortChartViewer {
    public MarkovStateProbChartViewerWCC() {
      super("Probability", true, true);
    }
  }

  public static final class MarkovStateRewardChartViewer extends MarkovCohortChartViewer {
    public MarkovStateRewardChartViewer() {
      super("Reward", true, false);
    }
  }

  public static final class MarkovStateRewardChartViewerWCC extends MarkovCohortChartViewer {
    public MarkovStateRewardChartViewerWCC() {
      super("CycleRewardsAfterWCC", true, true);
    }
  }

  public static final class MarkovStageRewardChartViewer extends MarkovCohortChartViewer {
    public MarkovStageRewardChartViewer() {
      super("StageRewards", false, false);
    }
  }

  public static final class MarkovStageRewardChartViewerWCC extends MarkovCohortChartViewer {
    public MarkovStageRewardChartViewerWCC() {
      super("StageRewards", false, true);
    }
  }

  public static final class MarkovTotalRewardChartViewer extends MarkovCohortChartViewer {
    public MarkovTotalRewardChartViewer() {
      super("TotalRewards", false, false);
    }
  }

  public static final class MarkovTotalRewardChartViewerWCC extends MarkovCohortChartViewer {
    public MarkovTotalRewardChartViewerWCC() {
      super("TotalRewards", false, true);
    }
  }

  public static final class MarkovStageCostChartViewer extends MarkovCohortChartViewer {
    public MarkovStageCostChartViewer() {
      super("StageCost", false, false);
    }
  }

  public static final class MarkovStageCostChartViewerWCC extends MarkovCohortChartViewer {
    public MarkovStageCostChartViewerWCC() {
      super("StageCost", false, true);
    }
  }

  public static final class MarkovTotalCostChartViewer extends MarkovCohortChartViewer {
    public MarkovTotalCostChartViewer() {
      super("TotalCost", false, false);
    }
  }

  public static final class MarkovTotalCostChartViewerWCC extends MarkovCohortChartViewer {
    public MarkovTotalCostChartViewerWCC() {
      super("TotalCost", false, true);
    }
  }

  public static final class MarkovStageEffChartViewer extends MarkovCohortChartViewer {
    public MarkovStageEffChartViewer() {
      super("StageEffectiveness", false, false);
    }
  }

  public static final class MarkovStageEffChartViewerWCC extends MarkovCohortChartViewer {
    public MarkovStageEffChartViewerWCC() {
      super("StageEffectiveness", false, true);
    }
  }

  public static final class MarkovTotalEffChartViewer extends MarkovCohortChartViewer {
    public MarkovTotalEffChartViewer() {
      super("TotalEffectiveness", false, false);
    }
  }

  public static final class MarkovTotalEffChartViewerWCC extends MarkovCohortChartViewer {
    public MarkovTotalEffChartViewerWCC() {
      super("TotalEffectiveness", false, true);
    }
  }

}
