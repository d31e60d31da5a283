/*
 * Holds the inputs of a probability distribution analysis: the selected nodes, the comparative and
 * cumulative flags, and, for report output, the computed data sets and a shared parameter map. The
 * nodes and flags round-trip through stored analysis preferences, either as a key map or as an
 * older positional list. runInternal hands the params to the factory. For reports,
 * fromReportParameters fills the data list and the map first, so that convertToBins can turn the
 * data into histogram bins and write the chart settings back into that map.
 */
package com.dradalia.treeagepro.analysis.reports.probdist;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.util.AbstractSummary;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.graph.histogram.HistogramToolSet;
import com.dradalia.treeagepro.graph.histogram.ProbDistChartManager;
import com.dradalia.treeagepro.graph.histogram.ProbDistData;
import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ProbDistParams extends BaseAnalysisParams {
    /**
     * Keys looked up in report parameters; the first names the entry that holds the list of data
     * sets.
     */
    public static final String PROB_DIST_DATA = "probDistData";
    public static final String IS_COMPARATIVE = "isComparative";
    public static final String IS_CUMULATIVE = "isCumulative";
    public static final String IS_COMBINED = "isCombined";
    private boolean comparative;
    private boolean cumulative;
    private Map<String, Object> dataProviderParams;
    private List<ProbDistData> probDistDataList;

    public ProbDistParams(final List<AnalysisNode> selection, final boolean makeComparative) {
        // Cumulative follows the comparative flag here, so a comparative view is also cumulative.
        this(selection, makeComparative, makeComparative);
    }

    public ProbDistParams(final List<AnalysisNode> selection, final boolean makeComparative, final boolean makeCumulative) {
        super(selection);
        this.comparative = makeComparative;
        this.cumulative = makeCumulative;
    }

    /**
     * Builds the parameters from a stored analysis.
     *
     * @param storedAnalysis Preference stored analysis object
     * @param rootDoc        root document proxy
     */
    public ProbDistParams(final StoredAnalysisPrefs.StoredAnalysis storedAnalysis, final TreeDocumentProxy rootDoc) {
        super(storedAnalysis, rootDoc);
        final ImmutableMap<String, String> probProps = storedAnalysis.getMap();

        // Legacy version
        if (probProps == null) {
            // Positional format: a count, then for each node an ignored entry followed by its path
            // from the root, for example [2, x, pathA, y, pathB].
            final List<String> parts = storedAnalysis.getData();
            final TreeNode startingNode;
            startingNode = rootDoc.getRootAnalysisNode().getTreeNodeMaster();
            // Fewer than three entries cannot hold a count plus one pair, so nothing is selected.
            if (parts.size() < 3) {
                return;
            }
            Iterator<String> iterator = storedAnalysis.getData().iterator();
            final int numPieces = Integer.parseInt(iterator.next());
            if (numPieces < 1) {
                return;
            }
            for (int i = 0; i < numPieces; i++) {
                iterator.next(); // skip the entry preceding each node path
                final TreeNode node = StructuralUtil.readPathToNode(startingNode, iterator.next());
                // An unresolved path stops reading. Nodes added before it stay selected, and the
                // flags keep their Java default of false.
                if (node == null) {
                    return;
                }
                selection.add(TreeNodeProxyUtilities.getAnalysisNode(node));
            }
            return;
        }

        // Current format: the node key is required and is split on semicolons, and each path is
        // resolved from the root analysis node, mirroring storeNewAnalysisInternal.
        StoredAnalysisPrefs.getRequiredListProperty(probProps, "node", ";").stream()
                .map(p -> TreeNodeProxyUtilities.readPathToNode(rootDoc.getRootAnalysisNode(), p))
                .map(x -> (AnalysisNode) x)
                .forEach(selection::add);

        // A missing flag defaults to false.
        this.comparative = StoredAnalysisPrefs.getBooleanProperty(probProps, "comparative").orElse(false);
        this.cumulative = StoredAnalysisPrefs.getBooleanProperty(probProps, "cumulative").orElse(false);
    }

    public static ProbDistParams fromReportParameters(final ReportParameters params) {
        final boolean makeComparative = params.getBooleanParam(IS_COMPARATIVE);
        final boolean makeCumulative = params.getBooleanParam(IS_CUMULATIVE);
        final List<ProbDistData> list = (List<ProbDistData>) params.getDataProviderParameters().get(PROB_DIST_DATA);
        // The selection is left null; only the flags, the data sets and the map are filled for
        // report use.
        final ProbDistParams probDistParams = new ProbDistParams(null, makeComparative, makeCumulative);
        // List.copyOf gives an unmodifiable snapshot and rejects a null list or null elements.
        probDistParams.setProbDistDataList(List.copyOf(list));
        // The map is kept as given, not copied, so convertToBins writes its results into it.
        probDistParams.dataProviderParams = params.getDataProviderParameters();
        return probDistParams;
    }

    public boolean isComparative() {
        return comparative;
    }

    public void setComparative(boolean comparative) {
        this.comparative = comparative;
    }

    public boolean isCumulative() {
        return cumulative;
    }

    public void setCumulative(boolean cumulative) {
        this.cumulative = cumulative;
    }

    public void setDataProviderParams(Map<String, Object> dataProviderParams) {
        this.dataProviderParams = dataProviderParams;
    }

    public Map<String, Object> getDataProviderParams() {
        return dataProviderParams;
    }

    public List<ProbDistData> getProbDistDataList() {
        return probDistDataList;
    }

    public void setProbDistDataList(List<ProbDistData> probDistDataList) {
        this.probDistDataList = probDistDataList;
    }

    @Override
    protected AnalysisBase runInternal() {
        // Runs with pre- and post-processing and null requirements, which the factory passes to
        // the chosen node's setCalcReq.
        return new ProbabilityDistributionFactory().doProbDist(this, true, null);
    }

    @Override
    public final StoredAnalysisPrefs.AnalysisType getAnalysisType() {
        return StoredAnalysisPrefs.AnalysisType.APROBDIST;
    }

    @Override
    public void storeNewAnalysisInternal() {
        // Each path is written relative to its node's own root, and the paths are joined with
        // semicolons. For example, two nodes give pathA;pathB, which the stored-analysis
        // constructor splits apart again.
        String nodePathStr = selection.stream()
                .map(sl -> TreeNodeProxyUtilities.writePathToNode(sl, sl.getTreeDocumentProxy().getRootAnalysisNode(), true))
                .collect(Collectors.joining(";"));

        final ImmutableMap.Builder<String, String> b = ImmutableMap.builder();
        b.put("node", nodePathStr);
        b.put("comparative", Boolean.toString(comparative));
        b.put("cumulative", Boolean.toString(cumulative));
        toStoredAnalysis.setMap(b.build());
    }

    public static AbstractSummary getSummary(final List<String> res) {
        // Appends one key=description line per stored key to res; the returned summary is built
        // without any data from res.
        AbstractSummary.addIfList(res, "node".concat("=node paths list (semicolon-separated)"));
        AbstractSummary.addIfList(res, "comparative".concat("=true|false"));
        AbstractSummary.addIfList(res, "cumulative".concat("=true|false"));
        return new AbstractSummary();
    }

    /**
     * Needs probDistDataList and a mutable dataProviderParams, as fromReportParameters sets them.
     * Returns the bins and records the chart settings into the map.
     */
    public List<ProbDistDataItem> convertToBins() {
        final ProbDistChartManager chartManager = new ProbDistChartManager(cumulative, comparative, probDistDataList);
        final HistogramToolSet instance = new HistogramToolSet(chartManager, getDataProviderParams());
        final var bins = instance.getHistogramReadyData();
        // These puts come after getHistogramReadyData, so they record the chart manager's values
        // as they stand once the bins are built.
        dataProviderParams.put("PROB_DIST_INTERVALS", chartManager.getIntervals());
        dataProviderParams.put("PARAM_PROB_DIST_INTERVAL_SIZE", chartManager.getIntervalSize());
        dataProviderParams.put("PROB_DIST_MIN", chartManager.getMin());
        dataProviderParams.put("PROB_DIST_MAX", chartManager.getMax());
        dataProviderParams.put("PROB_DIST_TREND_LINE", chartManager.getTrendLine());
        dataProviderParams.put("PARAM_PROB_DIST_USE_CUSTOM_SETTINGS", instance.useCustomSettings());
        dataProviderParams.put("PARAM_PROB_DIST_USE_INTERVAL_SIZE", instance.useIntervalCount());
        return bins;
    }
}
