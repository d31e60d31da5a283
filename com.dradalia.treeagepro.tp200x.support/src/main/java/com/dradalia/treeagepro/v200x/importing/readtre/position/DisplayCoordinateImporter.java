/*
 * Holds one float display coordinate and moves it through a zArchive in either direction: io
 * writes the value when the archive is output, and otherwise replaces it with the float read.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.position;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

public class DisplayCoordinateImporter {
    public float _f;

    public DisplayCoordinateImporter() {
    }

    public DisplayCoordinateImporter(float value) {
        this._f = value;
    }

    public DisplayCoordinateImporter(double value) {
        this._f = (float) value;
    }

    public void io(zArchive arc) throws IOException {
        if (arc.isOutput())
            arc.writeFloat(_f);
        else
            _f = arc.readFloat();
    }
}
