/*
 * Reads a coordinate pair as a size, where width is the pair's x coordinate and height its y.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.position;

public class DisplayDimensionImporter extends DisplayPairImporter {


    DisplayCoordinateImporter width() {
        return get_x();
    }

    DisplayCoordinateImporter height() {
        return get_y();
    }
}
