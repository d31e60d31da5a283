/*
 * Fills in the report design entry for the probability-distribution histogram. build divides the
 * manager's max-minus-min range by its interval count to get the abscissa step. It rounds that
 * step to six decimals and stores it through putReportDesignAxisStep in a new map. That map is put
 * into designMap under getChartReportID.
 */
package com.dradalia.treeagepro.graph.histogram;

import com.dradalia.treeagepro.graph.GraphTools;
import com.dradalia.treeagepro.graph.ReportDesignBuilder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class HistogramReportDesignBuilder extends GraphTools implements ReportDesignBuilder {
    @Override
    public GraphType graphType() {
        return GraphType.prob_bar_graph_type;
    }

    @Override
    public String getChartReportID() {
        return "probdist-histogram";
    }

    @Override
    public void build(Map<String, Object> designMap, ProbDistChartManager aProbDistChartManager) {
        Map<String, Object> hiddenParamsMap = new HashMap<String, Object>();
        // With a null manager, an empty parameter map is still registered under the report ID.
        if (aProbDistChartManager != null) {
            // For example, min 0, max 1 and 3 intervals give 0.333333333…, which the next step
            // rounds to 0.333333.
            Double axisStep = (aProbDistChartManager.getMax() - aProbDistChartManager.getMin())
                    / aProbDistChartManager.getIntervals();
            // new BigDecimal(double) takes the exact binary value of the double, which is then
            // rounded half-up at the sixth decimal place.
            axisStep = new java.math.BigDecimal(axisStep).setScale(6,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
            putReportDesignAxisStep(hiddenParamsMap, axisStep, 0.0);
        }

        designMap.put(getChartReportID(), hiddenParamsMap);
    }

}
