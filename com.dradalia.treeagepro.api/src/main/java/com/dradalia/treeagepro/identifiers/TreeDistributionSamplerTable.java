/*
 * Keeps samplers both by lowercase name (inherited) and by index in a TreeMap, so the list view
 * comes out in ascending index order. The list is cached and dropped on each add.
 */
package com.dradalia.treeagepro.identifiers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TreeDistributionSamplerTable extends DradaLiaCaseInsensitiveTable<TreeDistributionSampler> {
    private final TreeMap<Integer, TreeDistributionSampler> distMap;

    private List<TreeDistributionSampler> distList;

    public TreeDistributionSamplerTable() {
        super();
        distMap = new TreeMap<>();
    }

    public TreeDistributionSampler addTreeDistributionSampler(TreeDistributionSampler dist) {
        table.put(dist.getName(), dist);

        // A sampler with an index already present replaces the earlier one in the index map.
        distMap.put(dist.getIndex(), dist);
        distList = null;

        return dist;
    }

    /**
     * Rebuilt from the index map on the first call after any add, then reused until the next add.
     */
    public Collection<TreeDistributionSampler> getDistributionSamplerList() {
        if (distList == null) {
            distList = new ArrayList<>(distMap.values());
        }

        return distList;
    }

    public Map<Integer, TreeDistributionSampler> getDistributionSamplerIndexedSet() {
        return distMap;
    }
}
