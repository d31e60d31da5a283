package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;

/**
 * provides nodeCache for a node based on cacheIndex
 */
public interface AnalysisNodeCacheManager {

    /**
     * provides nodeCache for a node based on cacheIndex
     */
    AnalysisNodeCache get(int cacheIndex);
    /**
     * Reports whether the manager holds a cache for the index; implementations check differently.
     */
    boolean hasEV(int cacheIndex);

}
