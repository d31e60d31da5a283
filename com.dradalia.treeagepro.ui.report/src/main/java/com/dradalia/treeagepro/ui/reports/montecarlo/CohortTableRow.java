/*
 * Holds one node's row of a cohort table for a Markov stage, with per-column values summed across
 * rows and ordering by node index. The values array length is fixed at construction, while
 * reachCount and probability stay mutable for later filling.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Collection;
import java.util.function.Function;

import org.eclipse.emf.common.util.Enumerator;

final class CohortTableRow implements Comparable<CohortTableRow>
{
    final Integer stage;

    final int markovIndex;

    final String markovName;

    final int nodeIndex;

    final Integer parentNodeIndex;

    final String nodeLabel;

    final Enumerator nodeType;

    int reachCount;

    Double probability;

    final double[] values;

    CohortTableRow(Integer stage, int markovIndex, String markovName, int nodeIndex, Integer parentNodeIndex,
                   String nodeLabel, Enumerator nodeType, int length)
    {
        this.stage = stage;
        this.markovIndex = markovIndex;
        this.markovName = markovName;
        this.nodeIndex = nodeIndex;
        this.parentNodeIndex = parentNodeIndex;
        this.nodeLabel = nodeLabel;
        this.nodeType = nodeType;
        values = new double[length];
    }

    /**
     * Returns a new array of the given size that gets the array picked by rowFunction for each
     * row. The result of addDoubleArrays is discarded, so the sums land in sumTotals only through
     * that call writing into its first argument; with no rows the result is all zeros.
     */
    static double[] sumValues(int size, Collection<CohortTableRow> rows,
                              Function<CohortTableRow, double[]> rowFunction)
    {
        double[] sumTotals = new double[size];
        rows.forEach(row -> MathUtils.addDoubleArrays(sumTotals, rowFunction.apply(row)));
        return sumTotals;
    }

    /**
     * Ordering uses nodeIndex alone, so two rows for the same node at different stages compare as
     * equal.
     */
    @Override
    public int compareTo(final CohortTableRow row)
    {
        return Ints.compare(nodeIndex, row.nodeIndex);
    }
}
