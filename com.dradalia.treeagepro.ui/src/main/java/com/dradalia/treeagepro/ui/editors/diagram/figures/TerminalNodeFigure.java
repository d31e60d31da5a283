/*
 * Chooses the terminal node's marker (triangle, diamond or line from TerminalNodeMarker) by
 * matching a string case-insensitively against three preference constants. The constructor and
 * setFigureType store the type and then rebuild the marker through resetMarker. The overriding
 * resetMarker replaces a null type with the triangle constant before delegating to TreeNodeFigure.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Shape;
import org.eclipse.swt.graphics.Color;

/**
 * Figure for a Terminal Node.
 */
public class TerminalNodeFigure extends TreeNodeFigure {

	// 197, 19, 37
	private static final Color TERMINAL_NODE_COLOR = new Color(null, 197, 19, 37);

	/**
	 * Read by createTypeMarkerShape and defaulted in resetMarker.
	 */
	private String figureType = null;

	public TerminalNodeFigure(TreeNodeEditPart treeNodeEditPart, String figureType)
	{
		super(treeNodeEditPart);
		// Assigned only after super(...) returns, so the value is in place before the marker
		// rebuild that follows.
		this.figureType = figureType;
		// Invokes TreeNodeFigure's version directly, not the override below.
		super.resetMarker();
	}

	/**
	 * @param figureType the figureType to set
	 */
	public void setFigureType(String figureType)
	{
		this.figureType = figureType;
		resetMarker();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure#resetMarker()
	 */
	@Override
	protected void resetMarker()
	{
		if (this.figureType == null) {
			this.figureType = PrefConst.V_TRIANGLES;
		}

		super.resetMarker();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure#createTypeMarkerShape()
	 */
	@Override
	protected Shape createTypeMarkerShape()
	{
		// Matching ignores case. A value equal to none of the three constants falls through and
		// returns null.
		if (this.figureType.equalsIgnoreCase(PrefConst.V_TRIANGLES)) {
			Shape triangle = new TerminalNodeMarker.Triangle();
			triangle.setForegroundColor(TERMINAL_NODE_COLOR);
			triangle.setBackgroundColor(TERMINAL_NODE_COLOR);
			return triangle;
		} else if (this.figureType.equalsIgnoreCase(PrefConst.V_DIAMONDS)) {
			Shape d = new TerminalNodeMarker.Diamond();
			d.setForegroundColor(TERMINAL_NODE_COLOR);
			d.setBackgroundColor(TERMINAL_NODE_COLOR);
			return d;
		} else if (this.figureType.equalsIgnoreCase(PrefConst.V_LINES)) {
			// Line markers use black instead of the terminal colour.
			Shape l = new TerminalNodeMarker.Line();
			l.setForegroundColor(ColorConstants.black);
			l.setBackgroundColor(ColorConstants.black);
			return l;
		}
		return null;
	}
}
