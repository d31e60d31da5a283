/*
 * Holds the comparison operation and argument shared by filter predicates, plus a strategy number
 * that matchStrategy tests by equality and that is 0 until set. A null operation is stored as
 * UNDEFINED, and comparisons delegate to the operation's own operation method.
 */
package com.dradalia.treeagepro.report.filter;

import java.util.Objects;

abstract class BasePredicate {
    final FilterNode.Type operation;
    final Object arg;

    private int strategyConstraint;

    BasePredicate(FilterNode.Type operation, Object arg)
    {
        this.operation = Objects.requireNonNullElse(operation, FilterNode.Type.UNDEFINED);
        this.arg = arg;
    }

    private int getStrategyConstraint()
    {
        return strategyConstraint;
    }

    void setStrategyConstraint(int aStrategyConstraint)
    {
        strategyConstraint = aStrategyConstraint;
    }

    // Common between constraint types
    boolean matchStrategy(int strategy)
    {
        return getStrategyConstraint() == strategy;
    }

    boolean operation(Double o1, Double o2)
    {
        return operation.operation(o1, o2);
    }
}
