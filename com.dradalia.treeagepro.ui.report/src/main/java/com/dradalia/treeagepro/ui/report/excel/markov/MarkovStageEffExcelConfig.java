/*
 * Configures an Excel line chart of effectiveness per Markov stage with a fixed localized title
 * and axis labels. It overrides no cell calculation and returns a null series range, so it names
 * no explicit series.
 */
package com.dradalia.treeagepro.ui.report.excel.markov;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

public class MarkovStageEffExcelConfig extends AbstractExcelChartConfig {

    /**
     * Creates an instance.
     */
    public MarkovStageEffExcelConfig() {
        this.chartTitle = Messages.MarkovStageEffExcelConfig_title;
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
