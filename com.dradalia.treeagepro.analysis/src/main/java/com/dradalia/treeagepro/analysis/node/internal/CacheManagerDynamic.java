/*
 * Stores every node's results as parallel arrays indexed by node, one array per value kind, with
 * extra attributes as rows of a two-dimensional array. get wraps an index in a new
 * AnalysisNodeDynamicEVStore view that reads and writes these arrays, while optimal lists live in
 * a map keyed by index.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;

import java.util.HashMap;
import java.util.List;

public class CacheManagerDynamic implements AnalysisNodeCacheManager {

    private final double[] ev;
    private final double[] cost;
    private final double[] eff;
    private final double[] stageEV;
    private final double[] stageCost;
    private final double[] stageEff;
    private final double[][] extraValues;
    private final double[][] stageExtraValues;
    private final double[] pr;
    private final HashMap<Integer, List<IAnalysisNodeProxy>> optimals;

    public CacheManagerDynamic(int numNodes, int extraAttrs) {

        pr = new double[numNodes];
        ev = new double[numNodes];
        cost = new double[numNodes];
        eff = new double[numNodes];
        stageEV = new double[numNodes];
        stageCost = new double[numNodes];
        stageEff = new double[numNodes];
        // Laid out attribute first: extraValues[a][n] is attribute a of node n, so
        // getExtraValues(a) returns one whole row across all nodes; with 3 extra attributes and 10
        // nodes it is 3 rows of 10.
        extraValues = new double[extraAttrs][numNodes];
        stageExtraValues = new double[extraAttrs][numNodes];
        optimals = new HashMap<Integer, List<IAnalysisNodeProxy>>();
    }

    @Override
    public AnalysisNodeCache get(int idx) {
        // A new view on each call; views share the arrays but not their entry stores.
        return new AnalysisNodeDynamicEVStore(this, idx);
    }

    @Override
    public boolean hasEV(int idx) {
        // Only the upper bound is checked; any index below numNodes counts, whether or not a value
        // was written.
        return idx < pr.length;
    }

    public int getExtraValuesLength() {
        return extraValues.length;
    }

    public double[] getEV() {
        return ev;
    }

    public double[] getCost() {
        return cost;
    }

    public double[] getEff() {
        return eff;
    }

    public double[] getStageEV() {
        return stageEV;
    }

    public double[] getStageCost() {
        return stageCost;
    }

    public double[] getStageEff() {
        return stageEff;
    }

    public double[] getExtraValues(int i) {
        return extraValues[i];
    }

    public double[] getStageExtraValues(int i) {
        return stageExtraValues[i];
    }

    public double getProb(int idx) {
        return pr[idx];
    }

    public void setProb(int idx, double prob) {
        this.pr[idx] = prob;
    }

    public List<IAnalysisNodeProxy> getOptimals(int idx) {
        return optimals.get(idx);
    }

    public void setOptimals(int idx, List<IAnalysisNodeProxy> lst) {
        optimals.put(idx, lst);
    }
}
