/*
 * Guava predicate that accepts a payoff record only if its index equals payoffNum and it passes
 * the inherited strategy check. When a comparison and argument are set, the payoff value must also
 * satisfy the inherited operation.
 */
package com.dradalia.treeagepro.report.filter;

import com.google.common.base.Predicate;

final class PayoffPredicate extends BasePredicate implements Predicate<MCPayoff> {

    private final int payoffNum;

    PayoffPredicate( FilterNode.Type type, int payoffNum, Double argument ) {
        super( type, argument );

        this.payoffNum = payoffNum;
    }

    PayoffPredicate( int payoffNum ) {
        super( null, null );

        this.payoffNum = payoffNum;
    }

    @Override
    public boolean apply( MCPayoff payoff ) {
        if (payoff.getIndex() != payoffNum) {
            return false;
        }

        if (!matchStrategy( payoff.getStrategy() )) {
            return false;
        }
        // The one-argument constructor leaves both fields null, so such a predicate matches on
        // index and strategy alone.
        if (arg == null || operation == null) {
            return true;
        }

        return operation( payoff.getValue(), (Double) arg );
    }
}
