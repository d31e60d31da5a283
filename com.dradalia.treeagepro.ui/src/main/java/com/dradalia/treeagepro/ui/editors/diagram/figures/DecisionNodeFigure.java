/*
 * Builds the decision-node marker, a rectangle in one fixed color that gains an up or down arrow
 * when an arrow type is set. Changing the type through setArrowType calls resetMarker, and
 * createTypeMarkerShape reads the current arrowType when it builds the new shape.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.Shape;
import org.eclipse.swt.graphics.Color;

/**
 * Figure used for drawing decision nodes. Decision node
 * can be drawn with some arrow shown on it (up or down).
 *
 */
public class DecisionNodeFigure extends TreeNodeFigure {

	/**
	 * Holds ARROW_NONE, ARROW_UP or ARROW_DOWN, and starts as ARROW_NONE (0).
	 */
	private int arrowType;
	
	public static final int ARROW_NONE = 0;
	public static final int ARROW_UP = 1;
	public static final int ARROW_DOWN = 2;

	private static final Color DECISION_NODE_COLOR = new Color(null, 31, 76, 166);
	
	public DecisionNodeFigure(TreeNodeEditPart nodeEP) {		
		super(nodeEP);		
	}
	/**
	 * The marker is rebuilt only when the value actually changes.
	 */
	public void setArrowType(int arrowType) {
		if (this.arrowType!=arrowType) {
			this.arrowType = arrowType;
			resetMarker();
		}
	}
	@Override
	protected Shape createTypeMarkerShape() {
		Shape shape;
		
		// Every value other than ARROW_NONE gets an arrow shape, and only ARROW_DOWN passes true,
		// so ARROW_UP and any unknown value are treated alike.
		if (arrowType == ARROW_NONE) {
			shape = new RectangleFigure();
		} else {
			shape = new RectangleWithArrow(arrowType == ARROW_DOWN);
		}
		shape.setForegroundColor(DECISION_NODE_COLOR);
		shape.setBackgroundColor(DECISION_NODE_COLOR);
		return shape;
	}

}
