/*
 * Supplies the variable-set diff report with one diff for each price-threshold variable set, in
 * result order. Each diff pairs a set's name with its variables, read from the same results the
 * main report shows.
 */
package com.dradalia.treeagepro.ui.report.pricethreshold;

import com.dradalia.treeagepro.analysis.reports.util.VariableSetUtil;
import com.dradalia.treeagepro.ui.report.actions.VariableSetDiffsReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;

public final class PriceThresholdVariablesReport
  extends VariableSetDiffsReport
{
  @Override
  protected List<VariableSetUtil.VariableSetDiff> getDiffs(ReportHelper dataContext)
  {
    return IterableUtil.mapList(
      AbstractPriceThresholdReport.getResults(dataContext).variableSets(),
      s -> new VariableSetUtil.VariableSetDiff(s.name(), s.variables()));
  }
}
