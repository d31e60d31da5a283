/*
 * Holds one node's cached analysis results in its own objects: the current branch probability, an
 * expected-value store, a stage store, a lazily made entry store and a lazily made list of optimal
 * proxies. CacheManagerStandard builds one per node up front and returns the same instance on each
 * lookup, so anything written here persists between lookups.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Home for node cache
 */
public class AnalysisNodeCacheStatic implements AnalysisNodeCache {

    private List<IAnalysisNodeProxy> optimals;
    private double prob;
    private final EVStore vals;
    private final EVStore stageVals;
    private EVStore entryVals;

    /**
     * buf is passed through to both SimpleEVStore instances; CacheManagerStandard supplies its
     * extraAttrs count here.
     */
    public AnalysisNodeCacheStatic(int buf) {
        vals = new SimpleEVStore(buf);
        stageVals = new SimpleEVStore(buf);
    }

    @Override
    public void setProbNow(double prob) {
        this.prob = prob;
    }

    @Override
    public double getProbNow() {
        return prob;
    }

    @Override
    public List<IAnalysisNodeProxy> getOptimals() {
        if (optimals == null) {
            optimals = new ArrayList<>();
        }
        return optimals;
    }

    @Override
    public double getCostNow() {
        return vals.getCost();
    }

    @Override
    public double getEffNow() {
        return vals.getEff();
    }

    @Override
    public double getExpValNow() {
        return vals.getEV();
    }


    @Override
    public EVStore getEVStore() {
        return vals;
    }

    @Override
    public EVStore getStageEVStore() {
        return stageVals;
    }

    @Override
    public EVStore getEntryEVStore() {
        // Created on first request with the same extra-value length as vals; getEntryEVStoreOrNull
        // lets callers test for it without creating it.
        if (entryVals == null) {
            entryVals = new SimpleEVStore(vals.getExtraValuesLength());
        }
        return entryVals;
    }

    @Override
    public EVStore getEntryEVStoreOrNull() {
        return entryVals;
    }
}
