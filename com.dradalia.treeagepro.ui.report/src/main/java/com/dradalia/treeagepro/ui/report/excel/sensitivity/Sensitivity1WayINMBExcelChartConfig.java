/*
 * Charts incremental net monetary benefit from the cost-effectiveness data set, whose rows put the
 * strategy in column 2 and the value in column 3, and titles the chart with the willingness-to-pay
 * cell of row 4.
 */
package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.text.MessageFormat;

public final class Sensitivity1WayINMBExcelChartConfig extends Sensitivity1WayExcelChartConfig {
    private static final int STRATEGY_COLUMN = 2;
    private static final int INMB_COLUMN = 3;
    private static final int WTP_COLUMN = 4;

    @Override
    public void calculate(String dataSet, int rowNum, int colNum, Object value) {
        super.calculate(dataSet, rowNum, colNum, value);
        // This runs after the base handling of the same cell, and the base sets its own title from
        // column 1 of row 4, so the title that stays is whichever of those two cells is passed
        // last.
        if (rowNum == 4 && colNum == WTP_COLUMN) {
            chartTitle = MessageFormat.format(Messages.Sensitivity1WayNMBExcelChartConfig_ChartTitle, value);
        }
    }

    @Override
    protected boolean isValidDataSet(String dataSet) {
        return SENS_CE_DATASET.equals(dataSet);
    }

    @Override
    protected int strategyColumn() {
        return STRATEGY_COLUMN;
    }

    @Override
    protected int valueColumn() {
        return INMB_COLUMN;
    }

    @Override
    public String getXAxisLabel() {
        return varName;
    }

    @Override
    public String getYAxisLabel() {
        return Messages.Sensitivity1WayNMBExcelChartConfig_IncrNetMonetaryBenefit;
    }
}
