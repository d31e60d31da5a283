/*
 * Charts average cost against the varied input by accepting only the cost-effectiveness data set
 * and reading series values from its cost column, with series tracking and ranges left to the
 * one-way base.
 */
package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

public class Sensitivity1WayCEACExcelChartConfig extends Sensitivity1WayExcelChartConfig {

    @Override
    protected boolean isValidDataSet(final String dataSet) {
        return SENS_CE_DATASET.equals(dataSet);
    }

    @Override
    protected int valueColumn() {
        return costColumn();
    }

    @Override
    public String getYAxisLabel() {
        return Messages.Sensitivity1WayCEACExcelChartConfig_AvgCost;
    }
}
