/*
 * Declares no members; implementing it only marks a type.
 */
package com.dradalia.treeagepro.v200x.importing;

public interface ModelDocImporter {
}
