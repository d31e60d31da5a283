/*
 * Reads and discards one dependency record: version, id and name, then up to two nested
 * dependencies and an expression. Each of these is present only when the short flag before it is
 * nonzero. Nesting recurses, so the depth follows the stream.
 */
package com.dradalia.treeagepro.v200x.importing.readind;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

public class DependencyImporter
{

    public void ioImport(zArchive p) throws java.io.IOException
    {
        p.readFileVersion();

        p.readShort().shortValue(); //dependency id
        p.readIndString(); //name

        if (p.readShort().shortValue() != 0)
        {
            new DependencyImporter().ioImport(p);
        }
        if (p.readShort().shortValue() != 0)
        {
            new DependencyImporter().ioImport(p);
        }
        if (p.readShort().shortValue() != 0)
        {
            importDepExpr(p);
        }
    }

    /**
     * Consumes a fixed sequence of short, double, short and two strings, keeping none of them.
     */
    private void importDepExpr(zArchive p) throws java.io.IOException
    {
        p.readShort();
        p.readDouble();
        p.readShort().shortValue();
        p.readIndString();
        p.readIndString();
    }
}
