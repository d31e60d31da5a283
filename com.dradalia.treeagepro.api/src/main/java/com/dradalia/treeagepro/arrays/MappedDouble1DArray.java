/*
 * Joins the file path accessor with access to a one-dimensional double array.
 */
package com.dradalia.treeagepro.arrays;

public interface MappedDouble1DArray extends MappedArray, Double1DArray {

}
