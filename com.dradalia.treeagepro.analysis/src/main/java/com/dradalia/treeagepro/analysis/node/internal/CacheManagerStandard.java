/*
 * Keeps one AnalysisNodeCacheStatic per node, all built in the constructor and returned by index.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;

/**
 * Cache Manager when not doing dynamic calculation
 */
public class CacheManagerStandard implements AnalysisNodeCacheManager {
    private final AnalysisNodeCacheStatic[] caches;

    public CacheManagerStandard(int numNodes, short extraAttrs) {
        caches = new AnalysisNodeCacheStatic[numNodes];
        for (int i = 0; i < numNodes; i++) {
            caches[i] = new AnalysisNodeCacheStatic(extraAttrs);
        }
    }

    @Override
    public AnalysisNodeCache get(int idx) {
        return caches[idx];
    }

    @Override
    public boolean hasEV(int idx) {
        // Every slot is filled in the constructor, so this is true for any in-range index; a
        // negative index throws ArrayIndexOutOfBoundsException.
        return idx < caches.length && caches[idx] != null;
    }

}
