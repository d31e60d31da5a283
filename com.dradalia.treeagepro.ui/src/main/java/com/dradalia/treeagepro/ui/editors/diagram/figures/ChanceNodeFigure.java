/*
 * Gives a tree node figure its chance-node marker, a plain ellipse whose outline and fill use one
 * fixed color.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Shape;
import org.eclipse.swt.graphics.Color;

public class ChanceNodeFigure extends TreeNodeFigure {

	private static final Color CHANCE_NODE_COLOR = new Color(null, 21, 124, 70);
	
	public ChanceNodeFigure(TreeNodeEditPart nodeEP) {		
		super(nodeEP);
	}

	@Override
	protected Shape createTypeMarkerShape() {
		// Returns a new ellipse on each call, so no marker shape is shared between figures.
		var shape = new Ellipse();
		shape.setForegroundColor(CHANCE_NODE_COLOR);
		shape.setBackgroundColor(CHANCE_NODE_COLOR);
		return shape;
	}
}
