/*
 * Collects one record per calibration iteration and tracks the list position of the record with
 * the best goodness of fit, where goalType true means a lower fit is better and false means a
 * higher one is. addIteration numbers records from 1 and updates the best position after each add.
 * Sorted views pick their key by a column index: 0 is the iteration, 1 to n are the n inputs, n+1
 * is the fit, and higher values are the targets.
 */
package com.dradalia.treeagepro.ui.report.calibration;

import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/// this class contains the calibration results
///   1. list of variable values
///   2. the goodness of fit
///   3. the target values
class CalibrationResults {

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

    private final List<ResultEntry> entries;
    private final boolean goalType;
    private int bestIteration;

    CalibrationResults(boolean goalType) {
        this.goalType = goalType;
        this.entries = new ArrayList<>();
    }

    CalibrationResults(CalibrationResults other) {
        this.goalType = other.goalType;
        this.bestIteration = other.bestIteration;
        // This is a new list holding the same ResultEntry objects, so an iteration added to one
        // results object does not appear in the other.
        this.entries = new ArrayList<>(other.entries);
    }

    void addIteration(double[] inputs, double gof, List<Double> targets) {
        // Iteration numbers start at 1, so the first record has iteration 1 at list position 0.
        entries.add(new ResultEntry(entries.size() + 1, inputs, gof, targets));

        if (entries.size() == 1) {
            bestIteration = 0;
        } else {
            double bestGof = getBestIteration().gof;
            // The comparison is strict, so ties keep the earlier best; with goalType true, a fit
            // of 0.2 replaces a best of 0.5, but a later 0.2 does not replace that.
            if (goalType ? gof < bestGof : gof > bestGof) {
                bestIteration = entries.size() - 1;
            }
        }
    }

    int getBestIndex() {
        // Converts the zero-based list position to the one-based iteration number.
        return bestIteration + 1;
    }

    ResultEntry getBestIteration() {
        return entries.get(bestIteration);
    }

    List<ResultEntry> getEntries() {
        return entries;
    }

    List<ResultEntry> getGOFSortedEntries(final boolean asc) {
        // The fit column sits one past the last input column.
        return getSortedEntries(new int[]{entries.get(0).inputs.length + 1, asc ? 1 : -1});
    }

    List<ResultEntry> getSortedEntries(final int[] sort) {
        final int c = sort[0];
        final int direction = sort[1];

        // The column layout comes from the first entry's input count, so an empty result list
        // throws here.
        ResultEntry r = entries.get(0);
        final int size = r.inputs.length;

        Comparator<ResultEntry> cmp;

        // With 3 inputs, a c of 1 to 3 reads inputs[0] to inputs[2], 4 reads the fit, and 5 reads
        // targets.get(0) because 5-3-2 is 0; a direction of -1 reverses the order.
        if (c == 0) {
            cmp = (r1, r2) -> Double.compare(r1.iteration, r2.iteration) * direction;
        } else if (c <= size) {
            // sort by variables
            cmp = (r1, r2) -> Double.compare(r1.inputs[c - 1], r2.inputs[c - 1]) * direction;
        } else if (c == r.inputs.length + 1) {
            // sort by gof
            cmp = (r1, r2) -> Double.compare(r1.gof, r2.gof) * direction;
        } else {
            // sort by target
            cmp = (r1, r2) -> Double.compare(r1.targets.get(c - size - 2), r2.targets.get(c - size - 2)) * direction;
        }

        // Returns a new sorted list and leaves entries in insertion order.
        return Ordering.from(cmp).sortedCopy(getEntries());
    }
}
