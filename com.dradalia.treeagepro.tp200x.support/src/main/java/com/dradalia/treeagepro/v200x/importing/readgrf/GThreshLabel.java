/*
 * Label subtype carrying an index and text; its io body is empty and canModify always returns
 * false.
 */
package com.dradalia.treeagepro.v200x.importing.readgrf;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

//Threshold Graph Label.
class GThreshLabel extends GraphLabelImporter
{
    short index;
    String evText;

    public void io(zArchive p) throws java.io.IOException
    {
    }


    boolean canModify()
    {
        return false;
    }

    GThreshLabel() throws java.io.IOException
    {
    }
}
