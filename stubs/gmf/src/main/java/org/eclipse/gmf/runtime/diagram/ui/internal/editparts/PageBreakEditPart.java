// Stand-in for GMF's PageBreakEditPart: dashed lines where printed pages of the diagram break, over an area set by resize
package org.eclipse.gmf.runtime.diagram.ui.internal.editparts;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class PageBreakEditPart extends AbstractGraphicalEditPart {
	private Point pageSize = new Point(816, 1056);

	@Override
	protected IFigure createFigure() {
		Figure f = new Figure() {
			@Override
			protected void paintFigure(Graphics g) {
				Rectangle r = getBounds();
				g.setForegroundColor(ColorConstants.lightGray);
				g.setLineStyle(Graphics.LINE_DASH);
				for (int x = r.x + pageSize.x; x < r.right(); x += pageSize.x) {
					g.drawLine(x, r.y, x, r.bottom());
				}
				for (int y = r.y + pageSize.y; y < r.bottom(); y += pageSize.y) {
					g.drawLine(r.x, y, r.right(), y);
				}
			}
		};
		f.setOpaque(false);
		return f;
	}

	@Override
	protected void createEditPolicies() {
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	public void setPageSize(Point pageSize) {
		this.pageSize = pageSize.getCopy();
		getFigure().repaint();
	}

	/** Sets the area the page breaks cover (rounded up to whole pages). */
	public void resize(Rectangle bounds) {
		int w = Math.max(1, (bounds.width + pageSize.x - 1) / pageSize.x) * pageSize.x;
		int h = Math.max(1, (bounds.height + pageSize.y - 1) / pageSize.y) * pageSize.y;
		getFigure().setBounds(new Rectangle(bounds.x, bounds.y, w, h));
	}
}
