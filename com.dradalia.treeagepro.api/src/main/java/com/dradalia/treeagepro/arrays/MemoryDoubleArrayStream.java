/*
 * Keeps appended rows in memory in a list and replays them in insertion order. Unlike the
 * file-backed stream, it supports clear and any number of foreach passes, each of which sees the
 * current contents.
 */
package com.dradalia.treeagepro.arrays;

import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

final class MemoryDoubleArrayStream implements DoubleArrayStream, Serializable {

    private final int intColumns;
    private final int doubleColumns;
    private final List<Pair<int[], double[]>> buffer = new ArrayList<>();

    MemoryDoubleArrayStream(int intColumns, int doubleColumns) {
        this.intColumns = MathUtils.checkNonNegative(intColumns);
        this.doubleColumns = MathUtils.checkNonNegative(doubleColumns);
    }

    @Override
    public int intColumns() {
        return intColumns;
    }

    @Override
    public int doubleColumns() {
        return doubleColumns;
    }

    @Override
    public void append(int[] ints, double[] doubles) {
        if (ints.length != intColumns) {
            throw new IllegalArgumentException(String.format("Expected int array of size %s but got array of size %s", intColumns, ints.length));
        }
        if (doubles.length != doubleColumns) {
            throw new IllegalArgumentException(String.format("Expected double array of size %s but got array of size %s", doubleColumns, doubles.length));
        }

        // The arrays passed in are stored as given, with no copy made here, so later changes by
        // the caller show up in foreach.
        buffer.add(new Pair<>(ints, doubles));
    }

    @Override
    public void foreach(BiConsumer<int[], double[]> consumer) {
        for (var pair : buffer) {
            consumer.accept(pair.left(), pair.right());
        }
    }

    @Override
    public void clear() {
        // Clearing keeps the column counts, so appending may continue afterwards.
        buffer.clear();
    }
}
