/*
 * Charts net monetary benefit from column 10 of the cost-effectiveness data set and fills the
 * chart title from the willingness-to-pay cell in column 11 of row 4.
 */
package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.text.MessageFormat;

public class Sensitivity1WayNMBExcelChartConfig extends Sensitivity1WayExcelChartConfig {
    @Override
    public void calculate(String dataSet, int rowNum, int colNum, Object value) {
        super.calculate(dataSet, rowNum, colNum, value);
        // The base call runs first, so this title replaces the variable-name title only when the
        // column 11 cell of row 4 comes after its column 1 cell.
        if ((rowNum == 4) && (colNum == wtpColumn())) {
            chartTitle = MessageFormat.format(Messages.Sensitivity1WayNMBExcelChartConfig_ChartTitle, value);
        }
    }

    @Override
    protected boolean isValidDataSet(final String dataSet) {
        return SENS_CE_DATASET.equals(dataSet);
    }

    @Override
    protected int valueColumn() {
        return nmbColumn();
    }

    protected int nmbColumn() {
        return 10;
    }

    protected int wtpColumn() {
        return 11;
    }

    @Override
    public String getXAxisLabel() {
        return varName;
    }

    @Override
    public String getYAxisLabel() {
        return Messages.Sensitivity1WayNMBExcelChartConfig_NetMonetaryBenefit;
    }
}
