/*
 * Turns the single value of a distribution analysis into histogram rows. It builds NUM_SAMPLES
 * equal-weight samples of that value, consolidates them into one ProbDistData and bins it,
 * starting from NUM_BARS bars.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.DistributionParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionAnalysis;
import com.dradalia.treeagepro.graph.histogram.HistogramToolSet;
import com.dradalia.treeagepro.graph.histogram.ProbDistChartManager;
import com.dradalia.treeagepro.graph.histogram.ProbDistData;
import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.util.Collections;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class DistributionDataProvider extends FieldReflectionAnalysisDataProvider<ProbDistDataItem> {
    public static final String ID = "dist";

    public DistributionDataProvider() {
        super(ID, ProbDistDataItem.class);
    }

    @Override
    protected List<?> evaluate(AnalysisParams aparams) throws OdaException {
        // The cast is unchecked, so other params types throw ClassCastException. NUM_SAMPLES and
        // NUM_BARS must be present as Integer options, or unboxing throws NullPointerException.
        DistributionParams params = (DistributionParams) aparams;
        DistributionParams.DistributionAnalysis report = (DistributionParams.DistributionAnalysis) params.run();
        List<ProbDistData> probData = getProbDistData(report, (Integer) params.getOptions().get("NUM_SAMPLES"));
        final int numBars = (Integer) params.getOptions().get("NUM_BARS");
        final TreePreferencesCache prefs = params.getTreePreferencesCache();
        final NumericFormatPrefs nfPrefs = params.getNumericFormatPrefs();
        ProbDistChartManager.ProbDistChartManagerFactory factory = new ProbDistChartManager.ProbDistChartManagerFactory();
        factory.setValues(probData, prefs, nfPrefs);
        // The requested bar count is the starting bar count for this chart.
        factory.setRange(numBars, 0, 0);

        final ProbDistChartManager cm = factory.create();
        HistogramToolSet<ProbDistDataItem> histogram = new HistogramToolSet<ProbDistDataItem>(cm);
        List<ProbDistDataItem> histogramData = histogram.getHistogramReadyData();

        return histogramData;
    }

    /**
     * Each sample gets weight 1/numSamples, so the weights sum to 1; with 4 samples each gets
     * 0.25. With 0 samples the array is empty and the double division gives Infinity without
     * throwing; a negative count throws NegativeArraySizeException.
     */
    protected List<ProbDistData> getProbDistData(DistributionParams.DistributionAnalysis report, int numSamples) {
        // build a single ProbDistData from equally weighted samples of the analysis value
        final ProbDistDataItem[] values = new ProbDistDataItem[numSamples];
        final double probability = 1.0 / (double) numSamples;
        for (int i = 0; i < numSamples; ++i) {
            values[i] = new ProbDistDataItem(report.getValue(), probability);
        }

        final ProbabilityDistributionAnalysis probAnalysis = new ProbabilityDistributionAnalysis(report, values);

        // Only the first entry of the analysis data list is kept; it is consolidated with the
        // samples and returned as an immutable one-element list.
        final ProbDistData data = (ProbDistData) probAnalysis.getDataList().get(0);
        data.consolidate(values);
        return Collections.singletonList(data);
    }
}
