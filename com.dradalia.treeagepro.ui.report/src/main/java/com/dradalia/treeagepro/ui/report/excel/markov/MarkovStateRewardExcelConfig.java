/*
 * Configures an Excel line chart of Markov reward per state, with a fixed title and axis labels
 * and a null series range. calculate runs once per cell and tracks the minimum and maximum of
 * Double values in column 0, which getMaximum and getMinimum then return.
 */
package com.dradalia.treeagepro.ui.report.excel.markov;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

public class MarkovStateRewardExcelConfig extends AbstractExcelChartConfig {

    private int lastRow = 0;
    /**
     * Starting at opposite extremes lets the first Double replace both. If none arrives,
     * getMaximum returns -Double.MAX_VALUE and getMinimum returns Double.MAX_VALUE.
     */
    private double max = -Double.MAX_VALUE;
    private double min = Double.MAX_VALUE;

    public MarkovStateRewardExcelConfig() {
        this.chartTitle = Messages.MarkovStateRewardExcelConfig_markovRewardPerState;
    }

    @Override
    public void calculate(String dataRow, int rowIndex, int columnIndex,
            Object dataObj) {
        // Only column 0 feeds the bounds, and non-Double cells there, such as text, are skipped.
        if (probColumn() == columnIndex) {
            if (dataObj instanceof Double) {
                double value = ((Double) dataObj).doubleValue();
                if (value > this.max) {
                    this.max = value;
                }
                if (value < this.min) {
                    this.min = value;
                }
            }
        }
        this.lastRow = rowIndex;
    }

    protected int probColumn() {
        return 0;
    }

    protected int stageColumn() {
        return 3;
    }

    @Override
    public String getSeriesRange() {
        return null;
    }

    @Override
    public String getXAxisLabel() {
        return Messages.MarkovStateRewardExcelConfig_stage;
    }

    @Override
    public String getYAxisLabel() {
        return Messages.MarkovStateRewardExcelConfig_reward;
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
    public int getChartType() {
        // Excel xlLineMarkers
        return 65;
    }

}
