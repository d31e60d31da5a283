/*
 * Joins the file path accessor with access to a three-dimensional double array.
 */
package com.dradalia.treeagepro.arrays;

public interface MappedDouble3DArray extends MappedArray, Double3DArray {

}
