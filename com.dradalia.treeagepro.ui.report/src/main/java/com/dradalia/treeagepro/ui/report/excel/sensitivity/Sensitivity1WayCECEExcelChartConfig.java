/*
 * Charts the average cost-effectiveness ratio by accepting only the cost-effectiveness data set
 * and reading series values from its CE column, with series tracking and ranges left to the
 * one-way base.
 */
package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

public class Sensitivity1WayCECEExcelChartConfig extends Sensitivity1WayExcelChartConfig {

    @Override
    protected boolean isValidDataSet(final String dataSet) {
        return SENS_CE_DATASET.equals(dataSet);
    }

    @Override
    protected int valueColumn() {
        return costEffColumn();
    }

    @Override
    public String getYAxisLabel() {
        return Messages.Sensitivity1WayCECEExcelChartConfig_AvgCE;
    }
}
