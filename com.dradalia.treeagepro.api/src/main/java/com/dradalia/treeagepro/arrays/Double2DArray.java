/*
 * A two-dimensional double array read and written by index pair.
 */
package com.dradalia.treeagepro.arrays;

public interface Double2DArray {
	int size1();

	int size2();

	double get(int index1, int index2);

	void set(int index1, int index2, double value);

	Double2DArray resize(int size);
}
