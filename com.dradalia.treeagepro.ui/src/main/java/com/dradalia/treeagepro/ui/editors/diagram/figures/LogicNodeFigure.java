/*
 * Gives logic nodes an ellipse marker with an L-shaped sign inside, both in one fixed color.
 * EllipseWithShape first outlines the ellipse, switches to white when filled, narrows the line and
 * translates to the ellipse's top-left corner, and only then calls drawShape.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.graphics.Color;

public class LogicNodeFigure extends TreeNodeFigure {

	private static final Color LOGIC_NODE_COLOR = new Color(null, 21, 124, 70);
	
	public LogicNodeFigure(TreeNodeEditPart nodeEP) {		
		super(nodeEP);
	}
	@Override
	protected Shape createTypeMarkerShape() {
		
		var shape = new EllipseWithShape() {
			@Override
			protected void drawShape(Graphics graphics) {			
				// Coordinates are fractions of the width, measured from the top-left corner. For
				// width 20 the line runs from (7,5) down to (7,14) and then across to (13,14).
				int z = getBounds().width;
				
		        graphics.drawPolyline(//leading vline ("|" sign)
                        new PointList(new int[] {(int)(z*0.35), (int)(z*0.25),
                        						(int)(z*0.35), (int)(z*0.70),
                        						
	                     // the bottom line
		        		(int)(z*0.65), (int)(z*0.70),}));
			}
		};
		shape.setForegroundColor(LOGIC_NODE_COLOR);
		shape.setBackgroundColor(LOGIC_NODE_COLOR);
		return shape;
	}
}
