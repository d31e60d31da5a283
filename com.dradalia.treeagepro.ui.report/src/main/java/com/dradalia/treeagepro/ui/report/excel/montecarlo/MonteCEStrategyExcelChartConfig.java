/*
 * Tracks the rows written to a sheet so a chart can be built from them. calculate takes the chart
 * title from row 1, column 1, the first data row from the first column-0 cell past row 2, and the
 * last row from the latest call. getSeriesRange turns these rows into three comma-joined ranges.
 */
package com.dradalia.treeagepro.ui.report.excel.montecarlo;

public class MonteCEStrategyExcelChartConfig extends MonteStrategyExcelChartConfig {
    private int firstRow = -1;
    private int lastRow = 0;

    @Override
    public void calculate(String sheetName, int row, int col, Object value) {
        if ((firstRow == (-1)) && (col == 0)) {
            if ((row > 2))
                firstRow = row;
        }
        if ((row == 1) && (col == 1)) {
            // the strategy label becomes the chart title
            chartTitle = (String) value;
        }

        // Holds the row of the most recent call, not the largest row, so rows must arrive in
        // order.
        lastRow = row;

    }

    @Override
    public String getSeriesRange() {
        StringBuilder builder = new StringBuilder();
        builder.append(getRange(3, firstRow - 1, 3, firstRow - 1))
                .append(',')
                .append(getRange(3, firstRow, 3, lastRow))
                .append(',')
                .append(getRange(2, firstRow, 2, lastRow));
        return builder.toString();
    }
}
