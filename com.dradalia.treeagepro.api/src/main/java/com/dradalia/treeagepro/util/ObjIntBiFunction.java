/*
 * Function taking an object and a primitive int index.
 */
package com.dradalia.treeagepro.util;

@FunctionalInterface
public interface ObjIntBiFunction<T, R> {

	R apply(T t, int i);

}
