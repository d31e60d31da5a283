/*
 * Guava predicate that accepts an MCTracker only if its tracker number equals trackerNum and it
 * passes the inherited strategy check. When a comparison and argument are set, the tracker value
 * must also satisfy the inherited operation.
 */
package com.dradalia.treeagepro.report.filter;

import com.google.common.base.Predicate;

final class TrackerPredicate extends BasePredicate implements Predicate<MCTracker> {
    private final int trackerNum;

    TrackerPredicate( FilterNode.Type type, int trackerNum, Double argument ) {
        super( type, argument );

        this.trackerNum = trackerNum;
    }

    TrackerPredicate( int trackerNum ) {
        super( null, null );

        this.trackerNum = trackerNum;
    }

    @Override
    public boolean apply( MCTracker tracker ) {

        if (tracker.getIndex() != trackerNum) {
            return false;
        }

        if (!matchStrategy( tracker.getStrategy() )) {
            return false;
        }
        // The one-argument constructor passes null for both, so such a predicate ignores the
        // tracker value.
        if (arg == null || operation == null) {
            return true;
        }

        return operation( tracker.getValue(), (Double) arg );
    }
}
