/*
 * Reuses the survival-curve chart setup, including its series ranges, but titles the chart as
 * hazard curves and labels the y axis as hazard.
 */
package com.dradalia.treeagepro.ui.report.excel.partsa;

public class PartSAHazardCurvesExcelChartConfig extends PartSASurvivalCurvesExcelChartConfig {
    public PartSAHazardCurvesExcelChartConfig() {
        chartTitle = "PartSA Hazard Curves";
    }

    @Override
    public int getChartType() {
        return 4;
    }

    @Override
    public String getXAxisLabel() {
        return "time";
    }

    @Override
    public String getYAxisLabel() {
        return "Hazard";
    }
}
