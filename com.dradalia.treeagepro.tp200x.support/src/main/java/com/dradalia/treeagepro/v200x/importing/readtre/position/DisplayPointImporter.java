/*
 * A coordinate pair used as a point, whose io only passes through to the pair's x-then-y
 * archiving.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.position;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

public class DisplayPointImporter extends DisplayPairImporter {

    @Override
    public void io(zArchive arc) throws IOException {
        super.io(arc);
    }
}
