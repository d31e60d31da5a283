/*
 * Builds Excel chart settings for a one-way sensitivity result by watching table cells as they are
 * written. Each calculate call for the accepted data set records the row where each strategy's
 * rows begin, takes the title and x-axis label from the varied variable's name, and tracks the
 * minimum and maximum of the value column. getSeriesRange then turns those row positions into one
 * series per strategy. Subclasses choose the data set and columns by overriding the small column
 * and data-set methods, so calculate and getSeriesRange serve every metric unchanged.
 */
package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

public class Sensitivity1WayExcelChartConfig extends AbstractExcelChartConfig {

    protected static final String SENS_CE_DATASET = "sensCE";
    protected static final String SENS_1WAY_DATASET = "sens1way";

    /**
     * Strategy names already seen, kept in step with seriesFirstRange, which holds the row where
     * each name first appeared.
     */
    private final ArrayList<String> seriesNames = new ArrayList<>();
    private int lastRow = 0;
    private final List<Integer> seriesFirstRange = new ArrayList<>();
    protected String varName;
    /**
     * These start at opposite extremes so the first value replaces both; if no Double value ever
     * arrives, getMaximum returns -Double.MAX_VALUE and getMinimum returns Double.MAX_VALUE.
     */
    private double max = -Double.MAX_VALUE;
    private double min = Double.MAX_VALUE;


    @Override
    public void calculate(final String dataSet, final int rowNum, final int colNum, final Object value) {
        if (!isValidDataSet(dataSet)) return;
        // Rows 1 and 2 never open a series, and a name that appears again later does not open a
        // second one.
        if (colNum == strategyColumn() && (rowNum > 2) && !seriesNames.contains(value)) {
            // A new strategy name starts a new series at this row
            seriesNames.add(value.toString());
            seriesFirstRange.add(rowNum);
        }
        if ((rowNum == 4) && (colNum == variableNameColumn())) {
            chartTitle = Messages.dlg_Sensitivity1WayExcelChartConfig_SensitivityAnalysisOn + value;
            varName = (String) value;
        }
        if (colNum == valueColumn() && value instanceof Double) {
            double val = (Double) value;
            if (val > max)
                max = val;
            if (val < min)
                min = val;
        }
        // This is updated on every accepted cell, so cells must arrive in row order for the last
        // series to end at the final row.
        lastRow = rowNum;
    }

    protected boolean isValidDataSet(final String dataSet) {
        return SENS_1WAY_DATASET.equals(dataSet);
    }

    protected int valueColumn() {
        return 4;
    }

    protected int variableColumn() {
        return 0;
    }

    protected int variableNameColumn() {
        return 1;
    }

    protected int strategyColumn() {
        return 3;
    }

    protected int costColumn() {
        return 4;
    }

    protected int incrCostColumn() {
        return 7;
    }

    protected int effColumn() {
        return 5;
    }

    protected int incrEffColumn() {
        return 8;
    }

    protected int costEffColumn() {
        return 6;
    }

    /**
     * The metric columns are those of the cost-effectiveness rows: cost 4, effectiveness 5, average
     * CE 6, incremental cost 7, incremental effectiveness 8 and ICER 9. Subclasses change
     * valueColumn or override these to point elsewhere.
     */
    protected int incrCostEffColumn() {
        return 9;
    }

    @Override
    public int getChartType() {
        return 65;
    }

    @Override
    public Double getMaximum() {
        return max;
    }

    @Override
    public Double getMinimum() {
        return min;
    }

    @Override
    public String getSeriesRange() {
        StringBuilder sb = new StringBuilder();
        // Each series runs from its first row to the row before the next series starts, and the
        // last one runs to lastRow; e.g. first rows 3 and 8 with lastRow 12 give rows 3-7 and
        // 8-12. Each series is the strategy-name cell, the value column and the variable column
        // over those rows, and series are joined by '|'.
        for (int i = 0; i < seriesFirstRange.size(); i++) {
            int firstSeriesRange = seriesFirstRange.get(i);
            int lastSeriesRange = i == seriesFirstRange.size() - 1
                ? lastRow
                : seriesFirstRange.get(i + 1) - 1;
            if (i > 0) {
                sb.append("|");
            }
            sb.append(getRange(strategyColumn(), firstSeriesRange, strategyColumn(), firstSeriesRange)).append(',');
            sb.append(getRange(valueColumn(), firstSeriesRange, valueColumn(), lastSeriesRange)).append(',');
            sb.append(getRange(variableColumn(), firstSeriesRange, variableColumn(), lastSeriesRange));
        }
        return sb.toString();
    }

    @Override
    public String getXAxisLabel() {
        return varName;
    }

    @Override
    public String getYAxisLabel() {
        return Messages.Sensitivity1WayExcelChartConfig_ev;
    }
}
