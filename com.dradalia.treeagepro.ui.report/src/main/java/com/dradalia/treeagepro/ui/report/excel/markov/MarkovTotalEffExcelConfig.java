/*
 * Configures an Excel line chart of total effectiveness over Markov stages with a fixed localized
 * title and axis labels. It overrides no cell calculation and returns a null series range, so it
 * names no explicit series.
 */
package com.dradalia.treeagepro.ui.report.excel.markov;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

public class MarkovTotalEffExcelConfig extends AbstractExcelChartConfig {

    /**
     * Creates an instance.
     */
    public MarkovTotalEffExcelConfig() {
        this.chartTitle = Messages.MarkovTotalEffExcelConfig_title;
    }

    @Override
    public String getSeriesRange() {
        return null;
    }

    @Override
    public String getXAxisLabel() {
        return Messages.MarkovStageCostExcelConfig_stage;
    }

    @Override
    public String getYAxisLabel() {
        return Messages.MarkovStageEffExcelConfig_effectiveness;
    }

    @Override
    public int getChartType() {
        // Excel xlLineMarkers
        return 65;
    }
}
