/*
 * Draws an ellipse with one character centred in it, in a fixed 9-point Arial font, turned white
 * when the ellipse is filled. The character size is measured in device pixels at construction;
 * validate converts it to logical units through the map mode and centres it in the bounds, and
 * primTranslate moves that point with the figure.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

class EllipseWithCharacter extends Ellipse{

	static final Font FONT = new Font(null, new FontData("Arial", 9, SWT.NORMAL));
	private final String character;
	private final Dimension characterSize;
	private final Point characterPoint;
	private boolean fill;

	public EllipseWithCharacter(char c) {
		this(c, FigureUtilities.getStringExtents(String.valueOf(c), FONT));
	}

	public EllipseWithCharacter(char c, Dimension characterSize) {
		super();
		setFont(FONT);
		character = String.valueOf(c);
		this.characterSize = characterSize;
		characterPoint = new Point();
	}

	@Override
	public void setFill(boolean value) {
		super.setFill(value);
		this.fill = value;
	}

	@Override
	public void validate() {
		super.validate();

		IMapMode mapMode = MapModeUtil.getMapMode(this);

		// Dimension.SINGLETON is a shared static scratch object, so these values hold only until
		// other code reuses it.
		Dimension size = Dimension.SINGLETON;
		size.height = mapMode.DPtoLP(characterSize.height);
		size.width = mapMode.DPtoLP(characterSize.width);

		// For example, bounds x 100 and width 40 with a character 10 wide give x = 100 + (40 - 10)
		// / 2 = 115.
		characterPoint.x = getBounds().x + ((getBounds().width - size.width) / 2);
		characterPoint.y = getBounds().y + ((getBounds().height - size.height) / 2);
	}

	@Override
	protected void primTranslate(int x, int y) {
		super.primTranslate(x, y);
		characterPoint.translate(x, y);
	}

	@Override
	public void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		graphics.pushState();
		try{
			if (fill) {
				graphics.setForegroundColor(ColorConstants.white);
			}
			graphics.drawString(character, characterPoint);
		}finally{
			graphics.popState();
		}
	}
}
