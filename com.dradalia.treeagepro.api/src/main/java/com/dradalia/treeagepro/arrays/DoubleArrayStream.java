/*
 * Rows that pair an int array with a double array, which can be appended, cleared or visited in
 * order.
 */
package com.dradalia.treeagepro.arrays;

import java.util.function.BiConsumer;

public interface DoubleArrayStream {
	int intColumns();

	int doubleColumns();

	void append(int[] intValues, double[] doubleValues);

	void clear();

	void foreach(BiConsumer<int[], double[]> consumer);
}
