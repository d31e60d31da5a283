/*
 * Gives label nodes their marker. A node linked to an external subtree gets a subtree figure, and
 * any other node gets a zigzag in one fixed color. Setting the flag always calls resetMarker, even
 * when the value is unchanged.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.draw2d.Shape;
import org.eclipse.swt.graphics.Color;

public class LabelNodeFigure extends TreeNodeFigure {

	private static final Color LABEL_NODE_COLOR = new Color(null, 0, 0, 0);
	private boolean externalSubtreeNode;
	
	public LabelNodeFigure(TreeNodeEditPart nodeEP) {		
		super(nodeEP);
	}
	
	@Override
	protected Shape createTypeMarkerShape() {
		if (externalSubtreeNode) {
			// No colors are set here, so the subtree figure keeps its own.
			return new SubtreeFigure();
		} else {
			var shape = new Zigzag();
			shape.setForegroundColor(LABEL_NODE_COLOR);
			shape.setBackgroundColor(LABEL_NODE_COLOR);
			return shape;
		}
	}
	
	/**
	 * Sets flag indicating whether this label node has
	 * link to subtree node.
	 * 
	 * @param externalSubtreeNode
	 */
	public void setExternalSubtreeNode(boolean externalSubtreeNode) {
		this.externalSubtreeNode = externalSubtreeNode;
		resetMarker();
	}
}
