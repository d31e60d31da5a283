/*
 * Variant of the probability distribution provider registered under its own ID. It passes 0 as the
 * suggested bar count. Instead of binned rows, it returns the values of the first ProbDistData
 * after updating the histogram abscissa and building a report design from the request options and
 * the chart manager.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.graph.histogram.HistogramReportDesignBuilder;
import com.dradalia.treeagepro.graph.histogram.HistogramToolSet;
import com.dradalia.treeagepro.graph.histogram.ProbDistChartManager;
import com.dradalia.treeagepro.graph.histogram.ProbDistData;
import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem;

import java.util.Arrays;
import java.util.List;

public class ProbabilityDistributionHistogramDataProvider extends ProbabilityDistributionDataProvider {
    public static final String ID = "probdist-histogram";

    public ProbabilityDistributionHistogramDataProvider() {
        super(ID);
    }

    @Override
    protected int getSuggestedIntervals() {
        return 0;
    }

    @Override
    protected List<ProbDistDataItem> getProbDistData(AnalysisParams aparams, HistogramToolSet histogram) {
        histogram.updateHistogramAbscissa();

        final ProbDistChartManager cm = histogram.getProbDistManager();
        // Arrays.asList returns a fixed-size list backed by the values array, so adding or
        // removing rows throws.
        List<ProbDistDataItem> probData = Arrays.asList(((ProbDistData) cm.getProbDistData().get(0)).getValues());
        HistogramReportDesignBuilder builder = new HistogramReportDesignBuilder();
        builder.build(aparams.getOptions(), cm);

        return probData;
    }
}
