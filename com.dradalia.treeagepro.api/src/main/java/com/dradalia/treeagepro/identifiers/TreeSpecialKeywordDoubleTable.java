/*
 * Keyword backed by a fixed-size double array that starts zero-filled and whose elements are set,
 * incremented or scaled in place.
 */
package com.dradalia.treeagepro.identifiers;

import java.util.Arrays;

public class TreeSpecialKeywordDoubleTable extends TreeSpecialKeyword {
	
	private final double[] array;
	
	public TreeSpecialKeywordDoubleTable(String name, int size) {
		super(name);
		array = new double[size];
	}

	public double getValue(int index) {
		// Valid indices run from 0 to size minus 1; any other index throws
		// ArrayIndexOutOfBoundsException.
		return array[index];
	}

	public double[] getValues() {
		// Returns the live array, not a copy, so callers see later updates and their writes change
		// this keyword.
		return array;
	}

	@Override
	public double[] getValue() {
		return array;
	}

	public void setValue(int i, double value) {
		array[i] = value;
	}

	public void incrValue(int i, double value) {
		array[i] += value;
	}

	public void multBy(double mult) {
		for (int i = 0; i < array.length; i++) {
			array[i] *= mult;
		}
	}

	public void reset() {
		// Sets every element back to zero and keeps the size.
		Arrays.fill(array, 0.0);
	}
}
