/*
 * Exposes the file path of an array type.
 */
package com.dradalia.treeagepro.arrays;

public interface MappedArray {

    String getFilePath();
}
