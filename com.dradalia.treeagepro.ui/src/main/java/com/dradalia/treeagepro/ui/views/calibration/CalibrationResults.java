/*
 * Records calibration iterations in the order they arrive and tracks the index of the one with the
 * best goodness of fit. goalType true treats lower fit values as better, and false treats higher
 * values as better. It also returns copies sorted by any column of the results table.
 */
package com.dradalia.treeagepro.ui.views.calibration;

import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CalibrationResults {

    /**
     * One iteration: its 1-based number, the input values tried, the goodness of fit, and the
     * target values as stored by the caller.
     */
    static class ResultEntry {
        final int iteration;
        final double[] inputs;
        final double gof;
        List<Double> targets;

        ResultEntry(int iteration, double[] inputs, double gof, List<Double> targets) {
            this.iteration = iteration;
            this.inputs = inputs;
            this.gof = gof;
            this.targets = targets;
        }
    }

    private final List<ResultEntry> entries = new ArrayList<>();
    private final boolean goalType;

    private int bestIteration;

    public CalibrationResults(boolean goalType) {
        this.goalType = goalType;
    }

    /**
     * The first entry always becomes the best. Later entries replace it only when strictly better,
     * so on a tie the earliest iteration stays best.
     */
    public void addIteration(double[] inputValues, double gof, List<Double> targetValues) {
        entries.add(new ResultEntry(entries.size() + 1, inputValues, gof, targetValues));
        if (entries.size() == 1)
            bestIteration = 0;
        else {
            double previous = getBestIteration().gof;
            // New best solution?
            if (goalType && gof < previous || !goalType && gof > previous)
                bestIteration = entries.size() - 1;
        }
    }

    /**
     * Converts the 0-based list index into the 1-based iteration number.
     */
    public int getBestIndex() {
        return bestIteration + 1;
    }

    public ResultEntry getBestIteration() {
        return entries.get(bestIteration);
    }

    public List<ResultEntry> getEntries() {
        return entries;
    }

    /**
     * Goodness of fit sits at column inputs.length + 1; asc maps to direction 1 and descending to
     * -1.
     */
    public List<ResultEntry> getGOFSortedEntries(boolean asc) {
        return getSortedEntries(new int[] { entries.get(0).inputs.length + 1, asc ? 1 : -1 });
    }

    /**
     * Columns: 0 is the iteration, 1..n are the inputs, n+1 is the goodness of fit, and n+2 onward
     * are the targets. With n = 2, column 5 reads targets.get(1). The first entry sets n, so at
     * least one entry must exist. The stored list is not reordered.
     */
    public List<ResultEntry> getSortedEntries(int[] order) {
        final int column = order[0], direction = order[1];
        final ResultEntry first = entries.get(0);
        final int lastInput = first.inputs.length;

        Comparator<ResultEntry> comparator;
        if (column == 0) // Iteration
            comparator = (r1, r2) -> Double.compare(r1.iteration, r2.iteration) * direction;
        else if (column <= lastInput) // Input
            comparator = (r1, r2) -> Double.compare(r1.inputs[column - 1], r2.inputs[column - 1]) * direction;
        else if (column == first.inputs.length + 1) // Goodness of Fit
            comparator = (r1, r2) -> Double.compare(r1.gof, r2.gof) * direction;
        else // Target
            comparator = (r1, r2) -> Double.compare(r1.targets.get(column - lastInput - 2), r2.targets.get(column - lastInput - 2)) * direction;

        return Ordering.from(comparator).sortedCopy(getEntries());
    }
}
