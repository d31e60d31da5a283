/*
 * Feeds the shared Monte Carlo report base with one row per iteration. The constructor passes the
 * result-set supplier and "Iteration" up to MonteCarloReportWriter, and the overrides pick the
 * attributes, ask for the optimal strategy, label each row with its iteration and load items
 * through MonteCarloReportCommon.getAllReportItems.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.util.ReportHelper;

import io.atlassian.fugue.Checked;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

/**
 * Report writer for all Monte Carlo data.
 */
public final class MonteCarloAllReportWriter
        extends MonteCarloReportWriter<MonteCarloReportCommon.MonteCarloAllValuesReportItem> {

  public MonteCarloAllReportWriter(
          ReportHelper reportHelper,
          Checked.Supplier<ResultSet, SQLException> resultSetSupplier
  ) {
    super(reportHelper, resultSetSupplier, "Iteration");
  }

  @Override
  protected List<PrefConst.Attributes> ceAttributes() {
    // NMB is added only when isDo2ndOrder or isDoVOI is set; otherwise only COST and EFF appear.
    if (!output.getBasicParams().isDo2ndOrder() && !output.getBasicParams().isDoVOI()) {
      return List.of(
              PrefConst.Attributes.COST,
              PrefConst.Attributes.EFF
      );
    }

    return List.of(
            PrefConst.Attributes.COST,
            PrefConst.Attributes.EFF,
            PrefConst.Attributes.NMB
    );
  }

  @Override
  protected boolean includeOptimalStrategy() {
    return true;
  }

  @Override
  protected Object getFirstColumn(MonteCarloReportCommon.MonteCarloAllValuesReportItem item) {
    // The iteration number is written as text.
    return Integer.toString(item.iteration);
  }

  @Override
  protected Stream<MonteCarloReportCommon.MonteCarloAllValuesReportItem> getItems() {
    // Hands over the state held by the base class: output, attributes, tracker names, extra
    // payoffs and both strategy counts.
    return MonteCarloReportCommon.getAllReportItems(
            resultSetSupplier,
            output,
            attributes,
            trackerNames,
            extraPayoffs,
            strategyCt,
            distStrategyCt);
  }

  @Override
  public String getSheetName() {
    return "Monte Carlo All Data";
  }
}
