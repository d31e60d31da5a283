/*
 * Subclass of GraphDocImporter that declares no members of its own.
 */
package com.dradalia.treeagepro.v200x.importing.readgrf;

public class TornadoGraphImporter extends GraphDocImporter
{
}
