/*
 * Supplies the summation node's type marker. It is an anonymous EllipseWithShape whose drawShape
 * traces a five-point zigzag. Both the foreground and background are set to one fixed colour.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.graphics.Color;

/**
 * Figure for a summation node.
 */
public class SummationNodeFigure extends TreeNodeFigure {

	// 21, 124, 70
	private static final Color SUMMATION_NODE_COLOR = new Color(null, 21, 124, 70);

	/**
	 * Constructor.
	 */
	public SummationNodeFigure(TreeNodeEditPart treeNodeEditPart)
	{
		super(treeNodeEditPart);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure#createTypeMarkerShape()
	 */
	@Override
	protected Shape createTypeMarkerShape()
	{
		Shape shape = new EllipseWithShape() {

			@Override
			protected void drawShape(Graphics g)
			{
				// Points are computed from the width alone, with no bounds origin added. Width 20
				// gives (12,6), (6,6), (10,10), (6,14) and (12,14).
				int size = getBounds().width;
				PointList s1 = new PointList(10);
				s1.addPoint((int) (size * 0.6), (int) (size * 0.3));
				s1.addPoint((int) (size * 0.3), (int) (size * 0.3));
				s1.addPoint((int) (size * 0.5), size / 2);
				s1.addPoint((int) (size * 0.3), (int) (size * 0.7));
				s1.addPoint((int) (size * 0.6), (int) (size * 0.7));
				g.drawPolyline(s1);
			}
		};
		// Foreground and background share one colour, so the stroke and any filled area match.
		shape.setForegroundColor(SUMMATION_NODE_COLOR);
		shape.setBackgroundColor(SUMMATION_NODE_COLOR);
		return shape;
	}
}
