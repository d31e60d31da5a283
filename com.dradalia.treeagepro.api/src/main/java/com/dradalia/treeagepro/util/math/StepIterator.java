/*
 * Produces from, from+step, from+2*step and so on while values do not exceed to, and when the last
 * step overshoots emits to itself once before ending; for from 0, step 0.4, to 1 it yields 0, 0.4,
 * 0.8, 1.
 */
package com.dradalia.treeagepro.util.math;

import com.google.common.collect.AbstractIterator;

class StepIterator extends AbstractIterator<Double> {

    private final double from;
    private final double step;
    private final double to;

    private int i;

    StepIterator(double from, double step, double to) {
        this.from = from;
        this.step = step;
        this.to = to;
    }

    @Override
    protected Double computeNext() {
        double x = from + i * step;
        if (x > to) {
            double previous = from + (i - 1) * step;
            if (previous < to) {
                inc();
                return to;
            } else {
                return endOfData();
            }
        } else {
            inc();
            return x;
        }
    }

    private void inc() {
        // A counter that wraps to negative ends iteration with an ArithmeticException.
        if (++i < 0) {
            throw new ArithmeticException("The number of intervals exceeded " + Integer.MAX_VALUE);
        }
    }
}
