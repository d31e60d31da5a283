/*
 * Configures an inverted cost-effectiveness Excel chart: it keeps the parent configuration, swaps
 * its X and Y axis labels and does no per-cell calculation.
 */
package com.dradalia.treeagepro.ui.report.excel;

public class CostEffInvExcelChartConfig extends CostEffExcelChartConfig {

    @Override
    public void calculate(final String dataRow, final int sheet, final int r, final Object cellValue) {
        // intentionally does nothing
    }

    @Override
    public String getXAxisLabel() {
        return super.getYAxisLabel();
    }

    @Override
    public String getYAxisLabel() {
        return super.getXAxisLabel();
    }

}
