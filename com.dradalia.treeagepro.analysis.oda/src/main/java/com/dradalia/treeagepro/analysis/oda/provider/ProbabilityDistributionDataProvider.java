/*
 * Runs a probability distribution analysis for the selection and returns histogram rows as
 * ProbDistDataItem objects. evaluate reuses or builds ProbDistParams and throws on reported
 * errors. It then builds a comparative chart manager from the single ProbDistData, starting at the
 * bar count from getSuggestedIntervals, and asks getProbDistData for the rows. Both of those
 * methods are hooks, and ProbabilityDistributionHistogramDataProvider overrides each of them.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionAnalysis;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.graph.histogram.HistogramToolSet;
import com.dradalia.treeagepro.graph.histogram.ProbDistChartManager;
import com.dradalia.treeagepro.graph.histogram.ProbDistData;
import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class ProbabilityDistributionDataProvider extends FieldReflectionAnalysisDataProvider<ProbDistDataItem> {
    public static final String ID = "probdist";

    public ProbabilityDistributionDataProvider() {
        super(ID, ProbDistDataItem.class);
    }

    /**
     * Lets a subclass register under its own data-set ID while reusing this evaluation.
     */
    public ProbabilityDistributionDataProvider(String datasetId) {
        super(datasetId, ProbDistDataItem.class);
    }

    /**
     * Starting bar count passed to setRange; the histogram subclass returns 0 here.
     */
    protected int getSuggestedIntervals() {
        return 20;
    }

    @Override protected List<?> evaluate(AnalysisParams aparams) throws OdaException {
        ConsoleManager.getInstance().getCalcConsole().write("Probability Distribution", true);

        ProbDistParams params;

        // Other params are replaced by new ProbDistParams over the same selection, with false as
        // the second argument.
        if (aparams instanceof ProbDistParams)
            params = (ProbDistParams) aparams;
        else
            params = new ProbDistParams(aparams.getSelection(), false);

        ProbabilityDistributionAnalysis report = (ProbabilityDistributionAnalysis) params.run();
        // Error data flagged as an error is rethrown wrapped, with a null node.
        if (report.getErrorData() != null && report.getErrorData().isError()) {
            throw new WrappedException.WrappedNodeException(null, report.getErrorData());
        }

        List<ProbDistData> probDataList = report.getProbDistDataList();
        final TreePreferencesCache prefs = params.getTreePreferencesCache();
        // Expects exactly one data set; the assert runs only when assertions are enabled.
        assert (probDataList != null && probDataList.size() == 1);

        final int defaultNumBars = getSuggestedIntervals();

        ProbDistChartManager.ProbDistChartManagerFactory factory = new ProbDistChartManager.ProbDistComparativeManagerFactory();
        factory.setValues(probDataList, prefs, new NumericFormatPrefs(prefs));
        factory.setRange(defaultNumBars, 0, 0);
        final ProbDistChartManager cm = factory.create();
        HistogramToolSet histogram = new HistogramToolSet(cm, aparams.getOptions());
        List<ProbDistDataItem> probData = getProbDistData(aparams, histogram);

        return probData;
    }

    /**
     * By default returns the tool set's histogram-ready rows.
     */
    protected List<ProbDistDataItem> getProbDistData(AnalysisParams aparams, HistogramToolSet histogram) {
        return histogram.getHistogramReadyData();
    }
}
