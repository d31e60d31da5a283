/*
 * Draws a flag, a pole on the left edge with a filled block at its top.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Rectangle;

public class Flag extends Shape {
	
	@Override
	protected void fillShape(Graphics graphics) {
		Rectangle r = getBounds();
		int z = r.width;
		
		// The block is as wide as the bounds and half as tall, so width 8 gives an 8x4 block.
		graphics.fillRectangle(r.x, r.y, z, z/2);
	}

	@Override
	protected void outlineShape(Graphics graphics) {
		Rectangle r = getBounds();
		// The pole is as long as the bounds width.
		graphics.drawLine(r.x, r.y, r.x, r.y+r.width);
	}

}
