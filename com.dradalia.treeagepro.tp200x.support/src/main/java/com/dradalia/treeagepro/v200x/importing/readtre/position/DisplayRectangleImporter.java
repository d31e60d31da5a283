/*
 * Describes a rectangle by its top-left and bottom-right points and archives four floats in the
 * order tl.x, tl.y, br.x, br.y. reset copies four coordinate values into those points without
 * replacing the point objects.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.position;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

public class DisplayRectangleImporter {

    public static final Float TRANSLATE = new Float(2500.0);
    public final DisplayPointImporter tl = new DisplayPointImporter();
    public final DisplayPointImporter br = new DisplayPointImporter();

    void reset(DisplayCoordinateImporter x1, DisplayCoordinateImporter y1,
                DisplayCoordinateImporter x2, DisplayCoordinateImporter y2) {
        tl.set_x(x1);
        tl.set_y(y1);
        br.set_x(x2);
        br.set_y(y2);
    }

    public void io(zArchive arc) throws IOException {
        tl.io(arc);
        br.io(arc);
    }
}
