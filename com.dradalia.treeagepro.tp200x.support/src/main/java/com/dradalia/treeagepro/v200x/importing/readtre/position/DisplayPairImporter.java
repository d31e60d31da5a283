/*
 * Holds an x and a y coordinate, each starting at zero, and archives them x first, then y, so both
 * directions must keep that order. The coordinate objects are final and never replaced: setters
 * copy only the float, so references returned by get_x or get_y see later changes.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.position;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

class DisplayPairImporter {
    public DisplayCoordinateImporter get_y() {
        return _y;
    }

    public final DisplayCoordinateImporter _x = new DisplayCoordinateImporter(0.0F);
    public final DisplayCoordinateImporter _y = new DisplayCoordinateImporter(0.0F);

    public void io(zArchive arc) throws IOException {
        _x.io(arc);
        _y.io(arc);
    }

    void setNull() {
          _x._f =0;
        _y._f =0;
    }

    public void set_x(DisplayCoordinateImporter otherControlX) {
_x._f = otherControlX._f ;    }

    public DisplayCoordinateImporter get_x() {
        return _x;
    }

    public void set_y(DisplayCoordinateImporter otherControlY) {
        _y._f = otherControlY._f ;    }

}
