/*
 * A name paired with an integer index, as a value record.
 */
package com.dradalia.treeagepro.util;

public record NameIndex(String name, int index) {
}
