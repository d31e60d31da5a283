/*
 * Interface with no methods; GraphLabelImporter implements it.
 */
package com.dradalia.treeagepro.v200x.importing.readgrf;

public interface GraphItemImporter
{
}
