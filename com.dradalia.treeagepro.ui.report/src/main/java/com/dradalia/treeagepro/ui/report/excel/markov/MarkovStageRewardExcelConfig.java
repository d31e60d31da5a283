/*
 * Configures an Excel line chart of reward per Markov stage, with one series per state. calculate
 * runs once per cell: it records the row where each new state name first appears in column 4,
 * tracks the minimum and maximum of Double values in column 3, and remembers the latest row.
 * getSeriesRange turns these rows into one set of ranges per state, and getMaximum and getMinimum
 * return the tracked bounds. Every cell must therefore pass through calculate before those getters
 * are called.
 */
package com.dradalia.treeagepro.ui.report.excel.markov;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

public class MarkovStageRewardExcelConfig extends AbstractExcelChartConfig {

    /**
     * State names seen so far; used only to spot the first row of each new state.
     */
    private final ArrayList<String> seriesNames = new ArrayList<String>();
    private int lastRow = 0;
    /**
     * First row of each state, in order of appearance. A state's rows are taken to run up to the
     * row before the next state's first row.
     */
    private final List<Integer> seriesFirstRange = new ArrayList<Integer>();
    /**
     * Starting at opposite extremes lets the first Double replace both. If no Double reaches the
     * reward column, getMaximum returns -Double.MAX_VALUE and getMinimum returns Double.MAX_VALUE.
     */
    private double max = -Double.MAX_VALUE;
    private double min = Double.MAX_VALUE;

    /**
     * Creates an instance.
     */
    public MarkovStageRewardExcelConfig() {
        this.chartTitle = Messages.MarkovStageRewardExcelConfig_rewardPerStage;
    }

    @Override
    public void calculate(String dataRow, int rowIndex, int columnIndex,
            Object dataObj) {
        // Rows 0 to 2 never start a series, and a name seen again later starts no new one. The
        // state column must hold Strings, or the cast fails.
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
        // Updated on every call, so it ends at the last row only if cells arrive in ascending row
        // order.
        this.lastRow = rowIndex;
    }

    protected int rewardColumn() {
        return 3;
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
            // Each series ends one row before the next one starts, and the last series ends at
            // lastRow. For example, first rows [3, 7] with lastRow 10 give rows 3-6 and 7-10.
            int seriesLast = (i == size - 1) ? lastRow
                    : (seriesFirstRange.get(i + 1) - 1);
            if (i > 0) {
                result.append("|"); //$NON-NLS-1$
            }
            // Each series is the state cell of its first row, its reward range and its stage
            // range, joined by commas, and series are separated by "|". With no series recorded
            // the result is an empty string.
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
