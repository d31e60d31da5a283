/*
 * Gives Markov nodes an ellipse marker with an M drawn inside, both in one fixed color.
 * EllipseWithShape outlines the ellipse, switches to white when filled and translates to the
 * top-left corner before it calls drawShape.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.gmf.runtime.draw2d.ui.geometry.PrecisionPointList;
import org.eclipse.swt.graphics.Color;

public class MarkovNodeFigure extends TreeNodeFigure {

	private static final Color MARKOV_NODE_COLOR = new Color(null, 134, 52, 150);
	
	public MarkovNodeFigure(TreeNodeEditPart nodeEP) {		
		super(nodeEP);
	}

	@Override
	protected Shape createTypeMarkerShape() {
		var shape = new EllipseWithShape() {
			@Override
			protected void drawShape(Graphics graphics) {			
				int z = getBounds().width;
				// The vertices are double-precision fractions of the width, so the sign scales
				// with the marker. For width 18 the M spans x and y from 6 to 12, and its middle
				// vertex sits at (9, 10.8).
				double d = 1.0 / 3;
				
		        graphics.drawPolyline(// the "M" sign
		                        new PrecisionPointList(new double[] {
		                        				 z*d, z*(1.0-d),
		                        				 z*d, z*d,
		                        				 z*0.50, z*0.60,
		                        				 z*(1.0-d), z*d,
		                        				 z*(1.0-d), z*(1.0-d)}));
				}
		};
		shape.setForegroundColor(MARKOV_NODE_COLOR);
		shape.setBackgroundColor(MARKOV_NODE_COLOR);
		return shape;
	}
	
}
