/*
 * A zero-size node figure whose default connection anchor resolves to the top-left corner of its
 * bounds, in absolute coordinates, whatever the reference point, so connections meet at that
 * single point.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.gef.ui.figures.DefaultSizeNodeFigure;

public class PointFigure extends DefaultSizeNodeFigure
{
	public PointFigure()
	{
		super(0, 0);
	}

	protected ConnectionAnchor createDefaultAnchor()
	{
		return new AbstractConnectionAnchor(this)
		{
			@Override
			public Point getLocation(Point reference)
			{
				return getReferencePoint();
			}

			@Override
			public Point getReferencePoint()
			{
				Rectangle r = getOwner().getBounds();

				// PrecisionPoint keeps fractional coordinates through the absolute translation
				// when the diagram is zoomed.
				Point p = new PrecisionPoint(r.x, r.y);

				PointFigure.this.translateToAbsolute(p);

				return p;
			}
		};
	}
}
