/*
 * Accepts an MCDist only when its index equals distNum; with no argument any value passes,
 * otherwise its value is compared to the argument by the inherited operation. The single-argument
 * constructor builds an index-only match.
 */
package com.dradalia.treeagepro.report.filter;

import com.google.common.base.Predicate;

final class DistPredicate extends BasePredicate implements Predicate<MCDist> {

    private final int distNum;

    DistPredicate(FilterNode.Type op, int num, Double value)
    {
        super(op, value);
        distNum = num;
    }

    DistPredicate(int num)
    {
        super(null, null);
        distNum = num;
    }

    @Override
    public boolean apply(final MCDist mcDist)
    {
        if (mcDist.getIndex() != distNum)
            return false;

        if (this.arg == null || this.operation == null)
            return true;

        return operation(mcDist.getValue(), (Double) arg);
    }
}
