/*
 * Creates double arrays held in memory or in memory-mapped files, and copies or fills ranges
 * through the interfaces' get and set, so these helpers work on either kind. It also holds the
 * dimension checks and row-major index arithmetic that FileDoubleArray uses. File-backed arrays
 * register a clean action here. The action is kept in a weak set so cleanAll can run it, and it is
 * also handed to a shared Cleaner, which runs it once the owning array becomes unreachable.
 */
package com.dradalia.treeagepro.arrays;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.lang.ref.Cleaner;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class DoubleArrays {
	/**
	 * Weak keys let an action drop out once nothing else, such as the Cleaner, holds it. The
	 * synchronized wrapper makes add and forEach lock the same monitor.
	 */
	private static final Set<Runnable> CLEAN_ACTIONS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
	private static final Cleaner CLEANER = Cleaner.create();

	private DoubleArrays() {
	}

	public static Double1DArray newArray(int size) {
		return new MemoryDoubleArray(size);
	}

	public static Double2DArray newArray(int size1, int size2) {
		return new MemoryDoubleArray(size1, size2);
	}

	public static Double3DArray newArray(int size1, int size2, int size3) {
		return new MemoryDoubleArray(size1, size2, size3);
	}

	public static MappedDouble1DArray newMappedArray(String filePath, int size) throws IOException {
		return FileDoubleArray.create(filePath, size);
	}

	public static MappedDouble2DArray newMappedArray(String filePath, int size1, int size2) throws IOException {
		return FileDoubleArray.create(filePath, size1, size2);
	}

	public static MappedDouble3DArray newMappedArray(String filePath, int size1, int size2, int size3) throws IOException {
		return FileDoubleArray.create(filePath, size1, size2, size3);
	}

	public static DoubleArrayStream newArrayStream(int intColumns, int doubleColumns) {
		return new MemoryDoubleArrayStream(intColumns, doubleColumns);
	}

	public static DoubleArrayStream newFileArrayStream(String filePath, int intColumns, int doubleColumns) {
		return FileDoubleArrayStream.create(filePath, intColumns, doubleColumns);
	}

	/**
	 * Source reads always start at position 0 of the third axis, and the same index1 and index2
	 * are used in both arrays. Example: length 3, targetPos 2 copies source (a,b,0..2) into target
	 * (a,b,2..4). That needs target.size3 of at least 5.
	 */
	public static void copy(Double3DArray source, int sourceIndex1, int sourceIndex2, Double3DArray target, int targetPos, int length) {
		if (length < 0) {
			throw new ArrayIndexOutOfBoundsException("Length was negative: " + length);
		} else if (length > source.size3()) {
			throw new ArrayIndexOutOfBoundsException("Length was out of bounds: " + length);
		} else if (targetPos < 0) {
			throw new ArrayIndexOutOfBoundsException("Destination position was negative: " + targetPos);
		} else if (targetPos + length > target.size3()) {
			throw new ArrayIndexOutOfBoundsException("Destination position + length was out of bounds: position = " + targetPos + ", length = " + length);
		} else {
			for (int i = 0; i < length; ++i) {
				target.set(sourceIndex1, sourceIndex2, targetPos + i, source.get(sourceIndex1, sourceIndex2, i));
			}

		}
	}

	/**
	 * Reads source row index1 from column 0 and writes destination row index1 starting at column
	 * index2. Example: length 2, index2 1 copies columns 0..1 into columns 1..2.
	 */
	public static void copy(Double2DArray source, int index1, Double2DArray destination, int index2, int length) {
		if (length < 0) {
			throw new ArrayIndexOutOfBoundsException("Length was negative: " + length);
		} else if (length > source.size2()) {
			throw new ArrayIndexOutOfBoundsException("Length was out of bounds: " + length);
		} else if (index2 < 0) {
			throw new ArrayIndexOutOfBoundsException("Destination position was negative: " + index2);
		} else if (index2 + length > destination.size2()) {
			throw new ArrayIndexOutOfBoundsException("Destination position + length was out of bounds: position = " + index2 + ", length = " + length);
		} else {
			for (int i = 0; i < length; ++i) {
				destination.set(index1, index2 + i, source.get(index1, i));
			}

		}
	}

	/**
	 * Fills the half-open range from startIndex to endIndex, so equal indices write nothing.
	 * Example: 2 to 5 sets positions 2, 3 and 4.
	 */
	public static void fill(Double3DArray array, int index1, int index2, int startIndex, int endIndex, double value) {
		if (startIndex > endIndex) {
			throw new IllegalArgumentException("Start index was greater than end index: start index = " + startIndex + ", end index = " + endIndex);
		} else if (startIndex < 0) {
			throw new ArrayIndexOutOfBoundsException("Start index was negative: " + startIndex);
		} else if (endIndex > array.size3()) {
			throw new ArrayIndexOutOfBoundsException("End index was out of bounds: " + endIndex);
		} else {
			for (int i = startIndex; i < endIndex; ++i) {
				array.set(index1, index2, i, value);
			}

		}
	}

	public static void fill(Double2DArray array, int index1, int startIndex, int endIndex, double value) {
		if (startIndex > endIndex) {
			throw new IllegalArgumentException("Start index was greater than end index: start index = " + startIndex + ", end index = " + endIndex);
		} else if (startIndex < 0) {
			throw new ArrayIndexOutOfBoundsException("Start index was negative: " + startIndex);
		} else if (endIndex > array.size2()) {
			throw new ArrayIndexOutOfBoundsException("End index was out of bounds: " + endIndex);
		} else {
			for (int i = startIndex; i < endIndex; ++i) {
				array.set(index1, i, value);
			}

		}
	}

	/**
	 * A dimension of zero is accepted; only an empty dimension list or a negative size is
	 * rejected.
	 */
	static void checkDimensions(int[] dimensions) {
		Preconditions.checkArgument(dimensions.length > 0, "Zero-dimensional array");
		int[] dims = dimensions;
		int count = dimensions.length;

		for (int i = 0; i < count; ++i) {
			int dimension = dims[i];
			Preconditions.checkArgument(dimension >= 0, "Array dimension was negative: %s", dimension);
		}

	}

	static long totalLength(int[] dimensions) {
		long length = 1L;
		int[] dims = dimensions;
		int count = dimensions.length;

		for (int j = 0; j < count; ++j) {
			int i = dims[j];
			// multiplyExact throws ArithmeticException instead of wrapping when the element count
			// exceeds the long range. Example: {3, 4, 5} gives 60.
			length = Math.multiplyExact(length, (long) i);
		}

		return length;
	}

	static void checkIndex(int[] dimensions, int dimension, int index) {
		if (index < 0) {
			throw new ArrayIndexOutOfBoundsException("Index was negative: " + index);
		} else if (index >= dimensions[dimension]) {
			throw new ArrayIndexOutOfBoundsException("Index was out of bounds: " + index);
		}
	}

	/**
	 * Each overload first checks that the array has exactly that many dimensions, then that every
	 * index is in range.
	 */
	static long absoluteIndex(int[] dimensions, int index) {
		if (dimensions.length != 1) {
			throw new IllegalArgumentException("Array is not a 1D array");
		} else {
			checkIndex(dimensions, 0, index);
			return (long) index;
		}
	}

	static long absoluteIndex(int[] dimensions, int index1, int index2) {
		if (dimensions.length != 2) {
			throw new IllegalArgumentException("Array is not a 2D array");
		} else {
			checkIndex(dimensions, 0, index1);
			checkIndex(dimensions, 1, index2);
			// Row-major layout: element (i, j) sits at i * size2 + j.
			return (long) index1 * (long) dimensions[1] + (long) index2;
		}
	}

	static long absoluteIndex(int[] dimensions, int index1, int index2, int index3) {
		if (dimensions.length != 3) {
			throw new IllegalArgumentException("Array is not a 3D array");
		} else {
			checkIndex(dimensions, 0, index1);
			checkIndex(dimensions, 1, index2);
			checkIndex(dimensions, 2, index3);
			// Example: for dimensions {3, 4, 5}, element (1, 2, 3) is at 1*20 + 2*5 + 3 = 33.
			return (long) index1 * (long) dimensions[1] * (long) dimensions[2] + (long) index2 * (long) dimensions[2] + (long) index3;
		}
	}

	/**
	 * The action must not reference the object itself, or the object stays reachable and the
	 * Cleaner never runs the action.
	 */
	static void registerCleanAction(Object object, Runnable runnable) {
		CLEAN_ACTIONS.add(runnable);
		CLEANER.register(object, runnable);
	}

	/**
	 * Runs every action still held in the set, whether or not the Cleaner has already run it.
	 */
	public static void cleanAll() {
		CLEAN_ACTIONS.forEach(Runnable::run);
	}
}
