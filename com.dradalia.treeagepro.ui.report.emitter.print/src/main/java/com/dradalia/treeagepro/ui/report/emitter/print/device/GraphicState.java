/*
 * Holds one saved clipping rectangle, the state that PrintPage pushes before a clip starts and
 * restores when it ends.
 */
package com.dradalia.treeagepro.ui.report.emitter.print.device;

import org.eclipse.swt.graphics.Rectangle;

public class GraphicState {

    private Rectangle clipping;

    public GraphicState() {
    }

    public void setClipping(Rectangle clipping) {
        this.clipping = clipping;
    }

    public Rectangle getClipping() {
        return this.clipping;
    }
}
