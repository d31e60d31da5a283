/*
 * Immutable x, y pair; the list constructor reads the first two elements.
 */
package com.dradalia.treeagepro.util.math;

import java.io.Serializable;
import java.util.List;

public record DoublePoint( double x, double y ) implements Serializable {

    public DoublePoint( List<Double> list ) {
        this( list.get(0), list.get(1) );
    }

}
