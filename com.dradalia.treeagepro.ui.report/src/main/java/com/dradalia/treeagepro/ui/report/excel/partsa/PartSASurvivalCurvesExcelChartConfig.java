/*
 * Describes an Excel chart with one curve per state, whose series ranges are built from state and
 * point counts that callers must set before the ranges are read.
 */
package com.dradalia.treeagepro.ui.report.excel.partsa;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class PartSASurvivalCurvesExcelChartConfig extends AbstractExcelChartConfig {
    private int states;
    private int points;

    public PartSASurvivalCurvesExcelChartConfig() {
        chartTitle = "PartSA Survival Curves";
    }

    @Override
    public int getChartType() {
        return 4;
    }

    @Override
    public String getSeriesRange() {
        // Each state i takes one column starting at B, with its name in row 3, its values in rows
        // 4 to points+3 and x values from column A; e.g. states 2 and points 10 give
        // B3:B3,B4:B13,A4:A13|C3:C3,C4:C13,A4:A13, and states 0 gives an empty string.
        return IntStream.range(0, states)
            .mapToObj(i -> String.format("%1$c3:%1$c3,%1$c4:%1$c%2$d,A4:A%2$d", (char) ('B' + i), points + 3))
            .collect(Collectors.joining("|"));
    }

    @Override
    public String getXAxisLabel() {
        return "time";
    }

    @Override
    public String getYAxisLabel() {
        return "Survival proportion";
    }

    public void setStates(int states) {
        this.states = states;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
