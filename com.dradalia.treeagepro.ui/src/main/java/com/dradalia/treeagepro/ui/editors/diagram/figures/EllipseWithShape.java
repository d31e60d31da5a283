package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

/**
 * Ellipse with a shape drawn in it.
 * Draws both the ellipse outline and the
 * shape itself (drawShape) in the same method (outlineShape).
 *
 */
@SuppressWarnings("restriction")
abstract class EllipseWithShape extends Ellipse {

	/**
	 * Mirrors the fill state set through setFill, because outlineShape needs it.
	 */
	private boolean fill;
	
	@Override
	public void setFill(boolean b) {
		super.setFill(b);
		fill = b;
	}
	
	protected abstract void drawShape(Graphics g);
	
		@Override
		protected void outlineShape(Graphics g) {
			super.outlineShape(g);
				
			if (fill) {
				// On a filled ellipse, the glyph is drawn in white so it stands out against the
				// fill.
				g.setForegroundColor(ColorConstants.white);
			}
			// drawing the inner shape relative to the top-left corner
			g.setLineCap(SWT.CAP_ROUND);
			g.setLineJoin(SWT.JOIN_ROUND);
			// The glyph is drawn after the outline, so these state changes affect only drawShape.
			// drawShape works in coordinates relative to the top-left corner.
			g.translate(getBounds().getTopLeft());
			g.setLineWidth(Math.round(g.getLineWidth() * 0.75f));
			drawShape(g);
		}
}
