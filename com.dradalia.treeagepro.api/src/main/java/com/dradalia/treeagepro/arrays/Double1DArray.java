/*
 * A one-dimensional double array read and written by index.
 */
package com.dradalia.treeagepro.arrays;

public interface Double1DArray {
	int size();

	double get(int index);

	void set(int index, double value);

	Double1DArray resize(int size);
}
