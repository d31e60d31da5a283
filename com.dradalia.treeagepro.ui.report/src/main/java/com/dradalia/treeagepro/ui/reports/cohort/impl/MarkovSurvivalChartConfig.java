/*
 * Chart settings for the survival graph: the axes are labelled "Stage" and "% Surviving", and
 * x-axis rescaling uses the Survival table's Stage column.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.util.Pair;

public class MarkovSurvivalChartConfig extends StandardXYChartConfig {

    public MarkovSurvivalChartConfig(MarkovSurvivalChartConfig config) {
        super(config);
    }

    public MarkovSurvivalChartConfig(String reportID) {
        super(reportID);
        setAxesTitles(new Pair<>("Stage", "% Surviving"));
    }

    @Override
    public Pair<String, String> getRescaleXAxisParams() {
        return new Pair<>("Survival", "Stage");
    }

}
