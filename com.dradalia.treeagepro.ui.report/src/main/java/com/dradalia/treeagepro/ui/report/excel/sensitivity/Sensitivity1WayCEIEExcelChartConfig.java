package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

/**
 * Sets up a chart configuration for the 1-way sensitivity, with incremental effectiveness on the y-axis.
 *
 * @see {@link Sensitivity1WayExcelChartConfig} for more details.
 */
public class Sensitivity1WayCEIEExcelChartConfig extends Sensitivity1WayExcelChartConfig {

    /**
     * Only the exact, case-sensitive name "sensCE" is accepted. A null data set is rejected.
     */
    @Override
    protected boolean isValidDataSet(String dataSet) {
      return "sensCE".equals(dataSet);
    }

    /**
     * The y values come from the inherited incremental effectiveness column.
     */
    @Override
    protected int valueColumn() {
      return incrEffColumn();
    }

    @Override
    public String getYAxisLabel() {
      return Messages.Sensitivity1WayCEIEExcelChartConfig_IncrEff;
    }

}
