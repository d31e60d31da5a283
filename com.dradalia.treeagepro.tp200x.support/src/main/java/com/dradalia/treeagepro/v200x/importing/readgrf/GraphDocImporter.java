/*
 * Base class with no members; LineGraphImporter and TornadoGraphImporter extend it.
 */
package com.dradalia.treeagepro.v200x.importing.readgrf;

public class GraphDocImporter
{
}
