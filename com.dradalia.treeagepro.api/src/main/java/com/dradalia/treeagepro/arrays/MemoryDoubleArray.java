/*
 * Holds a 1-, 2- or 3-dimensional double array in memory. Each index tuple is flattened by
 * DoubleArrays.absoluteIndex into one long position, and that position is split across chunks of
 * at most MAX_ARRAY_SIZE, so the total length can exceed the length of a single Java array. One
 * class implements all three array interfaces, and which accessors make sense depends on how many
 * dimensions were given. resize returns a new instance with only the last dimension changed.
 */
package com.dradalia.treeagepro.arrays;

import com.google.common.primitives.Ints;

import java.io.Serializable;
import java.util.Arrays;

class MemoryDoubleArray implements Double1DArray, Double2DArray, Double3DArray, Serializable {

    /**
     * This is a copy of the constructor argument. Its length selects the resize variant and bounds
     * which size accessors are valid.
     */
    private final int[] dimensions;
    private final double[][] values;

    /**
     * This is the length of each chunk: position p sits in chunk p / MAX_ARRAY_SIZE at offset p %
     * MAX_ARRAY_SIZE.
     */
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    MemoryDoubleArray(int ... dimensions) {
        DoubleArrays.checkDimensions(dimensions);
        this.dimensions = Arrays.copyOf(dimensions, dimensions.length);
        this.values = allocateValues(DoubleArrays.totalLength(this.dimensions));
    }

    /**
     * A size of 10 gives outerSize 0 and a remainder, so one chunk of 10. A size of
     * 2*MAX_ARRAY_SIZE gives two full chunks. A size of 0 gives an outer array with no chunks.
     */
    private static double[][] allocateValues(long size) {
        int outerSize = Ints.checkedCast(size / MAX_ARRAY_SIZE);
        if (size % MAX_ARRAY_SIZE == 0) {
            double[][] result = new double[outerSize][];
            for (int i = 0; i < outerSize; i++) {
                result[i] = new double[MAX_ARRAY_SIZE];
            }
            return result;
        } else {
            double[][] result = new double[outerSize + 1][];
            for (int i = 0; i <= outerSize; i++) {
                if (i < outerSize) {
                    result[i] = new double[MAX_ARRAY_SIZE];
                } else {
                    // The last chunk holds only the remainder, for example 5 elements when size is
                    // MAX_ARRAY_SIZE + 5.
                    result[i] = new double[Ints.checkedCast(size - (long) outerSize * MAX_ARRAY_SIZE)];
                }
            }
            return result;
        }
    }

    /**
     * For index MAX_ARRAY_SIZE + 5, outerIndex gives 1 and innerIndex gives 5.
     */
    private static int outerIndex(long index) {
        return Ints.checkedCast(index / MAX_ARRAY_SIZE);
    }

    private static int innerIndex(long index) {
        return Ints.checkedCast(index % MAX_ARRAY_SIZE);
    }

    private double getValue(long index) {
        return values[outerIndex(index)][innerIndex(index)];
    }

    private void setValue(long index, double value) {
        values[outerIndex(index)][innerIndex(index)] = value;
    }

    /**
     * The one-dimensional size and size1 both report the first dimension.
     */
    @Override
    public int size() {
        return dimensions[0];
    }

    @Override
    public int size1() {
        return dimensions[0];
    }

    @Override
    public int size2() {
        return dimensions[1];
    }

    @Override
    public int size3() {
        return dimensions[2];
    }

    @Override
    public double get(int i) {
        return getValue(DoubleArrays.absoluteIndex(dimensions, i));
    }

    @Override
    public double get(int i, int j) {
        return getValue(DoubleArrays.absoluteIndex(dimensions, i, j));
    }

    @Override
    public double get(int i, int j, int k) {
        return getValue(DoubleArrays.absoluteIndex(dimensions, i, j, k));
    }

    @Override
    public void set(int i, double value) {
        setValue(DoubleArrays.absoluteIndex(dimensions, i), value);
    }

    @Override
    public void set(int i, int j, double value) {
        setValue(DoubleArrays.absoluteIndex(dimensions, i, j), value);
    }

    @Override
    public void set(int i, int j, int k, double value) {
        setValue(DoubleArrays.absoluteIndex(dimensions, i, j, k), value);
    }

    @Override
    public MemoryDoubleArray resize(int newSize) {
        // Zero is accepted as a size, which yields an empty last dimension.
        if (newSize < 0) throw new IllegalArgumentException("Size was negative: " + newSize);

        if (dimensions.length == 1) {
            return resize1D(newSize);
        } else if (dimensions.length == 2) {
            return resize2D(newSize);
        } else if (dimensions.length == 3) {
            return resize3D(newSize);
        } else {
            throw new UnsupportedOperationException("Not implemented yet");
        }
    }

    /**
     * Copies the leading min(old, new) values. When the array grows, the new slots stay 0.0, the
     * Java default.
     */
    private MemoryDoubleArray resize1D(int newSize) {
        var resized = new MemoryDoubleArray(newSize);
        int minSize = Math.min(dimensions[0], newSize);

        for (int i = 0; i < minSize; i++) {
            resized.set(i, get(i));
        }

        return resized;
    }

    /**
     * The row count is kept, and within each row the first min(old, new) columns are copied.
     */
    private MemoryDoubleArray resize2D(int newSize) {
        var resized = new MemoryDoubleArray(dimensions[0], newSize);
        int minSize = Math.min(dimensions[1], newSize);

        for (int i = 0; i < dimensions[0]; i++) {
            for (int j = 0; j < minSize; j++) {
                resized.set(i, j, get(i, j));
            }
        }

        return resized;
    }

    /**
     * The first two dimensions are kept, and the third is truncated or padded with zeros.
     */
    private MemoryDoubleArray resize3D(int newSize) {
        var resized = new MemoryDoubleArray(dimensions[0], dimensions[1], newSize);
        int minSize = Math.min(dimensions[2], newSize);

        for (int i = 0; i < dimensions[0]; i++) {
            for (int j = 0; j < dimensions[1]; j++) {
                for (int k = 0; k < minSize; k++) {
                    resized.set(i, j, k, get(i, j, k));
                }
            }
        }

        return resized;
    }

    @Override
    public String toString() {
        // deepToString prints nested brackets for each chunk. The replacements merge them into one
        // flat list, so [[1.0, 2.0]] prints as [1.0, 2.0], and no dimension structure is shown.
        return Arrays.deepToString(values).replace("], [", ", ").replace("[[", "[").replace("]]", "]");
    }
}
