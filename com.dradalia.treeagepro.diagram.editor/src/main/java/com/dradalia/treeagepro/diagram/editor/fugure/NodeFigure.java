package com.dradalia.treeagepro.diagram.editor.fugure;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.swt.SWT;

/**
 * The figure of a diagram node: a shape with the node's name label inside, placed by constraint
 * (XYLayout). Subclasses draw the node's shape, outline included, in fillShape and supply the
 * connection anchors.
 */
public class NodeFigure extends Shape {

	/** The anchor connections attach to; subclasses create it on first use. */
	protected ConnectionAnchor connectionAnchor;

	private final WrappingLabelEx label = new WrappingLabelEx();

	private int antialias = SWT.DEFAULT;

	public NodeFigure() {
		setLayoutManager(new XYLayout());
		add(label);
	}

	public void setName(String name) {
		label.setText(name);
	}

	public WrappingLabelEx getLabel() {
		return label;
	}

	/**
	 * @param value SWT.ON, SWT.OFF or SWT.DEFAULT (the graphics' own setting)
	 */
	public void setAntialias(int value) {
		antialias = value;
		repaint();
	}

	@Override
	public void paintFigure(Graphics graphics) {
		if (antialias != SWT.DEFAULT) {
			graphics.setAntialias(antialias);
		}
		super.paintFigure(graphics);
	}

	@Override
	protected void fillShape(Graphics graphics) {
		graphics.fillRectangle(getClientArea());
	}

	/**
	 * The outline is drawn with the shape in fillShape.
	 */
	@Override
	protected void outlineShape(Graphics graphics) {
	}
}
