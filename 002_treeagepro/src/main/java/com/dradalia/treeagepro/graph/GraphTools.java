package com.dradalia.treeagepro.graph;

import java.util.Map;

/**
 * Base of the chart builders: each names its graph type, and the shared helpers write the axis
 * settings a report design reads.
 */
public abstract class GraphTools {

    public enum GraphType {
        line_graph_type, prob_bar_graph_type
    }

    public abstract GraphType graphType();

    /**
     * Puts the axis step and the value the axis starts from into a chart's design settings.
     */
    protected void putReportDesignAxisStep(Map<String, Object> designParams, Double axisStep, double axisStart) {
        designParams.put("axisStep", axisStep);
        designParams.put("axisStart", axisStart);
    }
}
