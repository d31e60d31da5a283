/*
 * Maps the two level bits of the license options to a node-saving limit, held as a Guava Optional
 * that is absent when saving is unlimited.
 */
package com.dradalia.treeagepro.license;

import com.google.common.base.Optional;

public enum LicenseLevel {

    NODES_25(25),
    NODES_75(75),
    NODES_200(200),
    NO_SAVE_LIMIT(0);

    private final Optional<Integer> nodesLimit;

    /**
     * @param nodesLimit node saving limit, 0 for no limit
     */
    private LicenseLevel(int nodesLimit) {
        // A limit of 0 becomes absent, so NO_SAVE_LIMIT reports no limit rather than zero.
        this.nodesLimit = nodesLimit == 0 ? Optional.<Integer> absent() : Optional.of(nodesLimit);
    }

    public static LicenseLevel getLevel(int level) {
        switch (level) {
        case 0:
            return NODES_25;
        case 1:
            return NODES_75;
        case 2:
            return NODES_200;
        case 3:
            return NO_SAVE_LIMIT;
        // Codes 0 to 3 map in order; any other value, negative ones included, also gives
        // NO_SAVE_LIMIT.
        default:
            return NO_SAVE_LIMIT;
        }
    }

    /**
     * @return the nodesLimit
     */
    public Optional<Integer> getNodesLimit() {
        return this.nodesLimit;
    }
}
