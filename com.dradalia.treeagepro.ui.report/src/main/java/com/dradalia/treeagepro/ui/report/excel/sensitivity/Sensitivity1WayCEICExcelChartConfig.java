package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

/**
 * Sets up a chart configuration for the 1-way sensitivity, with incremental cost on the y-axis.
 *
 * @see {@link Sensitivity1WayExcelChartConfig} for more details.
 */
public class Sensitivity1WayCEICExcelChartConfig extends Sensitivity1WayExcelChartConfig {

    /**
     * Only the exact, case-sensitive name "sensCE" is accepted. A null data set is rejected.
     */
    @Override
    protected boolean isValidDataSet(String dataSet) {
      return "sensCE".equals(dataSet);
    }

    /**
     * The y values come from the inherited incremental cost column.
     */
    @Override
    protected int valueColumn() {
      return incrCostColumn();
    }

    @Override
    public String getYAxisLabel() {
      return Messages.Sensitivity1WayCEICExcelChartConfig_IncrCost;
    }

}
