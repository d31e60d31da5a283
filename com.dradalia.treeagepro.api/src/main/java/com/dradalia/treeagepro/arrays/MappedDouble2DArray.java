/*
 * Joins the file path accessor with access to a two-dimensional double array.
 */
package com.dradalia.treeagepro.arrays;

public interface MappedDouble2DArray extends MappedArray, Double2DArray {
}
