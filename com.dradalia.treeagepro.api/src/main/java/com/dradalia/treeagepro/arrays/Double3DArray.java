/*
 * A three-dimensional double array, with default bulk operations built only on get, set and the
 * sizes.
 */
package com.dradalia.treeagepro.arrays;

public interface Double3DArray {
	int size1();

	int size2();

	int size3();

	double get(int index1, int index2, int index3);

	void set(int index1, int index2, int index3, double value);

	Double3DArray resize(int size);

	default void clear() {
		for (int i = 0; i < this.size1(); ++i) {
			for (int j = 0; j < this.size2(); ++j) {
				for (int k = 0; k < this.size3(); ++k) {
					this.set(i, j, k, 0.0D);
				}
			}
		}

	}

	/**
	 * Adds other[i][j] into slice index3 for every i and j. other must be at least size1 by size2
	 * or the array access throws.
	 */
	default void addAll(double[][] other, int index3) {
		for (int i = 0; i < this.size1(); ++i) {
			for (int j = 0; j < this.size2(); ++j) {
				this.set(i, j, index3, this.get(i, j, index3) + other[i][j]);
			}
		}

	}

	/**
	 * A divisor of exactly 1.0 skips the pass, since it would change nothing.
	 */
	default void divideAll(int index3, double divisor) {
		if (divisor != 1.0D) {
			for (int i = 0; i < this.size1(); ++i) {
				for (int j = 0; j < this.size2(); ++j) {
					this.set(i, j, index3, this.get(i, j, index3) / divisor);
				}
			}

		}
	}

	/**
	 * Divides entries (i, index1, index2) for every i, so index1 and index2 address the second and
	 * third axes.
	 */
	default void divideOne(int index1, int index2, double divisor) {
		if (divisor != 1.0D) {
			for (int i = 0; i < this.size1(); ++i) {
				this.set(i, index1, index2, this.get(i, index1, index2) / divisor);
			}

		}
	}
}
