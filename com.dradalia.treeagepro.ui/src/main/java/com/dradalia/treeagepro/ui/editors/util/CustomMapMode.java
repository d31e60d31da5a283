/*
 * Scales between device and logical units by the fixed factor d2l: DPtoLP multiplies by it, LPtoDP
 * multiplies by its reciprocal.
 */
package com.dradalia.treeagepro.ui.editors.util;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;

public class CustomMapMode implements IMapMode {
    private final double d2l;

    /**
     * With d2l = 2.0, DPtoLP(10) gives 20 and LPtoDP(20) gives 10.
     */
    public CustomMapMode(double d2l) {
        this.d2l = d2l;
    }

    @Override
    public int DPtoLP(int p) {
        // The int value is wrapped in a Point so the Translatable overload does the scaling. Only
        // x is read back.
        Point dp = new Point(p, 0);
        DPtoLP(dp);
        return dp.x;
    }
    
    @Override
    public Translatable DPtoLP(Translatable t) {
        // Scales t in place and returns the same object.
        t.performScale(d2l);
        return t;
    }

    @Override
    public int LPtoDP(int p) {
        Point lp = new Point(p, 0);
        LPtoDP(lp);
        return lp.x;
    }

    @Override
    public Translatable LPtoDP(Translatable t) {
        t.performScale(1 / d2l);
        return t;
    }
}
