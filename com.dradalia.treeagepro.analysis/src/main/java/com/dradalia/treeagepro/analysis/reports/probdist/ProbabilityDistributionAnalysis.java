/*
 * Computes, for one selected node, the spread of end-node values weighted by each end node's path
 * probability from that node. getDistribution computes subtree expected values, walks the optimal
 * subtree to gather terminal and Markov nodes, and pairs each node's value with its path
 * probability. It consolidates these pairs into one data set appended to a shared list. Errors go
 * into the shared calc requirements, and on failure doAnalysis empties the list; a subclass can
 * repoint the selection to add more sets.
 */
package com.dradalia.treeagepro.analysis.reports.probdist;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.PathProb;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.ForAllTreeNodeProxies;
import com.dradalia.treeagepro.graph.histogram.ProbDistData;
import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class ProbabilityDistributionAnalysis extends AnalysisBase {
    private final TreeDocumentProxy treeDoc;
    /**
     * Package-visible so that the comparative subclass can clear it after a failed node.
     */
    final List<ProbDistData> probDistDataList = new ArrayList<>();
    private final CalcRequirements cr;
    private AnalysisNode selected;
    private double minV;
    private double maxV;

    ProbabilityDistributionAnalysis(final AnalysisNode from, final CalcRequirements cr) {
        selected = from;
        this.cr = cr;
        setErrorData(cr.getErrorData());
        // Taken from the starting node once; later setSelected calls do not change it.
        treeDoc = from.getTreeDocumentProxy();
    }

    @Override
    public AnalysisNode getAnalysisNode() {
        return selected;
    }

    void doAnalysis() {
        if (!getDistribution()) {
            probDistDataList.clear();
        }
    }

    private static class CollectStruct {
        List<AnalysisNode> theList;
        CalcRequirements cr;

        CollectStruct(final List<AnalysisNode> theList, final CalcRequirements cr) {
            this.theList = theList;
            this.cr = cr;
        }
    }

    private static void collectEndNodes(final AnalysisNode curNode, final CollectStruct cs) {
        // Once an error is set, later visits add nothing.
        if (cs.cr.isError()) {
            return;
        }

        switch (curNode.getType()) {
            case TERMINAL_NODE:
            case MARKOV_NODE:
                // When cr reports CE, an end node whose effectiveness is near zero sets an error
                // instead of being collected.
                if (cs.cr.isCE() && MathUtils.veryCloseToZero(curNode.getEVStore().getEff())) {
                    cs.cr.setError("", curNode);
                    break;
                }
                cs.theList.add(curNode);
                break;
            case SUMMATION_NODE:
                cs.cr.setError("Probability distribution is unsupported for Summation nodes.");
            break;
            default:
                // Other nodes are only passed through, but a node with no branches cannot lead to
                // an end node, so it is treated as an error.
                if (curNode.getKids().isEmpty()) {
                    cs.cr.setError("", curNode);
                }
                break;
        }
    }

    protected boolean getDistribution() {
        // Sets up a data set for the currently selected node.
        final ProbDistData probDistData = new ProbDistData(selected.getLabelTrimmed());
        // The set is added before any check, so a failure leaves a partial entry that callers must
        // clear.
        probDistDataList.add(probDistData);
        if (!treeDoc.getPreferences().CheckUtil()) {
            return false;
        }
        // Expected values must exist before collection, because both the end-node check and the
        // loop below read each node's EV store.
        selected.calcSubtreeEVs(cr);
        if (cr.isError()) {
            return false;
        }

        final List<AnalysisNode> eNodes = new ArrayList<>();
        final CollectStruct cs = new CollectStruct(eNodes, cr);
        ForAllTreeNodeProxies.run(new ForAllTreeNodeProxies.OptimalSubtreeActionFunc() {
            final int go = 1;

            @Override
            public boolean keepGoing() {
                return true;
            }

            @Override
            public void myMethod(final AnalysisNode curNode, final Object o) {
                collectEndNodes(curNode, (CollectStruct) o);
            }
        }, selected, cs, true);
        if (cr.isError()) {
            return false;
        }

        int i = 0;
        final ProbDistDataItem.ProbDistTreeDataItem[] pdtdi = new ProbDistDataItem.ProbDistTreeDataItem[eNodes.size()];
        final PathProb cpp = new PathProb(cr);
        for (final AnalysisNode endAn : eNodes) {
            final double endNodeEV = endAn.getEVStore().getEV();
            final double pathProb = cpp.getPathProbBetween(endAn, selected, true);

            pdtdi[i] = new ProbDistDataItem.ProbDistTreeDataItem(
                    endNodeEV, pathProb, endAn.getLabelTrimmed()
            );

            // The first value seeds both bounds and later values widen them; for example, values
            // 5, 2 and 8 give a min of 2 and a max of 8.
            if (i == 0) {
                minV = endNodeEV;
                maxV = endNodeEV;
            } else if (endNodeEV > maxV) {
                maxV = endNodeEV;
            } else if (endNodeEV < minV) {
                minV = endNodeEV;
            }
            i++;
        }
        probDistData.consolidate(pdtdi);
        // cr is checked again because PathProb shares it.
        return !cr.isError();
    }

    protected void setSelected(final AnalysisNode selected) {
        this.selected = selected;
    }

    public AnalysisNode getSelected() {
        return selected;
    }

    public List<ProbDistData> getProbDistDataList() {
        // Returns an unmodifiable snapshot, so callers cannot change the internal list.
        return List.copyOf(probDistDataList);
    }
}
