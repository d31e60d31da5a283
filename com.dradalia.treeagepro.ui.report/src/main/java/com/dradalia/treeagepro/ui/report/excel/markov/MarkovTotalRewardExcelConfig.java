/*
 * Configures an Excel line chart of total reward over Markov stages, with one series per state.
 * calculate runs once per cell: it records the row where each new state name first appears in
 * column 4, tracks the minimum and maximum of Double values in column 5, and keeps the latest row.
 * getSeriesRange builds one set of ranges per state from those rows, and getMaximum and getMinimum
 * return the bounds. All cells must pass through calculate first.
 */
package com.dradalia.treeagepro.ui.report.excel.markov;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

public class MarkovTotalRewardExcelConfig extends AbstractExcelChartConfig {

    /**
     * Names already seen; used only to detect the first row of each new state.
     */
    private final ArrayList<String> seriesNames = new ArrayList<String>();
    private int lastRow = 0;
    /**
     * First row of each state in order of appearance. A state's rows are assumed to continue until
     * the next state's first row.
     */
    private final List<Integer> seriesFirstRange = new ArrayList<Integer>();
    /**
     * Opposite extremes let the first Double replace both. With no Double in the reward column,
     * the getters return -Double.MAX_VALUE and Double.MAX_VALUE.
     */
    private double max = -Double.MAX_VALUE;
    private double min = Double.MAX_VALUE;

    public MarkovTotalRewardExcelConfig() {
        this.chartTitle = Messages.MarkovTotalRewardExcelConfig_totalReward;
    }

    @Override
    public void calculate(String dataRow, int rowIndex, int columnIndex,
            Object dataObj) {
        // Rows 0 to 2 never start a series, and a repeated name starts no new one. State cells
        // must be Strings for the cast to succeed.
        if (stateColumn() == columnIndex && (rowIndex > 2) && !this.seriesNames.contains(dataObj)) {
            this.seriesNames.add((String) dataObj);
            this.seriesFirstRange.add(Integer.valueOf(rowIndex));
        }
        if (rewardColumn() == columnIndex) {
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
        // Overwritten on every call, so it ends at the last row only if cells arrive in ascending
        // row order.
        this.lastRow = rowIndex;
    }

    protected int rewardColumn() {
        return 5;
    }

    protected int stageColumn() {
        return 2;
    }

    protected int stateColumn() {
        return 4;
    }

    @Override
    public String getSeriesRange() {
        StringBuilder result = new StringBuilder();
        int size = seriesFirstRange.size();
        for (int i = 0; i < size; i++) {
            int seriesFirst = this.seriesFirstRange.get(i);
            // A series ends one row before the next one starts, and the last ends at lastRow. For
            // example, first rows [3, 5, 9] with lastRow 12 give rows 3-4, 5-8 and 9-12.
            int seriesLast = (i == size - 1) ? lastRow
                    : (seriesFirstRange.get(i + 1) - 1);
            if (i > 0) {
                result.append("|"); //$NON-NLS-1$
            }
            // Each series is the state cell of its first row, its reward range and its stage
            // range, joined by commas, and series are separated by "|". No series gives an empty
            // string.
            result.append(
                    getRange(stateColumn(), seriesFirst, stateColumn(),
                            seriesFirst)
                            + "," //$NON-NLS-1$
                            + getRange(rewardColumn(), seriesFirst,
                                    rewardColumn(), seriesLast)
                            + "," //$NON-NLS-1$
                            + getRange(stageColumn(), seriesFirst,
                                    stageColumn(), seriesLast));
        }
        return result.toString();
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
