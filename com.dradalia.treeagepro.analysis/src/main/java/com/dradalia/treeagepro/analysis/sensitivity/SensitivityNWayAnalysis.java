/*
 * Runs a multi-way sensitivity analysis at one analysis node. For each row of an index matrix, it
 * sets every named input to one chosen value, recalculates the node's subtree and records the
 * resulting payoffs for each strategy. The constructor builds the index matrix, creates one EVs
 * result per row and collects the node caches that results are read from. run() surrounds the row
 * loop with Markov setup and teardown. Callers read results from getValuesMatrix() after run();
 * setProgressMonitor must be called before run() for progress and cancellation to take effect.
 */
package com.dradalia.treeagepro.analysis.sensitivity;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStructuralChecks;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.reports.util.SensitivityLists;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Performs N Way Analysis
 *
 */
public class SensitivityNWayAnalysis {

    private final AnalysisBase.CalcRequirements calcRequirements;

    private final TreeGlobalsCache tgc;

    private final AnalysisNodeImpl analysisNode;
    private final int strategiesNum;
    /**
     * One EVs per index-matrix row: row j of indexMatrix produces valuesMatrix[j].
     */
    private final EVs[] valuesMatrix;
    /**
     * Each row holds, for every input in the key-iteration order of inputValues, an index into
     * that input's value list.
     */
    private final int[][] indexMatrix;
    /**
     * Caches of the non-excluded strategies in kid order, so position count in localRunEV's
     * decision loop reads the same strategy's results; a non-decision node uses slot 0.
     */
    private final AnalysisNodeCache[] analysisNodeCache;
    private final Map<String, List<Double>> inputValues;

    /**
     * Empty until setProgressMonitor is called; with no monitor, no progress is reported and the
     * run cannot be cancelled.
     */
    private Optional<IProgressMonitor> progressMonitor = Optional.empty();
    private final List<Integer> activePayoffs;

    public SensitivityNWayAnalysis(
            AnalysisNodeImpl analysisNode,
            AnalysisBase.CalcRequirements calcRequirements,
            Map<String, List<Double>> inputValues,
            List<Integer> activePayoffs) {
        this.calcRequirements = calcRequirements;
        tgc = calcRequirements.getTreeGlobalsCacheCurrent();
        this.analysisNode = analysisNode;
        this.inputValues = inputValues;

        // The number of values per input is taken from the list the map iterates first, and the
        // number of columns is the number of inputs.
        indexMatrix = MathUtils.permute(inputValues.values().iterator().next().size(), inputValues.size());
        valuesMatrix = new EVs[indexMatrix.length];
        // Counts only kids whose strategy is not excluded; this count sets the strategy dimension
        // of every EVs and the length of the cache array.
        strategiesNum = Collections2.filter(
                analysisNode.getKids(),
                iAnalysisNodeProxy -> !iAnalysisNodeProxy.getTreeNodeMaster().isStrategyExcluded()).size();

        this.activePayoffs = activePayoffs;
        // Payoff numbers in activePayoffs are 1-based, since addValues stores at payoff - 1, so
        // sizing by the largest leaves a slot for each; e.g. [1, 3] sizes for 3 payoffs and fills
        // slots 0 and 2. Collections.max throws NoSuchElementException on an empty list.
        for (int i = 0; i < valuesMatrix.length; i++) {
            valuesMatrix[i] = new EVs(strategiesNum, Collections.max(activePayoffs));
        }
        // Must come after strategiesNum is set, because getNodeCaches sizes its array from it.
        analysisNodeCache = getNodeCaches();
    }

    public void run() {
        getProgressMonitor().ifPresent(
                monitor -> monitor.beginTask("Sensitivity Analysis with " + inputValues.size() + " inputs", indexMatrix.length));
        // Markov setup runs once before the loop. cleanUp runs even if localRunEV throws.
        preGo();
        try {
            localRunEV(getIndexMatrix(),
                    getValuesMatrix(),
                    calcRequirements,
                    inputValues);
        } finally {
            cleanUp();
        }
    }

    /**
     * Initializes the trackers and the Markov nodes before entering the loop.
     */
    private void preGo() {
        tgc.initTrackers();
        SensitivityLists lists = new SensitivityLists(analysisNode.getTreeNodeMaster());
        MarkovStructuralChecks.initMarkovs(
                calcRequirements,
                analysisNode,
                lists.getAllMarkovNodes(),
                lists.getDownstreamMarkovNodes());
    }

    private void cleanUp() {
        SensitivityLists lists = new SensitivityLists(analysisNode.getTreeNodeMaster());
        MarkovStructuralChecks.doneWithMarkovs(
                lists.getAllMarkovNodes(),
                lists.getDownstreamMarkovNodes());
    }

