/*
 * Presents one slot of a CacheManagerDynamic as an AnalysisNodeCache, so code written against
 * per-node caches works on the manager's shared arrays. Two anonymous EVStore views read and write
 * column cacheIndex of the manager's value arrays and stage arrays, and probability and optimals
 * also go through the manager by index. Only the entry store is kept on this object. The manager's
 * get builds a new view on each call, so all state except entryVals survives between lookups.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;

import java.util.ArrayList;
import java.util.List;

public class AnalysisNodeDynamicEVStore implements AnalysisNodeCache, Cloneable {

    private final CacheManagerDynamic cacheList;
    private final int cacheIndex;
    private final EVStore values;
    private final EVStore stageValues;
    private EVStore entryVals;

    public AnalysisNodeDynamicEVStore(CacheManagerDynamic cacheList, int idx) {
        this.cacheList = cacheList;
        this.cacheIndex = idx;

        // Each accessor fetches the array from the manager on every call, then indexes it with
        // cacheIndex; for example setEV(2.5) on index 7 writes the manager's ev[7]. Extra values
        // use getExtraValues(idx)[cacheIndex], so idx picks the attribute row and cacheIndex the
        // node column.
        values = new EVStore() {
            @Override
            public int getExtraValuesLength() {
                return AnalysisNodeDynamicEVStore.this.cacheList.getExtraValuesLength();
            }

            @Override
            public double getEV() {
                return AnalysisNodeDynamicEVStore.this.cacheList.getEV()[cacheIndex];
            }

            @Override
            public double getCost() {
                return AnalysisNodeDynamicEVStore.this.cacheList.getCost()[cacheIndex];
            }

            @Override
            public double getEff() {
                return AnalysisNodeDynamicEVStore.this.cacheList.getEff()[cacheIndex];
            }

            @Override
            public double getExtraValue(int idx) {
                return AnalysisNodeDynamicEVStore.this.cacheList.getExtraValues(idx)[cacheIndex];
            }


            @Override
            public void setEV(double value) {
                AnalysisNodeDynamicEVStore.this.cacheList.getEV()[cacheIndex] = value;
            }

            @Override
            public void setCost(double value) {
                AnalysisNodeDynamicEVStore.this.cacheList.getCost()[cacheIndex] = value;
            }

            @Override
            public void setEff(double value) {
                AnalysisNodeDynamicEVStore.this.cacheList.getEff()[cacheIndex] = value;
            }

            @Override
            public void setExtraValue(int idx, double value) {
                AnalysisNodeDynamicEVStore.this.cacheList.getExtraValues(idx)[cacheIndex] = value;
            }
        };

        // Same layout as values but bound to the stage arrays, so a node's stage and total results
        // are held separately.
        stageValues = new EVStore() {
            @Override
            public int getExtraValuesLength() {
                return AnalysisNodeDynamicEVStore.this.cacheList.getExtraValuesLength();
            }

            @Override
            public double getEV() {
                return AnalysisNodeDynamicEVStore.this.cacheList.getStageEV()[cacheIndex];
            }

            @Override
            public double getCost() {
                return AnalysisNodeDynamicEVStore.this.cacheList.getStageCost()[cacheIndex];
            }

            @Override
            public double getEff() {
                return AnalysisNodeDynamicEVStore.this.cacheList.getStageEff()[cacheIndex];
            }

            @Override
            public double getExtraValue(int idx) {
                return AnalysisNodeDynamicEVStore.this.cacheList.getStageExtraValues(idx)[cacheIndex];
            }

            @Override
            public void setEV(double value) {
                AnalysisNodeDynamicEVStore.this.cacheList.getStageEV()[cacheIndex] = value;
            }

            @Override
            public void setCost(double value) {
                AnalysisNodeDynamicEVStore.this.cacheList.getStageCost()[cacheIndex] = value;
            }

            @Override
            public void setEff(double value) {
                AnalysisNodeDynamicEVStore.this.cacheList.getStageEff()[cacheIndex] = value;
            }

            @Override
            public void setExtraValue(int idx, double value) {
                AnalysisNodeDynamicEVStore.this.cacheList.getStageExtraValues(idx)[cacheIndex] = value;
            }

        };
    }

    @Override
    public void setProbNow(double prob) {
        // Stored in the manager's pr array, so the value is visible to any other view of the same
        // index.
        cacheList.setProb(cacheIndex, prob);
    }

    @Override
    public double getProbNow() {
        return cacheList.getProb(cacheIndex);
    }

    @Override
    public List<IAnalysisNodeProxy> getOptimals() {
        // The manager's map returns null until a list is stored for this index; storing the new
        // list makes later views of the same index share it.
        List<IAnalysisNodeProxy> lst = cacheList.getOptimals(cacheIndex);
        if (lst == null) {
            lst = new ArrayList<>();
            cacheList.setOptimals(cacheIndex, lst);
        }
        return lst;
    }

    @Override
    public double getCostNow() {
        return values.getCost();
    }

    @Override
    public double getEffNow() {
        return values.getEff();
    }

    @Override
    public double getExpValNow() {
        return values.getEV();
    }

    @Override
    public EVStore getEVStore() {
        return values;
    }

    @Override
    public EVStore getStageEVStore() {
        return stageValues;
    }

    @Override
    public EVStore getEntryEVStore() {
        // Kept on this view only and sized from the manager's extra attribute count; a fresh view
        // from CacheManagerDynamic.get starts with no entry store, so callers needing it across
        // lookups must keep the same view.
        if (entryVals == null) {
            entryVals = new SimpleEVStore(values.getExtraValuesLength());
        }
        return entryVals;
    }

    @Override
    public EVStore getEntryEVStoreOrNull() {
        return entryVals;
    }
}
