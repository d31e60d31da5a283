/*
 * Reads one graph label from an input archive in a fixed order: a version, the border rectangle, a
 * vertical flag, the font, the text and, for newer files, a hidden flag. The fields keep these
 * values for callers. compareTo returns 0, so all labels compare as equal.
 */
package com.dradalia.treeagepro.v200x.importing.readgrf;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayRectangleImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;

public class GraphLabelImporter extends XListable<GraphLabelImporter> implements GraphItemImporter
{
    DisplayRectangleImporter border = new DisplayRectangleImporter();
    String lText;
    FontWrapImporter lFont = new FontWrapImporter();
    byte isVertical;
    byte hidden;

    @Override
    public void ioImport(zArchive p) throws java.io.IOException
    {
        // On an output archive nothing is read or written.
        if (!p.isOutput())
        {
            p.readFileVersion();    //GLabel version
            border.io(p);
            isVertical = p.readByte();
            lFont.ioImport(p);
            lText = p.readIndString();
            if (p.getVers().gte(FileRevision.v40))//hidden flag is only stored from v40 on
                hidden = p.readByte();
            // Only 0 and 1 are expected here; any other value is reported on standard error and
            // kept, and the label still counts as read.
            if (isVertical > 1 || isVertical < 0)
            {
                System.err.println("GLabel io error");
            }
        }
    }

    @Override
    public int compareTo(GraphLabelImporter o)
    {
        return 0;
    }

    GraphLabelImporter() throws java.io.IOException
    {
    }

}