    private void localRunEV(
            int[][] indexMatrix,
            EVs[] valuesMatrix,
            AnalysisBase.CalcRequirements localCalcRequirements,
            Map<String, List<Double>> inputValuesParam) {
        // Column k of each index row maps to names.get(k); the key order is read once here, so
        // names and values stay paired for the whole loop.
        final List<String> names = Lists.newArrayList(inputValuesParam.keySet());
        boolean isCE = isCE();

        for (int j = 0; j < indexMatrix.length; j++) {
            List<Double> values = Lists.newArrayList();
            for (int k = 0; k < indexMatrix[j].length; k++) {
                // Example: with names [a, b] and row {2, 0}, values become [a's value at index 2,
                // b's value at index 0].
                values.add(inputValuesParam.get(names.get(k)).get(indexMatrix[j][k]));
            }
            pushIntoVariable(analysisNode, localCalcRequirements, names, values);

            // For each row, after the new input values are pushed, the globals cache is reset,
            // distributions and trackers are reinitialised and discounting rates are recalculated
            // before the subtree is evaluated.
            tgc.reset();

            localCalcRequirements.getTreeGlobalsCacheCurrent()
                    .getIdentifierTables()
                    .initDistributions();
            tgc.initTrackers();

            AnalysisUtilities.calculateDiscountingRates(
                    analysisNode,
                    localCalcRequirements,
                    null,
                    null,
                    null
            );

            // For a decision node, each non-excluded strategy is calculated and stored at position
            // count; excluded kids are skipped without advancing count, which matches the order in
            // getNodeCaches.
            if (analysisNode.isDecis()) {
                int count = 0;
                for (IAnalysisNodeProxy kid : analysisNode.getKids()) {
                    if (kid.getTreeNodeMaster().isStrategyExcluded()) {
                        continue;
                    }
                    ((AnalysisNode) kid).calcSubtreeEVs(localCalcRequirements);
                    addValues(valuesMatrix[j], count, analysisNodeCache[count], isCE);
                    count++;
                }
            } else {
                // Otherwise the node itself is calculated and its results fill strategy position
                // 0.
                analysisNode.calcSubtreeEVs(localCalcRequirements);
                addValues(valuesMatrix[j], 0, analysisNodeCache[0], isCE);
            }

            // The error is checked only after the whole row is calculated. Throwing here ends the
            // loop; cleanUp still runs in run().
            if (localCalcRequirements.isError()) {
                throw new RuntimeException(localCalcRequirements.getErrorData().getErrorDetails());
            }

            // On cancellation, the loop stops after finishing the current row; rows not reached
            // keep the EVs created in the constructor.
            if (getProgressMonitor()
                    .map(IProgressMonitor::isCanceled)
                    .orElse(false)) {
                return;
            }

            // One work unit per row, matching the indexMatrix.length total passed to beginTask.
            getProgressMonitor().ifPresent(m -> m.worked(1));
        }
    }

    /**
     * Called from the constructor; the returned array has length strategiesNum.
     */
    protected AnalysisNodeCache[] getNodeCaches() {
        AnalysisNodeCache[] analysisNodeCache = new AnalysisNodeCache[strategiesNum];
        int count = 0;
        if (analysisNode.isDecis()) {
            for (int i = 0; i < analysisNode.kidsCount(); i++) {
                AnalysisNodeImpl kid = (AnalysisNodeImpl) analysisNode.getKids().get(i);
                if (!kid.getTreeNodeMaster().isStrategyExcluded()) {
                    analysisNodeCache[count] = kid.getNodeCache();
                    count++;
                }
            }
        } else {
            analysisNodeCache[0] = analysisNode.getNodeCache();
        }

        return analysisNodeCache;
    }

    private boolean isCE() {
        return calcRequirements.isCE();
    }

    /**
     * Assigns each value to the variable at the same position, looking up each name in the tree's
     * document and updating its parser definitions through ParserBag; Assert.isLegal throws
     * IllegalArgumentException when the two lists differ in length.
     */
    public static void pushIntoVariable(
            AnalysisNode analysisNode,
            AnalysisBase.CalcRequirements reqs,
            List<String> vars, List<Double> values) {
        Assert.isLegal(vars.size() == values.size());
        for (int i = 0; i < vars.size(); i++) {
            double value = values.get(i);
            ParserBag.updateParserNodeDefinitions(
                    analysisNode,
                    reqs,
                    analysisNode
                            .getTreeNodeMaster()
                            .getDocument()
                            .findVariable(vars.get(i)),
                    Double.valueOf(value));
        }
    }

    /**
     * Copies one strategy's results from its node cache into evs at strategy position count.
     * Position i in activePayoffs selects the source: when isCE is true, 0 is cost and 1 is
     * effectiveness; otherwise 0 is the EV; later positions read the extra value at payoff - 1.
     * Example with isCE and [1, 2, 4]: cost goes to slot 0, eff to slot 1, extra value 3 to slot
     * 3.
     */
    private void addValues(EVs evs, int count, AnalysisNodeCache analysisNodeCache, boolean isCE) {
        EVStore evStore = analysisNodeCache.getEVStore();
        double value;
        int index;
        for (int i = 0; i < activePayoffs.size(); i++) {
            if (isCE) {
                if (i == 0) {
                    value = evStore.getCost();
                } else if (i == 1) {
                    value = evStore.getEff();
                } else {
                    index = activePayoffs.get(i) - 1;
                    value = evStore.getExtraValue(index);
                }
            } else {
                if (i == 0) {
                    value = evStore.getEV();
                } else {
                    index = activePayoffs.get(i) - 1;
                    value = evStore.getExtraValue(index);
                }
            }

            evs.setPayoff(count, activePayoffs.get(i) - 1, value);
        }
    }

    public int getStrategiesNum() {
        return strategiesNum;
    }

    public EVs[] getValuesMatrix() {
        return valuesMatrix;
    }

    public int[][] getIndexMatrix() {
        return indexMatrix;
    }

    public Map<String, List<Double>> getInputValues() {
        return inputValues;
    }

    public Optional<IProgressMonitor> getProgressMonitor() {
        return progressMonitor;
    }

    /**
     * A null monitor leaves the Optional empty, which turns off progress reporting and
     * cancellation.
     */
    public void setProgressMonitor(IProgressMonitor monitor) {
        this.progressMonitor = Optional.ofNullable(monitor);
    }
}
