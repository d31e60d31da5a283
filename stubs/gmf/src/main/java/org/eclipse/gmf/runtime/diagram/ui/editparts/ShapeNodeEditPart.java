// Stand-in for GMF's ShapeNodeEditPart: a shape shown by a node figure, with connection anchors on it
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.gef.ui.figures.DefaultSizeNodeFigure;
import org.eclipse.gmf.runtime.gef.ui.figures.NodeFigure;
import org.eclipse.gmf.runtime.notation.View;

public abstract class ShapeNodeEditPart extends ShapeEditPart implements INodeEditPart {

	public ShapeNodeEditPart(View view) {
		super(view);
	}

	@Override
	protected IFigure createFigure() {
		return createNodeFigure();
	}

	protected NodeFigure createNodeFigure() {
		return new DefaultSizeNodeFigure(getMapMode().DPtoLP(40), getMapMode().DPtoLP(40));
	}

	protected NodeFigure getNodeFigure() {
		return (NodeFigure) getFigure();
	}

	public boolean canAttachNote() {
		return true;
	}

	@Override
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		// This and the target overload below ignore the connection: GMF reads the anchor id the
		// edge stores for that end and asks the node figure for that anchor, while this stub
		// always takes the figure's default anchor.
		IFigure f = getFigure();
		return f instanceof NodeFigure n ? n.getSourceConnectionAnchorAt(null) : new ChopboxAnchor(f);
	}

	@Override
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		IFigure f = getFigure();
		return f instanceof NodeFigure n ? n.getTargetConnectionAnchorAt(null) : new ChopboxAnchor(f);
	}

	@Override
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		IFigure f = getFigure();
		return f instanceof NodeFigure n ? n.getSourceConnectionAnchorAt(location(request)) : new ChopboxAnchor(f);
	}

	@Override
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		IFigure f = getFigure();
		return f instanceof NodeFigure n ? n.getTargetConnectionAnchorAt(location(request)) : new ChopboxAnchor(f);
	}

	private static org.eclipse.draw2d.geometry.Point location(Request request) {
		return request instanceof org.eclipse.gef.requests.DropRequest d && d.getLocation() != null ? d.getLocation().getCopy() : null;
	}
}
