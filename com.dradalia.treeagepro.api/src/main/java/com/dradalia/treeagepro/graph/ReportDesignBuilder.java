/*
 * The contract for a builder that adds one chart's report design parameters to a shared map under
 * that chart's report ID.
 */
package com.dradalia.treeagepro.graph;

import com.dradalia.treeagepro.graph.histogram.ProbDistChartManager;

import java.util.Map;

public interface ReportDesignBuilder {

    String getChartReportID();

    void build(Map<String, Object> designMap, ProbDistChartManager aProbDistChartManager);

}
