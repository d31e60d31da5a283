/*
 * Runs a comparative probability distribution analysis over a set of strategies and returns the
 * histogram rows, which the reflection-based parent exposes as CompDistDataItem columns. evaluate
 * picks or builds the ComparativeProbDistParams and runs them. It throws on a null report or on
 * reported error data, then passes every ProbDistData to a comparative chart manager with a fixed
 * starting count of 20 bars and returns the binned rows. getStrategiesNodes supplies the strategy
 * set when the request carries neither comparative params nor an abstract selection.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ComparativeProbDistParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionAnalysis;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.graph.histogram.CompDistDataItem;
import com.dradalia.treeagepro.graph.histogram.HistogramToolSet;
import com.dradalia.treeagepro.graph.histogram.ProbDistChartManager;
import com.dradalia.treeagepro.graph.histogram.ProbDistData;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class ComparativeDistributionsDataProvider
        extends FieldReflectionAnalysisDataProvider<CompDistDataItem> {
    public static final String ID = "compdist";

    public ComparativeDistributionsDataProvider() {
        super(ID, CompDistDataItem.class);
    }

    /**
     * Maps each node to its trimmed tree label, keeping input order; an empty input gives an empty
     * list.
     */
    protected List<String> getStrategies(List<AnalysisNode> strategies) {
        List<String> strats = new ArrayList<String>();
        for (IAnalysisNodeProxy node : strategies)
            strats.add(node.getTreeNodeMaster().getLabelTrimmed());
        return strats;
    }

    /**
     * The type test is on node, not on the child, so it gives the same answer for every child: a
     * decision node yields all children not excluded as strategies, and any other node type yields
     * an empty list.
     */
    protected List<AnalysisNode> getStrategiesNodes(AnalysisNode node) {
        List<AnalysisNode> strategies = new ArrayList<AnalysisNode>();
        for (IAnalysisNodeProxy n : node.getKids()) {
            if (node.getType().equals(NodeType.DECISION_NODE)) {
                if (!((AnalysisNode) n).getTreeNodeMaster().isStrategyExcluded()) {
                    strategies.add((AnalysisNode) n);
                }
            }
        }
        return strategies;
    }

    @Override
    protected List<?> evaluate(AnalysisParams aparams) throws OdaException {
        ConsoleManager.getInstance().getCalcConsole().write("Comparative Distributions", true);

        ComparativeProbDistParams params;

        // There are three cases. Comparative params are used as they are. Params from an abstract
        // selection pass the whole selection as the strategies. Otherwise the first selected node
        // is treated as the decision node and its children become the strategies, and an empty
        // selection throws IndexOutOfBoundsException from get(0).
        if (aparams instanceof ComparativeProbDistParams)
            params = (ComparativeProbDistParams) aparams;
        else if (aparams.isFromAbstract())
            params = new ComparativeProbDistParams(aparams.getSelection());
        else
            params = new ComparativeProbDistParams(
                    getStrategiesNodes(aparams.getSelection().get(0)));

        ProbabilityDistributionAnalysis report = (ProbabilityDistributionAnalysis) params.run();
        // A null report is reported as an unchecked RuntimeException, not an OdaException.
        if (report == null) {
            throw new RuntimeException(
                    "Error during execution of comparative probability distribution analysis");
        }
        // Error data that is flagged as an error is rethrown wrapped, with a null node.
        if (report.getErrorData() != null && report.getErrorData().isError()) {
            throw new WrappedException.WrappedNodeException(null, report.getErrorData());
        }

        final int defaultNumBars = 20;

        final List<ProbDistData> probDataList = report.getProbDistDataList();
        assert (probDataList != null && probDataList.size() >= 1);

        final TreePreferencesCache prefs = aparams.getTreePreferencesCache();
        final NumericFormatPrefs nfPrefs = new NumericFormatPrefs(prefs);
        ProbDistChartManager.ProbDistChartManagerFactory factory = new ProbDistChartManager.ProbDistComparativeManagerFactory();
        factory.setValues(probDataList, prefs, nfPrefs);
        // Starts the chart at 20 bars; the two zeros are passed to setRange as they are.
        factory.setRange(defaultNumBars, 0, 0);

        final ProbDistChartManager cm = factory.create();
        // The request options travel with the manager into the tool set, which produces the rows.
        HistogramToolSet histogram = new HistogramToolSet(cm, aparams.getOptions());
        // a comparative manager makes every item a CompDistDataItem
        return histogram.getHistogramReadyData();
    }
}
