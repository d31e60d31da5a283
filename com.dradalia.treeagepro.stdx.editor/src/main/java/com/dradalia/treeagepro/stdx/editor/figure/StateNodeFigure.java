/*
 * Draws a state as a filled, outlined ellipse holding a red ID label, with ellipse anchors so arcs
 * meet the curved border.
 */
package com.dradalia.treeagepro.stdx.editor.figure;

import com.dradalia.treeagepro.diagram.editor.fugure.NodeFigure;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.swt.SWT;

public class StateNodeFigure extends NodeFigure {
	private final Label labelID;
	ConnectionAnchor sourceConnectionAnchor;
	ConnectionAnchor targetConnectionAnchor;

	public StateNodeFigure(NodeView nodeView) {
		// XYLayout lets the edit part place the name and ID labels with explicit rectangles.
		setLayoutManager(new XYLayout());
		 
		labelID = new Label();
		add(labelID);
		labelID.setForegroundColor(ColorConstants.red);

		setAntialias(SWT.ON);
	}

	@Override
	protected void fillShape(Graphics graphics) {
	        graphics.setForegroundColor(ColorConstants.black);
	        
	        graphics.setLineWidth(2);
	        // Both calls use the client area inset by one pixel; fillOval paints with the
	        // background color, then the two-pixel black outline is drawn over it.
	        graphics.fillOval(getClientArea().shrink(1, 1));
		graphics.drawOval(getClientArea().shrink(1, 1));
	}
	
	public ConnectionAnchor getSourceConnectionAnchor() {
		// Created on first request and reused afterwards; source and target get separate anchor
		// instances.
		if(null == sourceConnectionAnchor)
			sourceConnectionAnchor = new EllipseAnchor(this);
		return sourceConnectionAnchor;
	}
	
	public ConnectionAnchor getTargetConnectionAnchor() {
		if(null == targetConnectionAnchor)
			targetConnectionAnchor = new EllipseAnchor(this);
		return targetConnectionAnchor;
	}

	public Label getLabelID() {
	    return labelID;
	}	
}
