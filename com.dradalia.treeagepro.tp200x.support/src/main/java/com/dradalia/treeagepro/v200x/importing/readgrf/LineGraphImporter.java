/*
 * Line graph document importer; setup and the short-taking constructor have empty bodies.
 */
package com.dradalia.treeagepro.v200x.importing.readgrf;

public class LineGraphImporter extends GraphDocImporter
{
    public void setup(GraphTemplImporter aTemp)
    {
    }

    public LineGraphImporter(short s)
    {
    }
}
